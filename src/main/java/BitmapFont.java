/*
 * Loads a locale-specific bitmap font resource and draws or measures text with it, keeping all
 * font state in static arrays indexed by an image slot number. loadFont calls selectLocale, which
 * sets the uppercase and lowercase Unicode ranges and the resource path. Only when that path
 * changes does it parse the stream through readFont, which fills the images via
 * GMIDlet.loadImageFrames and then the per-slot metrics. Each slot's glyph table is a run of
 * 5-byte entries: uppercase letters first, then lowercase letters, then the slot's extra symbols,
 * with accent marks in the tail entries. drawChars and charWidth each map a character to a table
 * entry in the same layout, and drawChars draws through the shared graphics field, which callers
 * must set first.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font renderer + locale switcher.
 */
public final class BitmapFont {
    /**
     * Parallel to charMapTo and charMapFlags: a character found at position i here is drawn as
     * charMapTo[i] with accent code charMapFlags[i].
     */
    public static char[] charMapFrom;
    private static char[] charMapTo;
    private static byte[] charMapFlags;
    /**
     * Per slot, the extra symbols in table order; symbol j sits after the letter entries.
     */
    private static char[][] glyphChars;
    private static byte[] glyphPad;
    /**
     * Line height per slot: height plus shift of table entry 0, unless property 4 sets it
     * directly; used for vertical anchoring and by getGlyphHeight.
     */
    private static byte[] glyphHeights;
	private static byte[] glyphLeft;
	/**
	 * Must be set before drawChars, which draws every glyph and accent through it.
	 */
	public static Graphics graphics;
    private static byte[] glyphRight;
	public static int glyphCount;
    private static byte[] glyphTop;
    public static Image[] glyphImages;
    /**
     * Per slot, 5 bytes per glyph entry: source x, source y, width, height and a vertical shift;
     * the x and y bytes are read unsigned.
     */
    private static byte[][] glyphData;
    /**
     * Frame count written by GMIDlet.loadImageFrames for the first slot of each image entry;
     * readFont uses it to step over and fill the following slots.
     */
    public static byte[] frameCounts;
    public static String fontPath;
    private static boolean[] glyphCapsOnly;
    /**
     * Unicode ranges of the letters for the current locale; selectLocale overwrites them and the
     * derived spans below.
     */
    public static int upperStart = 65;
    private static boolean[] glyphItalic;
    public static int upperEnd = 90;
    private static byte[] glyphSpaceWidth;
    public static int lowerStart = 97;
    public static int lowerEnd = 122;
    public static byte[] glyphSpacing;
    /**
     * A span is end minus start, so a range of 26 letters gives 25; each letter block holds span
     * plus one entries.
     */
    private static int upperSpan = upperEnd - upperStart;
    private static int lowerSpan = lowerEnd - lowerStart;
    private static int totalSpan = upperSpan + lowerSpan;
    /**
     * Shared scratch buffer for drawString, grown to the longest string seen and never shrunk.
     */
    private static char[] textBuffer = new char[64];

    /**
     * Reads the font only when selectLocale reports a new path; errors while reading are caught
     * and ignored.
     */
    public static final void loadFont(final Class cls) {
        if (selectLocale()) {
            final InputStream resourceAsStream = cls.getResourceAsStream(BitmapFont.fontPath);
            try {
                readFont(new DataInputStream(resourceAsStream));
            }
            catch (Exception ex2) {
            }
            finally {
                // The stream is closed even after a failed read; a null stream from a missing
                // resource makes close throw, and that is ignored too.
                try {
                    resourceAsStream.close();
                }
                catch (Exception ex3) {}
            }
        }
    }

