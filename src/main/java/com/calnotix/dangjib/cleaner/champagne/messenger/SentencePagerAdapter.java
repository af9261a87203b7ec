/*
 * Feeds the sentence pager one SentenceFragment per sentence bundle of the activity's chat room,
 * giving each the pager, which sets its row heights, and a listener that sends a tapped sentence
 * through ChattingRoomActivity.sendText.
 */
package com.calnotix.dangjib.cleaner.champagne.messenger;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class SentencePagerAdapter extends FragmentPagerAdapter {

    private final ChattingRoomActivity activity;

    SentencePagerAdapter(ChattingRoomActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Reads chatRoom when called, so the adapter may be set only after the room has loaded
        // with non-null bundles, as hasSentences requires.
        return activity.chatRoom.sentenceBundles.size();
    }

    @Override
    public Fragment getItem(int position) {
        return ChattingRoomActivity.SentenceFragment
                .newInstance(activity.chatRoom.sentenceBundles.get(position))
                .withPager(activity.sentencePager)
                .withListener(new ChattingRoomActivity.SentenceFragment.OnSentenceSelectedListener() {
                    @Override
                    public void onSentenceSelected(String sentence) {
                        sendSentence(sentence);
                    }
                });
    }

    private void sendSentence(String text) {
        activity.sendText(text);
    }
}
