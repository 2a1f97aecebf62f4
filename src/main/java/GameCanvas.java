/*
 * Loads the tile images, sounds, language tables and levels, then runs a thread that every 50 ms
 * calls tick, which takes the last key, updates the current screen and builds four layered display
 * lists, and then repaints from the last complete lists. Screens change through enter, which
 * resets the choice, the scroll and the wrapped-text cache and starts that screen's music;
 * startLevel builds a TileMap and the pieces from a level's rows. tick is synchronized, so a
 * thread holding the canvas's lock keeps the loop from ticking.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The game's canvas: loads the resources, runs the loop and draws each screen in layers. */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Screen numbers 0 to 5 also index MUSIC.
     */
    static final int LANGUAGE = 0;
    static final int MENU = 1;
    static final int HELP = 2;
    static final int ABOUT = 3;
    static final int PLAY = 4;
    static final int END = 5;
    /** The music that loops on each screen. */
    private static final int[] MUSIC = {3, 3, 3, 3, 4, 5};

    public static String version;
    /** 0 not started, 1 paused, 2 running. */
    public static int state;
    public static int tileSize = 16;
    public static int iconSize = 12;
    public static byte languageIndex = -1;
    public static String[] languageCodes;
    public static String helpText;
    public static String aboutText;

    public Image tileImage;
    public Image iconImage;
    public TileMap map;
    public Player player;
    /** Some piece is mid-move. */
    public boolean busy;
    public NodeList pieces = new NodeList();
    /** The game action of the key pressed this tick, 0 for none. */
    public int action;
    int screen;
    int choice;
    int scroll;
    int level;
    String[][] levels;
    private String[][] languages;
    /**
     * Raw code of the last key, written by keyPressed and taken and cleared by tick; a second
     * press before that tick replaces the first.
     */
    private int key;
    /**
     * Lists being built by the current tick: 0 for map tiles, 1 for piece sprites, 3 for texts and
     * the menu marker.
     */
    private Vector[] layers;
    /** The display lists of the last frame built, one for each layer. */
    Vector[] shown;
    private final TileItem tile = new TileItem();
    private final TileItem marker = new TileItem();
    private final TextItem label = new TextItem();

    public GameCanvas() {
        Piece.game = this;
        marker.sheet = 2;
    }

    private DataInputStream open(final String name) {
        return new DataInputStream(getClass().getResourceAsStream(name));
    }

    /**
     * /lang holds the codes and then one string table per code; /levels holds a short count and
     * then one array of rows per level.
     */
    public final void startGame() {
        try {
            final Image[] images = new Image[2];
            final byte[] frameCounts = new byte[2];
            DataInputStream in = open("/gfx");
            GMIDlet.loadImageFrames(in, images, frameCounts, 0, -1);
            GMIDlet.loadImageFrames(in, images, frameCounts, 1, -1);
            tileImage = images[0];
            iconImage = images[1];
            SoundPlayer.load(open("/sounds"));
            in = open("/lang");
            languageCodes = GMIDlet.readStringArray(in);
            languages = new String[languageCodes.length][];
            for (int i = 0; i < languages.length; ++i) {
                languages[i] = GMIDlet.readStringArray(in);
            }
            in = open("/levels");
            levels = new String[in.readShort()][];
            for (int i = 0; i < levels.length; ++i) {
                levels[i] = GMIDlet.readStringArray(in);
            }
        }
        catch (IOException ex) {}
        Texts.strings = languages[0];
        BitmapFont.loadFont(getClass());
        state = 2;
        new Thread(this).start();
        if (languageIndex == -1) {
            enter(LANGUAGE);
        }
        else {
            setLanguage(languageIndex);
        }
    }

    public final void pauseGame() {
        state = 1;
        SoundPlayer.stop();
    }

    public final void resumeGame() {
        state = 2;
        SoundPlayer.play(MUSIC[screen]);
    }

    /**
     * Sleeps the rest of 50 ms after ticking and painting, but at least 1 ms: a 30 ms pass sleeps
     * 20, a 70 ms pass sleeps 1.
     */
    public final void run() {
        while (true) {
            final long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            final long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            }
            catch (InterruptedException ex) {}
        }
    }

    protected final void keyPressed(final int keyCode) {
        if (state == 1) {
            resumeGame();
        }
        else {
            key = keyCode;
        }
    }

    final void setLanguage(final int index) {
        languageIndex = (byte)index;
        BitmapFont.loadFont(getClass());
        Texts.strings = languages[index];
        helpText = Texts.strings[Texts.HELP];
        aboutText = Texts.strings[Texts.ABOUT] + " " + version;
        enter(MENU);
    }

    final void enter(final int next) {
        screen = next;
        choice = 0;
        scroll = 0;
        Texts.wrappedCache = null;
        SoundPlayer.play(MUSIC[next]);
    }

    final void startLevel(final int index) {
        level = index;
        pieces.clear();
        final String[] rows = levels[index];
        // The map is built before the pieces, since each piece's init checks its tile against
        // game.map.
        map = new TileMap(rows);
        for (int y = 0; y < TileMap.rows; ++y) {
            for (int x = 0; x < TileMap.columns; ++x) {
                // The index picks the piece: 0 the player, 1 or 2 a PatrolEnemy of type 11 or 12,
                // 3 to 6 an Arrow facing 0 to 3, so '>' gives 4 and an arrow facing right; other
                // characters add no piece.
                final int kind = "Pab^>v<".indexOf(rows[y].charAt(x));
                if (kind == 0) {
                    pieces.add(player = new Player(x, y));
                }
                else if (kind > 0) {
                    pieces.add(kind < 3 ? new PatrolEnemy(x, y, 10 + kind) : new Arrow(x, y, kind - 3));
                }
            }
        }
        enter(PLAY);
    }

    /** One frame: reads the key, updates the screen shown and builds its display lists. */
    final synchronized void tick() {
        final int pressed = key;
        key = 0;
        action = pressed == 0 ? 0 : getGameAction(pressed);
        layers = new Vector[] {new Vector(), new Vector(), new Vector(), new Vector()};
        final int width = getWidth();
        final int height = getHeight();
        if (state == 1) {
            text(Texts.strings[Texts.PAUSED], height / 2, false);
        }
        else if (screen == LANGUAGE) {
            final String[] codes = new String[languageCodes.length];
            for (int i = 0; i < codes.length; ++i) {
                codes[i] = languageCodes[i].toUpperCase();
            }
            if (list(codes, 40, true)) {
                setLanguage(choice);
            }
        }
        else if (screen == MENU) {
            text(Texts.strings[Texts.TITLE], 8, true);
            final String[] entries = new String[7];
            for (int i = 0; i < entries.length; ++i) {
                // Row 0 is PLAY, row 1 the sound label (SOUND_ON while GMIDlet.phase & 3 is not
                // zero, the next string otherwise), and rows 2 to 6 use strings 4 to 8, in the
                // order choose acts on them.
                entries[i] = Texts.strings[i == 0 ? Texts.PLAY : i > 1 ? i + 2 : (GMIDlet.phase & 3) != 0 ? Texts.SOUND_ON : Texts.SOUND_ON + 1];
            }
            if (list(entries, 36, false)) {
                choose();
            }
        }
        else if (screen == HELP || screen == ABOUT) {
            final String text = screen == HELP ? helpText : aboutText;
            final TextItem item = new TextItem(text, width / 2, scroll, width - 8, false, 0, height);
            // UP scrolls by 12 pixels up to 0; DOWN scrolls by 12 down to where the text's end
            // meets the screen's bottom, so on a 200-pixel screen a 500-pixel text stops at -300
            // and a shorter text stays at 0. Any other key returns to the menu.
            if (action == UP) {
                scroll = Math.min(0, scroll + 12);
            }
            else if (action == DOWN) {
                scroll = Math.max(Math.min(0, height - item.getHeight(text, this)), scroll - 12);
            }
            else if (pressed != 0) {
                enter(MENU);
            }
            item.y = scroll;
            addItem(item, 3);
        }
        else if (screen == PLAY) {
            play();
        }
        else {
            addItem(new TextItem(Texts.strings[Texts.END], width / 2, height / 3, width - 8, false, 0, -1), 3);
            if (pressed != 0) {
                enter(MENU);
            }
        }
        shown = layers;
    }

    private void choose() {
        switch (choice) {
            case 0:
                startLevel(0);
                break;
            case 1:
                // Flips the low bit of the sound setting, then stops the music and asks for the
                // menu music again under the new setting.
                GMIDlet.phase ^= 1;
                SoundPlayer.stop();
                SoundPlayer.play(MUSIC[MENU]);
                break;
            case 2:
                enter(LANGUAGE);
                break;
            case 3:
                enter(HELP);
                break;
            case 4:
                enter(ABOUT);
                break;
            case 5:
                GMIDlet.openUrl(GMIDlet.instance.getAppProperty("MIDlet-Info-URL"));
                break;
            default:
                GMIDlet.instance.destroyApp(true);
        }
    }

    private void play() {
        for (int y = 0; y < TileMap.rows; ++y) {
            for (int x = 0; x < TileMap.columns; ++x) {
                final int flags = map.tileFlags(x, y) & ~0x40;
                // The hit bit 0x40 is masked off so marked tiles draw as usual; floor, wall and
                // water map to offsets 0 to 2, a bush to 3 and an exit to 4, so a bush draws tile
                // 127.
                tile.index = 124 + (flags == 0x80 ? 4 : flags == 0x20 ? 3 : flags);
                tile.x = x * tileSize;
                tile.y = y * tileSize;
                addItem(tile, 0);
            }
        }
        boolean moving = false;
        pieces.resetCursor();
        while (pieces.next()) {
            final Piece piece = pieces.current;
            piece.update();
            moving |= piece.state == 1;
            if (piece.removed) {
                pieces.removeCurrent();
            }
            else {
                addItem(piece.sprite, 1);
            }
        }
        // Written after every piece has updated, so during the updates busy still holds the
        // previous tick's value.
        busy = moving;
        // The player's removed flag is set when its dying animation ends, and the level then
        // restarts with fresh pieces.
        if (player.removed) {
            startLevel(level);
        }
        else if ((map.tileFlags(player.tileX, player.tileY) & 0x80) != 0) {
            SoundPlayer.play(2);
            if (level + 1 < levels.length) {
                startLevel(level + 1);
            }
            else {
                enter(END);
            }
        }
    }

    /** Draws a list of entries with a marker at the chosen one; true when FIRE chooses it. */
    private boolean list(final String[] entries, final int top, final boolean large) {
        // Adding the entry count keeps the sum non-negative before the modulo, so UP from row 0 of
        // 7 gives (0 + 7 - 1) % 7 = 6.
        choice = (choice + entries.length + (action == DOWN ? 1 : action == UP ? -1 : 0)) % entries.length;
        for (int i = 0; i < entries.length; ++i) {
            text(entries[i], top + i * 16, large);
        }
        marker.x = 8;
        marker.y = top + choice * 16;
        addItem(marker, 3);
        if (action == FIRE) {
            SoundPlayer.play(0);
            return true;
        }
        return false;
    }

    private void text(final String text, final int y, final boolean large) {
        label.set(text, getWidth() / 2, y);
        if (large) {
            label.useLargeFont();
        }
        addItem(label, 3);
    }

    public final void addItem(final Item item, final int layer) {
        layers[layer].addElement(item.copy());
    }

    /**
     * Draws layers 0 to 3 in order over black, so texts land over sprites and sprites over tiles;
     * before the first tick shown is null and only black is drawn.
     */
    protected final void paint(final Graphics graphics) {
        BitmapFont.graphics = graphics;
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        final Vector[] frame = shown;
        for (int layer = 0; frame != null && layer < frame.length; ++layer) {
            for (int i = 0; i < frame[layer].size(); ++i) {
                graphics.setClip(0, 0, getWidth(), getHeight());
                ((Item)frame[layer].elementAt(i)).paint(graphics, this);
            }
        }
    }
}