    /**
     * Picks the font path and letter ranges from GameCanvas.languageCodes, with a languageIndex of
     * -1 falling back to entry 0. Greek uses U+0391–U+03A9 and U+03B1–U+03C9, Russian
     * U+0410–U+042F and U+0430–U+044F, and any other code ASCII A–Z and a–z. Returns true when the
     * path differs from the previous one, including the first call while fontPath is still null.
     */
    public static final boolean selectLocale() {
        byte language;
        if ((language = GameCanvas.languageIndex) == -1) {
            language = 0;
        }
        final String lowerCase;
        String fontPath;
        if ((lowerCase = GameCanvas.languageCodes[language].toLowerCase()).equals("el")) {
            fontPath = "/font__el";
            BitmapFont.upperStart = 913;
            BitmapFont.upperEnd = 937;
            BitmapFont.lowerStart = 945;
            BitmapFont.lowerEnd = 969;
        }
        else if (lowerCase.equals("ru")) {
            fontPath = "/font__ru";
            BitmapFont.upperStart = 1040;
            BitmapFont.upperEnd = 1071;
            BitmapFont.lowerStart = 1072;
            BitmapFont.lowerEnd = 1103;
        }
        else {
            fontPath = "/font";
            BitmapFont.upperStart = 65;
            BitmapFont.upperEnd = 90;
            BitmapFont.lowerStart = 97;
            BitmapFont.lowerEnd = 122;
        }
        // Recomputed on every call because drawChars and charWidth derive table indexes from these
        // spans; Russian gives 31 per case, so its lowercase block starts at entry 32.
        BitmapFont.upperSpan = BitmapFont.upperEnd - BitmapFont.upperStart;
        BitmapFont.lowerSpan = BitmapFont.lowerEnd - BitmapFont.lowerStart;
        BitmapFont.totalSpan = BitmapFont.upperSpan + BitmapFont.lowerSpan;
        final boolean changed;
        // On a path change the cached images are dropped, so loadImageFrames, which only fills
        // null slots, builds them again.
        if ((changed = !fontPath.equals(BitmapFont.fontPath)) && BitmapFont.glyphImages != null && BitmapFont.glyphImages.length > 0) {
            for (int i = BitmapFont.glyphImages.length - 1; i > -1; --i) {
                BitmapFont.glyphImages[i] = null;
            }
        }
        BitmapFont.fontPath = fontPath;
        return changed;
    }

