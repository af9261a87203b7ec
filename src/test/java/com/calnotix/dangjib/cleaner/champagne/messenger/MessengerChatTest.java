package com.calnotix.dangjib.cleaner.champagne.messenger;

import static com.calnotix.dangjib.cleaner.champagne.messenger.MessengerTestSupport.opponentSays;
import static com.calnotix.dangjib.cleaner.champagne.messenger.MessengerTestSupport.storedMessage;
import static com.calnotix.dangjib.cleaner.champagne.messenger.MessengerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.chat.MessengerManager;

@RunWith(RobolectricTestRunner.class)
public class MessengerChatTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.loginAs("MO");
        // as the MO main activity does
        MessengerManager.initialize().start(RuntimeEnvironment.getApplication(), MessengerManager.Category.DAY_BASE);
        waitFor("the socket", () -> MessengerManager.initialize().getController().getSocket().isOpen());
    }

    @After
    public void tearDown() {
        // as logging out does
        MessengerManager.initialize().clearConversations();
    }

    /** The text of a view in a bound row: "" when hidden, null while the row is not bound (it is scrolled to). */
    private static String shown(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            return null;
        }
        TextView view = holder.itemView.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void listShowsTheRoomsAndFollowsTheirUnreadCounts() throws Exception {
        // a tab of the MO main screen, named by class in the configure reply's tab config
        MainActivity host = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("com.calnotix.dangjib.cleaner.URL.reservationTab", ChattingListFragment.class.getName())
                .putExtra("com.calnotix.dangjib.cleaner.URL.scheduleTab", TestBackend.SERVER + "/web/MO/schedule"))
                .setup().get();
        waitFor("the list", () -> host.findViewById(R.id.recycler_view) != null);
        RecyclerView list = host.findViewById(R.id.recycler_view);
        waitFor("the rooms", () -> list.getAdapter().getItemCount() == 5);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            int position = i;
            waitFor("row " + i, () -> shown(list, position, R.id.name) != null);
            names.add(shown(list, i, R.id.name));
        }
        assertTrue(names.containsAll(List.of("당집 운영팀", "정하늘 고객님", "임도윤 고객님", "강지우 고객님")));
        assertEquals("오가람 고객님", names.get(4)); // no messages: last

        // a message for a room that is not open only updates its row
        String text = "도착 시간 알려 주세요 " + System.nanoTime();
        opponentSays("consumer-mo-e2", text);
        int e2 = names.indexOf("임도윤 고객님");
        waitFor("the new last message", () -> text.equals(shown(list, e2, R.id.last_message)));
        assertTrue(Integer.parseInt(shown(list, e2, R.id.unread_count)) >= 1);
        // reading the latest page marks the room read, and the server's read clears the count
        MessengerManager.initialize().loadLatestMessages("consumer-mo-e2", null);
        waitFor("the read", () -> "".equals(shown(list, e2, R.id.unread_count)));

        // a row without a room offers a call to the company; a room opens the chat
        waitFor("row 4", () -> shown(list, 4, R.id.name) != null);
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.session.TwoButtonDialog);
        waitFor("row 0", () -> shown(list, 0, R.id.name) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ChattingRoomActivity.class.getName(), started.getComponent().getClassName());
    }

    private ChattingRoomActivity openRoom(String room) throws InterruptedException {
        ChattingRoomActivity activity = Robolectric.buildActivity(ChattingRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChattingRoomActivity.class)
                        .putExtra("com.calnotix.dangjib.cleaner.chatRoom", room)).setup().get();
        waitFor("the room", () -> ((TextView) activity.findViewById(R.id.tb_header_title)).length() > 0);
        return activity;
    }

    /** The text of the room's last message, once its row is bound. */
    private static String lastMessage(ChattingRoomActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_chatting_content_list);
        int last = list.getAdapter().getItemCount() - 1;
        String mine = shown(list, last, R.id.tv_mb_chattingroom_my_msg);
        return mine == null || !mine.isEmpty() ? mine : shown(list, last, R.id.tv_mb_chattingroom_other_msg);
    }

    @Test
    public void roomLoadsTheLatestPageThenOlderOnesUntilTheCursorEnds() throws Exception {
        ChattingRoomActivity activity = openRoom("Operator");
        assertEquals("당집 운영팀", ((TextView) activity.findViewById(R.id.tb_header_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_chatting_content_list);
        // 25 stored: the latest 20, then the 5 before them; no request after the cursor ends
        waitFor("the older page", () -> list.getAdapter().getItemCount() == 25);
        Thread.sleep(500);
        waitFor("no more pages", () -> list.getAdapter().getItemCount() == 25);
        waitFor("the first message", () -> "운영팀 대화 1".equals(shown(list, 0, R.id.tv_mb_chattingroom_other_msg)));
        assertTrue(!shown(list, 0, R.id.tv_mb_chattingroom_daily_date).isEmpty()); // a date divider
    }

    @Test
    public void finishedRoomShowsNoInputAndOnlyTheCompanyToCall() throws Exception {
        ChattingRoomActivity activity = openRoom("consumer-mo-p1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_chatting_room_finished).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_mb_chattingroom_inputconstraint).getVisibility());
        activity.findViewById(R.id.iv_header_phone_icon).performClick();
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals("finished", popup.getStringExtra("serviceCode"));
        assertEquals(null, popup.getStringExtra("consumerPhonenumber"));
    }

    @Test
    public void sentTextIsStoredAndComesBackOverTheSocket() throws Exception {
        ChattingRoomActivity activity = openRoom("consumer-mo-r1");
        String text = "곧 도착합니다 " + System.nanoTime();
        EditText input = activity.findViewById(R.id.et_chatroom_message_box);
        input.setText(text);
        activity.findViewById(R.id.sb_chattingroom_send).performClick();

        waitFor("the sent message", () -> text.equals(lastMessage(activity)));
        assertEquals("", input.getText().toString());
        assertTrue(storedMessage(text).getBoolean("fromProvider"));

        // a preset sentence is sent the same way
        activity.findViewById(R.id.ib_chatroom_sentences).performClick();
        View pager = activity.findViewById(R.id.pager_sentences);
        waitFor("the sentences", () -> pager.findViewById(R.id.rv_sentences_list) != null
                && shown(pager.findViewById(R.id.rv_sentences_list), 0, R.id.sentence_text) != null);
        ((RecyclerView) pager.findViewById(R.id.rv_sentences_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("the sentence", () -> "도착했습니다.".equals(lastMessage(activity)));

        // the phone icon offers to call the company or the customer
        activity.findViewById(R.id.iv_header_phone_icon).performClick();
        Intent popup = shadowOf(activity).getNextStartedActivity();
        CallReportPopup call = Robolectric.buildActivity(CallReportPopup.class, popup).setup().get();
        call.findViewById(R.id.secondary_button).performClick();
        assertEquals("tel:010-1234-0000", shadowOf(call).getNextStartedActivity().getDataString());
    }

    @Test
    public void liveMessageReachesTheOpenRoomWhichReadsIt() throws Exception {
        ChattingRoomActivity activity = openRoom("consumer-mo-e2");
        String text = "문 앞에 두었습니다 " + System.nanoTime();
        opponentSays("consumer-mo-e2", text);

        waitFor("the live message", () -> text.equals(lastMessage(activity)));
        waitFor("the read receipt", () -> {
            try {
                return storedMessage(text).has("readAt");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void socketReconnectsAfterADrop() throws Exception {
        int[] opened = {0};
        MessengerManager.SyncListener listener = new MessengerManager.SyncListener() {
            @Override
            public void onSyncStart() {
                opened[0]++;
            }

            @Override
            public void onSyncComplete() {
            }
        };
        MessengerManager.initialize().addSyncListener(listener);
        // the network goes away without the app closing the socket
        MessengerManager.initialize().getController().getSocket().closeConnection(1006, "drop");
        waitFor("the reconnect", () -> opened[0] == 1 && MessengerManager.initialize().getController().getSocket().isOpen());
        MessengerManager.initialize().removeSyncListener(listener);
    }
}
