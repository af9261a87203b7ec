// Stand-in for the Kakao SDK's link result (com.kakao.sdk:v2-link, not served by a public registry):
// only the member the app calls. The intent opens the KakaoTalk share screen.
package com.kakao.sdk.link.model;

import android.content.Intent;

public final class LinkResult {
    private final Intent intent;

    public LinkResult(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
