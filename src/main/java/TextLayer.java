/*
 * Loads a bitmap font image and draws strings glyph by glyph. The constructor reads the image's
 * pixels and derives each glyph's advance from the rightmost column of its 10x12 cell that has any
 * alpha. cell maps a character to its cell index. drawString and getStringWidth both step by those
 * advances, so the centred and right-aligned variants line up with the drawn text. Characters the
 * font lacks are drawn as '?'.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Bitmap font from an alphabet PNG: 16 columns of 10x12 cells, ASCII 32..126 and then EXTRA in that order. */
public final class TextLayer {
  /**
   * Cell 95+i holds the i-th character of EXTRA, after the 95 printable ASCII cells.
   */
  private static final String EXTRA = "\u00C4\u00D6\u00DC\u00E4\u00F6\u00FC\u00DF\u00C0\u00C2\u00C7\u00C8\u00C9\u00CA\u00CB\u00CE\u00CF\u00D1\u00CC\u00CD\u00D2\u00D3\u00D4\u00D9\u00DA\u00DB\u00E0\u00E2\u00E7\u00E8\u00E9\u00EA\u00EB\u00EE\u00EF\u00F1\u00EC\u00ED\u00F2\u00F3\u00F4\u00F9\u00FA\u00FB\u00BF\u00A1\u00AB\u00BB\u00B0\u00E1\u00C1";
  private static final int CELL_W = 10, CELL_H = 12;
  public int color;
  public int height;
  public int width;
  private Image image;
  private Graphics graphics;
  private int[] advance;

  public TextLayer(String png, Graphics graphics) {
    this.graphics = graphics;
    image = ImageLoader.loadEncryptedImage(png);
    int w = image.getWidth();
    int h = image.getHeight();
    int[] pixels = new int[w * h];
    image.getRGB(pixels, 0, w, 0, 0, w, h);
    // There is one entry per whole cell in the image; partial cells at the right or bottom edge
    // get none.
    advance = new int[(w / CELL_W) * (h / CELL_H)];
    for (int i = 0; i < advance.length; i++) {
      // A blank cell advances 3 px; otherwise the advance is the last column with non-zero alpha
      // plus 2, so ink reaching column 6 gives 8.
      advance[i] = 3;
      for (int x = 0; x < CELL_W; x++) {
        for (int y = 0; y < CELL_H; y++) {
          if ((pixels[((i / 16) * CELL_H + y) * w + (i % 16) * CELL_W + x] >>> 24) != 0) {
            advance[i] = x + 2;
          }
        }
      }
    }
    height = CELL_H;
    width = CELL_W;
  }

  private static int cell(char c) {
    if (c >= 32 && c < 127) {
      return c - 32;
    }
    int i = EXTRA.indexOf(c);
    // Unknown characters fall back to the '?' cell, index 31.
    return i < 0 ? '?' - 32 : 95 + i;
  }

  public final void drawString(String s, int x, int y) {
    for (int k = 0; k < s.length(); k++) {
      int i = cell(s.charAt(k));
      // Each glyph copies its full 10x12 cell, but the pen moves only by the glyph's advance, so
      // neighbouring cells can overlap.
      graphics.drawRegion(image, (i % 16) * CELL_W, (i / 16) * CELL_H, CELL_W, CELL_H, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
      x += advance[i];
    }
  }

  public final void drawStringCenter(String s, int x, int y) {
    // Half the width is an integer division, so odd widths round toward zero.
    drawString(s, x - getStringWidth(s) / 2, y);
  }

  public final void drawStringRight(String s, int x, int y) {
    drawString(s, x - getStringWidth(s), y);
  }

  public final int getStringWidth(String s) {
    int w = 0;
    for (int k = 0; k < s.length(); k++) {
      w += advance[cell(s.charAt(k))];
    }
    return w;
  }
}
