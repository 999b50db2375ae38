package sun.awt.motif;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import sun.java2d.loops.DrawString;
import sun.java2d.loops.ImageData;

/**
 * The DrawString loop for the X11 one-bit mono pixmap: it sets the bits of
 * the pixels whose centres the glyphs cover; the device paints them in its
 * foreground.
 */
class X11OneBitMono extends DrawString {
    X11OneBitMono() {
        super(1);
    }

    public void DrawString(ImageData id, String s, float x, float y, Color color, Font font,
                           double[] matrix, boolean antialiased, boolean fractionalMetrics) {
        double size = font.getSize2D();
        // Dividing by the point size turns the matrix into a bare transform: {24, 0, 0, 24} on a
        // 12-point font is a scale of 2.
        Font f = font.deriveFont(new AffineTransform(matrix[0] / size, matrix[1] / size,
                                                     matrix[2] / size, matrix[3] / size, 0, 0));
        Shape glyphs = f.createGlyphVector(
            new FontRenderContext(null, antialiased, fractionalMetrics), s)
            .getOutline(x - id.x, y - id.y);
        // Only pixels inside the locked area are tested.
        Rectangle r = glyphs.getBounds().intersection(new Rectangle(id.width, id.height));
        // Rows are padded to whole bytes: 13 pixels take 2 bytes.
        int scan = (id.width + 7) / 8;
        for (int j = r.y; j < r.y + r.height; j++) {
            for (int i = r.x; i < r.x + r.width; i++) {
                // A pixel is set when its centre is inside the outline; no pixel is partly
                // covered, whatever the antialias flag.
                if (glyphs.contains(i + 0.5, j + 0.5)) {
                    // Lowest bit first: pixel 10 is bit 2 of byte 1.
                    id.bits[j * scan + (i >> 3)] |= 1 << (i & 7);
                }
            }
        }
    }
}
