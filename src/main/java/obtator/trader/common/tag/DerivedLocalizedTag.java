/*
 * Adds nothing to ConnectionStatus; only forwards the key to its constructor.
 */
package obtator.trader.common.tag;

public class DerivedLocalizedTag extends ConnectionStatus {

	public DerivedLocalizedTag(String tagName) {
		super(tagName);
	}

}
