/*
 * Tests X11Graphics on a Canvas peer: each test draws with the peer's graphics, mostly in red,
 * then reads the window's pixels back through lock and unlock to check where they landed. Several
 * tests also check, through the drawpipe, fillpipe and textpipe fields, whether a call took the
 * graphics' own device path or SunGraphics2D.genericpipe, which changes with transform, clip,
 * paint and hints. Other tests cover image drawing and observers, lock return codes, translation,
 * clip and XOR state, and disposal from several threads and the finalizer.
 */
package x11;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sun.awt.motif.MComponentPeer;
import sun.awt.motif.X11Graphics;
import sun.java2d.SunGraphics2D;
import sun.java2d.loops.ImageData;

/** Each test draws through a peer's graphics and reads the window's pixels back. */
class X11GraphicsTest {
    static final int W = 200, H = 150, BG = 0xffffff, RED = 0xff0000, BLUE = 0x0000ff;
    Canvas target = new Canvas();
    MComponentPeer peer;
    X11Graphics g;

    @BeforeEach
    void setUp() {
        target.setBounds(0, 0, W, H);
        target.setBackground(Color.white);
        peer = new MComponentPeer(target);
        g = (X11Graphics) peer.getGraphics();
        g.setColor(Color.red);
    }

    int rgb(int x, int y) {
        // A one-pixel read lock; the device pixel is turned into RGB through the lock's colour
        // model and alpha is masked off to match the constants.
        ImageData id = g.lock(x, y, 1, 1, ImageData.LOCK_READ);
        int p = id.colorModel.getRGB(id.pixels[0]) & 0xffffff;
        // unlock returns 2 for a lock it releases; the lock test shows 6 for one already released
        // and 5 for null.
        assertEquals(2, g.unlock(id));
        return p;
    }

    int count(int color, int x, int y, int w, int h) {
        ImageData id = g.lock(x, y, w, h, ImageData.LOCK_READ);
        int n = 0;
        // Counts, through one lock, the pixels of the w by h area whose RGB equals color.
        for (int p : id.pixels) {
            n += (id.colorModel.getRGB(p) & 0xffffff) == color ? 1 : 0;
        }
        g.unlock(id);
        return n;
    }

    static Object field(Object o, String name) throws Exception {
        // Reads a field the test cannot reach, such as pData, by reflection on the object's own
        // class.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    void drawsOutlines() {
        g.drawLine(10, 10, 50, 10);
        g.drawRect(60, 10, 20, 10);
        g.drawOval(90, 10, 20, 20);
        g.drawArc(120, 10, 20, 20, 0, 90);
        g.drawRoundRect(150, 10, 30, 20, 10, 10);
        g.drawPolyline(new int[] {10, 30, 30}, new int[] {40, 40, 60}, 3);
        g.drawPolygon(new int[] {40, 60, 40}, new int[] {40, 40, 60}, 3);
        Path2D twoRects = new Path2D.Float();
        twoRects.append(new Rectangle(70, 40, 10, 10), false);
        twoRects.append(new Rectangle(90, 40, 10, 10), false);
        g.draw(twoRects);
        // drawLine includes both end points: x 10 to 50 is 41 pixels.
        assertEquals(41, count(RED, 10, 10, 41, 1));
        // drawRect covers x to x + w and y to y + h, so its bottom-right corner is (80, 20) while
        // the inside point (70, 15) stays white.
        assertEquals(RED, rgb(80, 20));
        assertEquals(BG, rgb(70, 15));
        assertEquals(RED, rgb(100, 10));              // top of the oval
        assertEquals(RED, rgb(140, 20));              // right end of the quarter arc
        assertEquals(BG, rgb(120, 20));               // left end: not in the arc
        assertEquals(RED, rgb(165, 10));
        assertEquals(RED, rgb(30, 60));
        assertEquals(RED, rgb(50, 50));               // the closing edge
        // (80, 45) and (100, 50) lie on the two rectangles' outlines and (95, 45) in the gap, so
        // the appended subpaths are drawn unjoined.
        assertEquals(RED, rgb(80, 45));
        assertEquals(RED, rgb(100, 50));
        assertEquals(BG, rgb(95, 45));
    }

