/** A piece on the tile map: it steps from tile to tile and plays its animations. */
public abstract class Piece {
    /**
     * Set by the GameCanvas constructor; every piece reads the map and the pressed key through it.
     */
    public static GameCanvas game;

    public Piece prev;
    public Piece next;
    public TileItem sprite = new TileItem();
    public int tileX;
    public int tileY;
    /**
     * Tile the piece is moving to; equal to tileX and tileY whenever it is idle.
     */
    public int targetX;
    public int targetY;
    /** 0 up, 1 right, 2 down, 3 left. */
    public int direction;
    public int type;
    /** 0 idle, 1 moving, 3 dying, 5 held. */
    public int state;
    /**
     * Pixels per tick; a quarter of the tile size, so a step of 16 pixels takes 4 ticks.
     */
    public int speed;
    /** 0x02 can be stunned, 0x04 catches the player, 0x10 solid. */
    public int flags;
    public char hitMask;
    /**
     * Tile flags that block moveTo; off the map counts as a wall, 0x01.
     */
    public char solidMask;
    public char delay;
    public char frame;
    public char timer;
    public boolean removed;

    public boolean init(final int x, final int y, final int frameBase) {
        if (!game.map.contains(x, y)) {
            return false;
        }
        tileX = targetX = x;
        tileY = targetY = y;
        sprite.x = x * GameCanvas.tileSize;
        sprite.y = y * GameCanvas.tileSize;
        sprite.index = frameBase;
        speed = GameCanvas.tileSize / 4;
        state = 0;
        setupAnimations();
        // configure runs before place, so the flags it sets decide whether the piece enters the
        // grid of solid pieces.
        configure();
        place(this);
        return true;
    }

    public void setupAnimations() {}

    public void configure() {
        flags |= 0x10;
    }

    public void interact() {}

    public void activate() {}

    public void update() {
        if (state != 1) {
            return;
        }
        final int dx = targetX * GameCanvas.tileSize - sprite.x;
        final int dy = targetY * GameCanvas.tileSize - sprite.y;
        // The direction comes from the remaining offset, horizontal first.
        direction = dx > 0 ? 1 : dx < 0 ? 3 : dy > 0 ? 2 : 0;
        sprite.x += Math.max(-speed, Math.min(speed, dx));
        sprite.y += Math.max(-speed, Math.min(speed, dy));
        // On arrival the old cell is released before tileX and tileY change, since release looks
        // the piece up at its old tile.
        if (sprite.x == targetX * GameCanvas.tileSize && sprite.y == targetY * GameCanvas.tileSize) {
            release();
            tileX = targetX;
            tileY = targetY;
            place(this);
            state = 0;
        }
    }

    public boolean moveTo(final int x, final int y) {
        // The grid is updated only on arrival, so a tile that a piece is moving into still counts
        // as free.
        if ((game.map.tileFlags(x, y) & solidMask) != 0 || game.map.pieceAt(x, y) != null) {
            return false;
        }
        targetX = x;
        targetY = y;
        state = 1;
        return true;
    }

    /** Counts the delay down, then shows the next frame every a.delay ticks; true after the last frame. */
    public boolean animate(final Animation a) {
        if (delay > 0) {
            --delay;
            return false;
        }
        // With a.delay 8 and a.length 2, frame turns 1 after 8 calls and 2 after 16, which resets
        // it to 0 and returns true.
        if (++timer >= a.delay) {
            timer = 0;
            ++frame;
        }
        final boolean done = frame >= a.length;
        if (done) {
            resetFrame();
        }
        sprite.index = a.start + frame;
        return done;
    }

    public void resetFrame() {
        frame = 0;
        timer = 0;
    }

    public final void halt() {
        targetX = tileX;
        targetY = tileY;
        sprite.x = tileX * GameCanvas.tileSize;
        sprite.y = tileY * GameCanvas.tileSize;
        state = 0;
    }

    /** Takes the piece off the grid of solid pieces. */
    public final void release() {
        if (game.map.pieceAt(tileX, tileY) == this) {
            place(null);
        }
    }

    private void place(final Piece piece) {
        if ((flags & 0x10) != 0) {
            game.map.grid[tileY * TileMap.columns + tileX] = piece;
        }
    }
}
