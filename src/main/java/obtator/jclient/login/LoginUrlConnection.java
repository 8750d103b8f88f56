/*
 * Builds an Endpoint from a ServerAddress's host and port, and prints the address itself in
 * toString.
 */
package obtator.jclient.login;

import obtator.jconnection.Endpoint;

public class LoginUrlConnection extends Endpoint {
	
	private final obtator.trader.common.url.ServerAddress url;
	
	public LoginUrlConnection(obtator.trader.common.url.ServerAddress url) {
		super(url.getHost(), url.getPort());
		this.url = url;
	}

	@Override
	public String toString() {
		return this.url.toString();
	}
}
