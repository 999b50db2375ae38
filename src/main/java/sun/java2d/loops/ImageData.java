package sun.java2d.loops;

import java.awt.image.ColorModel;

/**
 * The pixels of a view area of a device, held while the area is locked:
 * the device's lock fills them and its unlock writes them back.
 */
public class ImageData {
    /** Lock methods, combined: read the pixels on lock, write them back on unlock. */
    public static final int LOCK_READ = 1, LOCK_WRITE = 2;

    /** The device's colour model, or null for one bit a pixel. */
    public ColorModel colorModel;
    public int x, y, width, height;
    public int lockMethod;
    private int lockCount;
    /** Device pixels, row by row, when there is a colour model. */
    public int[] pixels;
    /** One bit a pixel, rows of (width + 7) / 8 bytes, lowest bit leftmost, when there is none. */
    public byte[] bits;

    public void setColorModel(ColorModel cm) {
        colorModel = cm;
    }

    public void setViewArea(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        // The colour model decides which buffer is used, so setColorModel must come before
        // setViewArea. A buffer is kept, contents and all, when its size is unchanged.
        if (colorModel == null) {
            // Rows are padded to whole bytes: width 10 and height 3 give 2 bytes a row and 6 in
            // all.
            if (bits == null || bits.length != (w + 7) / 8 * h) {
                bits = new byte[(w + 7) / 8 * h];
            }
        } else if (pixels == null || pixels.length != w * h) {
            pixels = new int[w * h];
        }
    }

    public void setLockMethod(int lockMethod) {
        this.lockMethod = lockMethod;
    }

    public void incLockCount() {
        lockCount++;
    }

    public void decLockCount() {
        lockCount--;
    }

    /**
     * Locked while the count is positive, so each incLockCount needs a matching decLockCount.
     */
    public boolean amILocked() {
        return lockCount > 0;
    }
}
