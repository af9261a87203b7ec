// Stand-in for the FlareLane SDK's WebView JavaScript interface (com.flarelane, not served by a public
// registry): the app only constructs it and adds it to its WebView as "FlareLaneBridge".
package com.flarelane.webview.jsinterface;

import android.content.Context;
import android.webkit.WebView;

public class DFlareLaneJavascriptInterface {
    /**
     * Empty here, unlike the SDK's working bridge.
     */
    public DFlareLaneJavascriptInterface(Context context, WebView webView) {
    }
}
