package sun.java2d.pipe;

/** A device that draws lines of a BasicStroke's width, dashes, cap and join itself. */
public interface LineStylePipe {
    /**
     * cap and join carry the BasicStroke's CAP_ and JOIN_ values.
     */
    void setLineAttrs(float scale, float width, float[] dashes, float dashPhase, int cap, int join);
}
