package obtator.jconnection;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import obtator.iserver.ServerState;
import obtator.jclient.login.LoginDates;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

/**
 * Contract connections matcher.
 */
public class ContractMatcher
{
  /**
   * Logging prefix.
   */
  private static final String LOG_PREFIX = "HTBP ";

  /**
   * Hot Backup tag.
   */
  private static final String HOT_BACKUP_TAG = "-hb";

  /**
   * Host used to detect DNS hijacks; the system property hijackHost names it, by default a name
   * under the reserved .invalid domain, which only a hijacking resolver answers.
   */
  private static final String HIJACK_HOST = System.getProperty("hijackHost", "hijack-check.invalid");

  /**
   * <p>
   * Generates Primary Gateway List (PGL) containing designated IP address and
   * Hot Backup addresses.
   * </p>
   *
   * @param connection designated IP address.
   * @param maxIp number of hot backup IP addresses to generate. If value is
   *          negative or zero - only passed <code>ip</code> string is returned.
   * @return list of IP addresses that includes original IP address and up to
   *         <code>maxIps</code> Hot Backup addresses.
   */
  public static List<Endpoint> hotBackupPgl(final Endpoint connection,
      final int maxIp)
  {
    return hotBackupPgl(connection, maxIp, true);
  }

  /**
   * <p>
   * Generates Primary Gateway List (PGL) containing designated IP address and
   * Hot Backup addresses.
   * </p>
   *
   * @param connection designated IP address.
   * @param maxIp number of hot backup IP addresses to generate. If value is
   *          negative or zero - only passed <code>ip</code> string is returned.
   * @param log whether logging is allowed.
   * @return list of IP addresses that includes original IP address and up to
   *         <code>maxIps</code> Hot Backup addresses.
   */
  public static List<Endpoint> hotBackupPgl(final Endpoint connection,
      final int maxIp,
      final boolean log)
  {
    // Starts with the given connection, so the designated peer is always first and is the whole
    // result when no backups are generated.
    List<Endpoint> toReturn = singleList(connection);

    // A bare host name stays as is; if the host string parses as a URL, only its host part is used
    // for matching and renaming.
    String host = connection.getHost(); // test if host is already URL
    try {
      host = new URL(connection.getHost()).getHost();
    } catch (MalformedURLException ignored) {
    }

    try {
      // Backup entries are not expanded again, so a host like "gw1-hb1" never turns into
      // "gw1-hb1-hb1".
      if (LoginDates.isIpAddress(host) || isHotBackup(host)) {
        // no auto-generation for IP addresses or hot backup entries
        logMessage("Single peer PGL due to host:" + host);
      } else {
        // Splits at the first dot: "gw1.x.y" gives root "gw1" and suffix ".x.y", and with i = 2
        // the backup host is "gw1-hb2.x.y". A host without dots gets an empty suffix.
        final String root = host.split("\\.")[0];
        final String suffix = host.substring(host.indexOf(root) + root.length());

        // A zero or negative maxIp skips the loop and leaves only the designated peer.
        for (int i = 1; i <= maxIp; i++) {
          // Each backup is a copy, so its other settings match the original; replace() works on
          // the full host string, so a URL form keeps its scheme and path.
          final Endpoint ip = connection.copy();
          final String hb = ip.getHost()
              .replace(host, root + HOT_BACKUP_TAG + i + suffix);
          ip.setHost(hb);
          toReturn.add(ip);
        }
      }
      if (log) {
        logMessage("Hot Backup PGL generated:" + formatList(toReturn));
      }
    } catch (Exception e) {
      logError("Failed to HotBackup PGL!", e);
      toReturn = singleList(connection);
    }

    return toReturn;
  }

  /**
   * Check if given host string is a hot backup entry.
   *
   * @param connection connection to check
   * @return whether connection is a hot backup
   */
  public static boolean isHotBackup(Endpoint connection)
  {
    return isHotBackup(connection.getHost());
  }

  /**
   * Check if given host string is a hot backup entry.
   *
   * @param host host to check
   * @return whether host is a hot backup
   */
  public static boolean isHotBackup(String host)
  {
    // Case-insensitive match anywhere in the host, not only right after the first label.
    return StringUtils.normalize(host).toLowerCase().indexOf(HOT_BACKUP_TAG) > -1;
  }

