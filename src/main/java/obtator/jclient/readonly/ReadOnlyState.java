package obtator.jclient.readonly;

/**
 * The read-only state a login session holds. A read-only login is marked and taken on the
 * session's {@link ReadOnlyLaunchController}, the fuller class of the same thing, which the
 * connection reads after logon; this name stays for the session's own field.
 */
public class ReadOnlyState {
}
