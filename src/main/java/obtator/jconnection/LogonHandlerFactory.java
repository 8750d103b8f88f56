package obtator.jconnection;

/**
 * Hook to allow knock-off login UI.
 */
public interface LogonHandlerFactory
{
  /**
   * @return alternative UI
   */
  MessageHandler getMessageHandler();

  /**
   * @return JTS UI
   */
  Connection getUi();

  TradingApplication createApplication();
}
