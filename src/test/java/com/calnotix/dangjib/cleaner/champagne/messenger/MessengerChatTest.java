/*
 * Drives the MO provider's chat screens under Robolectric against the running stub backend. Before
 * each test, setUp logs in as MO, starts the shared MessengerManager singleton and waits for its
 * socket, and tearDown clears its conversations afterwards. Tests either build MainActivity with
 * the chat list as a tab or build ChattingRoomActivity for one room id. They then poll bound rows
 * through shown and lastMessage while MessengerTestSupport.waitFor runs the main looper, so
 * network replies and socket frames reach the views. Server-side changes are made with
 * opponentSays and checked with storedMessage, and two tests count executor threads to check that
 * retries and reconnects end their threads.
 */
package com.calnotix.dangjib.cleaner.champagne.messenger;

import static com.calnotix.dangjib.cleaner.champagne.messenger.MessengerTestSupport.opponentSays;
import static com.calnotix.dangjib.cleaner.champagne.messenger.MessengerTestSupport.storedMessage;
import static com.calnotix.dangjib.cleaner.champagne.messenger.MessengerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.MainActivity;
import com.calnotix.dangjib.cleaner.messenger.controller.ApiController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.chat.MessengerManager;
import model.ChatMessage;
import model.ChatRoom;

/**
 * Every test shares the MessengerManager singleton, so each one relies on setUp and tearDown to
 * start it and clear it around the test.
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerChatTest {

    /**
     * Logs in before starting the messenger, and returns only once the socket is open, so messages
     * posted by opponentSays during a test can come back over it.
     */
    @Before
    public void setUp() throws Exception {
        TestBackend.loginAs("MO");
        // as the MO main activity does
        MessengerManager.initialize().start(RuntimeEnvironment.getApplication(), MessengerManager.Category.DAY_BASE);
        // Fails with "waiting for the socket" if the socket is not open within waitFor's 15 s.
        waitFor("the socket", () -> MessengerManager.initialize().getController().getSocket().isOpen());
    }

    /**
     * Clearing the conversations here keeps rooms and counts from one test out of the next, since
     * the singleton outlives each test.
     */
    @After
    public void tearDown() {
        // as logging out does
        MessengerManager.initialize().clearConversations();
    }

    /** The text of a view in a bound row: "" when hidden, null while the row is not bound (it is scrolled to). */
    private static String shown(RecyclerView list, int position, int id) {
        // Rows that are not laid out have no holder, so this returns null for them.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // Scrolling only requests the row; it is bound on a later layout pass, which a later
            // poll of waitFor sees after the looper has run.
            list.scrollToPosition(position);
            return null;
        }
        TextView view = holder.itemView.findViewById(id);
        // A hidden view gives "" rather than its old text, so callers can tell a hidden view ("")
        // from an unbound row (null).
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Expects the five seeded MO rooms, with the room that has no messages sorted last and the
     * others in any order.
     */
    @Test
    public void listShowsTheRoomsAndFollowsTheirUnreadCounts() throws Exception {
        // a tab of the MO main screen, named by class in the configure reply's tab config
        MainActivity host = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("com.calnotix.dangjib.cleaner.URL.reservationTab", ChattingListFragment.class.getName())
                .putExtra("com.calnotix.dangjib.cleaner.URL.scheduleTab", TestBackend.SERVER + "/web/MO/schedule"))
                .setup().get();
        // The list exists only once the tab fragment has been attached, so its view is polled for
        // instead of looked up at once.
        waitFor("the list", () -> host.findViewById(R.id.recycler_view) != null);
        RecyclerView list = host.findViewById(R.id.recycler_view);
        // The adapter starts empty and fills when the rooms reply arrives on the main looper.
        waitFor("the rooms", () -> list.getAdapter().getItemCount() == 5);
        List<String> names = new ArrayList<>();
        // Each pass first waits until row i is bound; that first call scrolls to it if needed, and
        // the second call then reads the bound text.
        for (int i = 0; i < 5; i++) {
            int position = i;
            waitFor("row " + i, () -> shown(list, position, R.id.name) != null);
            names.add(shown(list, i, R.id.name));
        }
        // The order of the first four rooms is not asserted; only their presence is checked.
        assertTrue(names.containsAll(List.of("당집 운영팀", "정하늘 고객님", "임도윤 고객님", "강지우 고객님")));
        assertEquals("오가람 고객님", names.get(4)); // no messages: last

        // a message for a room that is not open only updates its row
        String text = "도착 시간 알려 주세요 " + System.nanoTime();
        // The nanoTime suffix makes the text unique to this run. Posting it server-side, with no
        // room open, should reach the list only through the socket.
        opponentSays("consumer-mo-e2", text);
        // The row is found at the position its name had when the names were read above.
        int e2 = names.indexOf("임도윤 고객님");
        waitFor("the new last message", () -> text.equals(shown(list, e2, R.id.last_message)));
        // Checked as at least one, so the test holds whatever unread count the room had before
        // this message.
        assertTrue(Integer.parseInt(shown(list, e2, R.id.unread_count)) >= 1);
        // reading the latest page marks the room read, and the server's read clears the count
        MessengerManager.initialize().loadLatestMessages("consumer-mo-e2", null);
        // The empty string means the count view is hidden, which is how shown reports an unread
        // count cleared to nothing.
        waitFor("the read", () -> "".equals(shown(list, e2, R.id.unread_count)));

        // a row without a room offers a call to the company; a room opens the chat
        waitFor("row 4", () -> shown(list, 4, R.id.name) != null);
        // Row 4 is the room without messages, as asserted above; clicking it shows a dialog
        // instead of opening a chat.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.session.TwoButtonDialog);
        waitFor("row 0", () -> shown(list, 0, R.id.name) != null);
        // Row 0 is a real room, so clicking it starts ChattingRoomActivity, which the shadow
        // records instead of launching.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ChattingRoomActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Steps through the lifecycle one call at a time, so the tab can be paused before the rooms
     * reply arrives.
     */
    @Test
    public void listLeftWhileLoadingTakesItsDialogAndTakesRoomsOnItsOwnThread() throws Exception {
        // The activity is not made visible here, so it is paused while the loading dialog is still
        // the latest one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("com.calnotix.dangjib.cleaner.URL.reservationTab", ChattingListFragment.class.getName())
                .putExtra("com.calnotix.dangjib.cleaner.URL.scheduleTab", TestBackend.SERVER + "/web/MO/schedule"))
                .create().start().postCreate(null).resume();
        // The latest dialog at this point is the loading dialog shown while the rooms are
        // requested.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // left before the rooms arrive: the dialog goes, and the next resume shows one until they are in
        controller.pause();
        // Pausing dismisses the dialog even though the rooms have not arrived.
        assertFalse(loading.isShowing());
        // visible() attaches the window, so the list can lay out the rows once they arrive.
        controller.resume().visible();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        waitFor("the rooms", () -> list.getAdapter().getItemCount() == 5);
        // The dialog shown by the second resume must close once the rooms are in.
        waitFor("no dialog", () -> !ShadowDialog.getLatestDialog().isShowing());

        // logging out clears the rooms from a background thread; the list drops them on its own
        Thread logout = new Thread(() -> MessengerManager.initialize().clearConversations());
        // Starting and joining the thread makes sure the clearing has finished before the count is
        // checked.
        logout.start();
        logout.join();
        // Still five right after the join: the list does not change from the background thread,
        // and picks up the clear only when waitFor next runs the main looper.
        assertEquals(5, list.getAdapter().getItemCount());
        waitFor("the emptied list", () -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * Opens the room whose id is in the chatRoom extra. The header title is filled only when the
     * room info arrives, so a non-empty title means the room has loaded.
     */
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
        // The last adapter position; with 25 items, for example, this is 24.
        int last = list.getAdapter().getItemCount() - 1;
        String mine = shown(list, last, R.id.tv_mb_chattingroom_my_msg);
        // A null from an unbound row is returned so the caller polls again. A non-empty "mine" is
        // the provider's own message; an empty one means that view is hidden, so the other party's
        // text view is read instead.
        return mine == null || !mine.isEmpty() ? mine : shown(list, last, R.id.tv_mb_chattingroom_other_msg);
    }

    @Test
    public void roomLoadsTheLatestPageThenOlderOnesUntilTheCursorEnds() throws Exception {
        // "Operator" is the room id for the operator chat, whose header shows the operator team's
        // name.
        ChattingRoomActivity activity = openRoom("Operator");
        assertEquals("당집 운영팀", ((TextView) activity.findViewById(R.id.tb_header_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_chatting_content_list);
        // 25 stored: the latest 20, then the 5 before them; no request after the cursor ends
        waitFor("the older page", () -> list.getAdapter().getItemCount() == 25);
        // The pause leaves time for any further page request to be answered before the count is
        // checked again.
        Thread.sleep(500);
        waitFor("no more pages", () -> list.getAdapter().getItemCount() == 25);
        // After prepending, position 0 holds the oldest stored message, which comes from the other
        // party.
        waitFor("the first message", () -> "운영팀 대화 1".equals(shown(list, 0, R.id.tv_mb_chattingroom_other_msg)));
        // The first row also shows a non-empty date divider above its message.
        assertTrue(!shown(list, 0, R.id.tv_mb_chattingroom_daily_date).isEmpty()); // a date divider
    }

    /**
     * The p1 room is a finished one: the finished banner shows, the input row is gone, and the
     * phone icon starts a popup.
     */
    @Test
    public void finishedRoomShowsNoInputAndOnlyTheCompanyToCall() throws Exception {
        ChattingRoomActivity activity = openRoom("consumer-mo-p1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_chatting_room_finished).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_mb_chattingroom_inputconstraint).getVisibility());
        activity.findViewById(R.id.iv_header_phone_icon).performClick();
        Intent popup = shadowOf(activity).getNextStartedActivity();
        // The popup gets "finished" as its service code and no customer number, so only the
        // company can be called.
        assertEquals("finished", popup.getStringExtra("serviceCode"));
        assertEquals(null, popup.getStringExtra("consumerPhonenumber"));
    }

    /**
     * Points the messenger at a local HTTP server for the length of the test, so the room info
     * request fails while the messages request succeeds.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void roomWhoseInfoFailsShowsTheErrorAndCloses() throws Exception {
        // a chat API whose room info fails while the messages load
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Requests whose path ends in /info get 404 with a failure body. Any other request gets an
        // empty chat page whose next cursor is null, so no further page is requested.
        server.createContext("/", exchange -> {
            boolean info = exchange.getRequestURI().getPath().endsWith("/info");
            byte[] body = (info ? "{\"success\":false,\"message\":\"대화방을 찾을 수 없습니다.\"}"
                    : "{\"success\":true,\"result\":{\"chats\":[],\"next\":null}}").getBytes(StandardCharsets.UTF_8);
            // The content length is the byte length of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(info ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The manager keeps its ApiController in a private AtomicReference field, so reflection
        // swaps it in place on the singleton.
        Field field = MessengerManager.class.getDeclaredField("api");
        field.setAccessible(true);
        AtomicReference<ApiController> api = (AtomicReference<ApiController>) field.get(MessengerManager.initialize());
        // getAndSet returns the real controller, which is kept so it can be put back afterwards.
        ApiController real = api.getAndSet(new ApiController("http://localhost:" + server.getAddress().getPort() + "/"));
        try {
            ChattingRoomActivity activity = Robolectric.buildActivity(ChattingRoomActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChattingRoomActivity.class)
                            .putExtra("com.calnotix.dangjib.cleaner.chatRoom", "consumer-mo-r1")).setup().get();
            // Waits for a showing MaterialDialog whose content is the load-failure string;
            // checking isShowing first skips an older, dismissed dialog.
            waitFor("the error", () -> ShadowDialog.getLatestDialog().isShowing() && activity.getString(R.string.error_load_fail)
                    .equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
            // Dismissing the error dialog is what makes the room screen finish.
            ShadowDialog.getLatestDialog().dismiss();
            waitFor("the screen to close", activity::isFinishing);
        } finally {
            // The real controller is restored, and the server is stopped with no delay, even when
            // an assertion above fails.
            api.set(real);
            server.stop(0);
        }
    }

    @Test
    public void sentTextIsStoredAndComesBackOverTheSocket() throws Exception {
        // Sends from the provider's side, then checks the message both on screen and in the stored
        // data.
        ChattingRoomActivity activity = openRoom("consumer-mo-r1");
        String text = "곧 도착합니다 " + System.nanoTime();
        EditText input = activity.findViewById(R.id.et_chatroom_message_box);
        input.setText(text);
        // The text is read from the input box when the send button is clicked.
        activity.findViewById(R.id.sb_chattingroom_send).performClick();

        // The sent text must become the last row, which happens when the message comes back over
        // the socket.
        waitFor("the sent message", () -> text.equals(lastMessage(activity)));
        // The input box is emptied after sending.
        assertEquals("", input.getText().toString());
        // The stored copy is marked as coming from the provider.
        assertTrue(storedMessage(text).getBoolean("fromProvider"));

        // a preset sentence is sent the same way
        activity.findViewById(R.id.ib_chatroom_sentences).performClick();
        // The sentences pager is looked up after the click that opens it.
        View pager = activity.findViewById(R.id.pager_sentences);
        // Waits both for the list inside the pager and for its first row to be bound.
        waitFor("the sentences", () -> pager.findViewById(R.id.rv_sentences_list) != null
                && shown(pager.findViewById(R.id.rv_sentences_list), 0, R.id.sentence_text) != null);
        ((RecyclerView) pager.findViewById(R.id.rv_sentences_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first preset sentence must arrive as the room's last message.
        waitFor("the sentence", () -> "도착했습니다.".equals(lastMessage(activity)));

        // the phone icon offers to call the company or the customer
        activity.findViewById(R.id.iv_header_phone_icon).performClick();
        Intent popup = shadowOf(activity).getNextStartedActivity();
        // The popup intent is launched by hand here, since the shadow only records it.
        CallReportPopup call = Robolectric.buildActivity(CallReportPopup.class, popup).setup().get();
        // The secondary button dials the customer, and the dial intent's data is the customer's
        // number as a tel: URI.
        call.findViewById(R.id.secondary_button).performClick();
        assertEquals("tel:010-1234-0000", shadowOf(call).getNextStartedActivity().getDataString());
    }

    @Test
    public void liveMessageReachesTheOpenRoomWhichReadsIt() throws Exception {
        // With e2 open, a message posted server-side must show in the room and be marked read
        // there.
        ChattingRoomActivity activity = openRoom("consumer-mo-e2");
        String text = "문 앞에 두었습니다 " + System.nanoTime();
        opponentSays("consumer-mo-e2", text);

        waitFor("the live message", () -> text.equals(lastMessage(activity)));
        // storedMessage throws checked exceptions, which a BooleanSupplier cannot, so they are
        // rethrown as AssertionError.
        waitFor("the read receipt", () -> {
            try {
                // readAt is present on the stored message only once the room has marked it read.
                return storedMessage(text).has("readAt");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Waits, without running the main looper, until the open room has taken in the frame and marked it read. */
    private static void readByTheRoom(String text) throws Exception {
        // The same 15 s limit as waitFor, counted from wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        // Each poll is an HTTP query to the backend; the main looper does not run while this
        // waits.
        while (!storedMessage(text).has("readAt")) {
            // Fails with a message naming the text once the deadline has passed.
            assertTrue("waiting for the read of " + text, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /**
     * Two messages arriving before the main looper runs again must be appended one after the
     * other, in the order they were sent.
     */
    @Test
    public void messagesArrivingTogetherJoinTheEndInOrder() throws Exception {
        ChattingRoomActivity activity = openRoom("consumer-mo-e2");
        RecyclerView list = activity.findViewById(R.id.rv_chatting_content_list);
        // Records the start position of each append, in arrival order.
        List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Older pages are inserted at position 0, so only later positions count as
                // appends.
                if (positionStart > 0) { // appended, not an older page
                    inserted.add(positionStart);
                }
            }
        });
        // an empty message and a text come before the main looper runs again
        String text = "함께 온 메시지 " + System.nanoTime();
        // The empty message is posted first, so its row comes just before the text's.
        opponentSays("consumer-mo-e2", "");
        opponentSays("consumer-mo-e2", text);
        // Waiting without running the looper lets both frames arrive before the list handles
        // either of them.
        readByTheRoom(text);
        waitFor("the messages", () -> text.equals(lastMessage(activity)));
        // The second append must start right after the first: if the empty message went in at 30,
        // the text must go in at 31.
        assertEquals(inserted.get(0) + 1, (int) inserted.get(1));
        // the empty message's row, reused for the text, shows again
        int count = list.getAdapter().getItemCount();
        RecyclerView.ViewHolder empty = list.findViewHolderForAdapterPosition(count - 2);
        // The empty message's row is hidden.
        assertEquals(View.GONE, empty.itemView.getVisibility());
        // Rebinding that same holder to the text's position must make it visible again, so a
        // reused row does not stay hidden.
        list.getAdapter().onBindViewHolder(empty, count - 1);
        assertEquals(View.VISIBLE, empty.itemView.getVisibility());
    }

    /** Threads of plain executors (pool-N-thread-M) waiting on a scheduled queue, idle ones included. */
    private static long schedulerThreads() {
        // Counts threads whose name starts with "pool-" and whose stack includes a
        // ScheduledThreadPoolExecutor's DelayedWorkQueue, which means they are waiting on that
        // queue; idle threads count too.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> e.getKey().getName().startsWith("pool-") && Arrays.stream(e.getValue())
                        .anyMatch(f -> f.getClassName().endsWith("ScheduledThreadPoolExecutor$DelayedWorkQueue")))
                .count();
    }

    /**
     * Three calls to a port where nothing listens must each fail, and the retry threads must not
     * outlive them.
     */
    @Test
    public void requestsRetriedAfterANetworkErrorLeaveNoThreadBehind() throws Exception {
        // Threads already waiting before the test are the baseline the count must fall back to.
        long before = schedulerThreads();
        int port;
        // Binding to port 0 takes a free port; closing the socket leaves that port with nothing
        // listening, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort(); // nothing listens there afterwards
        }
        // This controller is built directly and is not placed in MessengerManager.
        ApiController.ChatApi api = new ApiController("http://localhost:" + port + "/").getChatApi();
        List<Throwable> failures = new ArrayList<>();
        // Each callback records its failure; success callbacks do nothing because a success is not
        // expected.
        api.loadRoom("MO", "consumer-mo-r1", new ApiController.Callback<ChatRoom>() {
            @Override
            public void onSuccess(ChatRoom room) {
            }

            @Override
            public void onFailure(Throwable t) {
                failures.add(t);
            }
        });
        api.loadChats("MO", "consumer-mo-r1", null, new ApiController.ResultCallback<ArrayList<ChatMessage>, String>() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> chats, String next) {
            }

            @Override
            public void onFailure(Throwable t) {
                failures.add(t);
            }
        });
        api.sendText("MO", "consumer-mo-r1", "곧 도착합니다", new ApiController.Callback<Void>() {
            @Override
            public void onSuccess(Void nothing) {
            }

            @Override
            public void onFailure(Throwable t) {
                failures.add(t);
            }
        });
        // five attempts each, 15 s of waits between them
        TestBackend.waitFor(() -> failures.size() == 3, 40000);
        // Passes once the count of waiting executor threads is back to the baseline.
        waitFor("the retry threads to end", () -> schedulerThreads() == before);
    }

    /**
     * Drops the socket from outside and expects exactly one new sync and an open socket, with no
     * extra scheduler thread left behind.
     */
    @Test
    public void socketReconnectsAfterADrop() throws Exception {
        // A one-element array lets the anonymous listener change the count.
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
        // The listener must be registered before the drop so it sees the sync that follows the
        // reconnect.
        MessengerManager.initialize().addSyncListener(listener);
        long before = schedulerThreads();
        // the network goes away without the app closing the socket
        MessengerManager.initialize().getController().getSocket().closeConnection(1006, "drop");
        // The sync count must be exactly one: a single reconnect, not several.
        waitFor("the reconnect", () -> opened[0] == 1 && MessengerManager.initialize().getController().getSocket().isOpen());
        waitFor("the reconnect's thread to end", () -> schedulerThreads() == before);
        // Removing the listener keeps the singleton from holding it into later tests.
        MessengerManager.initialize().removeSyncListener(listener);
    }
}