    @Test
    void fillsShapesAndSpans() {
        g.fillRect(10, 10, 20, 10);
        g.fillOval(40, 10, 20, 20);
        g.fillArc(70, 10, 20, 20, 0, 90);
        g.fillRoundRect(100, 10, 30, 20, 10, 10);
        g.fillPolygon(new int[] {140, 160, 140}, new int[] {10, 10, 30}, 3);
        // The 20 by 10 rectangle gives exactly 200 red pixels; the oval starts at x = 40, just
        // outside the counted area.
        assertEquals(200, count(RED, 0, 0, 40, 30));
        assertEquals(RED, rgb(50, 20));
        // The arc from 0 to 90 degrees is the upper-right quarter, so (85, 15) is filled and (75,
        // 25) in the lower left is not.
        assertEquals(RED, rgb(85, 15));
        assertEquals(BG, rgb(75, 25));
        assertEquals(RED, rgb(115, 20));
        assertEquals(BG, rgb(100, 10));               // rounded corner
        assertEquals(RED, rgb(142, 12));
        g.rotate(Math.PI / 4);                        // the generic path: spans
        g.fillRect(60, 0, 20, 20);
        // The rectangle's centre (70, 10) turned 45 degrees lands at x = (70 - 10) * 0.707 = 42.4,
        // y = (70 + 10) * 0.707 = 56.6, about (42, 57).
        assertEquals(RED, rgb(42, 57));
    }

    @Test
    void fillPolysJoinsUnderEvenOdd() {
        int[] x = {50, 90, 90, 50, 60, 80, 80, 60, 120, 140, 130};
        int[] y = {50, 50, 90, 90, 60, 60, 80, 80, 50, 50, 70};
        // Three polygons, the square 50..90, the square 60..80 inside it and a triangle from (120,
        // 50) to (130, 70), filled as one even-odd set.
        g.fillPolys(g, x, y, new int[] {4, 4, 3}, 3, true);
        assertEquals(RED, rgb(55, 55));
        assertEquals(BG, rgb(70, 70));                // the inner ring is a hole
        assertEquals(RED, rgb(130, 55));
        assertEquals(BG, rgb(25, 25));                // the joins through (0,0) cancel
        assertEquals(BG, rgb(60, 30));
        Path2D rings = new Path2D.Float(Path2D.WIND_EVEN_ODD);
        rings.append(new Rectangle(10, 100, 40, 40), false);
        rings.append(new Ellipse2D.Float(20, 110, 20, 20), false);
        // Path fills keep the even-odd rule as well: (12, 102) is in the rectangle only, (30, 120)
        // in both the rectangle and the circle.
        g.fill(rings);
        assertEquals(RED, rgb(12, 102));
        assertEquals(BG, rgb(30, 120));
    }

    @Test
    void clearsAndCopiesOnDeviceAndGenericPaths() {
        g.fillRect(0, 0, 20, 20);
        g.copyArea(0, 0, 20, 20, 30, 0);
        // The 20 by 20 red square copied 30 pixels right fills all 400 pixels there.
        assertEquals(400, count(RED, 30, 0, 20, 20));
        g.clearRect(5, 5, 10, 10);
        assertEquals(BG, rgb(10, 10));
        assertSame(g, g.fillpipe);
        // A gradient paint, even one of a single colour, sends fills to the generic path.
        g.setPaint(new GradientPaint(0, 0, Color.blue, 10, 0, Color.blue));
        g.copyArea(30, 0, 20, 20, 0, 30);
        // copyArea still copies the red square and clearRect still uses the background, so 400 -
        // 100 = 300 red pixels remain.
        g.clearRect(35, 35, 10, 10);
        assertSame(SunGraphics2D.genericpipe, g.fillpipe);
        assertEquals(300, count(RED, 30, 30, 20, 20));
        assertEquals(BG, rgb(40, 40));
    }