    /**
     * Parses the font stream in a fixed order: slot count, image entries, the character map, a
     * flag array, then per-entry metric records; the two bare readShort calls consume values that
     * are not kept. Every array is replaced, so slot numbers from a previous font no longer apply.
     */
    public static final void readFont(final DataInputStream dataInputStream) throws IOException {
        // Re-applies the locale ranges when readFont is called directly rather than through
        // loadFont.
        selectLocale();
        BitmapFont.glyphCount = dataInputStream.readShort();
        BitmapFont.glyphImages = new Image[BitmapFont.glyphCount];
        BitmapFont.frameCounts = new byte[BitmapFont.glyphCount];
        int i = 0;
        // Each call fills frameCounts[i] slots starting at i, so i jumps past all frames of that
        // entry; an entry with 3 frames at slot 4 fills slots 4, 5 and 6, and i moves to 7.
        while (i < BitmapFont.glyphCount) {
            GMIDlet.loadImageFrames(dataInputStream, BitmapFont.glyphImages, BitmapFont.frameCounts, i, -1);
            i += BitmapFont.frameCounts[i];
        }
        BitmapFont.charMapFrom = dataInputStream.readUTF().toCharArray();
        BitmapFont.charMapTo = dataInputStream.readUTF().toCharArray();
        // The flag array carries its own short length; drawChars indexes it with the charMapFrom
        // position.
        BitmapFont.charMapFlags = new byte[dataInputStream.readShort()];
        if (BitmapFont.charMapFlags.length > 0) {
            dataInputStream.readFully(BitmapFont.charMapFlags, 0, BitmapFont.charMapFlags.length);
        }
        dataInputStream.readShort();
        BitmapFont.glyphChars = new char[BitmapFont.glyphCount][];
        BitmapFont.glyphHeights = new byte[BitmapFont.glyphCount];
        BitmapFont.glyphPad = new byte[BitmapFont.glyphCount];
        BitmapFont.glyphLeft = new byte[BitmapFont.glyphCount];
        BitmapFont.glyphRight = new byte[BitmapFont.glyphCount];
        BitmapFont.glyphTop = new byte[BitmapFont.glyphCount];
        BitmapFont.glyphCapsOnly = new boolean[BitmapFont.glyphCount];
        BitmapFont.glyphItalic = new boolean[BitmapFont.glyphCount];
        BitmapFont.glyphData = new byte[BitmapFont.glyphCount][];
        BitmapFont.glyphSpacing = new byte[BitmapFont.glyphCount];
        BitmapFont.glyphSpaceWidth = new byte[BitmapFont.glyphCount];
        dataInputStream.readShort();
        // One metric record per image entry, not per slot; the copy loop below fills that entry's
        // other frames and also advances font.
        for (int font = 0; font < BitmapFont.glyphCount; ++font) {
            int frames = BitmapFont.frameCounts[font];
            BitmapFont.glyphChars[font] = dataInputStream.readUTF().toCharArray();
            BitmapFont.glyphCapsOnly[font] = false;
            BitmapFont.glyphData[font] = null;
            BitmapFont.glyphSpacing[font] = 0;
            // Tagged properties: a tag byte, then a value whose size depends on the tag; an
            // unknown tag reads no value.
            int properties = dataInputStream.readShort();
            while (--properties >= 0) {
                switch (dataInputStream.readByte()) {
                    case 0:
                        BitmapFont.glyphCapsOnly[font] = dataInputStream.readBoolean();
                        break;
                    case 1: {
                        final short length = dataInputStream.readShort();
                        BitmapFont.glyphData[font] = new byte[length];
                        if (length > 0) {
                            dataInputStream.readFully(BitmapFont.glyphData[font]);
                        }
                        // Default line height is height plus shift of entry 0 (bytes 3 and 4); a
                        // tag 4 read later overrides it, while one read earlier is overwritten
                        // here.
                        BitmapFont.glyphHeights[font] = (byte)(BitmapFont.glyphData[font][3] + BitmapFont.glyphData[font][4]);
                        break;
                    }
                    case 2:
                        BitmapFont.glyphSpacing[font] = dataInputStream.readByte();
                        break;
                    case 3:
                        BitmapFont.glyphTop[font] = dataInputStream.readByte();
                        break;
                    case 4:
                        BitmapFont.glyphHeights[font] = dataInputStream.readByte();
                        break;
                    case 5:
                        BitmapFont.glyphLeft[font] = dataInputStream.readByte();
                        break;
                    case 6:
                        BitmapFont.glyphRight[font] = dataInputStream.readByte();
                        break;
                    case 7:
                        BitmapFont.glyphItalic[font] = (dataInputStream.readByte() != 0);
                        break;
                    case 8:
                        BitmapFont.glyphSpaceWidth[font] = dataInputStream.readByte();
                        break;
                    default:
                        break;
                }
            }
            // Without a positive tag 8 value, the space width is the width of entry 0, the first
            // uppercase letter.
            if (BitmapFont.glyphSpaceWidth[font] <= 0) {
                BitmapFont.glyphSpaceWidth[font] = BitmapFont.glyphData[font][2];
            }
            // further frames of the same image share the metrics just read
            for (; frames > 1; --frames) {
                final int k = ++font;
                BitmapFont.glyphChars[k] = BitmapFont.glyphChars[k - 1];
                BitmapFont.glyphHeights[k] = BitmapFont.glyphHeights[k - 1];
                BitmapFont.glyphPad[k] = BitmapFont.glyphPad[k - 1];
                BitmapFont.glyphCapsOnly[k] = BitmapFont.glyphCapsOnly[k - 1];
                BitmapFont.glyphData[k] = BitmapFont.glyphData[k - 1];
                BitmapFont.glyphSpacing[k] = BitmapFont.glyphSpacing[k - 1];
                BitmapFont.glyphSpaceWidth[k] = BitmapFont.glyphSpaceWidth[k - 1];
                BitmapFont.glyphLeft[k] = BitmapFont.glyphLeft[k - 1];
                BitmapFont.glyphRight[k] = BitmapFont.glyphRight[k - 1];
                BitmapFont.glyphTop[k] = BitmapFont.glyphTop[k - 1];
                BitmapFont.glyphItalic[k] = BitmapFont.glyphItalic[k - 1];
            }
        }
    }

