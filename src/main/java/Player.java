/*
 * Moves the player one tile per direction key while it is idle, lets a catching piece on its tile
 * act on it, and turns a catch into state 5 when spotted or 3 otherwise, where the dying animation
 * ends by setting removed.
 */
import javax.microedition.lcdui.Canvas;

/** The piece that the direction keys move; it is caught by guards and shot by arrows. */
public final class Player extends Piece {
    /**
     * Indexed by direction, 0 up to 3 left; up lowers y.
     */
    private static final int[] STEP_X = {0, 1, 0, -1};
    private static final int[] STEP_Y = {-1, 0, 1, 0};

    public boolean spotted;
    public boolean caught;
    private Animation idle = new Animation();
    private Animation dying = new Animation();

    public Player(final int x, final int y) {
        init(x, y, 130);
    }

    public final void setupAnimations() {
        idle.set(130, 2, 8);
        dying.set(132, 4, 4);
    }

    /** Not solid: guards walk onto its tile. */
    public final void configure() {
        solidMask = 0x1f;
    }

    public final void update() {
        super.update();
        final Piece piece = game.map.pieceAt(tileX, tileY);
        if (piece != null && (piece.flags & 0x04) != 0) {
            piece.interact();
        }
        // A catch waits until the step in progress ends.
        if (state == 0 && caught) {
            state = spotted ? 5 : 3;
            resetFrame();
            SoundPlayer.play(1);
        }
        if (state == 3) {
            removed = animate(dying);
            return;
        }
        if (state == 0) {
            final int turn = game.action == Canvas.UP ? 0 : game.action == Canvas.RIGHT ? 1 : game.action == Canvas.DOWN ? 2 : game.action == Canvas.LEFT ? 3 : -1;
            if (turn >= 0) {
                direction = turn;
                final int x = tileX + STEP_X[turn];
                final int y = tileY + STEP_Y[turn];
                final Piece other = game.map.pieceAt(x, y);
                // A blocked move into a piece that can be stunned activates it instead.
                if (!moveTo(x, y) && other != null && (other.flags & 0x02) != 0) {
                    other.activate();
                }
            }
            // The idle frames advance only while idle.
            animate(idle);
        }
    }
}
