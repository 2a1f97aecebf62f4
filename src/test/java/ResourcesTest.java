/*
 * Checks the shipped resources with the game's own loaders: every shipped font must measure and
 * draw a sample word, the sound bank must hold three tone entries and three MIDI entries, and
 * loadImageFrames must build each later frame by patching palette bytes of the first GIF. Fonts
 * are switched by setting GameCanvas.languageIndex before BitmapFont.loadFont, and the font test
 * ends by restoring language 0 through the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/** The shipped resources, read by the first commit's readers. */
public class ResourcesTest {
    @Rule
    public TestRule lock = Host.lock();

    /** Draws a string on black and returns the first row with ink, or -1. */
    private static int topInk(final int font, final String text) {
        // Anchor 20 is the MIDP TOP | LEFT, so the text's top left sits at (2, 4); the first lit
        // pixel's index divided by the width 80 gives its row.
        final Image image = Image.createImage(80, 24);
        final Graphics graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 80, 24);
        BitmapFont.graphics = graphics;
        BitmapFont.drawString(font, text, 2, 4, 20);
        final int[] pixels = new int[80 * 24];
        image.getRGB(pixels, 0, 80, 0, 0, 80, 24);
        for (int i = 0; i < pixels.length; ++i) {
            if ((pixels[i] & 0xFFFFFF) != 0) {
                return i / 80;
            }
        }
        return -1;
    }

    private static void loadFont(final int language) {
        GameCanvas.languageIndex = (byte)language;
        BitmapFont.loadFont(GameCanvas.class);
    }

    @Test
    public void eachShippedFontMeasuresAndDrawsItsLetters() {
        final String[] samples = {"Escape", "\u0391\u03c0\u03cc\u03b4\u03c1\u03b1\u03c3\u03b7", "\u041f\u043e\u0431\u0435\u0433"};
        for (int language = 0; language < samples.length; ++language) {
            loadFont(language);
            for (int font = 0; font < 2; ++font) {
                assertTrue(BitmapFont.stringWidth(font, samples[language]) > 0);
                assertTrue(topInk(font, samples[language]) >= 0);
            }
        }
        loadFont(0);
        // Smaller rows are higher on screen, so a dot or accent gives a smaller topInk than the
        // same letter without it.
        assertTrue("the dot of an i", topInk(1, "i") < topInk(1, "u"));
        assertEquals("caps only", BitmapFont.stringWidth(0, "ESCAPE"), BitmapFont.stringWidth(0, "escape"));
        loadFont(1);
        assertEquals(BitmapFont.stringWidth(1, "\u03b1"), BitmapFont.stringWidth(1, "\u03ac"));
        assertTrue("the tonos of \u03ac", topInk(1, "\u03ac") < topInk(1, "\u03b1"));
        // Restores language 0 through the canvas, so later tests see its strings and font.
        Host.canvas.setLanguage(0);
    }

    @Test
    public void theSoundBankFillsTheToneAndMusicSlots() throws IOException {
        SoundPlayer.load(new DataInputStream(GameCanvas.class.getResourceAsStream("/sounds")));
        // Slots 0 to 2 hold tones of three shorts each, and slots 3 to 5 hold MIDI data that
        // starts with the MThd header and ends in a zero byte.
        for (int slot = 0; slot < 6; ++slot) {
            if (slot < 3) {
                assertEquals(3, ((short[])SoundPlayer.sounds[slot]).length);
            }
            else {
                final byte[] midi = (byte[])SoundPlayer.sounds[slot];
                assertEquals("MThd", new String(midi, 0, 4, "US-ASCII"));
                assertEquals("the MIME subtype midi", 0, midi[midi.length - 1]);
            }
        }
    }

    @Test
    public void aLaterFrameIsTheFirstWithItsPatches() throws IOException {
        // A one-pixel GIF whose palette has red at index 0 and blue at index 1; the pixel uses
        // index 0.
        final BufferedImage red = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel(1, 2, new byte[] {-1, 0}, new byte[] {0, 0}, new byte[] {0, -1}));
        final ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(red, "gif", gif);
        final byte[] data = gif.toByteArray();
        int palette = 0;
        // Finds the red entry, bytes FF 00 00, in the encoded GIF.
        while (data[palette] != -1 || data[palette + 1] != 0 || data[palette + 2] != 0) {
            ++palette;
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream entry = new DataOutputStream(bytes);
        entry.writeByte(0x2);
        entry.writeShort(data.length);
        entry.write(data);
        // Three frames follow; each later frame lists (offset, byte) patches to the palette.
        entry.writeShort(3);
        entry.writeByte(0); // the long form of a patch count: zero, then a short
        // Frame 1: red's bytes become 00 00 FF, so it reads blue.
        entry.writeShort(2);
        entry.writeShort(palette);
        entry.writeByte(0);
        entry.writeShort(palette + 2);
        entry.writeByte(-1);
        // Frame 2: one patch sets the green byte, giving FF FF 00; yellow rather than cyan shows
        // that it patches the first frame, not frame 1.
        entry.writeByte(1);
        entry.writeShort(palette + 1);
        entry.writeByte(-1);
        final Image[] images = new Image[3];
        final byte[] frameCounts = new byte[3];
        GMIDlet.loadImageFrames(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), images, frameCounts, 0, -1);
        assertEquals(3, frameCounts[0]);
        final int[] rgb = {0xFF0000, 0x0000FF, 0xFFFF00};
        final int[] pixel = new int[1];
        for (int frame = 0; frame < 3; ++frame) {
            images[frame].getRGB(pixel, 0, 1, 0, 0, 1, 1);
            assertEquals(rgb[frame], pixel[0] & 0xFFFFFF);
        }
        final DataInputStream first = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The last argument 0 asks for frame 0 alone.
        GMIDlet.loadImageFrames(first, new Image[1], new byte[1], 0, 0);
        assertEquals("one frame alone skips the rest of its entry", 0, first.available());
    }
}
