/*
 * Drives the canvas screens through Host with its lock held, so only the test's ticks run: the
 * first screen, each language's menu, help and about texts and font, the sound toggle, help
 * scrolling, pausing, and the two menu entries that end the MIDlet. Texts are read from the top
 * layer of the last frame built, and chooseMenuEntry returns to the menu through setLanguage(0)
 * before pressing DOWN once per row and then FIRE.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** The canvas's screens and menus, driven by keys as GMIDlet joins them. */
public class CanvasTest {
    @Rule
    public TestRule lock = Host.lock();

    private static GameCanvas game() {
        return Host.canvas;
    }

    /** The texts drawn on the top layer of the last frame. */
    private static Vector texts() {
        final Vector texts = new Vector();
        // Only TextItems are kept; the menu marker on the same layer is skipped.
        for (int i = 0; i < game().shown[3].size(); ++i) {
            if (game().shown[3].elementAt(i) instanceof TextItem) {
                texts.addElement(((TextItem)game().shown[3].elementAt(i)).text);
            }
        }
        return texts;
    }

    private static void chooseMenuEntry(final int entry) {
        // Entering the menu resets the choice to 0, so entry counts rows from the top.
        game().setLanguage(0);
        for (int i = 0; i < entry; ++i) {
            Host.press(DOWN);
        }
        Host.press(FIRE);
    }

    @Test
    public void theLanguageChoiceIsTheFirstScreen() {
        assertEquals(GameCanvas.LANGUAGE, Host.firstScreen);
        game().enter(GameCanvas.LANGUAGE);
        game().tick();
        assertTrue(texts().contains("EL"));
    }

    @Test
    public void eachLanguageShowsTheMenuHelpAndAboutInItsFont() {
        final String[] fonts = {"/font", "/font__el", "/font__ru"};
        for (int language = 0; language < fonts.length; ++language) {
            Host.chooseLanguage(language);
            assertNull("a language change drops the wrapped text", Texts.wrappedCache);
            assertEquals(GameCanvas.MENU, game().screen);
            assertEquals(language, GameCanvas.languageIndex);
            assertEquals(fonts[language], BitmapFont.fontPath);
            game().tick();
            assertTrue(texts().contains(Texts.strings[Texts.PLAY]));
            assertTrue(Host.paintedPixels() > 0);
            for (int screen = GameCanvas.HELP; screen <= GameCanvas.ABOUT; ++screen) {
                game().enter(screen);
                game().tick();
                // The check below relies on this paint to fill Texts.wrappedCache.
                Host.paintedPixels();
                // The wrapped lines, joined by spaces, must begin with the text up to its first
                // '|'.
                assertTrue(String.join(" ", Texts.wrappedCache).startsWith(Texts.strings[screen == GameCanvas.HELP ? Texts.HELP : Texts.ABOUT].split("\\|")[0]));
            }
        }
        assertTrue(GameCanvas.aboutText.endsWith(" 1.0.0"));
    }

    @Test
    public void theSoundEntryTurnsTheSoundOffAndOn() {
        chooseMenuEntry(1);
        // Sound off leaves GMIDlet.phase & 3 at zero and nothing playing, shown by
        // SoundPlayer.currentIndex -1.
        assertEquals(0, GMIDlet.phase & 3);
        assertEquals(-1, SoundPlayer.currentIndex);
        game().tick();
        assertTrue(texts().contains(Texts.strings[Texts.SOUND_ON + 1]));
        game().startLevel(0);
        assertEquals("sound off plays nothing", -1, SoundPlayer.currentIndex);
        chooseMenuEntry(1);
        assertNotEquals(0, GMIDlet.phase & 3);
    }

    @Test
    public void helpScrollsToItsEndsAndAKeyGoesBack() {
        chooseMenuEntry(3);
        Host.press(UP);
        assertEquals(0, game().scroll);
        // A hundred presses reach the bottom, and one more does not move past it.
        for (int i = 0; i < 100; ++i) {
            Host.press(DOWN);
        }
        final int bottom = game().scroll;
        assertTrue(bottom < 0);
        Host.press(DOWN);
        assertEquals(bottom, game().scroll);
        for (int i = 0; i < 100; ++i) {
            Host.press(UP);
        }
        assertEquals(0, game().scroll);
        // FIRE is neither UP nor DOWN, so it leaves the help for the menu.
        Host.press(FIRE);
        assertEquals(GameCanvas.MENU, game().screen);
    }

    @Test
    public void pausingShowsThePauseScreenUntilAKey() {
        chooseMenuEntry(0);
        GMIDlet.instance.pauseApp();
        assertEquals(1, GameCanvas.state);
        game().tick();
        assertEquals(Texts.strings[Texts.PAUSED], texts().elementAt(0));
        // The resuming key is not stored, so the level stays on screen.
        game().keyPressed(game().getKeyCode(FIRE));
        assertEquals(2, GameCanvas.state);
        assertEquals(GameCanvas.PLAY, game().screen);
    }

    @Test
    public void moreGamesHandsTheSuitesUrlToTheHostAndEndsTheGame() throws InterruptedException {
        final Vector messages = new Vector();
        Message.addListener((level, title, text, throwable) -> messages.addElement(text));
        chooseMenuEntry(5);
        // Ending the MIDlet drops its context; Host.start sees that and starts the game again for
        // the next test.
        assertNull(MIDletBridge.getMIDletContext(GMIDlet.instance));
        // The host's message may arrive later, so the test polls for up to about a second.
        for (int i = 0; i < 100 && messages.isEmpty(); ++i) {
            Thread.sleep(10);
        }
        assertTrue(messages.elementAt(0).toString().endsWith(" http://localhost:8080/games"));
    }

    @Test
    public void exitEndsTheGame() {
        // Row 6 falls to the default case of choose, which destroys the MIDlet.
        chooseMenuEntry(6);
        assertNull(MIDletBridge.getMIDletContext(GMIDlet.instance));
    }
}
