package obtator.jconnection;

import java.util.List;

/**
 * Notification for active endpoint change
 */
public interface PeerChangeListener
{
  /**
   * @param peers updated peer list
   * @param active active peer after change
   */
  public void onPeerChanged(List<Endpoint> peers, Endpoint active);
}
