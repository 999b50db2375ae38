package sun.java2d.loops;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The registry of rendering loops, by device. */
public final class GraphicsPrimitiveMgr {
    private static final Map<String, List<GraphicsPrimitive>> loops = new HashMap<>();

    public static synchronized void register(GraphicsPrimitive loop, String devID) {
        // Nothing checks for duplicates, so registering the same loop twice lists it twice for
        // that device.
        loops.computeIfAbsent(devID, id -> new ArrayList<>()).add(loop);
    }

    /**
     * Returns the device's loop of the signature with the highest priority,
     * and puts its priority in priority[0]; null when there is none.
     */
    public static synchronized GraphicsPrimitive locate(String signature, int[] priority,
                                                        String devID) {
        GraphicsPrimitive found = null;
        for (GraphicsPrimitive p : loops.getOrDefault(devID, List.of())) {
            // The strict comparison keeps the earliest registered loop when several share the top
            // priority.
            if (p.getSignature().equals(signature)
                && (found == null || p.getPriority() > found.getPriority())) {
                found = p;
            }
        }
        // priority[0] is left untouched when no loop matches, so callers must check for null
        // before reading it.
        if (found != null) {
            priority[0] = found.getPriority();
        }
        return found;
    }
}