    /**
     * Draws count characters from chars starting at offset with one font slot, following the
     * Graphics anchor bits; it does nothing if no font is loaded or the slot is out of range. Each
     * character goes through case folding, then the charMap, then the letter ranges or the slot's
     * symbol list to find its table entry.
     */
    public static final void drawChars(final int font, final char[] chars, final int offset, final int count, int x, int y, final int anchor) {
        if (BitmapFont.glyphData == null || font >= BitmapFont.glyphData.length) {
            return;
        }
        final Image image = BitmapFont.glyphImages[font];
        final byte left = BitmapFont.glyphLeft[font];
        final byte right = BitmapFont.glyphRight[font];
        final byte top = BitmapFont.glyphTop[font];
        final boolean capsOnly = BitmapFont.glyphCapsOnly[font];
        // Number of 5-byte entries; the accent marks and the vertical reference glyph are
        // addressed from the end.
        final int entries = BitmapFont.glyphData[font].length / 5;
        // Horizontal anchoring uses charWidth-based widths, so RIGHT ends the text at x and
        // HCENTER centers it on x.
        if ((anchor & Graphics.RIGHT) != 0x0) {
            x -= charsWidth(font, chars, 0, count);
        }
        else if ((anchor & Graphics.HCENTER) != 0x0) {
            x -= charsWidth(font, chars, 0, count) >> 1;
        }
        if ((anchor & Graphics.BOTTOM) != 0x0) {
            y -= BitmapFont.glyphHeights[font];
        }
        else if ((anchor & Graphics.VCENTER) != 0x0) {
            // (entries - 10 + 9) is the last entry; its height minus top shifts the drawing
            // position, so height 9 and top 2 move y down 7 for TOP.
            y = y - (BitmapFont.glyphHeights[font] >> 1) + (BitmapFont.glyphData[font][(entries - 10 + 9) * 5 + 3] - top);
        }
        else if ((anchor & Graphics.TOP) != 0x0) {
            y += BitmapFont.glyphData[font][(entries - 10 + 9) * 5 + 3] - top;
        }
        int accent = 0;
        final byte spaceWidth = BitmapFont.glyphSpaceWidth[font];
        int index = 0;
        final byte spacing = BitmapFont.glyphSpacing[font];
        // Index of the first symbol: 26 for an ASCII caps-only table (span 25 + 1) and 52 for a
        // full one (25 + 25 + 2).
        final int symbolBase = capsOnly ? (BitmapFont.lowerSpan + 1) : (BitmapFont.totalSpan + 2);
        final int end = offset + count;
        for (int pos = offset; pos < end; ++pos) {
            char c = chars[pos];
            // Caps-only fonts fold every lowercase letter of the locale to uppercase. In the Greek
            // and Russian locales ASCII a–z is folded too: 'b' (98) plus 1040 - 1072 gives 'B'
            // (66), which then resolves through the charMap or the symbol list.
            if (capsOnly && ((c >= BitmapFont.upperStart && c <= BitmapFont.upperEnd) || (c >= BitmapFont.lowerStart && c <= BitmapFont.lowerEnd) || (BitmapFont.lowerStart != 97 && c >= 'a' && c <= 'z'))) {
                c = toUpperLocal(c);
            }
            else if (BitmapFont.lowerStart != 97 && c >= 'a' && c <= 'z') {
                c = toUpperLocal(c);
            }
            // The accent code restarts at 0 for every character; only a charMap hit or a plain 'i'
            // sets it.
            accent = 0;
            boolean upper = c >= BitmapFont.upperStart && c <= BitmapFont.upperEnd;
            boolean lower = false;
            if (!upper && !capsOnly) {
                lower = (c >= BitmapFont.lowerStart && c <= BitmapFont.lowerEnd);
            }
            // A character outside both letter ranges is looked up in the charMap, which replaces
            // it with a base letter and an accent code; the range test is then redone on the
            // replacement.
            if (!upper && !lower) {
                final int length = BitmapFont.charMapFrom.length;
                for (int i = 0; i < length; ++i) {
                    if (BitmapFont.charMapFrom[i] == c) {
                        c = BitmapFont.charMapTo[i];
                        accent = BitmapFont.charMapFlags[i];
                        if (capsOnly) {
                            c = toUpperLocal(c);
                        }
                        break;
                    }
                }
                upper = (c >= BitmapFont.upperStart && c <= BitmapFont.upperEnd);
                lower = false;
                if (!upper && !capsOnly) {
                    lower = (c >= BitmapFont.lowerStart && c <= BitmapFont.lowerEnd);
                }
            }
            if (upper) {
                index = c - BitmapFont.upperStart;
            }
            else if (!lower) {
                // Plain and no-break spaces draw nothing and advance by the space width plus
                // spacing.
                if (c == ' ' || c == '\u00a0') {
                    x += spaceWidth + spacing;
                    continue;
                }
                final int length = BitmapFont.glyphChars[font].length;
                char alternate = c;
                // In caps-only fonts these four lowercase letters also match their capital form in
                // the symbol list.
                if (capsOnly) {
                    if (c == '\u00e7') {
                        alternate = '\u00c7';
                    }
                    else if (c == '\u0105') {
                        alternate = '\u0104';
                    }
                    else if (c == '\u0119') {
                        alternate = '\u0118';
                    }
                    else if (c == '\u0142') {
                        alternate = '\u0141';
                    }
                }
                final char[] symbols = BitmapFont.glyphChars[font];
                for (int i = 0; i < length; ++i) {
                    final char symbol;
                    if ((symbol = symbols[i]) == c || (capsOnly && symbol == alternate)) {
                        index = i + symbolBase;
                        break;
                    }
                }
            }
            else {
                // Lowercase entries follow the uppercase ones, so ASCII 'a' is entry 26.
                index = c - BitmapFont.lowerStart + BitmapFont.upperSpan + 1;
                // A plain ASCII 'i' gets accent 10, the last table entry, drawn over it.
                if (c == 'i' && accent == 0) {
                    accent = 10;
                }
            }
            // Entry bytes are source x and y (unsigned), width, height, and a vertical shift added
            // to y.
            int dataIndex = index * 5;
            final int srcX = BitmapFont.glyphData[font][dataIndex++] & 0xFF;
            final int srcY = BitmapFont.glyphData[font][dataIndex++] & 0xFF;
            final byte width = BitmapFont.glyphData[font][dataIndex++];
            final byte height = BitmapFont.glyphData[font][dataIndex++];
            final byte shift = BitmapFont.glyphData[font][dataIndex];
            graphics.drawRegion(image, srcX, srcY, width, height, 0, x, y + shift, Graphics.TOP | Graphics.LEFT);
            if (accent > 0) {
                // accent marks are stored in the last entries of the glyph table
                final int accentIndex = (entries - 10 + ((accent > 1) ? (accent - 1) : 1)) * 5;
                final int accentX = BitmapFont.glyphData[font][accentIndex] & 0xFF;
                final int accentY = BitmapFont.glyphData[font][accentIndex + 1] & 0xFF;
                final byte accentWidth = BitmapFont.glyphData[font][accentIndex + 2];
                final byte accentHeight = BitmapFont.glyphData[font][accentIndex + 3];
                int dx;
                // Accent 1 centers rounding right, accent 2 aligns with the glyph's right edge,
                // and others center rounding down: width 8 and accent width 4 give 3, 4 and 2
                // before left is added.
                if (accent == 1) {
                    dx = (width - accentWidth + 2 >> 1) + left;
                }
                else if (accent == 2) {
                    dx = width - accentWidth + left;
                }
                else {
                    dx = (width - accentWidth + 1 >> 1) + left;
                }
                // The accent's bottom edge sits at y + dy, offset by right for lowercase and by
                // top for uppercase letters and symbols.
                int dy;
                if (lower) {
                    dy = shift + right;
                }
                else {
                    dy = shift + top;
                }
                graphics.drawRegion(image, accentX, accentY, accentWidth, accentHeight, 0, x + dx, y + dy - accentHeight, Graphics.TOP | Graphics.LEFT);
            }
            // Advances by glyph width plus spacing, including after the last character.
            x += width + spacing;
        }
    }

