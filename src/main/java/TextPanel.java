/*
 * Scrollable, word-wrapped text box node. show fetches the text, sets the box geometry for the
 * current MenuSequence.textAlign, splits the text into lines in two passes and links itself to the
 * item. update fills the box, draws one page from firstLine and adds an arrow when the text runs
 * past one page. scrollDown and scrollUp move firstLine a whole page at a time. In alignments 1
 * and 2 lines step along x and wrap against the box height, so width and height swap roles.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPanel extends ScreenNode {
  private TextTable table;
  private int textId;
  private String cachedText;
  private String suffix;
  private int textX;
  private int textY;
  private int width;
  private int height;
  private int boxWidth;
  private int boxHeight;
  private int padding;
  private int headerSize;
  private int footerSize;
  private String[] lines;
  private int linesPerPage;
  private int firstLine;
  private int lineHeight;
  public static Image arrowImage;
  private Graphics graphics;

  /**
   * Geometry fields start at 0 and stay unset until show computes them; this form adds no suffix.
   */
  public TextPanel(Graphics graphics, TextTable table, int textId, int padding, int titleSize, int commandSize, int width, int height) {
    this.firstLine = 0;
    this.graphics = graphics;
    this.table = table;
    this.textId = textId;
    this.textX = 0;
    this.textY = 0;
    this.width = 0;
    this.height = 0;
    this.padding = padding;
    this.headerSize = titleSize;
    this.footerSize = commandSize;
    this.boxWidth = width;
    this.boxHeight = height;
    this.cachedText = null;
    this.suffix = null;
  }

  public TextPanel(Graphics graphics, TextTable table, int textId, String suffix, int padding, int titleSize, int commandSize, int width, int height) {
    this.firstLine = 0;
    this.graphics = graphics;
    this.table = table;
    this.textId = textId;
    this.textX = 0;
    this.textY = 0;
    this.width = 0;
    this.height = 0;
    this.padding = padding;
    this.headerSize = titleSize;
    this.footerSize = commandSize;
    this.boxWidth = width;
    this.boxHeight = height;
    this.cachedText = null;
    this.suffix = suffix;
  }

  public final void show(Item item) {
    Font.getFont(64, 1, 8);
    this.lineHeight = TextRenderer.getCurrentHeight();
    String text = this.cachedText;
    // A textId of -1 skips the table and uses cachedText.
    if (this.textId != -1) {
      text = this.table.getText(this.textId);
      if (this.suffix != null) {
        text = new StringBuffer().append(text).append(this.suffix).toString();
      }
    }

    int lineStart = 0;
    int lineCount = 0;
    int lastSpace = 0;
    int wrapWidth = 0;
    int pageHeight = 0;
    switch (MenuSequence.textAlign) {
      case 0:
        // Alignment 0 pads left and right and takes the header and footer off the height; for
        // example, a 176x208 box with padding 5, header 20 and footer 20 gives a 166x168 area at
        // (5,20).
        this.width = this.boxWidth - (this.padding << 1);
        this.height = this.boxHeight - this.headerSize - this.footerSize;
        this.textX = this.padding;
        this.textY = this.headerSize;
        wrapWidth = this.width;
        pageHeight = this.height;
        break;
      case 1:
        // Alignments 1 and 2 take the header and footer off the width and wrap against the height;
        // they differ only in which of the two sets the left edge.
        this.width = this.boxWidth - this.headerSize - this.footerSize;
        this.height = this.boxHeight - (this.padding << 1);
        this.textX = this.footerSize;
        this.textY = this.padding;
        wrapWidth = this.height;
        pageHeight = this.width;
        break;
      case 2:
        this.width = this.boxWidth - this.headerSize - this.footerSize;
        this.height = this.boxHeight - (this.padding << 1);
        this.textX = this.headerSize;
        this.textY = this.padding;
        wrapWidth = this.height;
        pageHeight = this.width;
    }

    // count the lines the wrapped text needs
    int pos;
    // This first pass only counts breaks so the array can be sized, and it must make the same
    // break decisions as the second pass.
    for(pos = 0; pos < text.length(); ++pos) {
      if (text.charAt(pos) != '\n' && text.charAt(pos) != '\r') {
        // A line breaks once its width exceeds wrapWidth minus 20, matching update's 10 px inset
        // on each side. The break falls at the last space inside the line, or else one character
        // back.
        if (TextRenderer.getStringWidth(text.substring(lineStart, pos)) > wrapWidth - 20) {
          ++lineCount;
          if (lineStart < lastSpace) {
            lineStart = lastSpace + 1;
          } else {
            lastSpace = pos - 1;
            lineStart = lastSpace;
          }
        }

        if (text.charAt(pos) == ' ') {
          lastSpace = pos;
        }
      } else {
        // '\n' or '\r' forces a break, so "\r\n" makes two breaks and an empty line.
        ++lineCount;
        lineStart = pos + 1;
        lastSpace = pos + 1;
      }
    }

    // lineCount breaks give lineCount+1 lines; the last one is filled after the loop.
    this.lines = new String[lineCount + 1];
    lastSpace = 0;
    lineStart = 0;
    int lineIndex = 0;

    // split the text into the wrapped lines
    for(pos = 0; pos < text.length(); ++pos) {
      if (text.charAt(pos) != '\n' && text.charAt(pos) != '\r') {
        if (TextRenderer.getStringWidth(text.substring(lineStart, pos)) > wrapWidth - 20) {
          if (lineStart < lastSpace) {
            // The space at the break is dropped, because the next line starts just after it.
            this.lines[lineIndex++] = text.substring(lineStart, lastSpace);
            lineStart = lastSpace + 1;
          } else {
            // With no space in the line, it is cut before pos-1, and the next line starts at that
            // character.
            this.lines[lineIndex++] = text.substring(lineStart, pos - 1);
            lineStart = pos - 1;
            lastSpace = lineStart;
          }
        }

        if (text.charAt(pos) == ' ') {
          lastSpace = pos;
        }
      } else {
        this.lines[lineIndex++] = text.substring(lineStart, pos);
        lineStart = pos + 1;
        lastSpace = pos + 1;
      }
    }

    // The rest of the text after the last break; it is empty when the text ends with a newline.
    this.lines[lineIndex] = text.substring(lineStart, text.length());
    // A page holds (pageHeight - 20) / lineHeight lines; for example, 168 px with 14 px lines
    // gives 10.
    this.linesPerPage = (pageHeight - 20) / this.lineHeight;
    this.firstLine = 0;
    if (item != null) {
      item.panel = this;
    }

    super.show(item);
  }

  public final void update() {
    this.graphics.setColor(16777215);
    // The computed area is cleared and outlined before the lines are drawn over it.
    this.graphics.fillRect(this.textX, this.textY, this.width, this.height);
    this.graphics.setColor(8947848);
    this.graphics.drawRect(this.textX, this.textY, this.width, this.height);
    int row = 0;
    TextRenderer.selectLayer(2);
    switch (MenuSequence.textAlign) {
      case 0:
        // Draws at most linesPerPage lines starting at firstLine, inset 10 px, each one lineHeight
        // below the previous.
        for(int line = this.firstLine; line < this.linesPerPage + this.firstLine && line < this.lines.length; ++line) {
          TextRenderer.drawString(this.lines[line], this.textX + 10, this.textY + row++ * this.lineHeight + 10);
        }

        // The arrow shows on every page, including the last, whenever the text has more lines than
        // fit on one page.
        if (arrowImage != null && this.lines.length > this.linesPerPage) {
          this.graphics.drawImage(arrowImage, this.width + this.textX - 15, this.height + this.textY - 15, 0);
        }
        break;
      case 1:
        for(int line = this.firstLine; line < this.linesPerPage + this.firstLine && line < this.lines.length; ++line) {
          // Each line is placed one lineHeight further left, starting 10 px inside boxWidth -
          // headerSize.
          TextRenderer.drawStringCenter(this.lines[line], this.boxWidth - this.headerSize - row++ * this.lineHeight - 10, this.padding + 10);
        }

        if (arrowImage != null && this.lines.length > this.linesPerPage) {
          // Transforms 5 and 6 are Sprite.TRANS_ROT90 and TRANS_ROT270, which turn the arrow to
          // match the text direction.
          this.graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 5, this.textX + 5, this.height + this.textY - 15, 0);
        }
        break;
      case 2:
        for(int line = this.firstLine; line < this.linesPerPage + this.firstLine && line < this.lines.length; ++line) {
          // Lines step rightward from headerSize + 10, one lineHeight apart.
          TextRenderer.drawStringRight(this.lines[line], this.headerSize + row++ * this.lineHeight + 10, this.boxHeight - this.padding - 10);
        }

        if (arrowImage != null && this.lines.length > this.linesPerPage) {
          this.graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 6, this.width + this.textX - 15, this.textY + 5, 0);
        }
        break;
      default:
        break;
    }

    super.update();
  }

  public final int getHeight() {
    return this.height;
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getX() {
    return this.textX;
  }

  public final int getY() {
    return this.textY;
  }

  public final boolean isEnabled() {
    return true;
  }

  public final void setX(int x) {
    this.textX = x;
  }

  public final void setY(int y) {
    this.textY = y;
  }

  public final void scrollDown() {
    // Advances a full page only while firstLine is below lines.length - linesPerPage; with 25
    // lines at 10 per page it goes 0, 10, 20 and then stops, since 20 is not below 15.
    if (this.firstLine < this.lines.length - this.linesPerPage) {
      this.firstLine += this.linesPerPage;
    }

  }

  public final void scrollUp() {
    // Steps back one page and clamps at the first line.
    this.firstLine -= this.linesPerPage;
    if (this.firstLine < 0) {
      this.firstLine = 0;
    }

  }
}