  /**
   * Converts hot backup connection to a regular host
   *
   * @param connection connection to convert
   * @return HB converted to regular host
   */
  public static Endpoint stripHotBackup(Endpoint connection)
  {
    Endpoint toReturn = connection;
    final String originalHost = connection.getHost();
    // The tag must not be the first character (index > 0); a host starting with it comes back
    // unchanged.
    final int index = StringUtils.normalize(connection.getHost())
        .toLowerCase()
        .indexOf(HOT_BACKUP_TAG);
    if (index > 0) {
      // Keeps the text before the tag plus everything from the next dot: "gw1-hb2.x.y" becomes
      // "gw1.x.y". Without a dot after the tag, everything from the tag on is dropped.
      String strippedHost = originalHost.substring(0, index);
      final int periodIndex = originalHost.indexOf('.', index);
      if (periodIndex > 0) {
        strippedHost = strippedHost + (originalHost.substring(periodIndex));
      }
      // The converted host goes into a copy, so the caller's endpoint is not changed; without a
      // tag the same instance is returned.
      toReturn = connection.copy();
      toReturn.setHost(strippedHost);
      logMessage("Hot backup end point " + connection + " has been converted to "
          + toReturn);
    }
    return toReturn;
  }

  private static List<Endpoint> singleList(Endpoint conn)
  {
    final List<Endpoint> toReturn = new ArrayList<>();
    toReturn.add(conn);
    return toReturn;
  }

  /**
   * Locates connection in list of connections. Search starts from the beginning
   * of the list and continues until the end is reached.
   *
   * @param connection essentials to look for.
   * @param connections lookup list.
   * @return index of the connection within the list, -1 if not found.
   */
  public static int findIndex(Endpoint connection, List<Endpoint> connections)
  {
    return findIndex(connection, connections, 0);
  }

  /**
   * Locates essentials in list of connections. If <code>forward</code> is true
   * - search starts at specified <code>position</code> in list and continues to
   * the end of the list. If principal connection is not located during forward
   * lookup, search continues from the beginning of the list up to where lookup
   * initially started. If <code>forward</code> is false, search starts at
   * specified <code>position</code> in list and continues to the beginning of
   * the list (i.e. First, Second, Last, and back to Second). If lookup fails to
   * locate principal connection, search continues from the end of list down to
   * <code>position</code>.
   * <p>
   * Please note - method will throw exception if <code>position</code> is
   * outside of boundaries of <code>connections</code> (0..length -1).
   *
   * @param connection essentials to look for.
   * @param connections lookup list.
   * @param position position within the list where lookup should start.
   * @return index of the connection within the list, -1 if not found.
   */
  public static int findIndex(Endpoint connection,
      List<Endpoint> connections,
      int position)
  {
    return findIndex(connection, connections, position, true);
  }

  /**
   * Locates essentials in list of connections. If <code>forward</code> is true
   * - search starts at specified <code>position</code> in list and continues to
   * the end of the list. If principal connection is not located during forward
   * lookup, search continues from the beginning of the list up to where lookup
   * initially started. If <code>forward</code> is false, search starts at
   * specified <code>position</code> in list and continues to the beginning of
   * the list (i.e. First, Second, Last, and back to Second). If lookup fails to
   * locate principal connection, search continues from the end of list down to
   * <code>position</code>.
   * <p>
   * Please note - method will throw exception if <code>position</code> is
   * outside of boundaries of <code>connections</code> (0..length -1).
   *
   * @param connection essentials to look for.
   * @param connections lookup list.
   * @param position position within the list where lookup should start.
   * @param forward direction of the lookup.
   * @return index of the connection within the list, -1 if not found.
   */
  public static int findIndex(Endpoint connection,
      List<Endpoint> connections,
      int position,
      boolean forward)
  {
    int toReturn = -1;
    // A null or empty list yields -1 without looking at position.
    if (connections == null) {
      return toReturn;
    }

    final int size = connections.size();
    if (size == 0) {
      return toReturn;
    }

    final int delta = forward ? 1 : -1; // next position or previous
    int pos = position; // starts at given position and continues over
    boolean repeat = false; // true once lookup has wrapped around the list

    do {
      // Stops once the scan is back where it started, so each index is checked at most once.
      if (repeat && (pos == position)) {
        break;
      }

      if (forward) {
        // A second wrap past the end ends the search; this covers a start that is never reached
        // again, such as position equal to size.
        if (pos == connections.size()) {
          // reached end - start from the beginning
          pos = 0;
          if (repeat) {
            break;
          }
          repeat = true;
        }
      } else {
        if (pos == -1) {
          // reached beginning - start from the end
          pos = connections.size() - 1;
          if (repeat) {
            break;
          }
          repeat = true;
        }
      }

      // equals is invoked on the list entry, not on the searched connection.
      if (equalEndpoints(connection, connections.get(pos))) {
        toReturn = pos;
        break;
      }

      pos = pos + delta;
    } while (true);

    return toReturn;
  }

