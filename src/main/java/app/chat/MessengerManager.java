/*
 * Holds one process-wide chat session that combines REST calls through ApiController with a live
 * socket from SocketController, and passes their events to registered listeners. initialize()
 * fills the two base URLs from string resources when they are unset. start() records the category
 * that sendMessage, loadMessages, fetchConversation and loadConversations need; before it runs,
 * those calls report an IllegalArgumentException or a null result. Socket open, close, raw status,
 * sent and read events update the cached room list and reach the per-opponent message listeners
 * and the sync and status listeners. reset() drops the UI listeners and closes the socket, and
 * clearConversations() also discards the cached rooms.
 */
package app.chat;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.parse.Parse;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.champagne.messenger.FirebaseMessagingService;
import com.calnotix.dangjib.cleaner.messenger.controller.ApiController;
import com.calnotix.dangjib.cleaner.messenger.controller.SocketController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.java_websocket.handshake.ServerHandshake;

import model.ChatMessage;
import model.ChatRoom;

public final class MessengerManager {

    /**
     * REST client holder, empty until the first getApi() call fills it.
     */
    private AtomicReference<ApiController> api = new AtomicReference<>();
    /**
     * Socket client holder, empty until the first getController() call fills it; reset() closes
     * the controller but keeps it here.
     */
    private AtomicReference<SocketController> controller = new AtomicReference<>();
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Created on the first addSyncListener call. Being copy-on-write, each notification loop walks
     * a snapshot, so a listener can add or remove listeners during its callback.
     */
    private CopyOnWriteArrayList<SyncListener> syncListeners;
    private CopyOnWriteArrayList<StatusListener> statusListeners;
    /**
     * Keyed by opponent id, with one listener per opponent. Its keys also decide which incoming
     * messages are marked read and which conversations are reloaded when the socket opens.
     */
    private HashMap<String, MessageListener> messageListeners;
    private ConversationListener conversationListener;
    /**
     * Rooms from the last successful loadRooms call, or null before loading and after
     * clearConversations. Socket events change these rooms in place and report the changed room's
     * index.
     */
    private ArrayList<ChatRoom> conversations;
    /**
     * Opponents passed to subscribe(). Only the presence of a key is checked; the stored value is
     * always true.
     */
    private HashMap<String, Boolean> subscriptions;
    private String apiUrl;
    private String socketUrl;
    /**
     * Code of the Category given to start(). It is empty until then, which makes every API-based
     * call fail at once.
     */
    private String category;

    /**
     * Each constant carries a short code, and start() stores that code as the category sent with
     * every chat API request.
     */
    public enum Category {
        HOME_CLEANING("HC"),
        MOVE_CLEANING("MC"),
        DAY_BASE("MO"),
        WHITE_APPLIANCE("WA");

        private final String code;

        Category(String code) {
            this.code = code;
        }
    }

    /**
     * Holder-class idiom: the JVM runs class initialisation once, on the first getInstance() call,
     * so exactly one manager exists.
     */
    private static class InstanceHolder {
        private static final MessengerManager instance = new MessengerManager();
    }

    private MessengerManager(){}

    private MessengerManager setApiUrl(@NonNull String apiUrl) {
        this.apiUrl = apiUrl;
        return this;
    }

    private MessengerManager setSocketUrl(@NonNull String socketUrl) {
        this.socketUrl = socketUrl;
        return this;
    }

    private static MessengerManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * If two threads race, compareAndSet keeps the first ApiController and drops the other. The
     * apiUrl in effect at that first call is used from then on.
     */
    private ApiController getApi() {
        if (api.get() == null) {
            api.compareAndSet(null, new ApiController(apiUrl));
        }
        return api.get();
    }

    /**
     * Returns the singleton and fills each URL only while it is still empty, so repeated calls
     * keep values that are already set. Both URLs are frozen by the first getApi() or
     * getController() call, so they must be in place before either runs.
     */
    public static MessengerManager initialize() {
        final MessengerManager manager = getInstance();
        // values come from string resources
        if (!manager.hasApiUrl()) {
            manager.setApiUrl(MessengerManager.getResourceString(R.string.messenger_api_url));
        }
        if (!manager.hasSocketUrl()) {
            manager.setSocketUrl(MessengerManager.getResourceString(R.string.messenger_socket_url));
        }
        return manager;
    }

    private static String getResourceString(int id) {
        // Reads the resource through the application context held by Parse rather than through a
        // Context passed in by the caller.
        return Parse.getApplicationContext().getString(id);
    }

    private boolean hasApiUrl() {
        // A null URL and an empty URL both count as missing.
        return !TextUtils.isEmpty(apiUrl);
    }