    /**
     * Copies s into textBuffer, reallocating only when s is longer than the buffer, and returns
     * the length.
     */
    private static int copyToBuffer(final String s) {
        final int length;
        if (BitmapFont.textBuffer.length < (length = s.length())) {
            BitmapFont.textBuffer = new char[length];
        }
        s.getChars(0, length, BitmapFont.textBuffer, 0);
        return length;
    }

    /**
     * Goes through the shared buffer, so the copied characters hold only until the next drawString
     * call.
     */
    public static final void drawString(final int font, final String s, final int x, final int y, final int anchor) {
        final int length = copyToBuffer(s);
        drawChars(font, BitmapFont.textBuffer, 0, length, x, y, anchor);
    }

    /**
     * Sums charWidth over s and drops one trailing spacing: widths 5 and 6 with spacing 1 give 6 +
     * 7 - 1 = 12. An empty string returns minus the spacing, and -1 means no font is loaded or the
     * slot is out of range.
     */
    public static final int stringWidth(final int font, final String s) {
        if (BitmapFont.glyphData == null || font >= BitmapFont.glyphData.length) {
            return -1;
        }
        int width = 0;
        for (int length = s.length(), i = 0; i < length; ++i) {
            width += charWidth(font, s.charAt(i));
        }
        return width - BitmapFont.glyphSpacing[font];
    }

