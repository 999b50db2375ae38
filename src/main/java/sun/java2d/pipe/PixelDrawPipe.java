/*
 * Declares the outline calls for the Graphics primitives that a pipe carries out in user
 * coordinates, each taking the SunGraphics2D whose state it draws under.
 */
package sun.java2d.pipe;

import sun.java2d.SunGraphics2D;

/** Draws outlines of the Graphics primitives, in user coordinates. */
public interface PixelDrawPipe {
    void drawLine(SunGraphics2D sg, int x1, int y1, int x2, int y2);
    void drawRect(SunGraphics2D sg, int x, int y, int w, int h);
    void drawRoundRect(SunGraphics2D sg, int x, int y, int w, int h, int arcW, int arcH);
    void drawOval(SunGraphics2D sg, int x, int y, int w, int h);
    void drawArc(SunGraphics2D sg, int x, int y, int w, int h, int start, int extent);
    void drawPolyline(SunGraphics2D sg, int[] x, int[] y, int npoints);
    /**
     * Like drawPolyline over the first npoints entries, but the outline is closed back to the
     * first point.
     */
    void drawPolygon(SunGraphics2D sg, int[] x, int[] y, int npoints);
}
