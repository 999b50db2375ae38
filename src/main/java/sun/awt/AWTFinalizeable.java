package sun.awt;

/**
 * An object whose native resources are released on the AWTFinalizer's
 * thread rather than the finalizer's. The queue is linked through the
 * objects themselves.
 */
public interface AWTFinalizeable {
    /**
     * The next object in the queue, or null at its end.
     */
    AWTFinalizeable getNextFinalizeable();

    /**
     * Links this object in front of next; null unlinks it.
     */
    void setNextFinalizeable(AWTFinalizeable next);

    /** Releases the resources; called once, on the AWTFinalizer's thread. */
    void doFinalization();
}
