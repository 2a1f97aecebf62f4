/*
 * Base for drawable items: paint draws nothing and copy returns this same instance.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Item
{
  public void paint(Graphics graphics, GameCanvas canvas) {}
  
  public Item copy()
  {
    return this;
  }
}
