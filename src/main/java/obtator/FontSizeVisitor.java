/*
 * Sets one fixed font size on each component a traverser enters, as
 * AppContext.applyFontSizeRecursively sets up; while AppContext is active, components that
 * UiComponents marks font-protected are skipped.
 */
package obtator;

import java.awt.Component;

import obtator.trader.common.UiComponents;
import obtator.trader.common.traverse.ComponentVisitor;
import obtator.trader.common.traverse.FontScaler;

final class FontSizeVisitor implements ComponentVisitor {

	final int fontSize;

	FontSizeVisitor(int fontSize) {
		this.fontSize = fontSize;
	}

	@Override
	public void enter(Component comp) {
		if (AppContext.isInactive()? false:UiComponents.isFontProtected(comp)) {
			return;
		}

		// No size provider: the size is applied as given.
		FontScaler.setFontSize(comp, fontSize, null);
	}

	@Override
	public void exit(Component comp) {
	}

}
