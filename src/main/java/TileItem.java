/*
 * Draws one cell of a sprite sheet. Sheet 1 is tileImage with tileSize cells, and sheet 2 is
 * iconImage with iconSize cells. Cells are counted row by row, using as many columns as fit the
 * image width. The clip is set to one cell, and the whole image is drawn offset so that cell lands
 * at x,y. Example: a 64-pixel-wide sheet with 16-pixel tiles has 4 columns, so index 6 is column
 * 2, row 1, drawn at x−32, y−16. Any other sheet value draws nothing, and the clip stays set after
 * painting.
 */
import javax.microedition.lcdui.Graphics;

public final class TileItem
extends Item
{
  public int x;
  public int y;
  public int index;
  public int sheet = 1;
  public int depth = 1;
  
  public final void paint(Graphics graphics, GameCanvas canvas)
  {
    int size = sheet == 1 ? GameCanvas.tileSize : GameCanvas.iconSize;
    if (sheet == 1)
    {
      int columns = canvas.tileImage.getWidth() / GameCanvas.tileSize;
      int col = index % columns;
      int row = index / columns;
      graphics.setClip(x, y, size, GameCanvas.tileSize);
      graphics.drawImage(canvas.tileImage, x - col * GameCanvas.tileSize, y - row * GameCanvas.tileSize, Graphics.TOP | Graphics.LEFT);
    }
    else if (sheet == 2)
    {
      int columns = canvas.iconImage.getWidth() / GameCanvas.iconSize;
      int col = index % columns;
      int row = index / columns;
      graphics.setClip(x, y, size, GameCanvas.iconSize);
      graphics.drawImage(canvas.iconImage, x - col * GameCanvas.iconSize, y - row * GameCanvas.iconSize, Graphics.TOP | Graphics.LEFT);
    }
  }
  
  public final Item copy()
  {
    // copy builds a new TileItem, so changing the copy leaves the original unchanged.
    TileItem item = new TileItem();
    item.x = x;
    item.y = y;
    item.index = index;
    item.depth = depth;
    item.sheet = sheet;
    return item;
  }
}
