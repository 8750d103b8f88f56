package trader.common;

/**
 * Told when the trading mode (live or paper) of the login changes.
 */
public interface TradingModeListener {

	void onTradingModeChanged();
}
