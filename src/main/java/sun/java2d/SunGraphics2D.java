/*
 * Keeps the Graphics2D state of one surface: colour and paint, composite or XOR colour, stroke,
 * font, hints, a transform with a cached classification, and a user clip held in device space.
 * Each primitive is routed through three pipe fields. Each setter that affects rendering resets
 * those fields to invalidpipe, whose methods call validatePipe and then forward the call to the
 * newly chosen pipe. Shapes, outlined text, clears and images all end in fillDevice, which clips
 * to the device bounds and user clip and then emits spans or blends into locked pixels. Subclasses
 * supply locking, span filling and the device id.
 */
package sun.java2d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.nio.charset.StandardCharsets;
import java.text.AttributedCharacterIterator;
import java.util.Arrays;
import java.util.Map;

import sun.java2d.loops.ImageData;
import sun.java2d.pipe.PixelDrawPipe;
import sun.java2d.pipe.PixelFillPipe;
import sun.java2d.pipe.SimpleRenderPipe;
import sun.java2d.pipe.SpanIterator;
import sun.java2d.pipe.TextPipe;

/**
 * A Graphics2D whose calls go through pipes, with the graphics as their
 * first argument: the device's own where it draws the call itself, else
 * the generic path, which turns the call into a shape in device space and
 * fills it as spans (an opaque Color) or into the device's locked pixels
 * (any other paint, and images). The output manager chooses the pipes; a
 * change of state points them at invalidpipe, through which the next call
 * has them chosen anew.
 */
public abstract class SunGraphics2D extends Graphics2D implements Cloneable {
    /**
     * Lower values are stricter cases, so toDevice can test transformState <=
     * TRANSFORM_INT_TRANSLATE to cover both the identity and integer translations.
     */
    public static final int TRANSFORM_ISIDENT = 0;
    public static final int TRANSFORM_INT_TRANSLATE = 1;
    public static final int TRANSFORM_GENERIC = 2;

    /**
     * These instances hold no state and receive the graphics as their first argument, so one of
     * each serves every graphics.
     */
    public static final ValidatePipe invalidpipe = new ValidatePipe();
    public static final GenericPipe genericpipe = new GenericPipe();

    /**
     * Starting at invalidpipe makes the first draw, fill or text call run validatePipe.
     */
    public PixelDrawPipe drawpipe = invalidpipe;
    public PixelFillPipe fillpipe = invalidpipe;
    public TextPipe textpipe = invalidpipe;
    /** The device's text pipe for text without platform fonts, or null. */
    public TextPipe nonDGATextPipe;

    /**
     * setColor keeps foregroundColor and paint the same object; a non-Color paint leaves
     * foregroundColor at the last colour set.
     */
    public Color foregroundColor = Color.black;
    public Color backgroundColor = Color.white;
    public Paint paint = Color.black;
    public Composite composite = AlphaComposite.SrcOver;
    /** The XOR colour, or null in paint mode. */
    public Color xorColor;
    public Stroke stroke = new BasicStroke();
    /** Set by the creator of the graphics. */
    public Font font;
    /** False for a font with a transform or layout attributes. */
    public boolean simpleText = true;
    public AffineTransform transform = new AffineTransform();
    public int transformState = TRANSFORM_ISIDENT;
    /** The user's clip in device space, or null. */
    public Shape usrClip;
    /**
     * The device bounds stay empty until setDevClip is called, and until then every fill is
     * clipped away.
     */
    private Rectangle devClip = new Rectangle();
    private RenderingHints hints = new RenderingHints(null);

    /** Has the output manager choose the pipes. */
    public abstract void validatePipe();

    public abstract String getDevID();

    public abstract ColorModel getDeviceColorModel();

    /** Locks a view area of the device, in device coordinates; null when it fails. */
    public abstract ImageData lock(int x, int y, int w, int h, int lockMethod);

    /** Unlocks it; 2 when the pixels were handed back. */
    public abstract int unlock(ImageData id);

    /** Fills spans in device coordinates with the current colour. */
    public abstract void fillSpans(SunGraphics2D sg, SpanIterator si);

    protected void invalidatePipe() {
        drawpipe = invalidpipe;
        fillpipe = invalidpipe;
        textpipe = invalidpipe;
    }

    /** Sets the bounds of the device, in device coordinates. */
    public void setDevClip(int x, int y, int w, int h) {
        devClip.setBounds(x, y, w, h);
        // Resetting the pipes makes the next call choose them again with the new bounds.
        invalidatePipe();
    }

    public Rectangle getCompBounds() {
        return new Rectangle(devClip);
    }

    /** The device's bounds and the user's clip, in device space. */
    public Shape getCompClip() {
        Rectangle b = getCompBounds();
        if (usrClip == null) {
            return b;
        }
        // A Rectangle user clip keeps the result a Rectangle; any other clip turns it into an
        // Area.
        return intersect(b, usrClip);
    }

