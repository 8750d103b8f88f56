package jclient;

import obtator.jconnection.JTSAuthConnection;
import obtator.jconnection.Connection;

/**
 * Reacts to the user's choice when SSL is needed: reconnect with SSL, or
 * exit the application.
 */
final class ConnectionLoginHandler implements LoginEventListener {
    final JTSAuthConnection connection;
    final Connection connectionParams;

    ConnectionLoginHandler(final JTSAuthConnection connection, final Connection connectionParams) {
        this.connection = connection;
        this.connectionParams = connectionParams;
    }

    @Override
    public void onUserReconnectWithSsl() {
        NeedSslDialog.getLogger().info("Need SSL: reconnect with SSL");
        this.connection.connectSsl();
    }

    @Override
    public void onUserTerminateLogin() {
    	final String s = ClientConfig.getStoredValue();
        NeedSslDialog.getLogger().info("Need SSL: exit application");
        if (s != null) {
        	if (null != this.connectionParams) {
        		this.connectionParams.setVisible(false);
        	}
        	NeedSslDialog.getLogger().info("Application exit");
        	System.exit(0);
        }
    }
}
