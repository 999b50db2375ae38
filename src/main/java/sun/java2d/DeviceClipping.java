package sun.java2d;

/** A device that clips its drawing to a rectangle in device coordinates. */
public interface DeviceClipping {
    /** Clips to the rectangle; state tells whether a user clip is part of it. */
    void changeClip(int x, int y, int w, int h, boolean state);

    /** Clips to the device's own bounds only. */
    void removeClip();
}