    private static Shape intersect(Shape a, Shape b) {
        // Two Rectangles use the cheap exact intersection, and any other pair goes through Area,
        // which also handles curved and rotated clips.
        if (a instanceof Rectangle && b instanceof Rectangle) {
            return ((Rectangle) a).intersection((Rectangle) b);
        }
        Area area = new Area(a);
        area.intersect(new Area(b));
        return area;
    }

    /** Maps a user shape to device space; a rectangle under an integer translation stays one. */
    private Shape toDevice(Shape s) {
        // Under the identity or an integer translation, a Rectangle is shifted rather than turned
        // into a path, which keeps later intersections on the Rectangle path; (0, 0, 40, 40) under
        // translate(10, 220) becomes (10, 220, 40, 40).
        if (s instanceof Rectangle && transformState <= TRANSFORM_INT_TRANSLATE) {
            Rectangle r = new Rectangle((Rectangle) s);
            r.translate((int) transform.getTranslateX(), (int) transform.getTranslateY());
            return r;
        }
        return transform.createTransformedShape(s);
    }

    public Object clone() {
        try {
            // super.clone copies fields shallowly, so the transform, bounds and hints, which are
            // changed in place, are copied to keep the two graphics apart; usrClip is shared
            // because clip changes replace it rather than alter it.
            SunGraphics2D g = (SunGraphics2D) super.clone();
            g.transform = new AffineTransform(transform);
            g.devClip = new Rectangle(devClip);
            g.hints = (RenderingHints) hints.clone();
            // A graphics that serves as its own fallback text pipe must point its clone at the
            // clone, not at the original.
            if (nonDGATextPipe == this) {
                g.nonDGATextPipe = (TextPipe) g;
            }
            // The clone's pipes are reset so it chooses its own on first use.
            g.invalidatePipe();
            return g;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public Graphics create() {
        return (Graphics) clone();
    }

    /* State. */

    public Color getColor() {
        return foregroundColor;
    }

    public void setColor(Color c) {
        // A null colour is ignored, so the state and pipes stay as they were.
        if (c != null) {
            foregroundColor = c;
            paint = c;
            invalidatePipe();
        }
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint p) {
        // foregroundColor follows only Color paints, so after a gradient is set getColor still
        // returns the last Color.
        if (p instanceof Color) {
            foregroundColor = (Color) p;
        }
        if (p != null) {
            paint = p;
            invalidatePipe();
        }
    }

    public void setPaintMode() {
        // Leaving XOR mode also restores SrcOver, which discards any composite set earlier.
        xorColor = null;
        composite = AlphaComposite.SrcOver;
        invalidatePipe();
    }

    public void setXORMode(Color c) {
        xorColor = c;
        invalidatePipe();
    }

    public Composite getComposite() {
        return composite;
    }

    public void setComposite(Composite c) {
        composite = c;
        invalidatePipe();
    }

    public Color getBackground() {
        return backgroundColor;
    }

    public void setBackground(Color c) {
        // The background is read only when clearRect fills with it, so the pipes need no reset
        // here.
        backgroundColor = c;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public void setStroke(Stroke s) {
        stroke = s;
        invalidatePipe();
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font f) {
        if (f != null) {
            font = f;
            simpleText = !f.isTransformed() && !f.hasLayoutAttributes();
        }
    }

    public void setRenderingHint(RenderingHints.Key key, Object value) {
        // Hints do not reset the pipes; they reach fillDevice's paint context and each new
        // FontRenderContext directly.
        hints.put(key, value);
    }

    public Object getRenderingHint(RenderingHints.Key key) {
        return hints.get(key);
    }

    public void setRenderingHints(Map<?, ?> m) {
        hints.clear();
        hints.putAll(m);
    }

    public void addRenderingHints(Map<?, ?> m) {
        hints.putAll(m);
    }

    public RenderingHints getRenderingHints() {
        return (RenderingHints) hints.clone();
    }

    /** The antialias and fractional-metrics hints, with an identity transform. */
    public FontRenderContext getFontRenderContext() {
        // A new context is built from the current hints on each call; a hint that is absent or set
        // to any other value gives false.
        return new FontRenderContext(null,
            hints.get(RenderingHints.KEY_TEXT_ANTIALIASING)
                == RenderingHints.VALUE_TEXT_ANTIALIAS_ON,
            hints.get(RenderingHints.KEY_FRACTIONALMETRICS)
                == RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    /** Metrics of the font's own outlines. */
    public FontMetrics getFontMetrics(Font f) {
        FontRenderContext frc = getFontRenderContext();
        return new FontMetrics(f) {
            // The line metrics come from one sample string and the render context captured when
            // the metrics were made, so later hint changes do not affect them.
            LineMetrics lm = f.getLineMetrics("M", frc);

            public int getAscent() {
                return (int) Math.ceil(lm.getAscent());
            }

            public int getDescent() {
                return (int) Math.ceil(lm.getDescent());
            }

            public int getLeading() {
                return (int) Math.ceil(lm.getLeading());
            }

            public int charsWidth(char[] data, int off, int len) {
                // The width is the string bounds' width rounded to the nearest pixel, measured
                // with this metrics' font and captured context.
                return (int) Math.round(font.getStringBounds(data, off, off + len, frc).getWidth());
            }

            public int[] getWidths() {
                int[] widths = new int[256];
                // Each of the 256 widths is measured as a one-character string, so every call does
                // 256 separate measurements.
                for (char c = 0; c < 256; c++) {
                    widths[c] = charsWidth(new char[] {c}, 0, 1);
                }
                return widths;
            }
        };
    }

    /* Transform. */

    private void transformChanged() {
        int type = transform.getType();
        double tx = transform.getTranslateX();
        double ty = transform.getTranslateY();
        // Only a pure translation by whole numbers counts as an integer translate: translate(10,
        // 220) gives 1, while translate(0.5, 0) and any rotation give 2.
        transformState = type == AffineTransform.TYPE_IDENTITY ? TRANSFORM_ISIDENT
            : type == AffineTransform.TYPE_TRANSLATION && tx == Math.rint(tx) && ty == Math.rint(ty)
            ? TRANSFORM_INT_TRANSLATE : TRANSFORM_GENERIC;
        invalidatePipe();
    }

    public void translate(int x, int y) {
        translate((double) x, (double) y);
    }

    public void translate(double tx, double ty) {
        transform.translate(tx, ty);
        transformChanged();
    }

    public void rotate(double theta) {
        transform.rotate(theta);
        transformChanged();
    }

    public void rotate(double theta, double x, double y) {
        transform.rotate(theta, x, y);
        transformChanged();
    }

    public void scale(double sx, double sy) {
        transform.scale(sx, sy);
        transformChanged();
    }

    public void shear(double shx, double shy) {
        transform.shear(shx, shy);
        transformChanged();
    }

    public void transform(AffineTransform tx) {
        transform.concatenate(tx);
        transformChanged();
    }

    public void setTransform(AffineTransform tx) {
        transform.setTransform(tx);
        transformChanged();
    }

    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    /* Clip, kept in device space. */

    public Shape getClip() {
        if (usrClip == null) {
            return null;
        }
        try {
            // The clip is kept in device space, so it is read back through the inverse of the
            // current transform, and the same device clip reads differently after the transform
            // changes; a transform with no inverse gives null, as if there were no clip.
            return transform.createInverse().createTransformedShape(usrClip);
        } catch (NoninvertibleTransformException e) {
            return null;
        }
    }

    public Rectangle getClipBounds() {
        Shape c = getClip();
        return c == null ? null : c.getBounds();
    }

    public void setClip(Shape s) {
        // The clip is fixed in device space when it is set, so later transform changes do not move
        // it.
        usrClip = s == null ? null : toDevice(s);
        invalidatePipe();
    }

    public void setClip(int x, int y, int w, int h) {
        setClip(new Rectangle(x, y, w, h));
    }

    public void clip(Shape s) {
        // clip(null) clears the clip entirely, as setClip(null) does; otherwise the new shape is
        // intersected with the existing device clip.
        usrClip = s == null ? null : usrClip == null ? toDevice(s) : intersect(usrClip, toDevice(s));
        invalidatePipe();
    }

    public void clipRect(int x, int y, int w, int h) {
        clip(new Rectangle(x, y, w, h));
    }

    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        if (onStroke) {
            s = stroke.createStrokedShape(s);
        }
        // rect is tested in device space against the transformed shape cut to the composite clip;
        // intersect returns either a Rectangle or an Area, and both answer intersects.
        return intersect(transform.createTransformedShape(s), getCompClip()).intersects(rect);
    }

    /* Primitives, through the pipes. */

    public void drawLine(int x1, int y1, int x2, int y2) {
        // Each primitive goes to the current pipe, and when that is invalidpipe the call validates
        // first and then forwards.
        drawpipe.drawLine(this, x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int w, int h) {
        drawpipe.drawRect(this, x, y, w, h);
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        drawpipe.drawRoundRect(this, x, y, w, h, arcW, arcH);
    }

    public void drawOval(int x, int y, int w, int h) {
        drawpipe.drawOval(this, x, y, w, h);
    }

    public void drawArc(int x, int y, int w, int h, int start, int extent) {
        drawpipe.drawArc(this, x, y, w, h, start, extent);
    }

    public void drawPolyline(int[] x, int[] y, int n) {
        drawpipe.drawPolyline(this, x, y, n);
    }

    public void drawPolygon(int[] x, int[] y, int n) {
        drawpipe.drawPolygon(this, x, y, n);
    }

    public void fillRect(int x, int y, int w, int h) {
        fillpipe.fillRect(this, x, y, w, h);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        fillpipe.fillRoundRect(this, x, y, w, h, arcW, arcH);
    }

    public void fillOval(int x, int y, int w, int h) {
        fillpipe.fillOval(this, x, y, w, h);
    }

    public void fillArc(int x, int y, int w, int h, int start, int extent) {
        fillpipe.fillArc(this, x, y, w, h, start, extent);
    }

    public void fillPolygon(int[] x, int[] y, int n) {
        fillpipe.fillPolygon(this, x, y, n);
    }

    public void drawString(String s, int x, int y) {
        // The glyph object passed is null, and the value the pipe returns is dropped.
        textpipe.drawString(this, s, x, y, null);
    }

    public void drawString(String s, float x, float y) {
        textpipe.drawString(this, s, x, y, null);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y) {
        textpipe.drawChars(this, data, offset, length, x, y, null);
    }

    public void drawBytes(byte[] data, int offset, int length, int x, int y) {
        textpipe.drawBytes(this, data, offset, length, x, y, null);
    }

    public void drawGlyphVector(GlyphVector gv, float x, float y) {
        textpipe.drawGlyphVector(this, gv, x, y, null);
    }

    public void drawString(AttributedCharacterIterator it, int x, int y) {
        drawString(it, (float) x, (float) y);
    }

    public void drawString(AttributedCharacterIterator it, float x, float y) {
        // Styled text is laid out with the current hints and drawn back through this graphics, so
        // it uses the same pipes.
        new TextLayout(it, getFontRenderContext()).draw(this, x, y);
    }

    /** Draws a shape: as polygons when the device takes them, else stroked and filled. */
    public void draw(Shape s) {
        // draw and fill validate here themselves because they test the pipe's type instead of
        // calling through it.
        if (drawpipe == invalidpipe) {
            validatePipe();
        }
        // A SimpleRenderPipe takes the shape's outline as polygons; any other pipe gets the
        // stroke's outline filled.
        if (drawpipe instanceof SimpleRenderPipe) {
            polys((SimpleRenderPipe) drawpipe, s, false);
        } else {
            fillShape(stroke.createStrokedShape(s));
        }
    }

    public void fill(Shape s) {
        if (fillpipe == invalidpipe) {
            validatePipe();
        }
        if (fillpipe instanceof SimpleRenderPipe) {
            polys((SimpleRenderPipe) fillpipe, s, true);
        } else {
            fillShape(s);
        }
    }

    /** Hands the shape's flattened subpaths to the device; a closed one ends at its start. */
    private void polys(SimpleRenderPipe pipe, Shape s, boolean fill) {
        // npolys starts at -1 so that the first MOVETO makes it 0, the index of the first
        // polygon's point count.
        int[] x = new int[16], y = new int[16], npoints = new int[4];
        int n = 0, npolys = -1;
        float[] c = new float[6];
        // No transform is passed, so the points stay in the shape's own coordinates; a flatness of
        // 0.25 keeps each line segment within a quarter unit of the curve.
        for (PathIterator pi = s.getPathIterator(null, 0.25); !pi.isDone(); pi.next()) {
            int type = pi.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                if (++npolys == npoints.length) {
                    npoints = Arrays.copyOf(npoints, npolys * 2);
                }
            } else if (type == PathIterator.SEG_CLOSE) {
                // SEG_CLOSE carries no coordinates, so the current polygon's first point is copied
                // in to end it where it started; after 4 points, n - 4 indexes that start.
                c[0] = x[n - npoints[npolys]];
                c[1] = y[n - npoints[npolys]];
            }
            // The point arrays double when full, for example from 16 to 32 entries, and npoints
            // grows the same way when polygons outnumber it.
            if (n == x.length) {
                x = Arrays.copyOf(x, n * 2);
                y = Arrays.copyOf(y, n * 2);
            }
            // Coordinates are rounded to the nearest whole unit before they reach the pipe.
            x[n] = Math.round(c[0]);
            y[n++] = Math.round(c[1]);
            npoints[npolys]++;
        }
        if (fill) {
            pipe.fillPolys(this, x, y, npoints, npolys + 1, true);
        } else {
            pipe.drawPolys(this, x, y, npoints, npolys + 1, false);
        }
    }

    /* The generic path. */

    /** Fills a user shape with the paint. */
    private void fillShape(Shape s) {
        // The paint receives the user transform so that gradients and textures follow user space.
        fillDevice(transform.createTransformedShape(s), paint, transform);
    }

    /**
     * Fills a device shape within the clip: as spans when p is the current
     * colour and the device can paint it, else into the locked pixels, p
     * seen through paintTx and blended over them.
     */
    private void fillDevice(Shape s, Paint p, AffineTransform paintTx) {
        if (fillpipe == invalidpipe) {
            validatePipe();
        }
        // Cutting the shape to the composite clip bounds the work; an empty result, such as a
        // shape outside the clip or an unset devClip, draws nothing.
        Area a = new Area(s);
        a.intersect(new Area(getCompClip()));
        Rectangle r = a.getBounds();
        if (r.isEmpty()) {
            return;
        }
        // Spans are used only for the current, fully opaque Color, in XOR mode or plain SrcOver. A
        // translucent colour (alpha 128, say) or a gradient takes the pixel path instead. The test
        // is by identity, so clearRect's background uses spans only if it is the very object in
        // paint.
        if (p == paint && p instanceof Color && ((Color) p).getAlpha() == 255
            && (xorColor != null || composite == AlphaComposite.SrcOver)) {
            fillSpans(this, new ShapeSpans(a, r));
            return;
        }
        // The lock covers only the clipped bounds, and pixel k below is row j times r.width plus
        // column i, counted from r.x, r.y.
        ImageData id = lock(r.x, r.y, r.width, r.height,
                            ImageData.LOCK_READ | ImageData.LOCK_WRITE);
        // If the lock fails, the fill is skipped without any error.
        if (id == null) {
            return;
        }
        // The context is asked for default-RGB pixels over exactly the locked rectangle, with the
        // shape's device bounds and the given transform, so a texture or gradient lines up with
        // the device pixels.
        PaintContext pc = p.createContext(ColorModel.getRGBdefault(), r, s.getBounds2D(),
                                          paintTx, hints);
        Raster src = pc.getRaster(r.x, r.y, r.width, r.height);
        ColorModel scm = pc.getColorModel();
        ColorModel dcm = id.colorModel;
        // The blend below is source-over for every composite, scaled by an AlphaComposite's extra
        // alpha; any other composite uses 1.
        float extra = composite instanceof AlphaComposite
            ? ((AlphaComposite) composite).getAlpha() : 1f;
        Object el = null;
        int[] out = new int[1];
        for (int j = 0; j < r.height; j++) {
            for (int i = 0; i < r.width; i++) {
                // Pixels whose centres lie outside the clipped area are skipped, which is the same
                // rule ShapeSpans follows.
                if (!a.contains(r.x + i + 0.5, r.y + j + 0.5)) {
                    continue;
                }
                el = src.getDataElements(src.getMinX() + i, src.getMinY() + j, el);
                int sc = scm.getRGB(el);
                int k = j * r.width + i;
                int dc = dcm.getRGB(id.pixels[k]);
                // Each channel becomes src * alpha + dst * (1 - alpha) and the result is stored as
                // opaque; source red 255 at alpha 128/255 over destination red 0 gives round(255 *
                // 0.502) = 128.
                float alpha = (sc >>> 24) / 255f * extra;
                int rgb = 0xff000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    int sv = sc >> shift & 0xff, dv = dc >> shift & 0xff;
                    rgb |= Math.round(sv * alpha + dv * (1 - alpha)) << shift;
                }
                // The blended ARGB goes back into the device's pixel format through its colour
                // model.
                id.pixels[k] = ((int[]) dcm.getDataElements(rgb, out))[0];
            }
        }
        pc.dispose();
        unlock(id);
    }

    /** The runs of pixels whose centres lie in a shape, row by row. */
    private static class ShapeSpans implements SpanIterator {
        private final Shape s;
        private final Rectangle r;
        private int x, y;

        ShapeSpans(Shape s, Rectangle r) {
            this.s = s;
            this.r = r;
            x = r.x;
            y = r.y;
        }

        public long getNativeIterator() {
            return 0;
        }

        /**
         * Each call returns the next run on the current row as x0, y, x1, y + 1, with x1
         * exclusive, and resumes where the previous run ended. A row covered at columns 3 to 5 and
         * at 8 yields (3, y, 6, y + 1) and then (8, y, 9, y + 1). When a row runs out, y advances
         * and x resets to the left edge.
         */
        public boolean nextSpan(int[] box) {
            for (; y < r.y + r.height; y++, x = r.x) {
                while (x < r.x + r.width && !s.contains(x + 0.5, y + 0.5)) {
                    x++;
                }
                if (x < r.x + r.width) {
                    box[0] = x;
                    while (x < r.x + r.width && s.contains(x + 0.5, y + 0.5)) {
                        x++;
                    }
                    box[1] = y;
                    box[2] = x;
                    box[3] = y + 1;
                    return true;
                }
            }
            return false;
        }
    }

    /** Fills the area with the background colour. */
    public void clearRect(int x, int y, int w, int h) {
        // Clearing is an ordinary fillDevice with the background as the paint, so it is blended by
        // the composite like any other fill.
        fillDevice(transform.createTransformedShape(new Rectangle(x, y, w, h)),
                   backgroundColor, transform);
    }

    /** Copies the area's device pixels by the distance that the transform gives (dx, dy). */
    public void copyArea(int x, int y, int w, int h, int dx, int dy) {
        if (fillpipe == invalidpipe) {
            validatePipe();
        }
        // The source is the transformed area's bounding box cut to the device bounds, and it is
        // then shifted by the transformed offset; under translate(10, 220), copying (0, 0, 20, 20)
        // by (30, 0) reads device (10, 220) and writes device (40, 220).
        Rectangle from = transform.createTransformedShape(new Rectangle(x, y, w, h)).getBounds()
            .intersection(getCompBounds());
        double[] d = {dx, dy};
        transform.deltaTransform(d, 0, d, 0, 1);
        int ddx = (int) Math.round(d[0]), ddy = (int) Math.round(d[1]);
        from.translate(ddx, ddy);
        // Only the destination is cut to the composite clip, and the source read is that
        // destination shifted back by the offset.
        Rectangle to = from.intersection(getCompClip().getBounds());
        if (to.isEmpty()) {
            return;
        }
        // The source pixels are copied out and unlocked before the write lock, so overlapping
        // source and destination areas are not read after being overwritten.
        ImageData id = lock(to.x - ddx, to.y - ddy, to.width, to.height, ImageData.LOCK_READ);
        if (id == null) {
            return;
        }
        int[] pixels = id.pixels.clone();
        unlock(id);
        id = lock(to.x, to.y, to.width, to.height, ImageData.LOCK_WRITE);
        if (id != null) {
            System.arraycopy(pixels, 0, id.pixels, 0, pixels.length);
            unlock(id);
        }
    }

    /* Images, written into the device's pixels. */

    public boolean drawImage(BufferedImage img, int x, int y, Color bg, ImageObserver obs) {
        return drawImageAt(img, AffineTransform.getTranslateInstance(x, y), null, bg);
    }

    public boolean drawImage(BufferedImage img, int x, int y, int w, int h, Color bg,
                             ImageObserver obs) {
        // The image is scaled to w by h: a 40 by 40 image drawn at 80 by 20 gets factors of 2 and
        // 0.5.
        AffineTransform at = new AffineTransform((double) w / img.getWidth(), 0, 0,
                                                 (double) h / img.getHeight(), x, y);
        return drawImageAt(img, at, null, bg);
    }

    public boolean drawImage(BufferedImage img, int dx1, int dy1, int dx2, int dy2,
                             int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver obs) {
        // Source corners map onto destination corners, using the destination span over the source
        // span as the scale and then shifting sx1, sy1 onto dx1, dy1; source 10..30 onto
        // destination 100..140 gives x = 100 + 2 * (sx - 10). The destination rectangle limits the
        // fill, so only that part of the source shows.
        AffineTransform at = new AffineTransform((double) (dx2 - dx1) / (sx2 - sx1), 0, 0,
                                                 (double) (dy2 - dy1) / (sy2 - sy1), dx1, dy1);
        at.translate(-sx1, -sy1);
        return drawImageAt(img, at, new Rectangle(Math.min(dx1, dx2), Math.min(dy1, dy2),
                                                  Math.abs(dx2 - dx1), Math.abs(dy2 - dy1)), bg);
    }

    /** Draws the image through xform, then translated by (x, y). */
    public boolean drawImage(BufferedImage img, AffineTransform xform, int x, int y, Color bg,
                             ImageObserver obs) {
        // The translation applies after xform, that is, in the graphics' user space.
        AffineTransform at = AffineTransform.getTranslateInstance(x, y);
        if (xform != null) {
            at.concatenate(xform);
        }
        return drawImageAt(img, at, null, bg);
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        // A filter op produces a new image, which is drawn at (x, y) with no background.
        drawImageAt(op == null ? img : op.filter(img, null),
                    AffineTransform.getTranslateInstance(x, y), null, null);
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        BufferedImage bi;
        if (img instanceof BufferedImage) {
            bi = (BufferedImage) img;
        } else {
            // Any other rendered image is wrapped as a BufferedImage over the raster that getData
            // returns, using the image's own colour model.
            Raster r = img.getData();
            bi = new BufferedImage(img.getColorModel(), Raster.createWritableRaster(
                r.getSampleModel(), r.getDataBuffer(), null),
                img.getColorModel().isAlphaPremultiplied(), null);
        }
        drawImageAt(bi, xform, null, null);
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        drawRenderedImage(img.createDefaultRendering(), xform);
    }

    /**
     * Draws the image mapped to user space by imgTx, within dest (the whole
     * image when null); bg shows through its transparent pixels.
     */
    private boolean drawImageAt(BufferedImage img, AffineTransform imgTx, Shape dest, Color bg) {
        // The image is drawn as a TexturePaint whose tile is the whole image at the origin, seen
        // through the graphics transform times imgTx, so each device pixel samples the matching
        // image pixel; the filled area is dest if given, otherwise the image's transformed bounds.
        Rectangle bounds = new Rectangle(img.getWidth(), img.getHeight());
        Shape dev = transform.createTransformedShape(
            dest != null ? dest : imgTx.createTransformedShape(bounds));
        AffineTransform at = new AffineTransform(transform);
        at.concatenate(imgTx);
        if (bg != null) {
            // The background is filled over the whole area first, so the image's transparent
            // pixels blend onto it.
            fillDevice(dev, bg, transform);
        }
        fillDevice(dev, new TexturePaint(img, bounds), at);
        // Drawing finishes within the call, so the result is true and the observer is never used.
        return true;
    }

    /* The generic pipes, with the graphics as their first argument. */

    /** The generic text path: the glyphs' outlines filled. */
    public Object drawString(SunGraphics2D sg, String s, float x, float y, Object glyphObject) {
        return genericpipe.drawString(sg, s, x, y, glyphObject);
    }

    public Object drawGlyphVector(SunGraphics2D sg, GlyphVector gv, float x, float y,
                                  Object glyphObject) {
        return genericpipe.drawGlyphVector(sg, gv, x, y, glyphObject);
    }

    private static Path2D polyline(int[] x, int[] y, int n) {
        // The first point starts the path and each later point adds a line; the path is left open,
        // unlike Polygon, and n of 0 gives an empty path.
        Path2D p = new Path2D.Float();
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                p.moveTo(x[i], y[i]);
            } else {
                p.lineTo(x[i], y[i]);
            }
        }
        return p;
    }

    /** Draws every call as a shape in device space. */
    public static final class GenericPipe implements PixelDrawPipe, PixelFillPipe, TextPipe {
        private static void draw(SunGraphics2D sg, Shape s) {
            // An outline is drawn by filling the stroke's outline of the shape, so width, caps,
            // joins and dashes all come from the stroke.
            sg.fillShape(sg.stroke.createStrokedShape(s));
        }

        public void drawLine(SunGraphics2D sg, int x1, int y1, int x2, int y2) {
            draw(sg, new Line2D.Float(x1, y1, x2, y2));
        }

        public void drawRect(SunGraphics2D sg, int x, int y, int w, int h) {
            draw(sg, new Rectangle(x, y, w, h));
        }

        public void drawRoundRect(SunGraphics2D sg, int x, int y, int w, int h,
                                  int arcW, int arcH) {
            draw(sg, new RoundRectangle2D.Float(x, y, w, h, arcW, arcH));
        }

        public void drawOval(SunGraphics2D sg, int x, int y, int w, int h) {
            draw(sg, new Ellipse2D.Float(x, y, w, h));
        }

        public void drawArc(SunGraphics2D sg, int x, int y, int w, int h, int start, int extent) {
            // Drawn arcs are OPEN and filled arcs are PIE, as Graphics defines.
            draw(sg, new Arc2D.Float(x, y, w, h, start, extent, Arc2D.OPEN));
        }

        public void drawPolyline(SunGraphics2D sg, int[] x, int[] y, int n) {
            draw(sg, polyline(x, y, n));
        }

        public void drawPolygon(SunGraphics2D sg, int[] x, int[] y, int n) {
            draw(sg, new Polygon(x, y, n));
        }

        public void fillRect(SunGraphics2D sg, int x, int y, int w, int h) {
            sg.fillShape(new Rectangle(x, y, w, h));
        }

        public void fillRoundRect(SunGraphics2D sg, int x, int y, int w, int h,
                                  int arcW, int arcH) {
            sg.fillShape(new RoundRectangle2D.Float(x, y, w, h, arcW, arcH));
        }

        public void fillOval(SunGraphics2D sg, int x, int y, int w, int h) {
            sg.fillShape(new Ellipse2D.Float(x, y, w, h));
        }

        public void fillArc(SunGraphics2D sg, int x, int y, int w, int h, int start, int extent) {
            sg.fillShape(new Arc2D.Float(x, y, w, h, start, extent, Arc2D.PIE));
        }

        public void fillPolygon(SunGraphics2D sg, int[] x, int[] y, int n) {
            sg.fillShape(new Polygon(x, y, n));
        }

        public Object drawString(SunGraphics2D sg, String s, float x, float y, Object go) {
            // Text becomes a glyph vector under the current hints, and its outline at the baseline
            // point is filled like any other shape.
            return drawGlyphVector(sg, sg.font.createGlyphVector(sg.getFontRenderContext(), s),
                                   x, y, go);
        }

        public Object drawChars(SunGraphics2D sg, char[] data, int offset, int length,
                                int x, int y, Object go) {
            return drawString(sg, new String(data, offset, length), x, y, go);
        }

        public Object drawBytes(SunGraphics2D sg, byte[] data, int offset, int length,
                                int x, int y, Object go) {
            // Each byte maps to the char of the same value, 0 to 255, through ISO-8859-1.
            return drawString(sg, new String(data, offset, length, StandardCharsets.ISO_8859_1),
                              x, y, go);
        }

        public Object drawGlyphVector(SunGraphics2D sg, GlyphVector gv, float x, float y,
                                      Object go) {
            sg.fillShape(gv.getOutline(x, y));
            // The generic path keeps no glyph data, so it returns null.
            return null;
        }
    }

    /** Has the graphics' pipes chosen, then hands the call on to the chosen one. */
    public static final class ValidatePipe implements PixelDrawPipe, PixelFillPipe, TextPipe {
        public void drawLine(SunGraphics2D sg, int x1, int y1, int x2, int y2) {
            // validatePipe replaces sg's pipes, so the call is forwarded to the new choice; the
            // output manager must not leave invalidpipe in place, or every call would come back
            // here.
            sg.validatePipe();
            sg.drawpipe.drawLine(sg, x1, y1, x2, y2);
        }

        public void drawRect(SunGraphics2D sg, int x, int y, int w, int h) {
            sg.validatePipe();
            sg.drawpipe.drawRect(sg, x, y, w, h);
        }

        public void drawRoundRect(SunGraphics2D sg, int x, int y, int w, int h,
                                  int arcW, int arcH) {
            sg.validatePipe();
            sg.drawpipe.drawRoundRect(sg, x, y, w, h, arcW, arcH);
        }

        public void drawOval(SunGraphics2D sg, int x, int y, int w, int h) {
            sg.validatePipe();
            sg.drawpipe.drawOval(sg, x, y, w, h);
        }

        public void drawArc(SunGraphics2D sg, int x, int y, int w, int h, int start, int extent) {
            sg.validatePipe();
            sg.drawpipe.drawArc(sg, x, y, w, h, start, extent);
        }

        public void drawPolyline(SunGraphics2D sg, int[] x, int[] y, int n) {
            sg.validatePipe();
            sg.drawpipe.drawPolyline(sg, x, y, n);
        }

        public void drawPolygon(SunGraphics2D sg, int[] x, int[] y, int n) {
            sg.validatePipe();
            sg.drawpipe.drawPolygon(sg, x, y, n);
        }

        public void fillRect(SunGraphics2D sg, int x, int y, int w, int h) {
            sg.validatePipe();
            sg.fillpipe.fillRect(sg, x, y, w, h);
        }

        public void fillRoundRect(SunGraphics2D sg, int x, int y, int w, int h,
                                  int arcW, int arcH) {
            sg.validatePipe();
            sg.fillpipe.fillRoundRect(sg, x, y, w, h, arcW, arcH);
        }

        public void fillOval(SunGraphics2D sg, int x, int y, int w, int h) {
            sg.validatePipe();
            sg.fillpipe.fillOval(sg, x, y, w, h);
        }

        public void fillArc(SunGraphics2D sg, int x, int y, int w, int h, int start, int extent) {
            sg.validatePipe();
            sg.fillpipe.fillArc(sg, x, y, w, h, start, extent);
        }

        public void fillPolygon(SunGraphics2D sg, int[] x, int[] y, int n) {
            sg.validatePipe();
            sg.fillpipe.fillPolygon(sg, x, y, n);
        }

        public Object drawString(SunGraphics2D sg, String s, float x, float y, Object go) {
            sg.validatePipe();
            return sg.textpipe.drawString(sg, s, x, y, go);
        }

        public Object drawChars(SunGraphics2D sg, char[] data, int offset, int length,
                                int x, int y, Object go) {
            sg.validatePipe();
            return sg.textpipe.drawChars(sg, data, offset, length, x, y, go);
        }

        public Object drawBytes(SunGraphics2D sg, byte[] data, int offset, int length,
                                int x, int y, Object go) {
            sg.validatePipe();
            return sg.textpipe.drawBytes(sg, data, offset, length, x, y, go);
        }

        public Object drawGlyphVector(SunGraphics2D sg, GlyphVector gv, float x, float y,
                                      Object go) {
            sg.validatePipe();
            return sg.textpipe.drawGlyphVector(sg, gv, x, y, go);
        }
    }
}
