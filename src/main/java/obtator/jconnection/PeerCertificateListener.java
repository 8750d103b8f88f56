/*
 * After a TLS handshake completes on a socket it is registered with, hands the peer's own
 * certificate, which is first in the chain, to BaseConnection.verifyPeerCertificate together with
 * the owning connection.
 */
package obtator.jconnection;

import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;

class PeerCertificateListener implements HandshakeCompletedListener {
   final BaseConnection verifier;

   PeerCertificateListener(BaseConnection verifier) {
      this.verifier = verifier;
   }

   @Override
   public void handshakeCompleted(HandshakeCompletedEvent event) {
      try {
         BaseConnection.verifyPeerCertificate(this.verifier, (X509Certificate)event.getPeerCertificates()[0]);
      } catch (SSLPeerUnverifiedException e) {
         BaseConnection.getLogger().catching(e);
      }

   }
}
