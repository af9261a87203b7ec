/*
 * Completes the startup handoff once the provider lookup answers. On a cloud-function error it
 * shows a failure toast and leaves the activity open. On success it stores the returned provider
 * as current, opens GoToMainActivity and finishes the activity held by the SessionCallback.
 */
package com.calnotix.dangjib.cleaner;

import android.content.Intent;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;

class ProviderCallback implements FunctionCallback<ProviderInfo> {
    final SessionCallback sessionCallback;

    ProviderCallback(SessionCallback sessionCallback) {
        this.sessionCallback = sessionCallback;
    }

    @Override
    public void done(ProviderInfo provider, ParseException e) {
        if (e != null) {
            Toast.makeText(sessionCallback.activity, "접속에 실패했습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        ProviderInfo.setCurrentProvider(provider);

        sessionCallback.activity.startActivity(new Intent(sessionCallback.activity, GoToMainActivity.class));
        sessionCallback.activity.finish();
    }
}
