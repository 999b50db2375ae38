package sun.awt;

/**
 * The toolkit's peer of a font: the names of the platform fonts that draw
 * it, the one for Latin-1 first.
 */
public class PlatformFont {
    /** The platform font names; the last one covers the widest set of characters. */
    public final String[] names;

    public PlatformFont(String... names) {
        // The array is kept as given, not copied.
        this.names = names;
    }

    /** True when the text may need more than one platform font. */
    public boolean mightHaveMultiFontMetrics() {
        // One name covers Latin-1 only; MToolkit gives logical fonts a second, Unicode one.
        return names.length > 1;
    }
}
