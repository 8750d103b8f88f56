/*
 * Holds the arguments of one authentication start in final fields, so the start can be queued as a
 * Runnable. run passes them unchanged, together with the owning handler, to the static
 * AuthenticationHandler.accessStartXyzAuthentication and does nothing else.
 */
package obtator.jauthentication;

import java.math.BigInteger;

class AuthenticationTask implements Runnable {

    final int mode;
    final ChallengeUi session;
    final int subtype;
    final AuthParams request;
    final BigInteger token;
    final AuthenticationHandler owner;

    AuthenticationTask(AuthenticationHandler owner, int mode, int subtype, AuthParams request, BigInteger token, ChallengeUi session) {
        this.owner = owner;
        this.mode = mode;
        this.subtype = subtype;
        this.request = request;
        this.token = token;
        this.session = session;
    }

    @Override
    public void run() {
        AuthenticationHandler.accessStartXyzAuthentication(owner, mode, subtype, request, token, session);
    }
}
