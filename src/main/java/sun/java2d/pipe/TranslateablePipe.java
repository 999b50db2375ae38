package sun.java2d.pipe;

/** A device that offsets its draw and fill calls by an integer origin. */
public interface TranslateablePipe {
    /**
     * The offsets are whole pixels only, so a fractional translation cannot be expressed through
     * this call.
     */
    void setOrigin(int x, int y);
}
