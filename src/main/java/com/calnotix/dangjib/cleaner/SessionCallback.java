/*
 * Second stage of routing provider accounts. When Parse reports a current session, it calls the
 * getProvider cloud function with an empty parameter map and passes the reply to ProviderCallback,
 * which uses this object's activity. A lookup error ends the chain with nothing started.
 */
package com.calnotix.dangjib.cleaner;

import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseSession;

import java.util.HashMap;

class SessionCallback implements GetCallback<ParseSession> {
    final _RootActivity activity;
    final Class<?> targetClass;

    SessionCallback(_RootActivity activity, Class<?> targetClass) {
        this.activity = activity;
        this.targetClass = targetClass;
    }

    @Override
    public void done(ParseSession session, ParseException e) {
        if (e == null) {
            // Session exists
            HashMap<String, String> params = new HashMap<>();

            ParseCloud.callFunctionInBackground("getProvider", params, new ProviderCallback(this));
        }
    }
}
