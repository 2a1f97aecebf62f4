import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.rules.TestRule;
import org.microemu.MIDletBridge;

/** Starts GMIDlet once in MicroEmulator's headless host and steps its canvas while the test holds it. */
final class Host {
    static GameCanvas canvas;
    static int firstScreen = -1;

    /** Starts the game, and starts it again when a test has ended it. */
    static synchronized GameCanvas start() throws InterruptedException {
        // A null context means a test ended the game, so it is started again.
        if (canvas == null || MIDletBridge.getMIDletContext(GMIDlet.instance) == null) {
            GMIDlet.display = null;
            org.microemu.app.Headless.main(new String[] {"--propertiesjad", "src/main/escape.jad", "--usesystemclassloader", "GMIDlet"});
            // Waits for a canvas other than the last one, running with state 2.
            while (Piece.game == canvas || GameCanvas.state != 2) {
                Thread.sleep(10);
            }
            canvas = Piece.game;
            // Only the very first start records the screen shown.
            if (firstScreen == -1) {
                firstScreen = canvas.screen;
            }
        }
        return canvas;
    }

    /** Each test runs with the canvas locked, so that the game loop waits and the test's ticks are the only ones. */
    static TestRule lock() {
        return (base, description) -> new org.junit.runners.model.Statement() {
            public void evaluate() throws Throwable {
                // tick is synchronized on the canvas, so the loop thread blocks while the test
                // runs.
                synchronized (start()) {
                    base.evaluate();
                }
            }
        };
    }

    static void tick(final int ticks) {
        for (int i = 0; i < ticks; ++i) {
            canvas.tick();
        }
    }

    /** Presses the key of a game action, then runs one tick. */
    static void press(final int gameAction) {
        // The key is only read by the tick that follows.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        canvas.tick();
    }

    /** Walks the player one tile for each game action, waiting for each step to end. */
    static void walk(final int... gameActions) {
        for (final int gameAction : gameActions) {
            press(gameAction);
            // State 1 is mid-step.
            while (canvas.player.state == 1) {
                canvas.tick();
            }
        }
    }

    static void chooseLanguage(final int index) {
        // enter resets choice to 0, so index counts DOWN presses.
        canvas.enter(GameCanvas.LANGUAGE);
        for (int i = 0; i < index; ++i) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }

    /** Paints the last frame into an image and counts the pixels that are not black. */
    static int paintedPixels() {
        final Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        final int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int count = 0;
        for (int i = 0; i < pixels.length; ++i) {
            // Alpha is masked off; only the colour counts.
            if ((pixels[i] & 0xFFFFFF) != 0) {
                ++count;
            }
        }
        return count;
    }
}
