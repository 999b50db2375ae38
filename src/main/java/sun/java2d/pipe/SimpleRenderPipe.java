package sun.java2d.pipe;

import sun.java2d.SunGraphics2D;

/** Draws and fills shapes as polygons, and fills spans in device coordinates. */
public interface SimpleRenderPipe {
    /** The polygons' points follow one another in x and y; npoints[i] counts polygon i's. */
    void drawPolys(SunGraphics2D sg, int[] x, int[] y, int[] npoints, int npolys, boolean isclosed);
    /** Fills the polygons together under the even-odd rule. */
    void fillPolys(SunGraphics2D sg, int[] x, int[] y, int[] npoints, int npolys, boolean isclosed);
    /**
     * The spans are already in device coordinates, so sg's transform must not be applied to them
     * again.
     */
    void fillSpans(SunGraphics2D sg, SpanIterator si);
}
