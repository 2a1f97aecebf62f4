/*
 * Writes the game's resources into src/main/resources: font, font__el, font__ru, gfx, sounds, lang, levels.
 * Run from the repository root, under a UTF-8 locale: java tools/Resources.java
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;

/**
 * Builds the game's binary resources under src/main/resources: one bitmap font file per language,
 * a tile sheet with an icon, sound entries, language strings and level maps. main writes each file
 * in turn through open. For each font, atlas renders glyphs with AWT into one packed PNG and
 * returns a five-byte-per-glyph table. writeFont later appends that table, so both atlas images
 * come before both font descriptors. writeImage, writeSound, midi and writeStrings each encode one
 * kind of entry.
 */
public final class Resources {
    /**
     * Shared by every language; the Greek and Russian fonts also get the Latin capitals appended
     * to it.
     */
    static final String SYMBOLS = "0123456789.,:;!?'\"-()/+%&*=<>";
    // grave, acute, circumflex, tilde, diaeresis, caron, breve, ring, cedilla, dot above
    static final String ACCENTS = "`´ˆ˜¨ˇ˘˚¸˙";
    /**
     * Index l picks the matching row of RANGES and TEXTS. The code also names the font file and
     * heads the lang file.
     */
    static final String[] CODES = {"en", "el", "ru"};
    // upper-case ranges; lower case is the same range + 32
    static final int[][] RANGES = {{65, 90}, {913, 937}, {1040, 1071}};

    /**
     * Per language: nine menu labels, then the pause, win, help and about texts. The glyph check
     * in main accepts only space and '|' besides font characters, so each character used here must
     * have a glyph.
     */
    static final String[][] TEXTS = {{
        "Escape", "Play", "Sound: on", "Sound: off", "Language", "Help", "About", "More games", "Exit",
        "Paused. Press a key.",
        "Well done! You escaped from every level.",
        "Arrow keys move you one tile. Reach the exit.|Guards chase and catch you, but not while you hide in "
            + "a bush. Some guards are stunned for a few seconds when you walk into them.|Arrows shoot along their line when "
            + "they see you; walls and bushes hide you.|In menus FIRE selects. In help and "
            + "about, up and down scroll, other keys go back.",
        "Escape|A maze game for MIDP 2.0 phones.|Version"
    }, {
        "Απόδραση", "Παιχνίδι", "Ήχος: ναι", "Ήχος: όχι", "Γλώσσα", "Βοήθεια", "Σχετικά",
        "Περισσότερα παιχνίδια", "Έξοδος",
        "Παύση. Πάτα ένα πλήκτρο.",
        "Μπράβο! Απέδρασες από όλα τα επίπεδα.",
        "Τα βελάκια σε μετακινούν ένα τετράγωνο. Φτάσε στην έξοδο.|Οι φρουροί σε κυνηγούν και σε πιάνουν, "
            + "εκτός αν κρύβεσαι σε θάμνο. Μερικοί φρουροί ζαλίζονται για λίγα δευτερόλεπτα όταν πέσεις πάνω τους.|"
            + "Τα βέλη ρίχνουν στη γραμμή τους όταν σε δουν. Τοίχοι και θάμνοι σε κρύβουν.|Στα μενού επιλέγεις "
            + "με το FIRE. Στη βοήθεια και στις πληροφορίες κυλάς με πάνω και κάτω, "
            + "κάθε άλλο πλήκτρο επιστρέφει.",
        "Απόδραση|Ένα παιχνίδι λαβυρίνθου για κινητά MIDP 2.0.|Έκδοση"
    }, {
        "Побег", "Играть", "Звук: вкл.", "Звук: выкл.", "Язык", "Помощь", "Об игре", "Другие игры", "Выход",
        "Пауза. Нажми любую клавишу.",
        "Отлично! Ты сбежал со всех уровней.",
        "Стрелки двигают тебя на одну клетку. Доберись до выхода.|Стражники гонятся за тобой и ловят, "
            + "но в кусте тебя не найдут. Некоторых стражников можно оглушить на несколько "
            + "секунд, если наткнуться на них.|Стрелы летят вдоль своей линии, когда видят тебя. Стены и кусты тебя укрывают.|В меню "
            + "выбирай клавишей FIRE. В помощи и об игре листай вверх и вниз, другие клавиши - назад.",
        "Побег|Игра-лабиринт для телефонов с MIDP 2.0.|Версия"
    }};

