package obtator.jconnection;

/**
 * Passes the request to its owner in a separate thread.
 */
class PeerTask extends obtator.jutils.NamedThread {

  final DisconnectDetails request;
  final BaseConnection owner;
  
  PeerTask(BaseConnection owner, String name, DisconnectDetails request) {
    this.owner = owner;
    this.request = request;
    // The fields are set before the superclass constructor runs, so they are ready once the thread
    // starts.
    super(name);
  }

  @Override
  public void run() {
    owner.notifyDisconnect(request);
  }

}
