/** A run of frames in the tile sheet: first frame, frame count, ticks per frame. */
public final class Animation {
    public int start;
    public int length;
    /**
     * With delay 1 or less, Piece.animate moves on a frame every tick.
     */
    public int delay;

    public final void set(final int start, final int length, final int delay) {
        this.start = start;
        this.length = length;
        this.delay = delay;
    }
}
