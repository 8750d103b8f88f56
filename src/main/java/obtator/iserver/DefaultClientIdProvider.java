/*
 * Hands out the shared ServerRef.DEFAULT as the client id on every call.
 */
package obtator.iserver;

final class DefaultClientIdProvider implements ClientIdProvider {
    @Override public ServerRef clientId() {
        return ServerRef.DEFAULT;
    }
}
