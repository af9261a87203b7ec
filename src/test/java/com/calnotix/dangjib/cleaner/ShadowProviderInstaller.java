// Stand-in for the phone's Google Play services: only ProviderInstaller.installIfNeeded, which does nothing, as on a
// phone whose security provider is already up to date. Robolectric's phone has no Play services; this file makes them
// part of every run (registered for all of them in src/test/resources/robolectric.properties).
package com.calnotix.dangjib.cleaner;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registered as a shadow, this class replaces ProviderInstaller in each run, so app code may call
 * it freely.
 */
@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {
    /**
     * The empty body returns normally, so callers carry on as if installation had succeeded.
     */
    @Implementation
    protected static void installIfNeeded(Context context) {
    }
}
