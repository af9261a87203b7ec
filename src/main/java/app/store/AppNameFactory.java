package app.store;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** A {@link Factory} for {@link String}. */
public final class AppNameFactory implements Factory<String> {
    private final Provider<Context> contextProvider;

    public AppNameFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static AppNameFactory create(Provider<Context> contextProvider) {
        return new AppNameFactory(contextProvider);
    }

    /**
     * The name read from the Context passes through Preconditions.checkNotNull before it is returned.
     * Each get() resolves the Context again.
     */
    public static String provideName(Context context) {
        return Preconditions.checkNotNull(AppInfo.getName(context));
    }

    @Override
    public String get() {
        return provideName(contextProvider.get());
    }
}
