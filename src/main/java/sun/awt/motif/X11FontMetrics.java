package sun.awt.motif;

import java.awt.Font;
import java.awt.FontMetrics;

/** Metrics of the X font that draws a font: the first of its peer's, as pSetFont selects. */
public class X11FontMetrics extends FontMetrics {
    int ascent, descent, maxAdvance;
    /**
     * Advances of characters 0 to 255, filled by init.
     */
    int[] widths = new int[256];

    private X11FontMetrics(Font font) {
        super(font);
        // Only the first, Latin-1 X font is measured.
        init(MToolkit.getFontPeer(font).names[0]);
    }

    /** Fills the metrics from the X font of that name, or from "fixed" when there is none. */
    private native void init(String xlfd);

    public static FontMetrics getFontMetrics(Font font) {
        // A new object per call; the native init runs each time.
        return new X11FontMetrics(font);
    }

    public int getAscent() {
        return ascent;
    }

    public int getDescent() {
        return descent;
    }

    public int getMaxAdvance() {
        return maxAdvance;
    }

    public int[] getWidths() {
        // A copy, so callers cannot change the table.
        return widths.clone();
    }

    public int charsWidth(char[] data, int off, int len) {
        int w = 0;
        for (int i = off; i < off + len; i++) {
            // Characters past 255 have no entry and count at the widest advance.
            w += data[i] < 256 ? widths[data[i]] : maxAdvance;
        }
        return w;
    }
}
