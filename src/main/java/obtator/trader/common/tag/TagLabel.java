/*
 * Swing labels showing the Localizer translation of a key. The text is fetched once at
 * construction, and these labels do not refresh it later.
 */
package obtator.trader.common.tag;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import obtator.ji18n.Localizer;
import obtator.trader.common.UiComponents;

public class TagLabel extends JLabel {

	public TagLabel(ConnectionStatus tag) {
		this(tag.getLangTag());
	}

	public TagLabel(String tag) {
		super(Localizer.translate(tag));
	}

	/**
	 * ending is appended after translation, so it never affects the lookup.
	 */
	public TagLabel(String tag, String ending) {
		super(Localizer.translate(tag) + ending);
	}
	
	public static TagLabel createLabel(String tag) {
		TagLabel r = new TagLabel(tag);
        // Left padding of DEFAULT_GAP width only.
        r.setBorder(BorderFactory.createEmptyBorder(0, UiComponents.DEFAULT_GAP.width, 0, 0));// add padding
	    return r;
	}

	public static TagLabel createLabel(ConnectionStatus tag) {
	    return createLabel(tag.getLangTag());
	}	
}
