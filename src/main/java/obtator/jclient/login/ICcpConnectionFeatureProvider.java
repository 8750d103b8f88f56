package obtator.jclient.login;

/**
 * Tells which optional features the CCP connection of the session offers.
 */
public interface ICcpConnectionFeatureProvider {

    /**
     * Optional features the server may grant a connection; TST allows daily restarts.
     */
    enum CcpConnectionFeature {
        TST
    }

    boolean hasFeature(CcpConnectionFeature feature);
}
