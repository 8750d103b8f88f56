/*
 * Shows a key untranslated, turning underscores into spaces: "Try_Again" becomes "Try Again";
 * always reports a translation.
 */
package obtator.trader.common.tag;

public class PlainTag implements Tag {

	private final String tagName;
	
	@Override
	public String getLangTag() {
		return tagName;
	}
	
	@Override
	public String toDisplayString() {
		return tagName.replace('_', ' ');		
	}
	
	@Override
	public boolean hasTranslation() {
		return true;
	}
	
	public PlainTag(String name) {
		tagName = name;
	}
}
