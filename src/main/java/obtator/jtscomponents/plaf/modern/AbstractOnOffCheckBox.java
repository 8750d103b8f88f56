/*
 * Draws a Swing check box as an on/off switch using icons. The constructor stores the labels,
 * settings and font, then calls applySettings, which installs one SwitchIcon per button look
 * (normal, pressed, selected, rollover, disabled). Each icon pairs a State, which sets the knob
 * position and which label shows, with a Schema, which sets the colours, both taken from a
 * Settings constant. Subclasses must supply defaultFont. Static helpers fill the halves of a
 * rounded track and centre a label, and the package getters hand the shared gradient arrays to the
 * painting code.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JCheckBox;

import obtator.trader.common.tag.CompetitionTags;

public abstract class AbstractOnOffCheckBox extends JCheckBox {

	public static final float ICON_SIZE = 13f;

	/**
	 * Gradient stop positions rising from 0 to 1. The getters return these arrays themselves, so
	 * every caller shares one instance.
	 */
	private static final float[]  SHADOW_FRACTIONS = new float[] {
		0.0f, 0.4f, 0.6f, 1.0f
	};
	private static final float[]  KNOB_FRACTIONS = new float[] {
		0.0f, 1.0f
	};
	private static final float[]  BORDER_FRACTIONS = new float[] {
		0.0f, 0.7f, 0.9f, 1.0f
	};
	/**
	 * Opaque black fading to black at alpha 64 of 255.
	 */
	private static final Color[] SHADOW_COLORS =
		new Color[] { Color.BLACK, new Color(0, 0, 0, 64) };
	
    protected String onLabel;
    protected String offLabel;
    protected Font labelFont;
    protected final AbstractOnOffCheckBox.Settings settings;
    
	/**
	 * Only stores the text and does not repaint, so the change shows at the next paint.
	 */
	public void setOnLabel(String onLabel) {
		this.onLabel = onLabel;
	}

	public void setOffLabel(String offLabel) {
		this.offLabel = offLabel;
	}

	/**
	 * The labels default to the upper-cased ON and OFF tag texts. A null labelFont is allowed and
	 * is reported by hasNoFont. applySettings runs last so that the icons are built after the
	 * other fields are set.
	 */
	public AbstractOnOffCheckBox(String text, AbstractOnOffCheckBox.Settings settings, Font labelFont) {
		super(text);
		onLabel = CompetitionTags.ON.text().toUpperCase();
		offLabel = CompetitionTags.OFF.text().toUpperCase();
		this.settings = settings;
		this.labelFont = labelFont;

		setOpaque(false);
		setForeground(Color.WHITE);
		applySettings(settings);
	}

	/**
	 * Uses the argument rather than the settings field, so calling this with other settings
	 * changes the looks while the field keeps the constructor's value. Rollover looks use the
	 * light schema and disabled looks use the disabled schema. When pressedSchema is null,
	 * setPressedIcon is skipped and any pressed icon installed earlier stays.
	 */
	public void applySettings(AbstractOnOffCheckBox.Settings settings) {
		setIcon(new SwitchIcon(this, AbstractOnOffCheckBox.State.UNSELECTED, settings.defaultSchema()));
		if (settings.pressedSchema() != null)
			setPressedIcon(new SwitchIcon(this, AbstractOnOffCheckBox.State.PRESSED, settings.pressedSchema()));
		setSelectedIcon(new SwitchIcon(this, AbstractOnOffCheckBox.State.SELECTED,  settings.defaultSchema()));
		setRolloverIcon(new SwitchIcon(this, AbstractOnOffCheckBox.State.UNSELECTED,  settings.lightSchema()));
		setRolloverSelectedIcon(new SwitchIcon(this, AbstractOnOffCheckBox.State.SELECTED,  settings.lightSchema()));
		setDisabledIcon(new SwitchIcon(this, AbstractOnOffCheckBox.State.UNSELECTED,  settings.disabledSchema()));
		setDisabledSelectedIcon(new SwitchIcon(this, AbstractOnOffCheckBox.State.SELECTED,  settings.disabledSchema()));
	}
	
	public Icon createIcon(AbstractOnOffCheckBox.State state, AbstractOnOffCheckBox.Schema schema) {
		return new SwitchIcon(this, state, schema);
	}
	
	/**
	 * Triples the value, so 4 becomes 12.
	 */
	protected int scale(int i) {
		return i * 3;
	}

	protected boolean hasNoFont() {
		return labelFont == null;
	}
	
	/**
	 * Falls back to 12 when no label font was given.
	 */
	protected int getFontSize() {
		return labelFont == null ? 12 : labelFont.getSize();
	}
	
	public abstract Font defaultFont();

	/**
	 * Fills the upper half of a pill shape. It draws the upper-left quarter arc at x, the
	 * upper-right quarter arc at width-height-1, and a band between them. For example, width 40
	 * and height 20 give 20x20 arcs at 0 and 19 and a band from 10, 20 wide and 10 high.
	 */
	public static void fillLeftCap(Graphics2D g2, int x, int y, int width, int height) {
		g2.fillArc(x, y, height, height, 90, 90);
		g2.fillArc(width - height - 1, y, height, height, 0, 90);
		g2.fillRect(height / 2, y, width - height, height / 2);
	}

	/**
	 * Mirror of fillLeftCap for the lower half: lower-left and lower-right quarter arcs, with the
	 * band starting at y+height/2.
	 */
	public static void fillRightCap(Graphics2D g2, int x, int y, int width, int height) {
		g2.fillArc(x, y, height, height, 180, 90);
		g2.fillArc(width - height - 1, y, height, height, 270, 90);
		g2.fillRect(height / 2, y+height / 2, width - height, height / 2);
	}

	/**
	 * Measures with labelFont but draws in the Graphics' current font, so the caller must first
	 * set labelFont on g2. The baseline is y + ascent + (height - h - h%2)/2, where subtracting
	 * h%2 drops an odd text height to the even number below it. Example: height 20, ascent 11,
	 * descent 4 give h 15, offset (20-15-1)/2 = 2, and a baseline at y+13.
	 */
	public static void drawCenteredText(Graphics2D g2, 
										int x, int y,
										int width, int height,
										String label,
										Font labelFont)
	{
		FontMetrics m = g2.getFontMetrics(labelFont);
		int w = m.stringWidth(label);
		int h = m.getAscent() + m.getDescent();
		g2.drawString(label,
					  x + (width - w) / 2,
					  y + m.getAscent() + (height - h - h % 2) / 2);
	}

	static float[] getShadowFractions() {
		return SHADOW_FRACTIONS;
	}

	static float[] getKnobFractions() {
		return KNOB_FRACTIONS;
	}

	static Color[] getShadowColors() {
		return SHADOW_COLORS;
	}

	static float[] getBorderFractions() {
		return BORDER_FRACTIONS;
	}
	

	/**
	 * Which schema each look of the switch uses. FLAT_SSL is the flat switch of the login
	 * window's SSL option; it has no pressed look.
	 */
	public enum Settings {
		FLAT_SSL(Schema.FLAT, null, Schema.FLAT_LIGHT, Schema.FLAT_DISABLED, false);

		private final Schema defaultSchema;
		private final Schema pressedSchema;
		private final Schema lightSchema;
		private final Schema disabledSchema;
		private final boolean reverseOnOffPosition;

		Settings(Schema defaultSchema, Schema pressedSchema, Schema lightSchema, Schema disabledSchema,
				boolean reverseOnOffPosition) {
			this.defaultSchema = defaultSchema;
			this.pressedSchema = pressedSchema;
			this.lightSchema = lightSchema;
			this.disabledSchema = disabledSchema;
			this.reverseOnOffPosition = reverseOnOffPosition;
		}

		public Schema defaultSchema() {
			return defaultSchema;
		}

		/**
		 * @return the pressed look, or null when the switch has none
		 */
		public Schema pressedSchema() {
			return pressedSchema;
		}

		public Schema lightSchema() {
			return lightSchema;
		}

		public Schema disabledSchema() {
			return disabledSchema;
		}

		public boolean reverseOnOffPosition() {
			return reverseOnOffPosition;
		}
	}

	/**
	 * Position of the switch. The knob rests at the left when on (position 2, the on label to its
	 * right), at the right when off (position 4, the off label to its left) and in the middle
	 * while pressed (position 0, no label).
	 */
	public enum State {
		UNSELECTED(4, false, true),
		SELECTED(2, true, false),
		PRESSED(0, false, false);

		private final int switchPosition;
		private final boolean drawOn;
		private final boolean drawOff;

		State(int switchPosition, boolean drawOn, boolean drawOff) {
			this.switchPosition = switchPosition;
			this.drawOn = drawOn;
			this.drawOff = drawOff;
		}

		/**
		 * Every state uses the same knob border colour.
		 */
		public Color colorSelectorBorder(Schema schema) {
			return schema.selectorBorder;
		}

		/**
		 * Only SELECTED takes the "on" track colours; PRESSED and UNSELECTED both use the "off"
		 * ones.
		 */
		public Color colorBgUpper(Schema schema) {
			return this == SELECTED ? schema.onUpper : schema.offUpper;
		}

		public Color colorBgLower(Schema schema) {
			return this == SELECTED ? schema.onLower : schema.offLower;
		}

		public boolean drawOn() {
			return drawOn;
		}

		public boolean drawOff() {
			return drawOff;
		}

		public int switchPosition() {
			return switchPosition;
		}
	}

	/**
	 * Colours of one look of the switch: knob, knob border, track when on and off (upper and
	 * lower half), and label text.
	 */
	public enum Schema {
		FLAT(Color.WHITE, new Color(160, 160, 160), new Color(46, 125, 50), new Color(46, 125, 50),
				new Color(120, 120, 120), new Color(120, 120, 120), Color.WHITE, false),
		FLAT_LIGHT(Color.WHITE, new Color(190, 190, 190), new Color(76, 160, 80), new Color(76, 160, 80),
				new Color(150, 150, 150), new Color(150, 150, 150), Color.WHITE, false),
		FLAT_DISABLED(new Color(210, 210, 210), new Color(180, 180, 180), new Color(140, 170, 140),
				new Color(140, 170, 140), new Color(170, 170, 170), new Color(170, 170, 170),
				new Color(230, 230, 230), false);

		private static String[] flags;

		private final Color selector;
		private final Color selectorBorder;
		private final Color onUpper;
		private final Color onLower;
		private final Color offUpper;
		private final Color offLower;
		private final Color text;
		/**
		 * All three constants pass false here.
		 */
		private final boolean pointerShadow;

		Schema(Color selector, Color selectorBorder, Color onUpper, Color onLower, Color offUpper, Color offLower,
				Color text, boolean pointerShadow) {
			this.selector = selector;
			this.selectorBorder = selectorBorder;
			this.onUpper = onUpper;
			this.onLower = onLower;
			this.offUpper = offUpper;
			this.offLower = offLower;
			this.text = text;
			this.pointerShadow = pointerShadow;
		}

		public Color colorSelector() {
			return selector;
		}

		public boolean drawPointershadow() {
			return pointerShadow;
		}

		public Color colorText() {
			return text;
		}

		public static String[] getFlags() {
			return flags;
		}
	}
}
