package obtator;

import java.awt.Component;

import obtator.trader.common.UiComponents;
import obtator.trader.common.traverse.ComponentVisitor;
import obtator.trader.common.traverse.Visitor;

/**
 * Gives every visited component the same font size. Components that UiComponents reports as
 * font-protected keep their own font.
 */
final class FontSizeVisitor extends ComponentVisitor {

	final int fontSize;

	FontSizeVisitor(Visitor next, int fontSize) {
		super(next);
		this.fontSize = fontSize;
	}

	@Override
	public void visit(Component comp) {
		if (AppContext.isInactive()? false:UiComponents.isFontProtected(comp)) {
			return;
		}

		// The null argument is passed through to applyFont as it stands.
		applyFont(comp, fontSize, null);
	};

}
