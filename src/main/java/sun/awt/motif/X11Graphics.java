/*
 * X11Graphics is a SunGraphics2D that serves as its own pipe for lines, shapes, fills, spans,
 * text, line styles and device clipping, and hands nearly every primitive to native methods that
 * work on the native state held in pData. The constructor builds that state from a component peer
 * and clips to the component's size, and clone builds a separate native state from the source
 * object. Text goes to native platform-font drawing when usesPlatformFont is set. Otherwise
 * simple, non-antialiased text is drawn by a DrawString loop into a one-bit image taken with
 * getMonoImageData and written back with putMonoImageData, and all other text goes to the
 * superclass. BufferedImages go to the superclass and X11Images to their image representation.
 * dispose runs the native release once, and finalize queues undisposed objects on AWTFinalizer.
 */
package sun.awt.motif;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;

import sun.awt.AWTFinalizeable;
import sun.awt.AWTFinalizer;
import sun.awt.PlatformFont;
import sun.java2d.DeviceClipping;
import sun.java2d.OutputManager;
import sun.java2d.SunGraphics2D;
import sun.java2d.loops.DrawString;
import sun.java2d.loops.GraphicsPrimitiveMgr;
import sun.java2d.loops.ImageData;
import sun.java2d.loops.RasterOutputManager;
import sun.java2d.pipe.LineStylePipe;
import sun.java2d.pipe.PixelDrawPipe;
import sun.java2d.pipe.PixelFillPipe;
import sun.java2d.pipe.SimpleRenderPipe;
import sun.java2d.pipe.SpanIterator;
import sun.java2d.pipe.TextPipe;
import sun.java2d.pipe.TranslateablePipe;

