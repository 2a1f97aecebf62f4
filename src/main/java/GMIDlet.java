/*
 * Runs the MIDlet lifecycle around a single GameCanvas and provides stream helpers for packed
 * resources. The constructor records the instance and the canvas, startApp starts or resumes the
 * game depending on GameCanvas.state, pauseApp and destroyApp pause or stop it, and openUrl hands
 * a URL to the platform before shutting down. loadImageFrames decodes an image entry whose extra
 * frames are byte patches over the first frame's encoded bytes, and BitmapFont.readFont uses it to
 * fill consecutive slots.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Entry-point MIDlet — owns the display and the game canvas.
 */
public final class GMIDlet extends MIDlet {
    public static Display display;
    public static byte phase;
    public static GMIDlet instance;

    private static GameCanvas screen;

    static {
        phase = 5;
    }

    /**
     * Opens a URL and exits the app.
     * @param url The URL to open
     */
    public static final void openUrl(final String url) {
        SoundPlayer.stop();
        try {
            // Any failure of the platform request is ignored; the app is destroyed either way.
            instance.platformRequest(url);
        } catch (Exception ex) { }
        instance.destroyApp(true);
    }
    
    public GMIDlet() {
        instance = this;
        screen = new GameCanvas();
        GameCanvas.version = this.getAppProperty("MIDlet-Version");
        Display.getDisplay(this);
        GameCanvas.state = 0;
    }

    /**
     * Acts only while display is null: state 0 starts the game and stores the display, so later
     * calls do nothing, while state 1 resumes instead.
     */
    public final void startApp() throws MIDletStateChangeException {
        if (display == null) {
            if (GameCanvas.state == 0) {
                screen.startGame();
                display = Display.getDisplay(this);
                display.setCurrent(screen);
            }
            else if (GameCanvas.state == 1) {
                screen.resumeGame();
            }
        }
    }

    public final void pauseApp() {
        // Only state 2 is paused; other states are left as they are.
        if (GameCanvas.state == 2) {
            screen.pauseGame();
        }
    }

    public final void destroyApp(final boolean unconditional) {
        SoundPlayer.stop();
        System.gc();
        this.notifyDestroyed();
    }

    /**
     * Reads a short count, then that many UTF strings; a count of 0 gives an empty array.
     */
    public static final String[] readStringArray(final DataInputStream dataInputStream) throws IOException {
        final String[] strings = new String[dataInputStream.readShort()];
        for (int i = 0; i < strings.length; ++i) {
            strings[i] = dataInputStream.readUTF();
        }
        return strings;
    }

    /**
     * Reads one image entry; frame < 0 loads every frame into consecutive slots,
     * otherwise only the given frame is built into images[index].
     */
    public static final void loadImageFrames(final DataInputStream dataInputStream, final Image[] images, final byte[] frameCounts, final int index, int frame) throws IOException {
        // The entry header is a flag byte and the short size of the first frame's bytes. With bit
        // 0x2 clear the entry holds one frame, no count follows, and frame is forced to 0.
        final byte flags = dataInputStream.readByte();
        final short size = dataInputStream.readShort();
        short single = 0;
        if ((flags & 0x2) == 0x0) {
            single = 1;
            frame = 0;
        }
        // A zero size returns before frameCounts is written, leaving that slot's count as it was.
        if (size == 0) {
            return;
        }
        final byte[] data = new byte[size];
        dataInputStream.readFully(data);
        short count;
        if (single == 0) {
            count = dataInputStream.readShort();
        }
        else {
            count = 1;
        }
        // In all-frames mode, frame j is the base bytes plus its own patches, applied to a fresh
        // copy each time, so patches never build on earlier frames; the frames land in
        // images[index] through images[index + count - 1].
        if (frame < 0) {
            int slot = index;
            final byte[] frameData = new byte[data.length];
            int j = 0;
            while (j < count) {
                System.arraycopy(data, 0, frameData, 0, data.length);
                if (j > 0) {
                    // later frames are stored as byte patches over the first one
                    int patches;
                    // A patch count is an unsigned byte from 1 to 255, or a 0 byte followed by a
                    // short; each patch is a short offset and a byte value, 3 bytes in all.
                    if ((patches = unsigned(dataInputStream.readByte())) == 0) {
                        patches = dataInputStream.readShort();
                    }
                    for (int k = 0; k < patches; ++k) {
                        frameData[dataInputStream.readShort()] = dataInputStream.readByte();
                    }
                }
                // Existing images are kept, but their patches are still read so the stream stays
                // aligned.
                if (images[slot] == null) {
                    images[slot] = Image.createImage(frameData, 0, frameData.length);
                    try {
                        Thread.sleep(50L);
                    }
                    catch (InterruptedException ex) {}
                }
                ++slot;
                ++j;
            }
        }
        else {
            // In single-frame mode, patches of frames 1 to frame - 1 are skipped, the chosen
            // frame's patches are applied, and the rest are skipped so the stream ends after this
            // entry; with count 4 and frame 2, frame 1 is skipped, frame 2 applied and frame 3
            // skipped.
            int skipped = 0;
            if (frame > 0) {
                while (++skipped < frame) {
                    int patches;
                    if ((patches = unsigned(dataInputStream.readByte())) == 0) {
                        patches = dataInputStream.readShort();
                    }
                    dataInputStream.skipBytes(patches * 3);
                }
                int patches;
                if ((patches = unsigned(dataInputStream.readByte())) == 0) {
                    patches = dataInputStream.readShort();
                }
                for (int l = 0; l < patches; ++l) {
                    data[dataInputStream.readShort()] = dataInputStream.readByte();
                }
            }
            if (images[index] == null) {
                final Image image = Image.createImage(data, 0, data.length);
                try {
                    Thread.sleep(50L);
                }
                catch (InterruptedException ex2) {}
                images[index] = image;
            }
            while (++skipped < count) {
                int patches;
                if ((patches = unsigned(dataInputStream.readByte())) == 0) {
                    patches = dataInputStream.readShort();
                }
                dataInputStream.skipBytes(patches * 3);
            }
        }
        // The count is stored in the entry's first slot only; bit 0x4 sets its high bit, which
        // makes the stored byte negative.
        frameCounts[index] = (byte)count;
        if ((flags & 0x4) != 0x0) {
            frameCounts[index] |= Byte.MIN_VALUE;
        }
    }

    /**
     * Reads a byte as 0 to 255, so -1 becomes 255.
     */
    public static final int unsigned(final byte b) {
        if (b < 0) {
            return b + 256;
        }
        return b;
    }
}
