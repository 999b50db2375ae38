package sun.java2d;

/** Chooses the pipes that a graphics' calls go through. */
public interface OutputManager {
    /**
     * Sets the graphics' draw, fill and text pipes to suit its current state.
     */
    void validatePipe(SunGraphics2D sg);
}
