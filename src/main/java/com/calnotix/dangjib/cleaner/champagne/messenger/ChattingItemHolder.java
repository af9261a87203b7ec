/*
 * The concrete row holder that ChattingListAdapter creates, tied to that adapter instance.
 */
package com.calnotix.dangjib.cleaner.champagne.messenger;

import android.view.View;

// 기본홀더 확장
class ChattingItemHolder extends ChattingListAdapter.ViewHolder {

    final ChattingListAdapter adapter;

    ChattingItemHolder(ChattingListAdapter adapter, View view) {
        // ViewHolder is an inner class, so its constructor must be invoked on an adapter instance.
        adapter.super(view);
        this.adapter = adapter;
    }
}
