package obtator.jconnection;

/**
 * Runs the connection manager's task in a separate thread.
 */
class TargetTask extends obtator.jutils.NamedThread {

  final ConnectionManager target;
  
  TargetTask(ConnectionManager target, String name) {
    super(name);
    this.target = target;
  }

  @Override
  public void run() {
    ConnectionManager.runTarget(target);
  }

}
