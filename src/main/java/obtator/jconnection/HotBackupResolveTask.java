/*
 * Resolves each peer endpoint's URL on its own thread, dropping peers that fail to resolve from
 * the peers list in place, and appends the backups if none remain before handing the list to the
 * manager. When the guard is non-null, interruption is checked before, during and after the loop,
 * and an interrupted run returns without ever calling the manager.
 */
package obtator.jconnection;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import obtator.jutils.StringUtils;

/**
 * Resolves the peer end-points in a separate thread and hands the
 * remaining list to the connection manager.
 */
class HotBackupResolveTask extends obtator.jutils.NamedThread {
  final List peers;
  final List backups;
  final ConnectionManager manager;
  
  HotBackupResolveTask(ConnectionManager manager, String name
    , List peers, List backups) {
    super(name);
    this.manager = manager;
    this.peers = peers;
    this.backups = backups;
  }

  @Override
  public void run() {
    int[] guard = Endpoint.getGuard();
    if (guard != null) {
      if (isInterrupted()) {
        ContractMatcher.logMessage("Omitting DNS resolve result due to interruption.");
        return;
      }
      ContractMatcher.logMessage("Starting PGL list resolution:"
        + ContractMatcher.formatList(peers));
    }
    
    // Looked up once before the loop so every resolved peer is validated against the same local
    // address.
    InetAddress local = ContractMatcher.resolveHijackedHost();
    for (int i = 0; i < peers.size(); i++) {

      if (guard != null) {
        if (isInterrupted()) {
          ContractMatcher.logMessage("Omitting DNS resolve result due to interruption.");
          return;
        }
      }
      
      try {
        Endpoint keyEndpoint = (Endpoint) peers.get(i);
        String url = keyEndpoint.toUrl(manager.getSettings().getCookbookMode());
        InetAddress resolved = InetAddress.getByName(url);
        
        // stop if the thread was interrupted while resolving
        boolean resolution = isInterrupted();
        if (guard != null) {
          if (resolution) {
            ContractMatcher.logMessage("Omitting DNS resolve result due to interruption.");
            return;
          }
          // With the guard set, the resolved address is validated only when the URL matches the
          // endpoint's host.
          resolution = StringUtils.matches(url, keyEndpoint.getHost());
        }

        if (resolution) {
          ContractMatcher.validateResolvedHost(resolved, local);
        }
      }
      catch (UnknownHostException e) {
        ContractMatcher.logMessage("Hot Backup peer resolution failed:"
          + peers.get(i));
        peers.remove(i);
        // Removal shifts later peers down one index, so stepping back revisits the same slot; e.g.
        // failing peer 2 of 4 leaves 3 peers and the next pass checks the new peer at index 2.
        i--; // back up since we removed
        continue;
      }
    }
    
    // fall back to the backup end-points when none resolved
    boolean resolved = peers.size() > 0;
    if (!resolved) {
      ConnectionManager.logger().warn("None of end-points resolved!");
      // Backups are appended as given, without being resolved or validated.
      peers.addAll(backups);
    }

    if (guard != null) {
      if (isInterrupted()) {
        ContractMatcher.logMessage("Omitting DNS resolve result due to interruption.");
        return;
      }
    }
    
    ConnectionManager.onResolved(manager, peers, this);
  }
}