    /**
     * Each level is written as its rows. Within a level every row has the same width, eleven
     * characters here.
     */
    static final String[][] LEVELS = {{
        "###########",
        "#P...*....#",
        "#.........#",
        "#.........#",
        "#.........#",
        "#....a....#",
        "#~~~~~~~~.#",
        "#........E#",
        "###########"
    }, {
        "#######v###",
        "#P......*~<",
        "#.###.##~##",
        ">.*....~b~#",
        "#.###.##~##",
        "#........E#",
        "###^#######"
    }};

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // Ten accents are counted only when the source is read as UTF-8; otherwise the accent
        // glyphs and tables would not line up.
        if (ACCENTS.length() != 10) {
            System.err.println("This source is UTF-8: run it under a UTF-8 locale.");
            System.exit(1);
        }
        // Bold 13pt feeds the caps-only big font and plain 11pt the small one. createFont fails if
        // these files are absent.
        String dejavu = "/usr/share/fonts/truetype/dejavu/DejaVuSans";
        Font bold = Font.createFont(Font.TRUETYPE_FONT, new File(dejavu + "-Bold.ttf")).deriveFont(13f);
        Font plain = Font.createFont(Font.TRUETYPE_FONT, new File(dejavu + ".ttf")).deriveFont(11f);
        new File("src/main/resources").mkdirs();
        // Language 0 writes "font"; the others write "font__el" and "font__ru".
        for (int l = 0; l < 3; l++) {
            String upper = "", lower = "", symbols = SYMBOLS + (l > 0 ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ" : "");
            // Example: for Russian, 1040..1071 gives А..Я and adding 32 gives а..я (1072..1103);
            // for English, 65..90 gives A..Z and a..z.
            for (int c = RANGES[l][0]; c <= RANGES[l][1]; c++) {
                upper += (char) c;
                lower += (char) (c + 32);
            }
            // Accented Greek vowels; later they are written with the plain vowels at the same
            // index.
            String from = l == 1 ? "άέήίόύώΆΈΉΊΌΎΏ" : "";
            for (String s : TEXTS[l]) {
                for (char c : s.toCharArray()) {
                    // Any text character outside the font's sets stops the build, so a new
                    // character needs a glyph first.
                    if ((upper + lower + symbols + from + " |").indexOf(c) < 0) {
                        System.err.println(CODES[l] + ": no glyph for '" + c + "' in \"" + s + "\"");
                        System.exit(1);
                    }
                }
            }
            DataOutputStream out = open(l == 0 ? "font" : "font__" + CODES[l]);
            // The 2 is written ahead of the two atlas images that follow.
            out.writeShort(2);
            // U+03A2 is no letter; the small 'i' is dotless, drawChars adds the dot (the last accent)
            upper = upper.replace('\u03a2', ' ');
            // The big atlas holds capitals only, on a 15-pixel line. The small one adds lower case
            // on a 12-pixel line. The 'i' swap does nothing for Greek and Russian, whose lower
            // case has no 'i'.
            byte[] big = atlas(out, bold, 15, upper + symbols + ACCENTS);
            byte[] small = atlas(out, plain, 12, upper + lower.replace('i', '\u0131') + symbols + ACCENTS);
            out.writeUTF(from);
            out.writeUTF(l == 1 ? "αεηιουωΑΕΗΙΟΥΩ" : "");
            // The count is 14 for Greek and 0 otherwise, followed by one byte per mapping.
            out.writeShort(from.length());
            for (int i = 0; i < from.length(); i++) {
                out.writeByte(1);
            }
            out.writeInt(0);
            // Same order as the atlases, so each descriptor is paired with its own glyph table.
            writeFont(out, symbols, big, bold, true);
            writeFont(out, symbols, small, plain, false);
            out.close();
        }

        DataOutputStream out = open("gfx");
        // A 16-pixel grid gives 16 columns by 17 rows, 272 cells in all.
        BufferedImage tiles = new BufferedImage(256, 272, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = tiles.createGraphics();
        for (int i = 0; i < 272; i++) {
            // Hue steps by the golden-ratio fraction to spread colours. Saturation cycles 0.9,
            // 0.65, 0.4 and brightness 1, 0.85, 0.7, 0.55. Example: tile 5 gets saturation 0.4 and
            // brightness 0.85.
            g.setColor(Color.getHSBColor(i * 0.618034f, 0.9f - i % 3 * 0.25f, 1f - i % 4 * 0.15f));
            g.fillRect(i % 16 * 16, i / 16 * 16, 16, 16);
        }
        writeImage(out, tiles);
        BufferedImage icon = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
        g = icon.createGraphics();
        g.setColor(Color.YELLOW);
        g.fillRect(0, 0, 12, 12);
        writeImage(out, icon);
        out.close();

        out = open("sounds");
        // Six slots, 0 to 5, each written once below.
        out.writeShort(6);
        writeSound(out, 0, new byte[] {5, 84, 0, 60, 80});
        // The duration bytes 1 and 144 form the short 400, so this tone lasts 400 ms at volume 90.
        writeSound(out, 1, new byte[] {5, 45, 1, (byte) 144, 90});
        writeSound(out, 2, new byte[] {5, 88, 0, (byte) 250, 90});
        // At 96 ticks a beat, 48 ticks makes each of the 15 notes half a beat.
        writeSound(out, 3, midi(0, 48, 60, 64, 67, 72, 67, 64, 60, 62, 65, 69, 72, 69, 65, 62));
        writeSound(out, 4, midi(80, 24, 57, 60, 64, 60, 57, 60, 64, 67, 65, 62, 59, 62, 65, 62, 59, 55));
        writeSound(out, 5, midi(56, 48, 72, 76, 79, 84, 79, 84, 88, 84));
        out.close();

        out = open("lang");
        writeStrings(out, CODES);
        for (String[] texts : TEXTS) {
            writeStrings(out, texts);
        }
        out.close();

        out = open("levels");
        out.writeShort(LEVELS.length);
        for (String[] rows : LEVELS) {
            writeStrings(out, rows);
        }
        out.close();
    }

    /** Draws the glyphs into one atlas, writes it as an image entry and returns the glyph table. */
    static byte[] atlas(DataOutputStream out, Font font, int line, String chars) throws IOException {
        BufferedImage sheet = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        // Each glyph is drawn in a 3*line square with the pen at x=line and the baseline at 2*line
        // minus the descent, leaving room for overhang on every side.
        int x = 0, y = 0, rowHeight = 0, size = 3 * line;
        for (int i = 0; i < chars.length(); i++) {
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setFont(font);
            g.drawString(chars.substring(i, i + 1), line, 2 * line - g.getFontMetrics().getDescent());
            int x0 = size, x1 = -1, y0 = size, y1 = -1;
            for (int py = 0; py < size; py++) {
                for (int px = 0; px < size; px++) {
                    if (img.getRGB(px, py) != 0) {
                        x0 = Math.min(x0, px);
                        x1 = Math.max(x1, px);
                        y0 = Math.min(y0, py);
                        y1 = py;
                    }
                }
            }
            // A blank glyph gets a one-row box at the top margin.
            if (y1 < 0) {
                y0 = y1 = line;
            }
            if (i < chars.length() - ACCENTS.length()) {
                x0 = line;
                x1 = line + Math.max(1, g.getFontMetrics().charWidth(chars.charAt(i))) - 1;
            }
            int w = x1 - x0 + 1, h = y1 - y0 + 1;
            // Glyphs are packed left to right in shelves; a full row starts a new shelf below the
            // tallest glyph so far.
            if (x + w > 256) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (y + h > 256) {
                throw new IOException("font atlas full");
            }
            sheet.createGraphics().drawImage(img.getSubimage(x0, y0, w, h), x, y, null);
            table.write(new byte[] {(byte) x, (byte) y, (byte) w, (byte) h, (byte) (y0 - line)});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Only the used height is kept.
        writeImage(out, sheet.getSubimage(0, 0, 256, y + rowHeight));
        return table.toByteArray();
    }

    // properties: 0 caps-only, 1 glyph table, 3 top, 6 right (accent gaps), 8 space width
    static void writeFont(DataOutputStream out, String symbols, byte[] table, Font font, boolean caps)
            throws IOException {
        out.writeUTF(symbols);
        // With caps, five properties are written (0, 1, 3, 6, 8); without caps, four (1, 3, 6, 8).
        out.writeShort(caps ? 5 : 4);
        if (caps) {
            out.write(new byte[] {0, 1});
        }
        out.writeByte(1);
        out.writeShort(table.length);
        out.write(table);
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        // The space width comes from the font metrics and must fit one byte.
        int space = g.getFontMetrics(font).charWidth(' ');
        out.write(new byte[] {3, -1, 6, -1, 8, (byte) space});
    }

    static void writeImage(DataOutputStream out, BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        out.writeByte(0);
        // The length is an unsigned short, so each PNG must stay under 65536 bytes.
        out.writeShort(png.size());
        png.writeTo(out);
    }

    // a sound entry in one slot; a tone entry is kind 5, MIDI note, duration in ms (a short), volume
    static void writeSound(DataOutputStream out, int slot, byte[] entry) throws IOException {
        out.write(entry);
        out.writeShort(1);
        out.writeByte(slot);
        out.writeShort(0);
    }

    // a MIDI entry: kind 4, a format 0 MIDI file (a program, notes each ticks long, 96 a beat), subtype 0
    static byte[] midi(int program, int ticks, int... notes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(4);
        // The MIDI file takes 8n+29 bytes: 14 for the header chunk, 8 for the track header, and
        // 8n+7 for the track. Example: 8 notes give 93 bytes and a track length of 71.
        out.writeShort(8 * notes.length + 29);
        out.writeBytes("MThd");
        // Header chunk: length 6, format 0, one track, 96 ticks per quarter note.
        out.write(new byte[] {0, 0, 0, 6, 0, 0, 0, 1, 0, 96});
        out.writeBytes("MTrk");
        out.writeInt(8 * notes.length + 7);
        out.write(new byte[] {0, (byte) 0xC0, (byte) program});
        for (int note : notes) {
            // A note-on at velocity 100, then a note-off after ticks. Ticks is a one-byte delta,
            // so it must stay below 128.
            out.write(new byte[] {0, (byte) 0x90, (byte) note, 100, (byte) ticks, (byte) 0x80, (byte) note, 0});
        }
        // The end-of-track meta event closes the track.
        out.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        out.writeByte(0);
        return bytes.toByteArray();
    }

    static void writeStrings(DataOutputStream out, String[] strings) throws IOException {
        // A short count, then each string in modified UTF-8 with its own length prefix.
        out.writeShort(strings.length);
        for (String s : strings) {
            out.writeUTF(s);
        }
    }

    static DataOutputStream open(String name) throws IOException {
        // This overwrites any existing file. It relies on main having created the directory first.
        return new DataOutputStream(new FileOutputStream("src/main/resources/" + name));
    }
}
