/** A level's tiles, with the grid of the solid pieces that stand on them. */
public final class TileMap {
    private static final String LEGEND = "#~*E";
    private static final int[] FLAGS = {0x01, 0x02, 0x20, 0x80};

    /**
     * Static: the last map built sets them for every reader.
     */
    public static int columns;
    public static int rows;
    private final int[] flags;
    public final Piece[] grid;

    public TileMap(final String[] lines) {
        rows = lines.length;
        // Width comes from the first line; a shorter later line throws.
        columns = lines[0].length();
        flags = new int[columns * rows];
        grid = new Piece[columns * rows];
        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < columns; ++x) {
                final int kind = LEGEND.indexOf(lines[y].charAt(x));
                // Other characters, piece letters among them, leave the tile as floor 0.
                if (kind >= 0) {
                    flags[y * columns + x] = FLAGS[kind];
                }
            }
        }
    }

    public final boolean contains(final int x, final int y) {
        return x >= 0 && y >= 0 && x < columns && y < rows;
    }

    /** 0 floor, 0x01 wall, 0x02 water, 0x20 bush, 0x40 hit, 0x80 exit; off the map a wall. */
    public final int tileFlags(final int x, final int y) {
        // Off the map reads as wall, so no move leaves it.
        return contains(x, y) ? flags[y * columns + x] : 0x01;
    }

    public final Piece pieceAt(final int x, final int y) {
        return contains(x, y) ? grid[y * columns + x] : null;
    }

    /** Marks a tile as in an arrow's line of fire. */
    public final void markTile(final int x, final int y) {
        if (contains(x, y)) {
            // The mark lasts until the next map is built.
            flags[y * columns + x] |= 0x40;
        }
    }
}