  /**
   * <p>
   * Returns list of contract connections sorted for connection recovery
   * attempts. Connections equal to the entries at positions 0 and 1 are added
   * as they are. Every other connection is preceded by the entry at position 0
   * or 1 (alternating by its index), so that the two leading hosts are
   * interleaved with the rest of the list. Adjacent duplicates are then removed
   * and the head of the list is processed by
   * {@link #removeDuplicateHead(List, boolean)}.
   * </p>
   *
   * @param connections valid connection to use for final list (duplicates are
   *          ignored).
   * @return list of contract connections sorted for connection recovery.
   */
  public static List<Endpoint> usableConnections(List<Endpoint> connections)
  {
    final List<Endpoint> toReturn = new ArrayList<>();
    Endpoint principal = (connections.size() > 0 ? connections.get(0) : null);
    Endpoint effective =
        (connections.size() > 1 ? connections.get(1) : null);

    // Example: [A, B, C, D] becomes [A, B, A, C, B, D], since C at index 2 is preceded by A and D
    // at index 3 by B. removeDuplicateHead then inserts a copy of A, giving [A, A, B, A, C, B, D].
    for (int pos = 0; pos < connections.size(); pos++) {
      final Endpoint conn = connections.get(pos);
      if (conn.equals(principal) || conn.equals(effective)) {
        toReturn.add(conn);
      } else {
        // The partner is chosen by the entry's index parity in the input, not by its place in the
        // output.
        toReturn.add(connections.get(pos % 2));
        toReturn.add(conn);
      }
    }

    // prune adjacent duplicate entries.
    Endpoint last = null;
    // Only neighbours are compared, so repeats that are not adjacent remain.
    for (int pos = 0; pos < toReturn.size(); pos++) {
      Endpoint conn = toReturn.get(pos);
      if (last != null) {
        if (last.equals(conn)) {
          toReturn.remove(pos);
          // Stepping back re-checks the entry that moved into the removed slot.
          pos--;
          continue;
        }
      }
      last = conn;
    } // for

    // Passing true doubles the head host when the first two hosts differ.
    removeDuplicateHead(toReturn, true);
    logMessage("Usable connections list generated" + formatList(toReturn));

    return toReturn;
  }

  /**
   * If <code>duplicateInEmpty</code> is false - removes connection at position
   * "0" in connections list if it has the same host as position "1". If
   * <code>duplicateInEmpty</code> is true and the hosts at positions "0" and
   * "1" differ - duplicates connection at position "0".
   *
   * @param connections list of connections.
   * @param duplicateInEmpty whether to duplicate position "0" instead of
   *          removing a duplicate.
   * @return true if the list was changed.
   */
  public static boolean removeDuplicateHead(List<Endpoint> connections,
      boolean duplicateInEmpty)
  {
    boolean toReturn;
    // Lists with fewer than two entries are never changed.
    if (connections.size() < 2) {
      toReturn = false;
    } else {
      toReturn = false;
      // Compares host strings only, so entries that differ only in other fields count as the same.
      final boolean same = sameEndpoint(connections.get(0), connections.get(1));
      if (duplicateInEmpty) {
        if (!same) {
          // The inserted head is a copy, not the same instance as the entry after it.
          connections.add(0, connections.get(0).copy());
          toReturn = true;
        }
      } else if (same) {
        final Endpoint removed = connections.remove(0);
        logMessage("Top priority host duplicate removed:" + removed);
        toReturn = true;
      }
    } // else
    return toReturn;
  }

