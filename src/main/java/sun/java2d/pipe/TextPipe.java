package sun.java2d.pipe;

import java.awt.font.GlyphVector;

import sun.java2d.SunGraphics2D;

/**
 * Draws text at a baseline position in user coordinates. Each call may
 * return an object that a later call with the same state may pass back.
 */
public interface TextPipe {
    /**
     * Pass the returned object back only to a call made with the same state.
     */
    Object drawString(SunGraphics2D sg, String s, float x, float y, Object glyphObject);
    /**
     * offset and length select the characters out of data, as in Graphics.drawChars.
     */
    Object drawChars(SunGraphics2D sg, char[] data, int offset, int length, int x, int y,
                     Object glyphObject);
    Object drawBytes(SunGraphics2D sg, byte[] data, int offset, int length, int x, int y,
                     Object glyphObject);
    Object drawGlyphVector(SunGraphics2D sg, GlyphVector gv, float x, float y, Object glyphObject);
}
