package sun.java2d.loops;

import java.awt.Color;
import java.awt.image.IndexColorModel;

/** The loop that writes an indexed-colour image into a device's ImageData. */
public abstract class BlitIndexed extends GraphicsPrimitive {
    public static String getMethodSignature() {
        return "BlitIndexed(ImageData,byte[],int,int,IndexColorModel,Color)";
    }

    /**
     * The signature string is the key locate matches with equals, so a loop is found only when
     * callers ask for exactly this text.
     */
    protected BlitIndexed(int priority) {
        super(getMethodSignature(), priority);
    }

    /**
     * Writes the indexes, row i of the view area at offset + i * scan in src,
     * as device pixels; transparent ones take bg, or are left when it is null.
     */
    public abstract void BlitIndexed(ImageData id, byte[] src, int offset, int scan,
                                     IndexColorModel icm, Color bg);
}
