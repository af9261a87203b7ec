/*
 * Fetches the configure reply synchronously for a test. It initialises the request headers, starts
 * syncInstallation with "get", and blocks until one of the two callbacks fills a shared
 * AtomicReference. A success stores the ResultPayload, while a failure stores a message string.
 * The instanceof check then turns anything that is not a payload into an AssertionError carrying
 * that value.
 */
package com.calnotix.dangjib.cleaner.common;

import android.content.Context;

import com.calnotix.dangjib.cleaner.TestBackend;

import java.util.concurrent.atomic.AtomicReference;

import camera.Callback;

/** Test support: the configure reply read through the app's own InstallationRepository (see TestBackend). */
public final class ConfigureReply {
    public final ResultPayload payload;

    private ConfigureReply(ResultPayload payload) {
        this.payload = payload;
    }

    public String category() {
        return payload.getCode();
    }

    /** GET /provider/configure with the headers of the current Parse session, as InitialActivity sends it. */
    public static ConfigureReply fetch(Context context) {
        // The headers are set up before the repository is created, so the request goes out with
        // the current session's values.
        InstallationRepository.RequestHeaders.initialize(context);
        // The reference is typed Object so that one slot can hold either the payload or the
        // failure string. Null means that no callback has run yet.
        AtomicReference<Object> reply = new AtomicReference<>();
        new InstallationRepository(context).syncInstallation("get", new Callback<ResultPayload>() {
            @Override
            public void onFailure(ResultPayload failed) {
                reply.set("configure failed");
            }

            @Override
            public void onSuccess(ResultPayload payload) {
                reply.set(payload);
            }
        });
        TestBackend.waitFor(() -> reply.get() != null, 20000);
        // This also catches the case where the wait ends with the slot still null, because null is
        // not an instance of ResultPayload.
        if (!(reply.get() instanceof ResultPayload)) throw new AssertionError(reply.get());
        return new ConfigureReply((ResultPayload) reply.get());
    }
}
