/*
 * Writes 8-bit palette indexes into locked device pixels. Each palette entry is first turned into
 * a device pixel value through the locked area's colour model. The indexes are then copied row by
 * row, and entries marked transparent are skipped so the existing pixels stay.
 */
package sun.awt.motif;

import java.awt.Color;
import java.awt.image.IndexColorModel;

import sun.java2d.loops.BlitIndexed;
import sun.java2d.loops.ImageData;

/**
 * The loop for indexed-colour images, such as GIFs, onto an X11Graphics:
 * each colour of the palette becomes a device pixel once.
 */
class X11GIFAcceleratorLoops extends BlitIndexed {
    X11GIFAcceleratorLoops() {
        super(1);
    }

    public void BlitIndexed(ImageData id, byte[] src, int offset, int scan,
                            IndexColorModel icm, Color bg) {
        int[] lut = new int[256];
        boolean[] transparent = new boolean[256];
        int[] pixel = new int[1];
        for (int i = 0; i < icm.getMapSize(); i++) {
            int rgb = icm.getRGB(i);
            // An entry with alpha below 128 is transparent when there is no background, and
            // otherwise takes the background's pixel; with alpha 100 and a white bg, for example,
            // it maps to white's device value.
            if (rgb >>> 24 < 128 && bg == null) {
                transparent[i] = true;
            } else {
                lut[i] = ((int[]) id.colorModel.getDataElements(
                    rgb >>> 24 < 128 ? bg.getRGB() : rgb, pixel))[0];
            }
        }
        for (int j = 0; j < id.height; j++) {
            for (int i = 0; i < id.width; i++) {
                int p = src[offset + j * scan + i] & 0xff;
                if (!transparent[p]) {
                    id.pixels[j * id.width + i] = lut[p];
                }
            }
        }
    }
}
