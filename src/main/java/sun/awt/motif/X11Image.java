package sun.awt.motif;

import java.awt.image.ImageProducer;

/** A toolkit image of the X11 toolkit, made from an ImageProducer by the peer. */
public class X11Image extends sun.awt.image.Image {
    /**
     * Adds nothing to the toolkit image: production still starts on first use.
     */
    public X11Image(ImageProducer source) {
        super(source);
    }
}
