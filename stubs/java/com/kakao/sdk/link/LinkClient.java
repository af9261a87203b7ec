// Stand-in for the Kakao SDK's LinkClient (com.kakao.sdk:v2-link, not served by a public registry):
// only the members the app calls. KakaoTalk is never installed here, so a share request reports
// that to its callback, as the SDK does on a phone without KakaoTalk.
package com.kakao.sdk.link;

import android.content.Context;

import com.kakao.sdk.link.model.LinkResult;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LinkClient {
    private static final LinkClient INSTANCE = new LinkClient();

    public static LinkClient getInstance() {
        return INSTANCE;
    }

    public void customTemplate(Context context, long templateId, Map<String, String> templateArgs,
                               Map<String, String> serverCallbackArgs,
                               Function2<? super LinkResult, ? super Throwable, Unit> callback) {
        // Answers at once, before returning; the SDK answers after a network call.
        callback.invoke(null, new IllegalStateException("KakaoTalk not installed"));
    }
}
