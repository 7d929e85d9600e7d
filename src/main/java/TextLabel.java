import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu label whose text comes either from a table entry or from a literal string; a sourceIndex
 * of -1 marks the literal case. show and setText upper-case the text and measure it with text
 * layer 0. update draws the label in layer 1 when focused and in layer 0 otherwise. When unfocused
 * and the target is disabled, it also draws the shared icon. MenuSequence.textAlign picks both the
 * string routine and the icon placement.
 */
public final class TextLabel extends Widget {
	private TextTable table;
	private int sourceIndex;
	private Graphics graphics;
	private String text;
	private int x;
	private int y;
	private int width; 
	private int height;
	public static Image icon; 
	private boolean iconVisible;

	public TextLabel(TextTable table, int sourceIndex, Graphics graphics, EventTarget target) {
		super(target);
		this.table = table;
		this.sourceIndex = sourceIndex;
		this.graphics = graphics;
		iconVisible = true; 
	}

	public TextLabel(String text, Graphics graphics, EventTarget target) {
		super(target);
		sourceIndex = -1;
		this.graphics = graphics;
		this.text = text;
		iconVisible = true; 
	}
	/**
	 * Same as the table constructor, but lets the caller hide the disabled icon.
	 */
	public TextLabel(TextTable table, int sourceIndex, Graphics graphics, EventTarget listener, boolean visible ) {
		super(listener);
		this.table = table;
		this.sourceIndex = sourceIndex;
		this.graphics = graphics;
		iconVisible = visible; 
	}

	public TextLabel(String text, Graphics graphics,  EventTarget listener, boolean visible ) {
		super(listener);
		this.sourceIndex = -1;
		this.graphics = graphics;
		this.text = text;
		iconVisible = visible; 
	}

	/**
	 * Width and height are always measured with layer 0, even though a focused label draws with
	 * layer 1. They stay 0 until setText or show runs.
	 */
	public final void setText(String text) {
		this.text = text;
		this.text = this.text.toUpperCase();
		this.width = TextRenderer.getStringWidthAt(this.text, 0);
		this.height = TextRenderer.getLayerHeight(0);
	}

	public final void update() {
		if (hasFocus) {
			TextRenderer.selectLayer(1);
		} else {
			TextRenderer.selectLayer(0);
			// The icon only marks unfocused labels whose target reports disabled; a focused label
			// never shows it.
			if (!super.target.isEnabled() && icon != null && iconVisible) {
				switch (MenuSequence.textAlign) {
					case 0: 
						// Anchor 0 draws from the top-left corner, placing the icon 3 pixels past
						// the end of left-aligned text.
						this.graphics.drawImage(icon, this.x + this.width + 3, this.y + 2, 0);
						break;
					case 1: 
						// Transform 5 is the MIDP Sprite 90° rotation. The icon is offset along y
						// by the label width instead of along x.
						this.graphics.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), 5, this.x - 1, this.y + this.width + 2, 0);
						break;
					case 2: 
						// Transform 6 is the 270° rotation, placed above y by the label width plus
						// 11 pixels.
						this.graphics.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), 6, this.x + 3, this.y - this.width - 11, 0);
				}
			}
		}
		switch (MenuSequence.textAlign) {
			case 0: 
				TextRenderer.drawString(text, this.x, this.y);
				break;
			case 1: 
				TextRenderer.drawStringCenter(text, this.x, this.y);
				break;
			case 2: 
				TextRenderer.drawStringRight(text, this.x, this.y);
		}
		super.update();
	}

	public final boolean isEnabled() {
		return true;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	/**
	 * For table-backed labels the text is fetched again on every show, so table changes appear the
	 * next time the label is shown.
	 */
	public final void show(Item item) {
		if (sourceIndex != -1 ) {
			text = table.getText(sourceIndex);
		}
		text = text.toUpperCase();
		width = TextRenderer.getStringWidthAt(text, 0);
		height = TextRenderer.getLayerHeight(0);
		super.show(item);
	}

}
