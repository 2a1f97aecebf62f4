/*
 * Draws text with BitmapFont, either as one line or wrapped into several. Font 0 is the large face
 * with a 15-pixel line height, and font 1 the small face with 12. paint wraps the text when
 * wrapWidth is set and hands each line to drawLine. drawLine skips any line that falls outside the
 * vertical range. wrap breaks lines on width or on a '|' character.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextItem
extends Item
{
  public String text;
  public int x;
  public int y;
  public int wrapWidth;
  public int maxY;
  public boolean largeFont;
  public int style;
  
  public TextItem() {}
  
  public TextItem(String text, int x, int y, int wrapWidth, boolean largeFont, int style, int maxY)
  {
    this.text = text;
    this.x = x;
    this.y = y;
    this.wrapWidth = wrapWidth;
    this.largeFont = largeFont;
    this.style = style;
    this.maxY = maxY;
  }
  
  public final void set(String text, int x, int y)
  {
    this.text = text;
    this.x = x;
    this.y = y;
    // -1 means draw on one line, and -1 for maxY means no bottom limit.
    wrapWidth = -1;
    maxY = -1;
    largeFont = false;
    style = 0;
  }
  
  public final void set(String text, int x, int y, int wrapWidth)
  {
    this.text = text;
    this.x = x;
    this.y = y;
    this.wrapWidth = wrapWidth;
    maxY = -1;
    largeFont = false;
    style = 0;
  }
  
  public final void useLargeFont()
  {
    largeFont = true;
  }
  
  public final void paint(Graphics graphics, GameCanvas canvas)
  {
    int font = largeFont ? 0 : 1;
    String[] lines;
    if (wrapWidth < 0)
    {
      drawLine(font, text, x, y, Graphics.TOP | Graphics.HCENTER);
      return;
    }
    // the two long texts are wrapped once and then taken from the cache
    if ((!text.equals(GameCanvas.helpText)) && (!text.equals(GameCanvas.aboutText))) {
      lines = wrap(text, wrapWidth, font);
    } else if (Texts.wrappedCache != null) {
      lines = Texts.wrappedCache;
    } else {
      Texts.wrappedCache = (lines = wrap(text, wrapWidth, font));
    }
    int lineY = y;
    int lineHeight = largeFont ? 15 : 12;
    for (int k = 0; k < lines.length; k++)
    {
      drawLine(font, lines[k], x, lineY, Graphics.TOP | Graphics.HCENTER);
      lineY += lineHeight;
    }
  }
  
  public final void drawLine(int font, String line, int lineX, int lineY, int anchor)
  {
    if (largeFont) {
      // A line is dropped when its bottom (lineY plus line height) is above 0, or, if maxY is set,
      // below maxY. Example: with the small font, maxY 100 and lineY 90, the bottom is 102 and the
      // line is skipped.
      if ((lineY + 15 < 0) || ((lineY + 15 > maxY) && (maxY > -1))) {
        return;
      }
    } else if ((lineY + 12 < 0) || ((lineY + 12 > maxY) && (maxY > -1))) {
      return;
    }
    BitmapFont.drawString(largeFont ? 0 : 1, line, lineX, lineY, anchor);
  }
  
  public final int getWidth(String str, GameCanvas canvas)
  {
    return BitmapFont.stringWidth(largeFont ? 0 : 1, text);
  }
  
  public final int getHeight(String str, GameCanvas canvas)
  {
    int lineHeight = largeFont ? 15 : 12;
    if (wrapWidth < 0) {
      return lineHeight;
    }
    // The height allows two extra lines. Example: three wrapped lines in the small font give (3 +
    // 2) * 12 = 60.
    return (wrap(str, wrapWidth, largeFont ? 0 : 1).length + 2) * lineHeight;
  }
  
  public final Item copy()
  {
    return new TextItem(text, x, y, wrapWidth, largeFont, style, maxY);
  }
  
  public static final String[] wrap(String str, int maxWidth, int font)
  {
    Vector lines = new Vector();
    int start = 0;
    int lastSpace = 1;
    int pos = 0;
    int lineWidth = 0;
    // Example with every character 6 pixels wide including spacing and maxWidth 20 on "ab cd": the
    // width reaches 24 at 'c', so the line ends at the space and gives "ab". Scanning resumes
    // after the space and gives "cd" at the end of the string.
    while (start < str.length())
    {
      boolean lineBreak = false;
      if (pos < str.length())
      {
        // '|' forces a line break
        if (str.charAt(pos) == '|') {
          lineBreak = true;
        }
        if (str.charAt(pos) == ' ') {
          lastSpace = pos;
        }
        lineWidth += BitmapFont.charWidth(font, str.charAt(pos)) + BitmapFont.glyphSpacing[font];
      }
      if ((lineWidth > maxWidth) || (lineBreak) || (pos >= str.length()))
      {
        int end = pos;
        if (lineWidth > maxWidth) {
          end = lastSpace;
        }
        if (start > end) {
          end = start + 2;
        }
        lines.addElement(str.substring(start, end));
        // The space or '|' at the cut point belongs to neither line, because the next line starts
        // one past it.
        start = end + 1;
        pos = end;
        lineWidth = 0;
      }
      pos++;
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
}
