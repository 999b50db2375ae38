/*
 * Acts as the ImageConsumer for one producer. It stores every delivered pixel as ARGB and, for
 * byte deliveries, also as its raw index, and it tracks whether every byte delivery used the same
 * IndexColorModel. Once imageComplete reports success, getImage builds and caches an ARGB
 * BufferedImage, which every drawToBufImage variant draws through the SunGraphics2D. Only the
 * unscaled, untransformed variant tries the BlitIndexed path first. Before completion, or after an
 * error, each variant returns false without drawing.
 */
package sun.awt.image;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

import sun.java2d.SunGraphics2D;
import sun.java2d.loops.BlitIndexed;
import sun.java2d.loops.GraphicsPrimitiveMgr;
import sun.java2d.loops.ImageData;

/**
 * The pixels of a toolkit image as its producer delivers them, and their
 * drawing on a graphics: as a BufferedImage, or, for indexes that all came
 * in one IndexColorModel, straight into the device's pixels through the
 * device's BlitIndexed loop.
 */
public class ImageRepresentation implements ImageConsumer {
    private final ImageProducer source;
    /**
     * Both stay -1 until setDimensions, which must come before any setPixels, because the pixel
     * loops index the arrays that setDimensions allocates with width * height entries.
     */
    int width = -1, height = -1;
    private int[] argb;
    private byte[] indexes;
    private IndexColorModel icm;
    /**
     * indexed starts true and goes false for good on any int delivery, or on a byte delivery whose
     * model is not the first IndexColorModel seen.
     */
    private boolean indexed = true, done, error;
    private BufferedImage image;

    ImageRepresentation(ImageProducer source) {
        this.source = source;
    }

    public void setDimensions(int w, int h) {
        width = w;
        height = h;
        argb = new int[w * h];
        indexes = new byte[w * h];
    }

    public void setProperties(Hashtable<?, ?> props) {
    }

    public void setColorModel(ColorModel model) {
    }

    public void setHints(int hints) {
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels,
                          int off, int scan) {
        // The first IndexColorModel is kept; a byte delivery with any other model clears indexed,
        // but its pixels are still converted to ARGB below.
        if (model instanceof IndexColorModel && (icm == null || icm == model)) {
            icm = (IndexColorModel) model;
        } else {
            indexed = false;
        }
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int p = pixels[off + j * scan + i] & 0xff;
                // The destination index is row (y + j) times the image width plus column x + i,
                // and the source uses the caller's off and scan; with off 0 and scan 40, pixel (3,
                // 2) of the block is pixels[83].
                indexes[(y + j) * width + x + i] = (byte) p;
                argb[(y + j) * width + x + i] = model.getRGB(p);
            }
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels,
                          int off, int scan) {
        indexed = false;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                argb[(y + j) * width + x + i] = model.getRGB(pixels[off + j * scan + i]);
            }
        }
    }

    public void imageComplete(int status) {
        // Any other status counts as success, and done is set either way; removing itself ends
        // this consumer's part in production.
        error = status == IMAGEERROR || status == IMAGEABORTED;
        done = true;
        source.removeConsumer(this);
    }

    public boolean hasError() {
        return error;
    }

    /** The pixels as an image; null until they are all there. */
    private BufferedImage getImage() {
        if (!done || error) {
            return null;
        }
        // The BufferedImage is built once from argb and reused by every later draw until this
        // representation is dropped.
        if (image == null) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, width, height, argb, 0, width);
        }
        return image;
    }

    public boolean drawToBufImage(SunGraphics2D g, Image img, int x, int y, Color bg,
                                  ImageObserver observer) {
        BufferedImage bi = getImage();
        if (bi == null) {
            return false;
        }
        // The indexed blit runs only when all byte pixels share one IndexColorModel; when it
        // reports false, the ARGB image is drawn instead.
        return indexed && icm != null && blitIndexed(g, x, y, bg)
            || g.drawImage(bi, x, y, bg, observer);
    }

    public boolean drawToBufImage(SunGraphics2D g, Image img, int x, int y, int w, int h,
                                  Color bg, ImageObserver observer) {
        BufferedImage bi = getImage();
        return bi != null && g.drawImage(bi, x, y, w, h, bg, observer);
    }

    public boolean drawToBufImage(SunGraphics2D g, Image img, int dx1, int dy1, int dx2, int dy2,
                                  int sx1, int sy1, int sx2, int sy2, Color bg,
                                  ImageObserver observer) {
        BufferedImage bi = getImage();
        return bi != null && g.drawImage(bi, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bg, observer);
    }

    public boolean drawToBufImage(SunGraphics2D g, Image img, AffineTransform xform,
                                  ImageObserver observer) {
        BufferedImage bi = getImage();
        return bi != null && g.drawImage(bi, xform, 0, 0, null, observer);
    }

    /**
     * Writes the indexes into the device's locked pixels, where the device
     * fills in paint mode and the transform is an integer translation;
     * false when it cannot.
     */
    private boolean blitIndexed(SunGraphics2D g, int x, int y, Color bg) {
        // Choosing the pipes first makes fillpipe meaningful for the test below.
        if (g.fillpipe == SunGraphics2D.invalidpipe) {
            g.validatePipe();
        }
        BlitIndexed loop = (BlitIndexed) GraphicsPrimitiveMgr.locate(
            BlitIndexed.getMethodSignature(), new int[1], g.getDevID());
        // The blit goes ahead only when a loop exists for this device, the fill pipe is the
        // graphics itself, and XOR mode is off.
        if (loop == null || g.fillpipe != g || g.xorColor != null) {
            return false;
        }
        // The image's user position becomes a device position by adding the transform's
        // translation, truncated to int.
        x += (int) g.transform.getTranslateX();
        y += (int) g.transform.getTranslateY();
        // Only the part inside the composite clip's bounds is locked and written; a 40 by 40 image
        // at (10, 280) under a clip ending at y = 300 locks a 40 by 20 area.
        Rectangle r = new Rectangle(x, y, width, height).intersection(g.getCompClip().getBounds());
        if (r.isEmpty()) {
            // An image wholly outside the clip counts as drawn, so the fallback draw is not
            // attempted.
            return true;
        }
        ImageData id = g.lock(r.x, r.y, r.width, r.height,
                              ImageData.LOCK_READ | ImageData.LOCK_WRITE);
        if (id == null) {
            return false;
        }
        // The source offset skips the rows and columns cut off at the top and left: an image at
        // (5, 5) with the clip starting at (10, 8) begins at 3 * width + 5.
        loop.BlitIndexed(id, indexes, (r.y - y) * width + r.x - x, width, icm, bg);
        g.unlock(id);
        return true;
    }
}