    private boolean hasSocketUrl() {
        return !TextUtils.isEmpty(socketUrl);
    }

    /**
     * Forwards each raw status string from the socket to every registered status listener.
     */
    private void notifyStatusListeners(String status) {
        if (statusListeners != null) {
            // Null entries are purged first, and the loop then walks a copy-on-write snapshot, so
            // a listener that removes itself during its callback does not disturb the iteration.
            statusListeners.removeAll(Collections.singleton(null));
            for (StatusListener statusListener: statusListeners) {
                if (statusListener != null) {
                    statusListener.onStatusChanged(status);
                }
            }
        }
    }

    /**
     * Only the first room whose id equals the sender is updated, in place, and its index is
     * reported. Marking read happens only when that opponent has a message listener, meaning the
     * conversation is open; an open room gets the message whether or not the room list holds it.
     */
    private void onMessageReceived(SocketController.SocketMessenger.MessageData data) {
        // Nothing is updated while the rooms are not loaded or the sender id is blank.
        if (conversations != null && !conversations.isEmpty() && !TextUtils.isEmpty(data.opponent)) {
            for (int i = 0; i < conversations.size(); i++) {
                final ChatRoom room = conversations.get(i);
                if (data.opponent.equals(room.id)) {
                    room.last = data.text;
                    room.timestamp = data.timestamp;
                    // The unread value from the payload replaces the room's previous value as it
                    // stands.
                    room.unread = data.unread;
                    if (conversationListener != null) {
                        conversationListener.onConversationChanged(i);
                    }
                    break;
                }
            }
        }
        if (messageListeners != null && !TextUtils.isEmpty(data.opponent)) {
            final MessageListener messageListener = messageListeners.get(data.opponent);
            if (messageListener != null) {
                messageListener.onMessageReceived(new ChatMessage(
                        data.text, data.opponent, data.isMine, data.sentAt, data.timestamp));
                // Tells the server that the open conversation has been read. If no controller
                // exists yet, getController() creates one first.
                this.getController().getMessenger().markRead(data.opponent);
            }
        }
    }

    /**
     * Handles a read event from the socket. It clears unread on the first room whose id matches
     * the opponent and reports that room's index; for example, a match at index 2 yields
     * onConversationChanged(2).
     */
    private void onConversationRead(SocketController.SocketMessenger.ReadRequest request) {
        if (conversations != null && !conversations.isEmpty() && !TextUtils.isEmpty(request.opponent)) {
            for (int i = 0; i < conversations.size(); i++) {
                final ChatRoom room = conversations.get(i);
                if (request.opponent.equals(room.id)) {
                    // Sets unread to null, not zero; null is also what a room holds when it has no
                    // unread value.
                    room.unread = null;
                    if (conversationListener != null) {
                        conversationListener.onConversationChanged(i);
                    }
                    break;
                }
            }
        }
    }

    public interface CompletionCallback {
        void done(Throwable t);
    }

