package sun.awt.image;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/** A toolkit image made from an ImageProducer; its representation holds the produced pixels. */
public abstract class Image extends java.awt.Image {
    private final ImageProducer source;
    private ImageRepresentation imagerep;

    protected Image(ImageProducer source) {
        this.source = source;
    }

    /** The representation, produced on first use. */
    public synchronized ImageRepresentation getImageRep() {
        // The first getter to run starts production, under the image's lock, so each
        // representation is produced once.
        if (imagerep == null) {
            imagerep = new ImageRepresentation(source);
            source.startProduction(imagerep);
        }
        return imagerep;
    }

    /** True when the producer reported an error or abort. */
    public boolean hasError() {
        return getImageRep().hasError();
    }

    public int getWidth(ImageObserver observer) {
        // -1 until the producer sets the dimensions; the observer is never notified.
        return getImageRep().width;
    }

    public int getHeight(ImageObserver observer) {
        return getImageRep().height;
    }

    public ImageProducer getSource() {
        return source;
    }

    public Graphics getGraphics() {
        throw new UnsupportedOperationException("an image made from a producer has no graphics");
    }

    public Object getProperty(String name, ImageObserver observer) {
        return UndefinedProperty;
    }

    /**
     * Drops the pixels; the next getter builds a new representation and starts production again.
     */
    public synchronized void flush() {
        imagerep = null;
    }
}
