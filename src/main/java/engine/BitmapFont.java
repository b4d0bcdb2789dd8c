package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text from a strip image in which each character's glyph follows those of the lower codes.
 * charWidths is indexed by code minus 33, so '!' is the first glyph; a width of 0 means the
 * character has no glyph and is skipped. A space advances spaceWidth.
 */
final public class BitmapFont {
  private Image image;
  private int[] charWidths;
  private int[] offsets;
  private int spaceWidth;
  private int height;

  public BitmapFont(Image image, int[] charWidths, int spaceWidth, int height) {
    this.image = image;
    this.charWidths = charWidths;
    this.spaceWidth = spaceWidth;
    this.height = height;
    offsets = new int[charWidths.length];
    int x = 0;
    for (int i = 0; i < charWidths.length; i++) {
      offsets[i] = x;
      x += charWidths[i];
    }
  }

  final public int getHeight() {
    return height;
  }

  private int charWidth(char c) {
    if (c == ' ') {
      return spaceWidth;
    }
    int index = c - 33;
    return index >= 0 && index < charWidths.length ? charWidths[index] : 0;
  }

  final public int stringWidth(String text) {
    int width = 0;
    for (int i = 0; i < text.length(); i++) {
      width += charWidth(text.charAt(i));
    }
    return width;
  }

  /**
   * Draws text with its top at y, left-aligned at x when leftAligned, else centred on x.
   */
  final public void drawString(Graphics g, String text, int x, int y, boolean leftAligned) {
    if (!leftAligned) {
      x -= stringWidth(text) / 2;
    }
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      int w = charWidth(c);
      if (c != ' ' && w > 0) {
        g.drawRegion(image, offsets[c - 33], 0, w, height, Sprite.TRANS_NONE, x, y,
            Graphics.TOP | Graphics.LEFT);
      }
      x += w;
    }
  }

  /**
   * Draws text left-aligned at x for align -1, centred on x for 0 and right-aligned at x for 1.
   * The last argument is not read: align alone places the text.
   */
  final public void drawAligned(Graphics g, String text, int x, int y, int align,
      boolean unused) {
    drawString(g, text, x - (align + 1) * stringWidth(text) / 2, y, true);
  }
}