    /**
     * Sends a text through the chat API under the current category. The callback, which may be
     * null, receives null on success or the failure's Throwable. Without a category, no request is
     * made and the callback gets an IllegalArgumentException at once.
     */
    public MessengerManager sendMessage(String opponent, String message, CompletionCallback callback) {
        if (TextUtils.isEmpty(category)) {
            if (callback != null) {
                callback.done(new IllegalArgumentException("invalid category."));
            }
            return this;
        }
        this.getApi().getChatApi().sendText(category, opponent, message, new ApiController.Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null) {
                    callback.done(null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callback != null) {
                    callback.done(t);
                }
            }
        });
        return this;
    }

    public interface SyncListener {
        void onSyncStart();
        void onSyncComplete();
    }

    public MessengerManager removeSyncListener(@NonNull SyncListener listener) {
        if (syncListeners != null && listener != null) {
            syncListeners.remove(listener);
        }
        return this;
    }

    public MessengerManager clearConversationListener() {
        this.conversationListener = null;
        return this;
    }

    public interface StatusListener {
        void onStatusChanged(String status);
    }

    public MessengerManager removeStatusListener(@NonNull StatusListener listener) {
        if (statusListeners != null && listener != null) {
            statusListeners.remove(listener);
        }
        return this;
    }

    /**
     * A null or unknown opponent leaves the map unchanged.
     */
    public MessengerManager removeMessageListener(String opponent) {
        if (messageListeners != null) {
            messageListeners.remove(opponent);
        }
        return this;
    }

    public interface MessagesCallback {
        void onResult(ArrayList<ChatMessage> messages, String timestamp, Throwable t);
    }

    /**
     * Requests one page of a conversation. A null timestamp requests the latest page, and the
     * callback receives the messages together with the server's nextTimestamp. A failure or a
     * missing category delivers null messages and a null timestamp together with the Throwable.
     */
    public MessengerManager loadMessages(String opponent, String timestamp, MessagesCallback callback) {
        if (TextUtils.isEmpty(this.category)) {
            if (callback != null) {
                callback.onResult(null, null, new IllegalArgumentException("invalid category."));
            }
            return this;
        }
        getApi().getChatApi().loadChats(this.category, opponent, timestamp, new ApiController.ResultCallback<ArrayList<ChatMessage>, String>() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> messages, String nextTimestamp) {
                // the latest page was requested, so the conversation counts as read
                if (timestamp == null) {
                     MessengerManager.this.getController().getMessenger().markRead(opponent);
                }
                if (callback != null) {
                    callback.onResult(messages, nextTimestamp, null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callback != null) {
                    callback.onResult(null, null, t);
                }
            }
        });
        return this;
    }

    /**
     * Discards the cached rooms and sends null to the current listener. This must happen before
     * reset(), because reset() removes that listener and a later notification would reach no one.
     */
    public MessengerManager clearConversations() {
        this.conversations = null;
        if (this.conversationListener != null) {
            this.conversationListener.onConversationsLoaded(null);
        }
        return this.reset();
    }

    public interface MessageListener {
        void onMessagesLoaded(ArrayList<ChatMessage> messages, String timestamp);
        void onMessageReceived(ChatMessage message);
    }

    /**
     * Calls loadMessages with a null timestamp, so a successful load also marks the conversation
     * read.
     */
    public MessengerManager loadLatestMessages(String opponent, MessagesCallback callback) {
        return this.loadMessages(opponent, null, callback);
    }

    public interface ConversationCallback {
        void onResult(ChatRoom room, Throwable t);
    }

    /**
     * Loads a single room for the opponent without touching the cached list. The category check
     * and the callback contract match sendMessage.
     */
    public MessengerManager fetchConversation(String opponent, ConversationCallback callback) {
        if (TextUtils.isEmpty(category)) {
            if (callback != null) {
                callback.onResult(null, new IllegalArgumentException("invalid category."));
            }
            return this;
        }
        this.getApi().getChatApi().loadRoom(this.category, opponent, new ApiController.Callback<ChatRoom>() {
            @Override
            public void onSuccess(ChatRoom room) {
                if (callback != null) {
                    callback.onResult(room, null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callback != null) {
                    callback.onResult(null, t);
                }
            }
        });
        return this;
    }

    /**
     * Same race handling as getApi(). The socketUrl in effect at the first call is kept.
     */
    public SocketController getController() {
        if (controller.get() == null) {
            controller.compareAndSet(null, new SocketController(socketUrl));
        }
        return controller.get();
    }

    /**
     * Detaches the conversation and message listeners and closes the socket. The controller,
     * cached rooms, category, subscriptions, and sync and status listeners are all kept.
     */
    public MessengerManager reset() {
        this.conversationListener = null;
        this.messageListeners = null;
        this.getController().close();
        return this;
    }

    public MessengerManager unsubscribe(String opponent) {
        if (subscriptions != null) {
            subscriptions.remove(opponent);
        }
        return this;
    }

    /**
     * True for any opponent never passed to subscribe() or since removed by unsubscribe(),
     * including when no subscription was ever made.
     */
    public boolean isUnsubscribed(@NonNull String opponent) {
        return subscriptions == null ||
                !subscriptions.containsKey(opponent);
    }

    /**
     * Records the opponent and, when a context is given, cancels that opponent's notification
     * through FirebaseMessagingService.
     */
    public MessengerManager subscribe(String opponent, Context context) {
        if (subscriptions == null) {
            subscriptions = new HashMap<>();
        }
        subscriptions.put(opponent, true);
        if (context != null) {
            FirebaseMessagingService.cancelNotification(context, opponent);
        }
        return this;
    }

    public MessengerManager reserved() {
        return this;
    }

    /**
     * Stores the category code and then wires the socket. It sets a SocketListener for open and
     * close events, then sets the raw, sent and read listeners on the messenger, then returns to
     * the controller through getController() so that connect(context) runs last. A null category
     * throws NullPointerException on the first line.
     */
    public MessengerManager start(Context context, Category category) {
        this.category = category.code;
        this.getController()
                .setListener(new SocketController.SocketListener() {
                    // Delivers a reloaded page only when it arrived without an error and the
                    // opponent still has a listener, which may have been removed while the request
                    // ran.
                    private void handleMessagesLoaded(String opponent, ArrayList<ChatMessage> messages, String timestamp, Throwable t) {
                        if (t == null && MessengerManager.this.messageListeners != null) {
                            final MessageListener messageListener = MessengerManager.this.messageListeners.get(opponent);
                            if (messageListener != null) {
                                messageListener.onMessagesLoaded(messages, timestamp);
                            }
                        }
                    }

                    @Override
                    public void onClosed(int code, String reason, boolean remote) {
                        // Closing the socket ends a sync: every non-null sync listener gets
                        // onSyncComplete, whatever the close code, reason or side.
                        if (MessengerManager.this.syncListeners != null) {
                            MessengerManager.this.syncListeners.removeAll(Collections.singleton(null));
                            for (SyncListener syncListener : MessengerManager.this.syncListeners) {
                                if (syncListener != null) {
                                    syncListener.onSyncComplete();
                                }
                            }
                        }
                    }

                    @Override
                    public void onOpen(ServerHandshake handshake) {
                        // Sync listeners hear onSyncStart before the open conversations are
                        // refreshed.
                        if (MessengerManager.this.syncListeners != null) {
                            MessengerManager.this.syncListeners.removeAll(Collections.singleton(null));
                            for (SyncListener syncListener : MessengerManager.this.syncListeners) {
                                if (syncListener != null) {
                                    syncListener.onSyncStart();
                                }
                            }
                        }
                        // reload the latest messages for every open conversation
                        if (MessengerManager.this.messageListeners != null && !MessengerManager.this.messageListeners.isEmpty()) {
                            // One request is made per opponent key. For example, with listeners
                            // for two opponents, two loadLatestMessages calls run, and each marks
                            // its conversation read when it succeeds.
                            for (String opponent : MessengerManager.this.messageListeners.keySet()) {
                                MessengerManager.this.loadLatestMessages(opponent, (messages, timestamp, t) -> {
                                    this.handleMessagesLoaded(opponent, messages, timestamp, t);
                                });
                            }
                        }
                    }
                })
                .getMessenger()
                .setRawListener(status -> notifyStatusListeners(status))
                .setSentListener(message -> onMessageReceived(message))
                .setReadListener(request -> onConversationRead(request))
                .getController()
                .connect(context);
        return this;
    }

    public interface ConversationListener {
        void onConversationsLoaded(ArrayList<ChatRoom> rooms);
        void onConversationChanged(int location);
    }

    /**
     * Replaces any earlier conversation listener. If rooms are cached, they are replayed to the
     * new listener at once; otherwise loadConversations runs and reports to this listener.
     */
    public MessengerManager setConversationListener(ConversationListener listener) {
        this.conversationListener = listener;
        if (conversations != null) {
            listener.onConversationsLoaded(conversations);
        } else {
            loadConversations();
        }
        return this;
    }

    /**
     * Fills conversations from the server's room list. A failure, or no category yet, hands the
     * listener null.
     */
    private void loadConversations() {
        if (TextUtils.isEmpty(category)) {
            this.conversationListener.onConversationsLoaded(null);
            return;
        }
        this.getApi().getChatApi().loadRooms(category, new ApiController.Callback<ArrayList<ChatRoom>>() {
            @Override
            public void onSuccess(ArrayList<ChatRoom> rooms) {
                // Cached so that later listeners get the rooms at once and socket events can
                // update them in place.
                conversations = rooms;
                if (conversationListener != null) {
                    conversationListener.onConversationsLoaded(rooms);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (conversationListener != null) {
                    conversationListener.onConversationsLoaded(null);
                }
            }
        });
    }

    /**
     * Null listeners are ignored, and the list is created on the first add. A listener added twice
     * is notified twice.
     */
    public MessengerManager addStatusListener(@NonNull StatusListener listener) {
        if (listener != null) {
            if (statusListeners == null) {
                statusListeners = new CopyOnWriteArrayList<>();
            }
            statusListeners.add(listener);
        }
        return this;
    }

    /**
     * Replaces any listener already registered for this opponent. From then on, that opponent's
     * incoming messages are marked read and its latest page is reloaded whenever the socket opens.
     */
    public MessengerManager addMessageListener(String opponent, MessageListener listener) {
        if (messageListeners == null) {
            messageListeners = new HashMap<>();
        }
        this.messageListeners.put(opponent, listener);
        return this;
    }

    /**
     * Null listeners are ignored, and the list is created on the first add; duplicates are kept.
     */
    public MessengerManager addSyncListener(@NonNull SyncListener listener) {
        if (listener != null) {
            if (syncListeners == null) {
                syncListeners = new CopyOnWriteArrayList<>();
            }
            syncListeners.add(listener);
        }
        return this;
    }
}
