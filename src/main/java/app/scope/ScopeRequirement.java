package app.scope;

/** What a caller asks of a scope when opening it; {@link EmptyScope} reads nothing from it. */
public interface ScopeRequirement {
}
