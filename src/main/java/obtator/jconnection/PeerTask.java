package obtator.jconnection;

/**
 * Passes the request to its owner in a separate thread.
 */
class PeerTask extends obtator.jutils.NamedThread {

  final DisconnectDetails request;
  final BaseConnection owner;
  
  PeerTask(BaseConnection owner, String name, DisconnectDetails request) {
    super(name);
    this.owner = owner;
    this.request = request;
  }

  @Override
  public void run() {
    owner.notifyDisconnect(request);
  }

}
