import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws anchored to the screen: in a code, nibble (code >> 12) gives x (bits 0-1: 1 left, 2 right, 3 centre)
 *  and y (bits 2-3: 1 top, 2 bottom, 3 centre); the offsets count from that edge. */
public final class DrawUtil {
  private static Graphics graphics;
  private static int screenWidth;
  private static int screenHeight;

  public static void setup(Graphics g, int w, int h) {
    graphics = g;
    screenWidth = w;
    screenHeight = h;
  }

  private static int anchorX(int x, int w, int nibble) {
    switch (nibble & 3) {
      case 2: return screenWidth - w - x;
      case 3: return screenWidth / 2 - w / 2 + x;
      default: return x;
    }
  }

  private static int anchorY(int y, int h, int nibble) {
    switch ((nibble >> 2) & 3) {
      case 2: return screenHeight - h - y;
      case 3: return screenHeight / 2 - h / 2 + y;
      default: return y;
    }
  }

  public static void drawImage(Image img, int x, int y, int code) {
    int n = (code >> 12) & 0xF;
    graphics.drawImage(img, anchorX(x, img.getWidth(), n), anchorY(y, img.getHeight(), n), Graphics.TOP | Graphics.LEFT);
  }

  public static void drawText(String s, int x, int y, int code) {
    int n = (code >> 12) & 0xF;
    TextRenderer.drawString(s, anchorX(x, TextRenderer.getStringWidth(s), n), anchorY(y, TextRenderer.getCurrentHeight(), n));
  }

  /** Corner 1 is anchored by nibble (code >> 12), corner 2 by nibble code & 0xF. */
  public static void fillBox(int x1, int y1, int x2, int y2, int arcW, int arcH, int code) {
    int ax = anchorX(x1, 0, code >> 12), ay = anchorY(y1, 0, code >> 12);
    graphics.fillRoundRect(ax, ay, anchorX(x2, 0, code) - ax, anchorY(y2, 0, code) - ay, arcW, arcH);
  }

  public static void drawBox(int x1, int y1, int x2, int y2, int arcW, int arcH, int code) {
    int ax = anchorX(x1, 0, code >> 12), ay = anchorY(y1, 0, code >> 12);
    graphics.drawRoundRect(ax, ay, anchorX(x2, 0, code) - ax, anchorY(y2, 0, code) - ay, arcW, arcH);
  }

  /** A horizontal rule margin px in from both sides, anchored by nibble (code >> 12) at offset x, y; dy slants it. */
  public static void drawLine(int x, int y, int margin, int dy, int code) {
    int n = (code >> 12) & 0xF;
    int length = screenWidth - 2 * margin;
    int ax = anchorX(x, length, n), ay = anchorY(y, 0, n);
    graphics.drawLine(ax, ay, ax + length, ay + dy);
  }
}
