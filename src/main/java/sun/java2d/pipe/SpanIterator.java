package sun.java2d.pipe;

/** The horizontal runs of pixels that cover a shape, in device coordinates. */
public interface SpanIterator {
    /** A native iterator over the same spans, or 0 when there is none. */
    long getNativeIterator();

    /** Puts the next span's x1, y1, x2, y2 (exclusive) in box; false when there are no more. */
    boolean nextSpan(int[] box);
}
