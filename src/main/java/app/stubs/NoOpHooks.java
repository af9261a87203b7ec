/*
 * Static hook methods with empty bodies: a runnable comes back unchanged, isEnabled answers false,
 * and both lookups answer null.
 */
package app.stubs;

/** Hooks that do nothing: runnables pass through, lookups return null. */
public final class NoOpHooks {
    public static Runnable wrapRunnable(Runnable target, String name) {
        return target;
    }

    /**
     * Returns false regardless of any state.
     */
    public static boolean isEnabled() {
        return false;
    }

    public static void report(Object owner, Throwable failure) {
    }

    public static Object findByName(String name) {
        return null;
    }

    public static Object getOrNull(Object owner, String property) {
        return null;
    }

    public static void release(Object ref) {
    }
}
