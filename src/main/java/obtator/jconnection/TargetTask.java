package obtator.jconnection;

/**
 * Runs the connection manager's task in a separate thread.
 */
class TargetTask extends obtator.jutils.NamedThread {

  final ConnectionManager target;
  
  TargetTask(ConnectionManager target, String name) {
    this.target = target;
    // The target is assigned before the superclass constructor, so it is set when run starts.
    super(name);
  }

  @Override
  public void run() {
    ConnectionManager.runTarget(target);
  }

}
