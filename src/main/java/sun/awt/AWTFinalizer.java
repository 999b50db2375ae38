/*
 * Moves native cleanup off the finalizer thread onto one daemon thread, which is started by the
 * first addFinalizeable. Objects are pushed onto a stack linked through the objects themselves and
 * popped from the same end, so the newest is finalized first. All access goes through the class
 * monitor: take waits on it while the stack is empty, and each push wakes it.
 */
package sun.awt;

/**
 * Queues AWTFinalizeable objects handed over by finalize() and calls
 * doFinalization() on each, later, on a thread of its own.
 */
public final class AWTFinalizer implements Runnable {
    private static AWTFinalizeable queue;
    private static Thread thread;

    public static synchronized void addFinalizeable(AWTFinalizeable f) {
        f.setNextFinalizeable(queue);
        queue = f;
        if (thread == null) {
            thread = new Thread(new AWTFinalizer(), "AWT-Finalizer");
            thread.setDaemon(true);
            thread.start();
        }
        AWTFinalizer.class.notifyAll();
    }

    private static synchronized AWTFinalizeable take() throws InterruptedException {
        while (queue == null) {
            AWTFinalizer.class.wait();
        }
        AWTFinalizeable f = queue;
        queue = f.getNextFinalizeable();
        // Clearing the link stops a finalized object from keeping the rest of the stack reachable.
        f.setNextFinalizeable(null);
        return f;
    }

    public void run() {
        try {
            while (true) {
                take().doFinalization();
            }
        } catch (InterruptedException e) {
        }
    }
}
