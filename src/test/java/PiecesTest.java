/*
 * Plays shipped levels, and small levels written in the tests, through the real canvas: exits,
 * guards that chase, catch, get stunned or miss a hidden player, arrows and what blocks them,
 * blocked moves and a guard's turning frames. Test levels go through startLevel's own legend, with
 * the shipped levels put back afterwards.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/** The pieces in play, on the shipped levels as GameCanvas loads them. */
public class PiecesTest {
    @Rule
    public TestRule lock = Host.lock();

    private static GameCanvas game() {
        return Host.canvas;
    }

    /** Loads a level made by the test through the canvas's own level loading. */
    private static void startLevel(final String... rows) {
        // Restored in finally, so a failing load still leaves the shipped levels for later tests.
        final String[][] shipped = game().levels;
        game().levels = new String[][] {rows};
        try {
            game().startLevel(0);
        }
        finally {
            game().levels = shipped;
        }
    }

    @Test
    public void walkingToEachExitStartsTheNextLevelThenTheEndScreen() {
        game().startLevel(0);
        Host.walk(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(1, game().level);
        assertEquals(GameCanvas.PLAY, game().screen);
        Host.walk(RIGHT, RIGHT, RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(GameCanvas.END, game().screen);
    }

    @Test
    public void aGuardChasesAndCatchesThePlayerAndTheLevelStartsAgain() {
        game().startLevel(0);
        final Player player = game().player;
        // Guards are solid and so are found in the grid; the player never is, as its configure
        // leaves out 0x10.
        final Piece guard = game().map.pieceAt(5, 5);
        Host.tick(30);
        assertTrue(guard.tileY < 5);
        Host.tick(40);
        assertTrue(player.caught);
        assertEquals(3, player.state);
        // Dying runs 4 frames of 4 ticks, 16 ticks in all, so 30 are enough for removal and the
        // restart with a new Player.
        Host.tick(30);
        assertNotSame(player, game().player);
        assertFalse(game().player.caught);
    }

    @Test
    public void aBushHidesThePlayerFromTheGuardThatReachesIt() {
        game().startLevel(0);
        Host.walk(RIGHT, RIGHT, RIGHT, RIGHT);
        Host.tick(200);
        // The guard ends on the player's tile, which it can enter, yet no catch follows.
        assertSame(game().map.pieceAt(5, 1), game().map.pieceAt(game().player.tileX, game().player.tileY));
        assertTrue(game().map.pieceAt(5, 1) instanceof PatrolEnemy);
        assertFalse(game().player.caught);
    }

    @Test
    public void bumpingIntoAGuardStunsItFor90Ticks() {
        game().startLevel(0);
        final Piece guard = game().map.pieceAt(5, 5);
        // Waits until the guard stands at column 2, right of the player, so the RIGHT press bumps
        // it and the player stays at column 1.
        while (guard.tileX != 2) {
            game().tick();
        }
        Host.press(RIGHT);
        assertEquals(1, game().player.tileX);
        Host.tick(90);
        assertEquals(1, guard.tileX);
        assertFalse(game().player.caught);
        Host.tick(10);
        assertTrue(game().player.caught);
    }

    @Test
    public void anArrowShootsThePlayerInItsLineAndKillsTheGuardInItsLineOfFire() {
        game().startLevel(1);
        final Player player = game().player;
        final Piece guard = game().map.pieceAt(8, 3);
        assertEquals(12, guard.type);
        Host.walk(DOWN, DOWN);
        assertTrue(player.spotted);
        game().tick();
        assertEquals(5, player.state);
        assertEquals(2, game().shown[2].size());
        game().tick();
        assertEquals(3, player.state);
        assertTrue((game().map.tileFlags(8, 3) & 0x40) != 0);
        assertEquals(3, guard.state);
        Host.tick(30);
        assertNotSame(player, game().player);
    }

    @Test
    public void wallsBushesAndStandingGuardsStopAnArrowButACrossingGuardDoesNot() {
        // An arrow at (0,1) facing right and the player at (3,1); checkFire is called directly,
        // without ticks.
        startLevel("....", ">#.P");
        ((Arrow)game().map.pieceAt(0, 1)).checkFire();
        assertFalse(game().player.spotted);
        startLevel("....", ">*.P");
        ((Arrow)game().map.pieceAt(0, 1)).checkFire();
        assertFalse(game().player.spotted);
        startLevel("....", ">.bP");
        final Arrow arrow = (Arrow)game().map.pieceAt(0, 1);
        arrow.checkFire();
        assertFalse(game().player.spotted);
        // A guard that has started to move still holds its grid cell until arrival, yet the arrow
        // now reaches the player.
        assertTrue(game().map.pieceAt(2, 1).moveTo(2, 0));
        arrow.checkFire();
        assertTrue(game().player.spotted);
    }

    @Test
    public void waterAndWallsBlockAMove() {
        // A wall on the left and water on the right: both presses leave the player idle at column
        // 1.
        startLevel("#P~");
        Host.press(RIGHT);
        Host.press(LEFT);
        assertEquals(0, game().player.state);
        assertEquals(1, game().player.tileX);
    }

    @Test
    public void aGuardThatTurnsShowsTheNewDirectionsFrames() {
        startLevel("a..", "...", "..P");
        final PatrolEnemy guard = (PatrolEnemy)game().map.pieceAt(0, 0);
        // Waits for the tick on which the guard picks its first target; the next tick turns it
        // right and shows a frame from 16 to 19.
        while (guard.targetX == 0) {
            game().tick();
        }
        assertEquals(0, guard.frame);
        game().tick();
        assertEquals(1, guard.direction);
        assertTrue(guard.sprite.index >= 16 && guard.sprite.index < 20);
    }
}
