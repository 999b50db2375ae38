/*
 * Declares the fill calls for the Graphics primitives, each taking the SunGraphics2D whose state
 * it fills under.
 */
package sun.java2d.pipe;

import sun.java2d.SunGraphics2D;

/** Fills the Graphics primitives, in user coordinates. */
public interface PixelFillPipe {
    void fillRect(SunGraphics2D sg, int x, int y, int w, int h);
    void fillRoundRect(SunGraphics2D sg, int x, int y, int w, int h, int arcW, int arcH);
    void fillOval(SunGraphics2D sg, int x, int y, int w, int h);
    void fillArc(SunGraphics2D sg, int x, int y, int w, int h, int start, int extent);
    /**
     * Uses the first npoints entries of x and y as one closed outline.
     */
    void fillPolygon(SunGraphics2D sg, int[] x, int[] y, int npoints);
}
