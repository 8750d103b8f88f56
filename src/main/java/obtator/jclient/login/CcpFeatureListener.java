/*
 * Contract for asking whether a connection feature is on, switching one on, and being told the
 * features were reset.
 */
package obtator.jclient.login;

public interface CcpFeatureListener {

    boolean isFeatureEnabled( ICcpConnectionFeatureProvider.CcpConnectionFeature feature);
    
    void setFeatureEnabled( ICcpConnectionFeatureProvider.CcpConnectionFeature feature);

    void onCcpConnectionFeatureReset();

    
}