    @Test
    void lineStylesReachTheDevice() throws Exception {
        g.setStroke(new BasicStroke(5));
        g.drawLine(10, 20, 100, 20);
        // A 5-pixel line centred on y = 20 reaches y = 22 but not y = 25.
        assertEquals(RED, rgb(50, 22));
        assertEquals(BG, rgb(50, 25));
        g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
                                    new float[] {1.5f, 1.5f}, 0));
        g.drawLine(0, 40, 29, 40);                    // repeated until it rounds evenly: 2 on, 1 off
        // Ten 3-pixel periods with 2 on give 20 red pixels along the 30-pixel line.
        assertEquals(20, count(RED, 0, 40, 30, 1));
        g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
                                    new float[] {300, 10}, 0));
        g.drawLine(0, 60, 100, 60);                   // X rejects the 255, 0 runs; the JVM goes on
        g.setStroke(new BasicStroke());
        g.drawLine(0, 80, 100, 80);
        // Solid again: 101 pixels from x = 0 to 100, so no dash state from the earlier strokes
        // remains.
        assertEquals(101, count(RED, 0, 80, 101, 1));
    }

    @Test
    void drawsTextInBothFontModes() throws Exception {
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        g.drawString("Hi", 10, 20);
        g.drawChars("Hi".toCharArray(), 0, 2, 40, 20);
        g.drawBytes("Hi".getBytes(), 0, 2, 70, 20);
        assertEquals("X11FontMetrics", g.getFontMetrics().getClass().getSimpleName());
        // Each string's box is checked for some red glyph pixels rather than exact shapes.
        assertTrue(count(RED, 10, 5, 25, 20) > 10);
        assertTrue(count(RED, 40, 5, 25, 20) > 10);
        assertTrue(count(RED, 70, 5, 25, 20) > 10);
        Field platform = X11Graphics.class.getDeclaredField("usesPlatformFont");
        platform.setAccessible(true);
        // usesPlatformFont is static, so it is restored in finally to keep later tests in
        // platform-font mode.
        platform.set(null, false);
        try {
            g.drawString("Hi", 10, 50);               // the mono pixmap
            assertTrue(count(RED, 10, 35, 25, 20) > 10);
            assertEquals(0, count(RED, 10, 52, 25, 10));
            g.rotate(Math.PI / 2, 100, 100);          // mapped through the transform
            g.drawString("Hi", 100, 100);
            // Turned 90 degrees around (100, 100), the glyph pixels that stood above the baseline
            // lie below and right of the anchor, and none above it.
            assertEquals(0, count(RED, 100, 85, 20, 14));
            assertTrue(count(RED, 100, 100, 20, 25) > 10);
            g.setTransform(new java.awt.geom.AffineTransform());
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                               RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.drawString("Hi", 150, 50);              // the generic path
            g.drawGlyphVector(g.getFont().createGlyphVector(g.getFontRenderContext(), "Hi"),
                              150, 80);
            assertTrue(count(RED, 150, 35, 25, 20) > 10);
            assertTrue(count(RED, 150, 65, 25, 20) > 10);
        } finally {
            platform.set(null, true);
        }
    }

    @Test
    void drawsToolkitAndBufferedImages() {
        IndexColorModel icm = new IndexColorModel(8, 2, new byte[] {0, (byte) 255},
                                                  new byte[] {0, 0}, new byte[] {(byte) 255, 0},
                                                  0);
        // Rows 0 to 4 of the 10 by 10 image keep index 0; rows 5 to 9 use index 1, which draws
        // red.
        byte[] idx = new byte[100];
        for (int i = 50; i < 100; i++) {
            idx[i] = 1;
        }
        Image img = peer.createImage(new MemoryImageSource(10, 10, icm, idx, 0, 10));
        assertTrue(g.drawImage(img, 10, 10, null));
        assertEquals(BG, rgb(12, 12));                // index 0 is transparent
        assertEquals(RED, rgb(12, 17));
        // Scaled to 20 by 20, the transparent pixels take the given blue background while the
        // bottom rows stay red.
        assertTrue(g.drawImage(img, 30, 10, 20, 20, Color.blue, null));
        assertEquals(BLUE, rgb(32, 12));
        assertEquals(RED, rgb(48, 28));
        // Destination y runs 10 to 20 while source y runs 10 to 0, so the red bottom rows appear
        // at the top.
        assertTrue(g.drawImage(img, 60, 10, 70, 20, 0, 10, 10, 0, null));  // flipped
        assertEquals(RED, rgb(62, 12));
        BufferedImage bi = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        bi.setRGB(0, 0, BLUE);
        assertTrue(g.drawImage(bi, 80, 10, null));
        assertEquals(BLUE, rgb(80, 10));
        assertEquals(0, rgb(81, 11));
        assertTrue(g.drawImage(bi, java.awt.geom.AffineTransform.getTranslateInstance(100, 10), null));
        assertEquals(BLUE, rgb(100, 10));
        // A zero width draws nothing yet still returns true.
        assertTrue(g.drawImage(img, 120, 10, 0, 10, null));              // empty: nothing
        assertTrue(g.drawImage(img, 120, 10, 120, 20, 0, 0, 10, 10, null));
        assertEquals(BG, rgb(120, 15));
    }

    @Test
    void failedImageReportsToItsObserver() {
        ImageProducer failing = new MemoryImageSource(1, 1, new int[1], 0, 1) {
            public void startProduction(ImageConsumer ic) {
                ic.imageComplete(ImageConsumer.IMAGEERROR);
            }
        };
        List<Integer> flags = new ArrayList<>();
        // Records each flag set; flags.add returns true, so the observer returns false and asks
        // for no more updates.
        ImageObserver obs = (img, f, x, y, w, h) -> flags.add(f) == false;
        Image img = peer.createImage(failing);
        assertFalse(g.drawImage(img, 0, 0, obs));
        assertFalse(g.drawImage(img, 0, 0, 5, 5, obs));
        assertFalse(g.drawImage(img, new java.awt.geom.AffineTransform(), null));
        // Two entries only, since the third call passes no observer.
        assertEquals(List.of(ImageObserver.ERROR | ImageObserver.ABORT,
                             ImageObserver.ERROR | ImageObserver.ABORT), flags);
    }

    @Test
    void locksDevicePixelsWithReturnCodesAndCaching() {
        ImageData id = g.lock(10, 10, 4, 4, ImageData.LOCK_READ | ImageData.LOCK_WRITE);
        assertTrue(id.amILocked());
        assertNotSame(id, g.lock(0, 0, 1, 1, ImageData.LOCK_READ));   // nested: a fresh one
        // Fills the locked pixels with blue's device value from the lock's colour model; unlock
        // then writes them back.
        java.util.Arrays.fill(id.pixels, ((int[]) id.colorModel.getDataElements(BLUE, null))[0]);
        assertEquals(2, g.unlock(id));
        assertEquals(16, count(BLUE, 10, 10, 4, 4));
        assertEquals(6, g.unlock(id));                // no longer locked
        assertEquals(5, g.unlock(null));
        ImageData mono = g.getMonoImageData(13, 20, 10, 4);
        // x 13 rounds down to the byte boundary 8, and the width grows to 13 + 10 - 8 = 15 to keep
        // the requested right edge.
        assertEquals(8, mono.x);                      // aligned to a byte
        assertEquals(15, mono.width);
        // Setting all eight bits of the first byte marks x 8 to 15 of the first row, which
        // putMonoImageData draws in the current red.
        mono.bits[0] = (byte) 0xff;
        assertEquals(2, g.putMonoImageData(mono));
        assertEquals(8, count(RED, 8, 20, 15, 4));
        assertEquals(6, g.putMonoImageData(mono));
        assertEquals(5, g.putMonoImageData(null));
        assertSame(mono, g.getMonoImageData(0, 0, 1, 1));             // cached
    }

    @Test
    void stateReachesTheDevice() {
        g.translate(50, 50);
        g.setClip(0, 0, 10, 10);
        g.fillRect(-5, -5, 30, 30);
        // The clip is translated with the origin, so only the 10 by 10 area at (50, 50) gets its
        // 100 red pixels.
        assertEquals(100, count(RED, 40, 40, 30, 30));
        assertEquals(RED, rgb(50, 50));
        g.setClip(null);
        g.setXORMode(Color.white);
        g.fillRect(0, 0, 5, 5);                       // red over red, XOR white: white
        assertEquals(BG, rgb(52, 52));
        g.setPaintMode();
        g.setColor(Color.blue);
        g.fillRect(0, 0, 2, 2);
        assertEquals(BLUE, rgb(50, 50));
        assertEquals(new Rectangle(0, 0, W, H), g.getCompBounds());
        peer.reshape(0, 0, W + 20, H + 10);
        assertEquals(new Rectangle(0, 0, W + 20, H + 10), g.getCompBounds());
        assertSame(peer.getColorModel(), g.getDeviceColorModel());
        assertTrue(g.getDeviceConfiguration().getBounds().width >= W);
        // A null colour is ignored and blue stays current.
        g.setColor(null);
        assertEquals(Color.blue, g.getColor());
    }

    @Test
    void choosesDeviceOrGenericPath() {
        g.translate(5, 5);
        g.drawLine(0, 0, 1, 1);
        // A translation alone keeps the device draw path; the scale that follows sends drawing to
        // the generic one.
        assertSame(g, g.drawpipe);
        g.scale(2, 2);
        g.drawLine(0, 0, 1, 1);
        assertSame(SunGraphics2D.genericpipe, g.drawpipe);
        g.setTransform(new java.awt.geom.AffineTransform());
        g.setClip(new Ellipse2D.Float(0, 0, 50, 50));
        g.fillRect(0, 0, 50, 50);
        // A non-rectangular clip forces the generic fill path too.
        assertSame(SunGraphics2D.genericpipe, g.fillpipe);
        assertEquals(BG, rgb(2, 2));                  // outside the round clip
        assertEquals(RED, rgb(25, 25));
        g.setClip(null);
        g.setColor(new Color(255, 0, 0, 128));
        g.fillRect(60, 0, 10, 10);
        assertSame(SunGraphics2D.genericpipe, g.fillpipe);
        // Half-transparent red blended over white gives about ff7f7f.
        assertEquals(0xff7f7f, rgb(65, 5), 0x010101);
        g.setColor(Color.red);
        g.drawString("x", 0, 0);
        // Opaque red text under an identity transform goes back to the device text pipe.
        assertSame(g, g.textpipe);
    }

    @Test
    void disposesOnceAndClonesOwnContexts() throws Exception {
        X11Graphics copy = (X11Graphics) g.create();
        // The copy owns a native context of its own, a separate pData.
        assertNotEquals(field(g, "pData"), field(copy, "pData"));
        // dispose runs on two threads at once and then a third time; afterwards pData is 0 and the
        // copy can still draw.
        Thread other = new Thread(g::dispose);
        other.start();
        g.dispose();
        other.join();
        g.dispose();
        assertEquals(0L, field(g, "pData"));
        copy.fillRect(0, 0, 5, 5);
        assertEquals(RED, rgb2(copy, 2, 2));
        copy.finalize();                              // queued, disposed on the finalizer's thread
        // The finalizer's work is asynchronous, so pData is polled for up to a second, 50 tries of
        // 20 ms.
        for (int i = 0; i < 50 && (long) field(copy, "pData") != 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0L, field(copy, "pData"));
        assertTrue((boolean) field(copy, "disposed"));
    }

    int rgb2(X11Graphics other, int x, int y) {
        // Points g at other for one rgb call and restores it in finally.
        X11Graphics saved = g;
        g = other;
        try {
            return rgb(x, y);
        } finally {
            g = saved;
        }
    }
}
