package app.scope;

/** What a scope is attached to; {@link EmptyScope} keeps none. */
public interface ScopeAttachment {
}
