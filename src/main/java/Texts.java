/** The current language's strings, and the wrapped lines of the long text on screen. */
public final class Texts {
    public static final int TITLE = 0;
    public static final int PLAY = 1;
    public static final int SOUND_ON = 2;
    /**
     * Strings 4 to 8 are menu entries 2 to 6, in the order choose handles them.
     */
    public static final int PAUSED = 9;
    public static final int END = 10;
    public static final int HELP = 11;
    public static final int ABOUT = 12;

    public static String[] strings;
    public static String[] wrappedCache;
}