    /**
     * end is an exclusive index, not a count, and a start past the array returns 0; unlike
     * stringWidth, this method does not check that a font is loaded.
     */
    public static final int charsWidth(final int font, final char[] chars, final int start, final int end) {
        if (start > chars.length) {
            return 0;
        }
        int width = 0;
        for (int i = start; i < end; ++i) {
            width += charWidth(font, chars[i]);
        }
        return width - BitmapFont.glyphSpacing[font];
    }

    /**
     * Returns a character's advance, which is entry width plus spacing, or space width plus
     * spacing for spaces. The entry is found by letter range, charMap and symbol list in the same
     * table layout as drawChars, ignoring accent codes.
     */
    public static final int charWidth(final int font, char c) {
        if (BitmapFont.glyphData == null || font >= BitmapFont.glyphData.length) {
            return -1;
        }
        final boolean capsOnly = BitmapFont.glyphCapsOnly[font];
        int index = 0;
        final boolean upper = c >= BitmapFont.upperStart && c <= BitmapFont.upperEnd;
        boolean lower = false;
        if (!upper && !capsOnly) {
            lower = (c >= BitmapFont.lowerStart && c <= BitmapFont.lowerEnd);
        }
        if (!upper && !lower) {
            for (int length = BitmapFont.charMapFrom.length, i = 0; i < length; ++i) {
                if (BitmapFont.charMapFrom[i] == c) {
                    c = BitmapFont.charMapTo[i];
                    break;
                }
            }
        }
        if (capsOnly && ((c >= BitmapFont.upperStart && c <= BitmapFont.upperEnd) || (c >= BitmapFont.lowerStart && c <= BitmapFont.lowerEnd) || (BitmapFont.lowerStart != 97 && c >= 'a' && c <= 'z'))) {
            c = toUpperLocal(c);
        }
        if (c >= BitmapFont.upperStart && c <= BitmapFont.upperEnd) {
            index = c - BitmapFont.upperStart;
        }
        else if (c < BitmapFont.lowerStart || c > BitmapFont.lowerEnd) {
            if (c == ' ' || c == '\u00a0') {
                return BitmapFont.glyphSpaceWidth[font] + BitmapFont.glyphSpacing[font];
            }
            final char[] symbols = BitmapFont.glyphChars[font];
            final int length = symbols.length;
            for (int j = 0; j < length; ++j) {
                if (symbols[j] == c) {
                    // For caps-only fonts the symbol index starts at upperSpan + 1, which is 26 in
                    // ASCII; otherwise it starts at totalSpan + 2, which is 52.
                    if (capsOnly) {
                        index = j + BitmapFont.totalSpan - BitmapFont.lowerSpan + 1;
                    }
                    else {
                        index = j + BitmapFont.totalSpan + 2;
                    }
                    break;
                }
            }
        }
        else {
            index = c - BitmapFont.lowerStart + BitmapFont.upperSpan + 1;
            if (capsOnly) {
                index -= BitmapFont.upperSpan + 1;
            }
        }
        return BitmapFont.glyphData[font][index * 5 + 2] + BitmapFont.glyphSpacing[font];
    }

    /**
     * Maps a lowercase letter of the current locale to uppercase by shifting it by upperStart -
     * lowerStart, which is -32 in all three locales; uppercase input is returned unchanged.
     */
    public static final char toUpperLocal(final char c) {
        if (c >= BitmapFont.upperStart && c <= BitmapFont.upperEnd) {
            return c;
        }
        // Final sigma U+03C2 would shift to U+03A2, which is unassigned, so it maps to capital
        // sigma instead.
        if (c == '\u03c2') {
            return '\u03a3';
        }
        return (char)(c + BitmapFont.upperStart - BitmapFont.lowerStart);
    }

    /**
     * Returns -1 before a font is loaded or for a slot past the table.
     */
    public static final int getGlyphHeight(final int font) {
        if (BitmapFont.glyphHeights == null || font >= BitmapFont.glyphHeights.length) {
            return -1;
        }
        return BitmapFont.glyphHeights[font];
    }
}
