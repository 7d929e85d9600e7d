import javax.microedition.lcdui.Graphics;

/**
 * A static text drawing facade over a growing array of text layers. setGraphics must be called
 * before addLayer, and layers keep the index order in which they were added. selectLayer chooses
 * the layer used by the draw and current-size calls. The indexed getters and setters check their
 * index and ignore bad ones.
 */
public final class TextRenderer {
	private static TextLayer[] textLayers;
	private static Graphics graphics;
	private static int currentLayer;

	public static void setGraphics(Graphics g) {
		graphics = g;
	}

	/**
	 * Does nothing while no Graphics is set, so layers added before setGraphics are silently lost
	 * and later indices shift down.
	 */
	public static void addLayer(String alphabet) {
		if (graphics != null) {
			if (textLayers == null) {
				textLayers = new TextLayer[1];
				textLayers[0] = new TextLayer(alphabet, graphics);
			} else {
				TextLayer[] newLayers = new TextLayer[textLayers.length + 1];
				System.arraycopy(textLayers, 0, newLayers, 0, textLayers.length);
				newLayers[textLayers.length] = new TextLayer(alphabet, graphics);
				textLayers = newLayers;
			}
		}
	}

	/**
	 * An out-of-range index keeps the previous layer. This needs at least one layer, since
	 * textLayers is read without a null check.
	 */
	public static void selectLayer(int index) {
		if (index < 0 || index >= textLayers.length) {
			return;
		}
		currentLayer = index;
	}

	/**
	 * These current-layer calls do not check the index; they rely on selectLayer having only ever
	 * set a valid one, starting from 0.
	 */
	public static void drawString(String text, int x, int y) {
		textLayers[currentLayer].drawString(text, x, y);
	}

	public static void drawStringCenter(String text, int x, int y) {
		textLayers[currentLayer].drawStringCenter(text, x, y);
	}

	public static void drawStringRight(String text, int x, int y) {
		textLayers[currentLayer].drawStringRight(text, x, y);
	}

	public static int getStringWidth(String text) {
		return textLayers[currentLayer].getStringWidth(text);
	}

	/**
	 * Returns 0 for an unknown layer, so callers such as TextLabel get a zero width instead of an
	 * error.
	 */
	public static int getStringWidthAt(String text, int layerIndex) {
		if (layerIndex < 0 || layerIndex >= textLayers.length) {
			return 0;
		}
		return textLayers[layerIndex].getStringWidth(text);
	}

	public static void setLayerColor(int color, int layerIndex) {
		if (layerIndex < 0 || layerIndex >= textLayers.length) {
			return;
		}
		textLayers[layerIndex].color = color;
	}

	public static int getLayerHeight(int layerIndex) {
		if (layerIndex < 0 || layerIndex >= textLayers.length) {
			return 0;
		}
		return textLayers[layerIndex].height;
	}

	public static int getCurrentHeight() {
		return textLayers[currentLayer].height;
	}

	public static int getCurrentWidth() {
		return textLayers[currentLayer].width;
	}

	/**
	 * Overrides the layer's stored height, which getLayerHeight and getCurrentHeight then report.
	 */
	public static void setLayerHeight(int height, int layerIndex) {
		if (layerIndex < 0 || layerIndex >= textLayers.length) {
			return;
		}
		textLayers[layerIndex].height = height;
	}
}
