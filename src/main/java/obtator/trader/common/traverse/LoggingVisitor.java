/*
 * Writes one debug-level log line when a component is entered and one when it is exited,
 * formatting each with the component's own toString.
 */
package obtator.trader.common.traverse;

import java.awt.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs each visited component (debug level).
 */
class LoggingVisitor implements ComponentVisitor {

  private static final Logger LOG = LogManager.getLogger(LoggingVisitor.class);

  @Override
  public void enter(Component component) {
    LOG.debug("enter {}", component);
  }

  @Override
  public void exit(Component component) {
    LOG.debug("exit {}", component);
  }
}
