package sun.java2d.loops;

/** A rendering loop, found by the signature of its method and the device it serves. */
public abstract class GraphicsPrimitive {
    private final String signature;
    private final int priority;

    /**
     * Both are fixed at construction; the registry matches the signature with equals and, among
     * matches, picks the highest priority.
     */
    protected GraphicsPrimitive(String signature, int priority) {
        this.signature = signature;
        this.priority = priority;
    }

    public String getSignature() {
        return signature;
    }

    public int getPriority() {
        return priority;
    }
}
