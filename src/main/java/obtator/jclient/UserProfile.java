package obtator.jclient;

/**
 * The client (the "BEE" user) a login is made for: its id and info go into the connect request.
 */
public interface UserProfile {
    String getId();

    String getInfo();
}