  /**
   * Checks if essentials have same host string.
   *
   * @param c1 first connection to compare
   * @param c2 second connection to compare
   * @return true if host on provided connections identical
   */
  public static boolean sameEndpoint(Endpoint c1, Endpoint c2)
  {
    boolean toReturn;
    // Null on either side counts as different; the host comparison is exact and case-sensitive.
    if ((c1 == null) || (c2 == null)) {
      toReturn = false;
    } else {
      toReturn = c1.getHost().equals(c2.getHost());
    }

    return toReturn;
  }

  /**
   * Quick access utility.
   */
  private static boolean equalEndpoints(Endpoint c1, Endpoint c2)
  {
    return c2.equals(c1);
  }

  /**
   * Attempts to resolve the hijack test host. Result of resolution is to be
   * passed to {@link #validateResolvedHost(InetAddress, InetAddress)}.
   *
   * @return result of attempt to resolve HIJACK_HOST. Null if host could not be
   *         resolved.
   */
  public static InetAddress resolveHijackedHost()
  {
    InetAddress toReturn = null;
    try {
      // Returns null without a lookup when the server state disables the check; otherwise a
      // blocking DNS query is made.
      if (!ServerState.getBridge().isHijackCheckDisabled()) {
        toReturn = InetAddress.getByName(HIJACK_HOST);
        logMessage("Hijacked host " + HIJACK_HOST + " resolved to IP:"
            + toReturn.getHostAddress());
      }
    } catch (UnknownHostException ignore) {
    }
    return toReturn;
  }

  /**
   * Validates that successfully resolved host does not contain 0.0.0.0 and is
   * not resolving to guaranteed hijacked host.
   *
   * @param resolved resolution of host being tested
   * @param hijacked resolution result for guaranteed hijacked host. Null if
   *          hijacked host failed to resolve.
   * @throws UnknownHostException if resolved host is null or fails validation
   */
  public static void validateResolvedHost(InetAddress resolved,
      InetAddress hijacked) throws UnknownHostException
  {
    if (resolved == null)
    {
      throw new UnknownHostException();
    }

    final byte[] hostIP = resolved.getAddress();
    final byte[] hackIP = (hijacked == null ? null : hijacked.getAddress());

    // Here isOk true means the address matches the hijack result, which leads to rejection.
    // Without a hijack result only the all-zero check applies.
    boolean isOk = (hackIP != null);
    boolean isZeros = true;
    for (int i = 0; i < hostIP.length; i++)
    {
      if (isZeros)
      {
        isZeros = isZeros && (hostIP[i] == 0);
      }

      // Example: a.b.c.7 against a.b.c.9 matches and is rejected, because the last byte is
      // ignored.
      if (i < 3)
      {
        // only the first three bytes are compared (C class is not validated)
        isOk = isOk && (hostIP[i] == hackIP[i]);
      }
    }

    if (isZeros)
    {
      logMessage("All zeros host detected:" + resolved);
    }

    if (isOk)
    {
      logMessage("Hijacked host detected:" + resolved + " hijacked host:"
          + hijacked);
    }

    if (isZeros || isOk)
    {
      throw new UnknownHostException(resolved + " failed validation!");
    }

    logMessage("Host: " + resolved.getHostName() + " resolved to IP:"
        + resolved.getHostAddress());
  }

  /**
   * Message logging hook; messages are currently discarded.
   *
   * @param msg message to log.
   */
  public static void logMessage(String msg)
  {
  }

  /**
   * Logs error.
   *
   * @param msg message to log.
   * @param t error to log
   */
  public static void logError(String msg, Exception t)
  {

    {
      {
        // A null error is logged as a plain message; logWarning relies on this path.
        if (t != null)
        {
          {
            AppLog.logError(LOG_PREFIX + msg, t);
          }
        }
        else
        {
          AppLog.logMessage(LOG_PREFIX + msg);
        }
      }

    }
  }

  /**
   * Logs warning.
   *
   * @param msg message to log.
   */
  public static void logWarning(String msg)
  {
    logError(msg, null);
  }

  /**
   * Formats connection list.
   *
   * @return formatted list.
   */
  public static String formatList(List<Endpoint> connections)
  {
    // Output starts with a newline and puts one entry per line; an empty list gives just a
    // newline.
    final StringBuilder sb = new StringBuilder("\n");
    for (Iterator<Endpoint> it = connections.iterator(); it.hasNext();)
    {
      sb.append(it.next()).append("\n");
    }
    return sb.toString();
  }
}
