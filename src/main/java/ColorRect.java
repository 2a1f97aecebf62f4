/*
 * Holds a rectangle as position, size and RGB components, fills it through the Item paint hook,
 * and builds an equal rectangle on copy.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Solid color rectangle item.
 */
public final class ColorRect extends Item {
	public int red;
	public int green;
	public int height;
	public int blue;
	public int left;
	public int top;
	public int width;

	public ColorRect() {
	}

	/**
	 * Takes corners, not a size: width and height are right - left and bottom - top, so left 10
	 * and right 30 give width 20.
	 */
	public ColorRect(final int left, final int top, final int right, final int bottom, final int red, final int green, final int blue) {
		this.left = left;
		this.top = top;
		this.width = right - left;
		this.height = bottom - top;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public final void set(final int left, final int top, final int right, final int bottom, final int red, final int green, final int blue) {
		this.left = left;
		this.top = top;
		this.width = right - left;
		this.height = bottom - top;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	@Override
	public final void paint(final Graphics graphics, final GameCanvas gameCanvas) {
		graphics.setColor(this.red, this.green, this.blue);
		graphics.fillRect(this.left, this.top, this.width, this.height);
	}

	@Override
	public final Item copy() {
		// Passes width + left and height + top back as corners, so the copy gets the same position
		// and size.
		return new ColorRect(this.left, this.top, this.width + this.left, this.height + this.top, this.red, this.green, this.blue);
	}
}
