/** Enemy that walks toward the player on the tile grid. */
public final class PatrolEnemy extends Piece {
    /**
     * Zero while active; activate sets it to 1, and for type 11 update counts it up while stunned.
     * Any nonzero value stops interact from catching the player.
     */
    private int stunTimer;
    /**
     * Set once the stun pose has reached the dying animation's last frame, so that frame is held
     * rather than replayed.
     */
    private boolean reached;
    private Animation idle = new Animation();
    private Animation up = new Animation();
    private Animation down = new Animation();
    private Animation right = new Animation();
    private Animation left = new Animation();
    private Animation dying = new Animation();

    /**
     * Type 11 uses sprite frames from 0 and any other type starts at frame 24, matching the ranges
     * in setupAnimations.
     */
    public PatrolEnemy(final int x, final int y, final int type) {
        this.type = type;
        if (this.type == 11) {
            this.init(x, y, 0);
        }
        else {
            this.init(x, y, 24);
        }
    }

    /**
     * Starts facing direction 2, the code that update pairs with the down animation, at half the
     * base speed and unstunned.
     */
    public final boolean init(final int x, final int y, final int frameBase) {
        if (!super.init(x, y, frameBase)) {
            return false;
        }
        this.direction = 2;
        this.speed /= 2;
        this.stunTimer = 0;
        super.timer = 1;
        this.delay = 1;
        this.reached = false;
        return true;
    }

    @Override
    public final void setupAnimations() {
        if (this.type == 11) {
            this.idle.set(0, 4, 3);
            this.up.set(8, 4, 2);
            this.down.set(12, 4, 2);
            this.right.set(16, 4, 2);
            this.left.set(20, 4, 2);
            this.dying.set(4, 4, 3);
        }
        else {
            this.idle.set(24, 4, 3);
            this.up.set(28, 4, 1);
            this.down.set(32, 4, 1);
            this.right.set(36, 4, 1);
            this.left.set(40, 4, 1);
            this.dying.set(44, 6, 4);
        }
        this.sprite.index = this.idle.start;
    }

    @Override
    public final void configure() {
        if (this.type == 11) {
            this.flags |= 0x16;
        }
        else {
            this.flags |= 0x14;
        }
        this.hitMask = 0x40;
        this.solidMask = 0x1f;
    }

    @Override
    public final void update() {
        super.update();
        boolean moved = false;
        // State 3 only plays the dying animation, and marks the piece removed when animate returns
        // true.
        if (super.state == 3) {
            if (this.animate(this.dying)) {
                super.removed = true;
            }
            return;
        }
        if (super.state == 0) {
            if (this.type == 11) {
                // A stunned type 11 plays dying once, freezes on its last frame, and returns to
                // idle after 90 stunned updates; it does not move while stunned.
                if (this.stunTimer != 0) {
                    if (!this.reached && this.animate(this.dying)) {
                        this.reached = true;
                        this.sprite.index = this.dying.start + this.dying.length - 1;
                    }
                    // The comparison happens before the increment, so starting from 1 the reset
                    // fires on the 90th stunned update.
                    if (90 <= this.stunTimer++) {
                        this.resetFrame();
                        this.animate(this.idle);
                        this.stunTimer = 0;
                        this.reached = false;
                    }
                    return;
                }
            }
            else if ((Piece.game.map.tileFlags(super.tileX, super.tileY) & 0x40) != 0x0) {
                super.state = 3;
                this.flags &= ~0x04;
                this.resetFrame();
                this.sprite.index = this.dying.start;
                return;
            }
            // Steps one tile toward the player's row first, and toward the column only if that
            // step did not happen, so a move is never diagonal. After a successful step the frame
            // restarts unless direction already holds that move's code (2 down, 0 up, 1 right, 3
            // left).
            if (super.tileY != Piece.game.player.tileY) {
                if (super.tileY < Piece.game.player.tileY) {
                    moved = this.moveTo(super.tileX, super.tileY + 1);
                    if (this.direction != 2 && moved) {
                        this.resetFrame();
                    }
                }
                else {
                    moved = this.moveTo(super.tileX, super.tileY - 1);
                    if (this.direction != 0 && moved) {
                        this.resetFrame();
                    }
                }
            }
            if (!moved && super.tileX != Piece.game.player.tileX) {
                if (super.tileX < Piece.game.player.tileX) {
                    moved = this.moveTo(super.tileX + 1, super.tileY);
                    if (this.direction != 1 && moved) {
                        this.resetFrame();
                    }
                }
                else {
                    moved = this.moveTo(super.tileX - 1, super.tileY);
                    if (this.direction != 3 && moved) {
                        this.resetFrame();
                    }
                }
            }
        }
        // Direction codes 0 to 3 select the up, right, down and left animations.
        if (super.state == 1) {
            switch (this.direction) {
                case 0: {
                    this.animate(this.up);
                    break;
                }
                case 1: {
                    this.animate(this.right);
                    break;
                }
                case 2: {
                    this.animate(this.down);
                    break;
                }
                case 3: {
                    this.animate(this.left);
                    break;
                }
            }
        }
        if (super.state == 0) {
            this.animate(this.idle);
        }
    }

    @Override
    public final void interact() {
        // Only a player tile flag value of exactly 32 protects the player; a tile with other flags
        // set as well does not.
        if (Piece.game.map.tileFlags(Piece.game.player.tileX, Piece.game.player.tileY) == 32) {
            return;
        }
        if (this.stunTimer == 0) {
            Piece.game.player.caught = true;
        }
    }

    @Override
    public final void activate() {
        // Starts the stun count. update only counts and clears it for type 11, so for other types
        // nothing in this class resets it.
        this.stunTimer = 1;
        this.resetFrame();
    }
}