public
class X11Graphics extends sun.java2d.SunGraphics2D implements sun.awt.AWTFinalizeable,
     PixelDrawPipe, PixelFillPipe, TranslateablePipe, LineStylePipe, SimpleRenderPipe, TextPipe, DeviceClipping
{
    /**
     * Device id under which the accelerator loops are registered in the static block, and the
     * value getDevID returns.
     */
    static String myDevID = "X11Graphics";
    /**
     * Device id of the mono pixmap loops; the constructor looks up its DrawString loop under this
     * id.
     */
    static String myDevIDMono = "X11MonoPixmap";
    /**
     * Handle to the native state; clone resets it to 0 on the copy before createFromGraphics
     * builds the copy's own state.
     */
    long pData;
    /**
     * Peer whose target component supplies the size, the background and the serial number, and
     * whose color model becomes the device color model.
     */
    MComponentPeer peer;
    /**
     * ImageData reused by lock while it is not locked; a new one replaces it after each successful
     * lock that had to allocate.
     */
    private ImageData cachedID;
    /**
     * ImageData reused by getMonoImageData under the same rule as cachedID.
     */
    private ImageData cachedMonoID;
    /**
     * Set once, under the lock in dispose, so that disposeImpl runs only once.
     */
    private boolean disposed = false;

    // Set by the native cacheInit(); when true the mono pixmap loops
    // are not registered and the mono text path is not used.
    private static boolean usingDGA = cacheInit();

    /**
     * Mono DrawString loop used by the non-antialiased text path; stays null when DGA is in use or
     * when the lookup finds nothing.
     */
    private DrawString drawStringClass = null;
    /**
     * Read once in the static block; when true, drawString, drawBytes, drawChars and
     * drawGlyphVector take their platform variants.
     */
    private static boolean usesPlatformFont;

    /**
     * Peer serial number seen by the last clip refresh in getCompBounds; the start value of -1
     * makes the first call refresh unless the peer's number is also -1.
     */
    private int serialNum = -1;

    /**
     * Link to the next entry in the AWTFinalizer chain, read and written only through the two
     * accessors below.
     */
    AWTFinalizeable finalnext;

    static {
        RasterOutputManager.getManager();   // needed to initialize outputmanager
        // Registers the accelerated loops for the main device id, so that lookups under myDevID
        // can find them.
        GraphicsPrimitiveMgr.register(new X11GIFAcceleratorLoops(), myDevID);
        if (!usingDGA) {
            // The mono loops are registered only without DGA, which matches the constructor's
            // lookup of drawStringClass under the same condition.
            GraphicsPrimitiveMgr.register(new X11OneBitMono(), myDevIDMono);
        }
        usesPlatformFont = RasterOutputManager.usesPlatformFont();
    }

    private static native boolean cacheInit();

    /**
     * Runs in this order: find the mono text loop, create the native state from the peer, take the
     * target's background, then clip to the target's size.
     */
    X11Graphics(MComponentPeer peer) {
        this.peer = peer;

        if (!usingDGA) {
            int[] priority = new int[1];
            drawStringClass = (DrawString)GraphicsPrimitiveMgr.locate(
                DrawString.getMethodSignature(), priority, myDevIDMono);
            if (drawStringClass != null) {
                // This object becomes the non-DGA text pipe only when a loop was found, because
                // the mono branch of drawString calls that loop directly.
                nonDGATextPipe = this;
            }
        }

        // Native state must exist before setDevClip and any drawing call, which all work through
        // pData.
        createFromComponent(peer);
        this.backgroundColor = (peer.target).getBackground();
        Dimension dim = peer.target.getSize();
        // Clip spans the whole component from its origin; getCompBounds later resizes it when the
        // peer's serial number changes.
        setDevClip(0,0,dim.width, dim.height);
    }
    private native void createFromComponent(MComponentPeer peer);

    /**
     * Used only by clone, to give the copy its own native state built from the source.
     */
    private native void createFromGraphics(X11Graphics copyFrom);

    public final void dispose() {
        /* Make sure that disposeImpl() runs only once, even when
         * dispose() is called from more than one thread.
         */
        boolean callDispose = false;
        // The first unsynchronized check lets calls after disposal return without taking the lock.
        // The second check, inside the lock, ensures only one thread sets callDispose and runs
        // disposeImpl.
        if (!disposed) {
            synchronized(this) {
                if (!disposed) {
                    callDispose = true;
                    disposed = true;
                }
            }
        }
        // disposeImpl is called outside the lock, so the native release does not hold this
        // object's monitor.
        if (callDispose) {
            disposeImpl();
        }
    }

    protected native void disposeImpl();

    // Do the actual finalization.
    public void doFinalization() {
        dispose();
    }

    /**
     * Only objects not yet disposed are queued; AWTFinalizer works through the chain kept by the
     * accessors below, and doFinalization is the hook that runs dispose.
     */
    public void finalize() {
        if (!disposed) {
            AWTFinalizer.addFinalizeable(this);
        }
    }

    public AWTFinalizeable getNextFinalizeable() {
        return finalnext;
    }

    public void setNextFinalizeable(AWTFinalizeable finalnext) {
        this.finalnext = finalnext;
    }

    /**
     * Selects the pipes for this object through the raster output manager.
     */
    public void validatePipe() {
        RasterOutputManager.getManager().validatePipe(this);
    }

    public OutputManager getOutputManager() {
        return RasterOutputManager.getManager();
    }

    public String getDevID() {
        return myDevID;
    }

    /** Draw a series of line segments using the current color.
     * The value of the point list should be {x1, y1, x2, y2, ..., xn, yn}.
     */
    public void drawPolyline(SunGraphics2D sg, int x[], int y[], int npoints) {
        // The false flag leaves the last point unjoined to the first.
        devDrawPoly(x, y, npoints, false);
    }

    /** Draw a closed polygon defined by arrays of x and y coordinates.
     * Uses the current color.
     */
    public void drawPolygon(SunGraphics2D sg, int x[], int y[], int npoints) {
        // The true flag joins the last point back to the first.
        devDrawPoly(x, y, npoints, true);
    }

    /** Fill a polygon with the current color
     */
    public void fillPolygon(SunGraphics2D sg, int x[], int y[], int npoints) {
        devFillPolygon(x, y, npoints, true);
    }

    /**
     * The x and y arrays hold every polygon back to back. After each polygon the arrays are
     * shifted left by its point count, so the next polygon starts at index 0. With npoints {3,4},
     * points 0 to 2 are drawn, then the old points 3 to 6 are drawn from indexes 0 to 3. The
     * caller's arrays are left changed.
     */
    public void drawPolys(SunGraphics2D sg,
                          int x[], int y[],
                          int[] npoints, int npolys, boolean isclosed) {
        int index;
        int npts;
        index = 0;
        for (; index < npolys;  index++) {
            npts = npoints[index];
            devDrawPoly(x, y, npts, isclosed);
            System.arraycopy(x, npts, x, 0, x.length-npts);
            System.arraycopy(y, npts, y, 0, y.length-npts);
        }
    }

    /**
     * Several polygons become one native fill: each part with at least two points is wrapped in
     * (0,0) points and closed by repeating its first point when the last differs. For triangles
     * (1,1),(5,1),(3,4) and (10,10),(14,10),(12,13) the path is
     * (0,0),(1,1),(5,1),(3,4),(1,1),(0,0),(0,0),(10,10),(14,10),(12,13),(10,10),(0,0). Zero
     * polygons draw nothing.
     */
    public void fillPolys(SunGraphics2D sg,
                          int x[], int y[],
                          int[] npoints, int npolys, boolean isclosed) {
        if (npolys < 1) {
            return;
        }
        int npts;
        if (npolys > 1) {
            // Join all polygons into one, each bracketed by (0,0) points
            Polygon p = new Polygon();
            int index = 0;
            int curx = 0, cury = 0;
            int lastx = 0, lasty = 0;
            for (int poly = 0; poly < npolys; poly++) {
                int ptsPerPoly = npoints[poly];
                if (ptsPerPoly >= 2) {
                    p.addPoint(0,0);
                    // The first point of the part is kept in curx/cury so the part can be closed
                    // after its last point.
                    lastx = curx = x[index];
                    lasty = cury = y[index];
                    while (ptsPerPoly > 0) {
                        lastx = x[index];
                        lasty = y[index];
                        p.addPoint(lastx, lasty);
                        index++;
                        ptsPerPoly--;
                    }
                    if (lastx != curx || lasty != cury) {
                        p.addPoint(curx, cury);
                    }
                    p.addPoint(0,0);
                } else {
                    // Parts with fewer than two points are skipped, but their points are still
                    // stepped over so the next part starts at its own index.
                    index += ptsPerPoly;
                }
            }
            x = p.xpoints;
            y = p.ypoints;
            // Polygon's arrays can be longer than its point count, so the count comes from npoints
            // and not from the array length.
            npts = p.npoints;
        } else {
            // A single polygon uses the caller's arrays and count directly, with no extra points.
            npts = npoints[0];
        }
        devFillPolygon(x, y, npts, isclosed);
    }

    /**
     * Reuses cachedID unless it is null or still locked, in which case a fresh ImageData with the
     * device color model is used. View area, lock method and lock count are set before the native
     * lock. Only a native result of 1 counts as success, which stores the object in cachedID and
     * returns it; any other result returns null.
     */
    public ImageData lock(int x, int y, int w, int h, int lockMethod) {
        ImageData id;

        if ((id = cachedID) == null || id.amILocked()) {
            id = new ImageData();
            id.setColorModel(getDeviceColorModel());
        }
        id.setViewArea(x, y, w, h);
        id.setLockMethod(lockMethod);
        id.incLockCount();
        if (X11LockViewResources(id) == 1) {
            cachedID = id;
            return id; // Lock successful
        }

        return null;
    }

    /**
     * Returns 5 for a null id and 6 for an id that is not locked, and otherwise returns the native
     * result; the lock count drops only when that result is 2.
     */
    public int  unlock(ImageData id) {
        int err = 5;

        if (id != null) {
            err = 6;
            if (id.amILocked()) {
                if ((err = X11UnLockViewResources(id)) == 2) {
                    id.decLockCount();
                }
            }
        }
        return err;
    }

    /**
     * Same reuse and success rules as lock, but the one-bit view has its left edge moved down to a
     * multiple of 8.
     */
    public ImageData getMonoImageData(int x, int y, int w, int h) {
        ImageData id;

        if ((id = cachedMonoID) == null || id.amILocked()) {
            id = new ImageData();
            id.setColorModel(null);  // one-bit colormodel
        }
        // The width grows by the amount the left edge moved, so the view still reaches the old
        // right edge: x=13 and w=10 give newx=8 and width 15, which covers columns 8 to 22 and so
        // includes 13 to 22.
        int newx = x/8 * 8; // align to the next lower byte
        id.setViewArea(newx, y, w + (x-newx), h);
        // Mono access always reads and writes, and the view uses the one-bit color model set
        // above.
        id.setLockMethod(ImageData.LOCK_READ | ImageData.LOCK_WRITE);
        id.incLockCount();
        if (X11getMonoImageData(id) == 1) {
            cachedMonoID = id;
            return id; // Lock successful
        }
        return null;
    }

    /**
     * Same return codes and lock count rule as unlock, but writes the one-bit data back through
     * X11putMonoImageData.
     */
    public int putMonoImageData(ImageData id) {
        int err = 5;

        if (id != null) {
            err = 6;
            if (id.amILocked()) {
                if ((err = X11putMonoImageData(id)) == 2) {
                    id.decLockCount();
                }
            }
        }
        return err;
    }

    private native int X11LockViewResources(ImageData id);
    private native int X11UnLockViewResources(ImageData id);

    private native int X11getMonoImageData(ImageData id);
    private native int X11putMonoImageData(ImageData id);

    /** Fill a rectangle with the current color
     */
    public void fillRect(SunGraphics2D sg, int x, int y, int w, int h) {
        devFillRect(x, y, w, h);
    }

    public void fillSpans(SunGraphics2D sg, SpanIterator si) {
        // Both the Java iterator and its native handle go to the native fill.
        devFillSpans(si, si.getNativeIterator());
    }

    public native void devFillSpans(SpanIterator si, long iterator);

    public native void devClearRect(int x, int y, int w, int h);

    /** erases the rectangle defined by x,y,w,h from graphics context with
     * the current background color.
     */
    public void clearRect(int x, int y, int w, int h) {
        // An invalid pipe is validated first, so the check below compares against the current
        // selection; only when this object is the fill pipe does the native clear run.
        if (fillpipe == SunGraphics2D.invalidpipe) {
            validatePipe();
        }
        if (fillpipe == this) {
            devClearRect(x, y, w, h);
        } else {
            super.clearRect(x, y, w, h);
        }
    }

    /**
     * Same pipe check as clearRect: the native copy runs only when this object is the fill pipe,
     * and the superclass handles every other case.
     */
    public void copyArea(int x, int y, int w, int h, int dx, int dy) {
        if (fillpipe == SunGraphics2D.invalidpipe) {
            validatePipe();
        }
        if (fillpipe == this) {
            devCopyArea(x, y, w, h, dx, dy);
        } else {
            super.copyArea(x, y, w, h, dx, dy);
        }
    }

    /** Draw a line, using the current color, between the points (x1, y1) and (x2, y2)
     */
    public void drawLine(SunGraphics2D sg, int x1, int y1, int x2, int y2) {
        devDrawLine(x1, y1, x2, y2);
    }

    /** Draw an oval defined by the rectangle of corners (x,y) (x+w,y+h)
     */
    public void drawOval(SunGraphics2D sg, int x, int y, int w, int h) {
        devDrawOval(x, y, w, h);
    }

    /** Fill an oval defined by the rectangle of corners (x,y) (x+w,y+h)
     */
    public void fillOval(SunGraphics2D sg, int x, int y, int w, int h) {
        devFillOval(x, y, w, h);
    }

    /** Draw the outline of a rectangle.
     */
    public void drawRect(SunGraphics2D sg, int x, int y, int w, int h) {
        devDrawRect(x, y, w, h);
    }

    /** Draw a rectangle with rounded corners.
     */
    public void drawRoundRect(SunGraphics2D sg, int x, int y, int w, int h,
                              int arcWidth, int arcHeight) {
        devDrawRoundRect(x, y, w, h, arcWidth, arcHeight);
    }

    /** Fill a rectangle with rounded corners.
     */
    public void fillRoundRect(SunGraphics2D sg, int x, int y, int w, int h,
                              int arcWidth, int arcHeight) {
        devFillRoundRect(x, y, w, h, arcWidth, arcHeight);
    }

    /** Draw an arc
     */
    public void drawArc(SunGraphics2D sg, int x, int y, int w, int h, int s, int a) {
        devDrawArc(x, y, w, h, s, a);
    }

    /** Fill an arc
     */
    public void fillArc(SunGraphics2D sg, int x, int y, int w, int h, int s, int a) {
        devFillArc(x, y, w, h, s, a);
    }

    /**
     * Native counterparts of the pipe methods above; each works on the native state in pData with
     * integer coordinates.
     */
    public native void devDrawLine(int x1, int y1, int x2, int y2);
    public native void devDrawRect(int x, int y, int w, int h);
    public native void devFillRect(int x, int y, int w, int h);
    private native void devDrawPoly(int x[], int y[], int npoints, boolean isclosed);
    public native void devFillPolygon(int x[], int y[], int npoints, boolean isclosed);
    public native void devDrawOval(int x, int y, int w, int h);
    public native void devFillOval(int x, int y, int w, int h);
    public native void devDrawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight);
    public native void devFillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight);
    public native void devFillArc(int x, int y, int w, int h, int s, int a);
    public native void devDrawArc(int x, int y, int w, int h, int s, int a);
    public native void devCopyArea(int x, int y, int w, int h, int dx, int dy);
    public native void changeClip(int x, int y, int w, int h, boolean state);
    public native void removeClip();
    public native void setOrigin(int x, int y);
    public native void pSetPaintMode();
    public native void pSetXORMode(Color c);
    private native void pSetForeground(Color c);
    private native void pSetFont(java.awt.Font f);

    /**
     * When the peer's serial number has changed since the last refresh, the device clip is reset
     * to the target's current size before the superclass computes the bounds.
     */
    public java.awt.Rectangle getCompBounds() {
        if (this.serialNum != peer.serialNum) {
            Dimension size = peer.target.getSize();
            this.setDevClip(0, 0, size.width, size.height);
            this.serialNum = peer.serialNum;
        }
        return super.getCompBounds();
    }

    /****************************
     ** start : TextPipe Methods  *
     *****************************/

    /**
     * Draw string pipe
     **/
    public Object drawString(SunGraphics2D sg, String s, float x, float y,
        Object glyphObject) {
        // Decisions are made in this order: platform fonts, then non-simple text, then antialiased
        // or fractional-metric text, and only the rest uses the mono loop.
        if (usesPlatformFont) {
            return drawStringPlatform(sg, s, x, y, glyphObject);
        }

        X11TextCachedState theState = null;
        // A state object from an earlier call is reused only when it is an X11TextCachedState. It
        // keeps the font, color and transforms from the time it was created.
        if (glyphObject != null &&
            (glyphObject instanceof X11TextCachedState)) {
            theState = (X11TextCachedState)glyphObject;
        }

        if (theState == null) {
            theState = new X11TextCachedState(sg);
        }
        // The mono loop and the one-bit image are taken from sg, not from this object.
        X11Graphics g = (X11Graphics)sg;

        if (!sg.simpleText) {
            if (glyphObject instanceof X11TextCachedState) {
                // The cached state is removed before the superclass call, so the superclass never
                // receives this class's cache object.
                glyphObject = null;
            }
            return super.drawString(sg, s, x, y, glyphObject);
        }

        // Only text that is neither antialiased nor uses fractional metrics goes through the
        // one-bit path; the rest is handed to the superclass.
        if (theState.frc.isAntiAliased() ||
            theState.frc.usesFractionalMetrics()) {
            if (glyphObject instanceof X11TextCachedState) {
                glyphObject = null;
            }
            return super.drawString(sg, s, x, y, glyphObject);
        }

        /* Non antialiased text is drawn through the mono pixmap */
        DrawString blitter = g.drawStringClass;
        // Device-space box of the string; it sets the area of the one-bit image read below.
        Rectangle srcRect = getBoundingRect(sg, s, theState.theFont,
                                            theState.frc, x, y);
        double[] origin = theState.getOrigin(x, y);
        float x1 = (float)origin[0];
        float y1 = (float)origin[1];

        // The x value given here is moved down to a byte boundary inside getMonoImageData.
        ImageData id = g.getMonoImageData(srcRect.x,
                                          srcRect.y,
                                          srcRect.width,
                                          srcRect.height);
        // Any exception from the loop is swallowed, so putMonoImageData always runs and writes
        // back the data taken above.
        try {
            blitter.DrawString(id, s,                  // image data, string
                               x1,                     // x,y
                               y1,
                               theState.theColor,      // color
                               theState.theFont,               // Font
                               theState.matrix,        // matrix
                               false,                  // Antialiases or not
                               theState.frc.usesFractionalMetrics()
                               );
        } catch (Exception e) {
            ;
        }
        g.putMonoImageData(id);

        // The state is returned so the caller can pass it back as glyphObject on the next call.
        return theState;
    }

    /*************** end TextPipe Methods *******************/

    class X11TextCachedState {
        /**
         * Six entries of the combined glyph transform; entries 4 and 5 are its translation, which
         * getOrigin adds.
         */
        double matrix[];   // fontTx.getMatrix()...
        double devTX[];
        Font theFont;
        Color theColor;
        FontRenderContext frc;
        SunGraphics2D the2D;
        X11TextCachedState(SunGraphics2D sg) {
            the2D = sg;

            theFont = the2D.getFont();
            float size = theFont.getSize2D();
            frc = the2D.getFontRenderContext();

            // The transform is built as graphics times font times render context times point size,
            // so glyph space is scaled by the size first and moved by the graphics transform last;
            // with size 12 and identity transforms the matrix is {12,0,0,12,0,0}.
            AffineTransform fontTx = frc.getTransform();
            fontTx.scale(size, size);
            fontTx.preConcatenate(theFont.getTransform());
            fontTx.preConcatenate(the2D.transform);
            matrix = new double[6];
            fontTx.getMatrix(matrix);
            devTX = new double[6];
            // Copy of the graphics transform as it was when this state was created.
            the2D.transform.getMatrix(devTX);
            theColor = the2D.getColor();
        }

        /* Maps (x, y) through the scale and shear of the current
         * transform and adds the translation of the text matrix.
         */
        double[] getOrigin(float x, float y) {
            double coords[] = new double[] {x, y};
            the2D.transform.deltaTransform(coords, 0, coords, 0, 1);
            coords[0] += matrix[4];
            coords[1] += matrix[5];
            return coords;
        }
    }

    /**
     * Estimates the string's box as the widest glyph times the character count by ascent plus
     * descent, with its top one ascent above the baseline. Max width 8, "abc", ascent 10, descent
     * 3 and a baseline at (5,20) give (5,10,24,13) when the transform is the identity.
     */
    private Rectangle getBoundingRect(SunGraphics2D sg, String s,
                                      Font theFont, FontRenderContext frc,
                                      double x, double y) {
        Rectangle bounds = null;
        RectangularShape maxGlyphBounds = theFont.getMaxCharBounds(frc);
        LineMetrics lm = theFont.getLineMetrics(s, frc);
        double width = maxGlyphBounds.getWidth() * s.length();
        double height = lm.getAscent() + lm.getDescent();
        double bx = x;
        double by = y - lm.getAscent();

        // With a transform that is not the identity, the user box is mapped through it, and the
        // device bounds are the extremes of its four corners.
        if (sg.transformState != SunGraphics2D.TRANSFORM_ISIDENT) {
            double coords[] = new double[] { bx,       by,
                                             bx+width, by,
                                             bx,       by+height,
                                             bx+width, by+height };
            double devCoords[] = new double[8];
            sg.transform.transform(coords, 0, devCoords, 0, 4);
            // The int casts drop the fraction, so a corner between pixels can end up one pixel
            // inside the true extreme.
            int minx = Integer.MAX_VALUE, miny = Integer.MAX_VALUE;
            int maxx = Integer.MIN_VALUE, maxy = Integer.MIN_VALUE;
            for (int i = 0; i < 8; i+=2) {
                if (devCoords[i] < minx) {
                    minx = (int)devCoords[i];
                }
                if (devCoords[i] > maxx) {
                    maxx = (int)devCoords[i];
                }
                if (devCoords[i+1] < miny) {
                    miny = (int)devCoords[i+1];
                }
                if (devCoords[i+1] > maxy) {
                    maxy = (int)devCoords[i+1];
                }
            }
            bounds = new Rectangle(minx, miny, maxx - minx, maxy - miny);
        } else {
            bounds = new Rectangle((int)bx, (int)by, (int)width, (int)height);
        }
        return bounds;
    }


    public Object clone() {
        // super.clone copies every field, so pData is cleared and the native state is rebuilt from
        // this object before the copy is returned.
        X11Graphics g = (X11Graphics) super.clone();
        g.pData = 0;
        g.createFromGraphics(this);
        return g;
    }

    /**
     * setColor
     **/
    public void setColor(Color c) {
        // A null color changes neither the Java color nor the native foreground.
        if (c != null) {
            super.setColor(c);
            pSetForeground(c);
        }
    } // setColor()

    public void setPaint(Paint paint) {
        super.setPaint(paint);
        // The native foreground follows only Color paints; any other paint leaves the previous
        // native foreground in place.
        if (paint instanceof Color) {
            pSetForeground((Color) paint);
        }
    }

    /**
     * Set the current paint mode.  This resets the paint mode in the
     * graphics context to be a constant "source overwrite".
     */
    public void setPaintMode() {
        // Both the Java state and the native state are switched, so the two modes stay the same.
        super.setPaintMode();
        pSetPaintMode();
    } // set PaintMode()

    /**
     * Set the current paint mode.
     */
    public void setXORMode(Color c) {
        // The Java XOR state and the native XOR state are set from the same color.
        super.setXORMode(c);
        pSetXORMode(c);
    } // set XORMode()

    /**
     * Set the current font.
     */
    public void setFont(Font f) {
        // A null font, or the same font instance (compared by identity), skips both the superclass
        // update and the native update.
        if (f != null && font != f) {
            super.setFont(f);
            pSetFont(f);
        }
    } // setFont()

    /**
     * Validates the pipe first, then returns native X11 metrics only when this object is the text
     * pipe and platform fonts are in use.
     */
    public FontMetrics getFontMetrics(Font f) {
        if (textpipe == SunGraphics2D.invalidpipe) {
            validatePipe();
        }
        if (textpipe == this && usesPlatformFont) {
            return X11FontMetrics.getFontMetrics(f);
        }
        return super.getFontMetrics(f);
    }

    /**
     * drawImage
     **/
    public boolean drawImage(Image img, int targetX, int targetY,
                             ImageObserver observer) {
        // Any image that is not a BufferedImage must be an X11Image, because the cast below throws
        // otherwise.
        if (img instanceof BufferedImage)  {
            return super.drawImage ((BufferedImage) img,
                                    targetX, targetY, null, observer);
        } else {
            X11Image x11img = (X11Image) img;

            // An image in error is reported to the observer with ERROR and ABORT and all sizes -1,
            // and the call returns false.
            if (x11img.hasError()) {
                if (observer != null) {
                    observer.imageUpdate(img, ImageObserver.ERROR |
                                         ImageObserver.ABORT,
                                         -1, -1, -1, -1);
                }
                return false;
            } else {
                return (x11img.getImageRep().drawToBufImage(this,
                    (sun.awt.image.Image)img, targetX, targetY,
                    null, observer));

            }
        }
    } // drawImage()


    /**
     * drawImage
     **/
    public boolean drawImage(Image img, int targetX, int targetY,
                             Color bg, ImageObserver observer) {
        // The BufferedImage path returns true whatever the superclass call did.
        if (img instanceof BufferedImage)  {
            super.drawImage((BufferedImage)img, targetX, targetY,
                            bg, observer);
            return true;
        } else {
            X11Image x11img = (X11Image) img;

            if (x11img.hasError()) {
                if (observer != null) {
                    observer.imageUpdate(img, ImageObserver.ERROR |
                                         ImageObserver.ABORT,
                                         -1, -1, -1, -1);
                }
                return false;
            } else {
                return (x11img.getImageRep().drawToBufImage(this,
                    (sun.awt.image.Image)img, targetX, targetY, bg, observer));
            }
        }
    } // drawImage()

    /**
     * drawImage
     **/
    public boolean drawImage(Image img, int targetX, int targetY, int targetW,
                             int targetH, ImageObserver observer) {
        // A zero width or height returns true before the image type is checked; negative sizes go
        // on to the draw.
        if ( targetW == 0 || targetH == 0) {
            return true; // in the absence of an error we return true.
        } else if (img instanceof BufferedImage)  {
            return super.drawImage((BufferedImage)img, targetX, targetY, targetW,
                                   targetH, null, observer);
        } else {
            X11Image x11img = (X11Image) img;

            if (x11img.hasError()) {
                if (observer != null) {
                    observer.imageUpdate(img, ImageObserver.ERROR |
                                         ImageObserver.ABORT,
                                         -1, -1, -1, -1);
                }
                return false;
            } else {
                return (x11img.getImageRep().drawToBufImage(this,
                    (sun.awt.image.Image)img, targetX, targetY, targetW,
                    targetH, null, observer));
            }
        }
    } // drawImage()


    /**
     * drawImage
     **/
    public boolean drawImage(Image img, int targetX, int targetY, int targetW,
                             int targetH, Color bgcolor, ImageObserver observer) {
        if ( targetW == 0 || targetH == 0) {
            return true; // in the absence of an error we return true.
        } else if (img instanceof BufferedImage)  {
            return super.drawImage((BufferedImage)img, targetX, targetY, targetW,
                                   targetH, bgcolor, observer);
        } else {
            X11Image x11img = (X11Image) img;

            if (x11img.hasError()) {
                if (observer != null) {
                    observer.imageUpdate(img, ImageObserver.ERROR |
                                         ImageObserver.ABORT,
                                         -1, -1, -1, -1);
                }
                return false;
            } else {
                return (x11img.getImageRep().drawToBufImage(this,
                    (sun.awt.image.Image)img, targetX, targetY, targetW,
                    targetH, bgcolor, observer));
            }
        }
    } // drawImage()


    /**
     * drawImage
     **/
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1,
                             int sy1, int sx2, int sy2, ImageObserver observer) {
        // Same as the full form with a null background color.
        return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2,
                         null, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1,
                             int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        // BufferedImages are sent on before the size checks, so the early returns for empty areas
        // apply only to X11 images.
        if (img instanceof BufferedImage)  {
            return super.drawImage((BufferedImage)img,
                                   dx1, dy1, dx2, dy2,
                                   sx1, sy1, sx2, sy2,
                                   bgcolor, observer);
        } else if (dx1 == dx2) {
            // Destination area has no width
            return true;
        } else if (dy1 == dy2) {
            // Destination area has no height
            return true;
        } else if (sx1 == sx2) {
            // Source area has no width
            return true;
        } else if (sy1 == sy2) {
            // Source area has no height
            return true;
        } else {
            X11Image x11img = (X11Image) img;

            if (x11img.hasError()) {
                if (observer != null) {
                    observer.imageUpdate(img, ImageObserver.ERROR |
                                         ImageObserver.ABORT,
                                         -1, -1, -1, -1);
                }
                return false;
            } else {
                return (x11img.getImageRep().drawToBufImage(this,
                    (sun.awt.image.Image)img,
                    dx1, dy1, dx2, dy2,
                    sx1, sy1, sx2, sy2,
                                                            bgcolor, observer));
            }
        }
    } // drawImage()


    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        // The BufferedImage branch ends at the final return true, whatever the superclass call
        // did.
        if (img instanceof BufferedImage)  {
            super.drawImage((BufferedImage)img, xform, 0, 0, null, obs);
        } else {
            X11Image x11img = (X11Image) img;

            // The error branch needs a non-null observer; with a null observer an image in error
            // goes on to drawToBufImage.
            if(x11img.hasError() && obs != null) {
                obs.imageUpdate(img,
                                ImageObserver.ERROR |
                                ImageObserver.ABORT,
                                -1, -1, -1, -1);
                return false;
            } else {

                return (x11img.getImageRep().drawToBufImage(this,
                                                            (sun.awt.image.Image)img, xform, obs));
            }
        }
        return true;
    }

    public ColorModel getDeviceColorModel() {
        return peer.getColorModel();
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        return MToolkit.config;
    }


    /**
     * Converts the line attributes to device units and passes them on
     * to the native graphics context.
     */
    public void setLineAttrs(float scale, float width, float[] dashes,
                             float dashPhase, int cap, int join) {
        // Width is scaled to device units and rounded to the nearest integer.
        int lineWidth = Math.round(width * scale);
        int numDashes = 0;
        byte[] dashList;
        int dashOffset;
        if (dashes != null) {
            int length = dashes.length;
            dashList = new byte[length];
            float remainder = 0.0f;
            // Repeat the pattern until the rounding remainder is small or
            // the list is long enough; runs above 255 are split by a 0 entry.
            while (true) {
                for (int i = 0; i < length; i++) {
                    remainder += dashes[i] * scale;
                    int dashLen;
                    for (; remainder > 0.5f; remainder -= dashLen) {
                        // Room is checked for the one or two entries this step may add; when
                        // short, the list doubles in size.
                        if (numDashes + (remainder > 255.0f ? 2 : 1) >= dashList.length) {
                            byte[] newList = new byte[dashList.length * 2];
                            System.arraycopy(dashList, 0, newList, 0, numDashes);
                            dashList = newList;
                        }
                        // A run longer than 255 is cut at 255 and followed by a 0 entry, so 600
                        // becomes 255,0,255,0,90 and the on/off order of later runs does not
                        // change.
                        dashLen = remainder > 255.0f ? 255 : Math.round(remainder);
                        if (dashLen == 0) {
                            break;
                        }
                        dashList[numDashes++] = (byte) dashLen;
                        if (remainder > 255.0f) {
                            dashList[numDashes++] = 0;
                        }
                    }
                }
                // The whole pattern repeats until the carried remainder is within 0.1 or 100
                // entries have been written.
                if (!(Math.abs(remainder) > 0.1f) || numDashes >= 100) {
                    dashOffset = Math.round(dashPhase * scale);
                    break;
                }
            }
        } else {
            dashList = null;
            dashOffset = 0;
        }
        // In X11 a width of 0 selects the server's thin-line drawing; only solid width-1 lines are
        // changed, and dashed width-1 lines keep width 1.
        if (lineWidth == 1 && dashList == null) {
            lineWidth = 0;
        }
        setLineAttrs(lineWidth, cap, join, dashList, numDashes, dashOffset);
    }

    public native void setLineAttrs(int width, int cap, int join,
                                    byte[] dashes, int numDashes, int dashOffset);

    public Object drawBytes(SunGraphics2D sg,
                            byte bytes[], int offset, int length,
                            int x, int y, Object glyphObject) {
        if (usesPlatformFont) {
            return drawBytesPlatform(sg, bytes, offset,
                                     length, x, y, glyphObject);
        }
        // The String constructor takes the high byte (0) before the offset, so each byte becomes
        // one Latin-1 character.
        return drawString(sg, new String(bytes, 0, offset, length), x, y, glyphObject);
    }

    /**
     * Draws the bytes natively at integer coordinates and returns null, so no cached state is
     * handed back.
     */
    public Object drawBytesPlatform(SunGraphics2D sg,
                                    byte bytes[], int offset, int length,
                                    int x, int y, Object glyphObject) {
        devDrawBytes(bytes, offset, length, x, y);
        return null;
    }

    public Object drawChars(SunGraphics2D sg,
                            char data[], int offset, int length,
                            int x, int y, Object glyphObject) {
        if (usesPlatformFont) {
            return drawCharsPlatform(sg, data, offset,
                                     length, x, y, glyphObject);
        }
        // Only the selected range of the array becomes the string passed to drawString.
        String s = new String(data, offset, length);
        return drawString(sg, s, x, y, glyphObject);
    }

    /**
     * The font peer decides the path: fonts that may need more than one native font's metrics go
     * through drawMFChars with the font, and the rest through drawSFChars.
     */
    public Object drawCharsPlatform(SunGraphics2D sg,
                                    char data[], int offset, int length,
                                    int x, int y, Object glyphObject) {
        PlatformFont pf = MToolkit.getFontPeer(font);
        if (pf.mightHaveMultiFontMetrics()) {
            drawMFChars(data, offset, length, x, y, font);
        } else {
            drawSFChars(data, offset, length, x, y);
        }
        return null;
    }


    public Object drawGlyphVector(SunGraphics2D sg, GlyphVector gv,
                                  float x, float y, Object glyphObject) {
        if (usesPlatformFont) {
            return drawGlyphVectorPlatform(sg, gv, x, y, glyphObject);
        } else {
            return super.drawGlyphVector(sg, gv, x, y, glyphObject);
        }
    }

    /**
     * Platform glyph vectors are drawn by the superclass, the same as in the non-platform branch.
     */
    public Object drawGlyphVectorPlatform(SunGraphics2D sg, GlyphVector gv,
                                          float x, float y,
                                          Object glyphObject) {
        return super.drawGlyphVector(sg, gv, x, y, glyphObject);
    }

    /**
     * Coordinates are cut to ints, and the width that drawStringWidth returns is not used; null is
     * returned, so no cached state is kept.
     */
    public Object drawStringPlatform(SunGraphics2D sg,
                                     String s, float x, float y,
                                     Object glyphObject) {
        PlatformFont pf = MToolkit.getFontPeer(font);
        if (pf.mightHaveMultiFontMetrics()) {
            drawMFChars(s.toCharArray(), 0, s.length(), (int) x, (int) y, font);
        } else {
            drawStringWidth(s, (int) x, (int)y);
        }
        return null;
    }

    /**
     * Returns only the class name, with no state of the object.
     */
    public String toString() {
        return getClass().getName();
    }

    private native void drawMFChars(char data[], int offset, int length, int x, int y, Font font);
    private native void drawSFChars(char data[], int offset, int length, int x, int y);
    public native int drawStringWidth(String s, int x, int y);
    public native void devDrawBytes(byte bytes[], int offset, int length, int x, int y);
}
