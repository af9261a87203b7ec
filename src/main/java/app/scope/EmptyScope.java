package app.scope;

import java.io.Closeable;

/**
 * Closeable that does nothing; all callers share one instance.
 */
public final class EmptyScope implements Closeable {

    private static final EmptyScope INSTANCE = new EmptyScope(false, null);

    /**
     * Arguments are ignored and every call returns one shared instance, so closing it repeatedly
     * has no effect.
     */
    public static EmptyScope open(boolean armed, ScopeRequirement requirement) {
        return INSTANCE;
    }

    private EmptyScope(boolean armed, ScopeAttachment attachment) {
        // no state
    }

    @Override
    public final void close() {
        // no-op
    }
}
