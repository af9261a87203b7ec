/*
 * Runs one chat room screen: onCreate reads the room id from the launching intent, requests the
 * latest message page and the room details in parallel, and joins both through Bolts tasks before
 * it fills the header and the input area. Messages live in one shared list that the first page,
 * older pages loaded while scrolling up, pushed single messages and reloaded pages all edit, each
 * then telling the RecyclerView adapter from a posted runnable. Below the list, the input area
 * switches between the soft keyboard and a pager of ready-made sentences. setInputMode drives that
 * switch and runs again on every layout pass and text change, so the buttons follow what is
 * actually shown. onResume subscribes to the room and adds the layout listener, and onPause
 * removes both.
 */
package com.calnotix.dangjib.cleaner.champagne.messenger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.booking.AppDialogBuilder;
import app.booking.BaseToolbarActivity;
import app.chat.MessengerManager;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import model.ChatMessage;
import model.ChatRoom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChattingRoomActivity extends BaseToolbarActivity {

    /**
     * Back first closes the sentence panel if it is showing; only when it is not does the screen
     * take the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (isSentencePanelVisible()) {
            setInputMode(InputMode.HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chatting_room;
    }

    // Bit flags: the first bit shows the keyboard, the second the sentence panel.
    private enum InputMode {
        HIDDEN(0b00),
        KEYBOARD(0b01),
        SENTENCES(0b10),
        /**
         * Sets both bits, but setInputMode never applies it as is: it resolves it to SENTENCES or
         * KEYBOARD from preferSentences, so the toggle button reopens whichever was used last.
         */
        KEYBOARD_OR_SENTENCES(0b11);

        int flags;

        InputMode(int flags) {
            this.flags = flags;
        }

        /**
         * Masks against the KEYBOARD bit, so both KEYBOARD and the combined value answer true; for
         * example 0b11 & 0b01 is 1, while 0b10 & 0b01 is 0.
         */
        private boolean showsKeyboard() {
            return (KEYBOARD.flags & flags) != 0;
        }

        private boolean showsSentences() {
            return (SENTENCES.flags & flags) != 0;
        }
    }

    /**
     * Converts density-independent pixels with the display metrics and rounds to the nearest int;
     * for example 288.5dp at a density of 2.0 gives 577px.
     */
    private int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private SharedPreferences prefs;
    private String roomId;

    /**
     * Null until onRoomLoaded stores a successful fetch. It is package-visible so
     * SentencePagerAdapter can read the sentence bundles from it.
     */
    ChatRoom chatRoom;

    private RecyclerView messageList;
    private ArrayList<ChatMessage> messages;
    /**
     * Paging token for older messages, set from each loaded page; while it is null the scroll
     * listener starts no further older-page request.
     */
    private String cursor;

    /**
     * Lets only one older-page request run at a time; it is cleared on error or once the adapter
     * has been told about the prepended rows.
     */
    private boolean loadingMore;

    private Button sendButton;
    private ImageButton sentenceButton, keyboardButton, keyboardToggleButton;
    private ImageButton hideButton;
    private EditText inputField;
    /**
     * Stays null until setupSentencePager runs, which happens only for rooms where hasSentences is
     * true, so each use checks for null.
     */
    ViewPager sentencePager;

    /**
     * Shows one bundle of sentences as a list and passes a tapped sentence to its listener. The
     * pager and listener are plain fields set by the chained with calls after newInstance, not
     * stored in the arguments.
     */
    public static class SentenceFragment extends Fragment {
        private ArrayList<String> sentences;

        private OnSentenceSelectedListener listener;
        private ViewPager pager;

        public SentenceFragment withListener(OnSentenceSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public SentenceFragment withPager(ViewPager pager) {
            this.pager = pager;
            return this;
        }

        public interface OnSentenceSelectedListener {
            void onSentenceSelected(String sentence);
        }

        /**
         * Puts the list into the arguments bundle under "sentences", the key onCreate reads it
         * back from.
         */
        public static SentenceFragment newInstance(ArrayList<String> sentences) {
            SentenceFragment fragment = new SentenceFragment();
            Bundle args = new Bundle();
            args.putStringArrayList("sentences", sentences);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle args = getArguments();

            // Without arguments, sentences stays null and getItemCount reports zero rows.
            if (args != null) {
                this.sentences = args.getStringArrayList("sentences");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_sentence, container, false);

            RecyclerView sentenceList = v.findViewById(R.id.rv_sentences_list);
            sentenceList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));

            sentenceList.setAdapter(new RecyclerView.Adapter() {

                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_sentence, parent, false);
                    return new SentenceViewHolder(v);
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                    // Each row takes a quarter of the pager's layout height, so four rows fill the
                    // panel; a 600px panel gives 150px rows. The pager must have been set with
                    // withPager before any row binds.
                    holder.itemView.getLayoutParams().height = pager.getLayoutParams().height / 4;
                    final SentenceViewHolder h = (SentenceViewHolder) holder;
                    h.sentenceText.setText(sentences.get(position));
                    // Without a listener, rows are shown but get neither the pressed colour nor
                    // click handling.
                    if (SentenceFragment.this.listener != null) {
                        h.sentenceText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Only recolours the row while it is pressed; returning false in
                                // every case leaves the tap to the click listener below.
                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                    case MotionEvent.ACTION_DOWN:
                                    case MotionEvent.ACTION_MOVE:
                                        v.setBackgroundResource(R.color.listitem_background_sentences_pressed);
                                        return false;
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_UP:
                                        v.setBackgroundResource(R.color.listitem_background_sentences);
                                        return false;
                                }
                                return false;
                            }
                        });
                        h.sentenceText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // The tapped row stays disabled for 5000 ms after its sentence is
                                // handed on, so repeated taps in that window send nothing more
                                // from this row.
                                v.setEnabled(false);
                                listener.onSentenceSelected(sentences.get(position));
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        v.setEnabled(true);
                                    }
                                }, 5000);
                            }
                        });
                    }
                }

                @Override
                public int getItemCount() {
                    return sentences != null ? sentences.size() : 0;
                }

                final class SentenceViewHolder extends RecyclerView.ViewHolder {
                    private TextView sentenceText;

                    SentenceViewHolder(View v) {
                        super(v);
                        sentenceText = v.findViewById(R.id.sentence_text);
                    }
                }
            });

            return v;
        }

    }

    private boolean preferSentences;

    private void setupSentencePager() {
        sentencePager = findViewById(R.id.pager_sentences);
        // The adapter reads chatRoom's sentence bundles, so this may run only after the room has
        // loaded; onRoomLoadCompleted posts it only when hasSentences is true.
        sentencePager.setAdapter(new SentencePagerAdapter(this, getSupportFragmentManager()));
    }

    private void scrollToLastIfKeyboardOpen() {
        if (isKeyboardVisible()) {
            ChattingRoomActivity.this.messageList.scrollToPosition(ChattingRoomActivity.this.messages.size() - 1);
        }
    }

    /**
     * True from the moment sendText hands a message to MessengerManager until its callback reaches
     * onSendFinished; while set, further sends are refused with a toast.
     */
    private boolean sending;

    /**
     * Undoes the lock that sendText sets: the send icon comes back and the field is again
     * multi-line text capped at four lines. The text is cleared only on success, so a failed
     * message stays in the field to send again.
     */
    private void onSendFinished(Throwable e) {
        sendButton.setBackgroundResource(R.drawable.chatroom_send);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputField.setMaxLines(4);
        sending = false;

        if (e != null) {
            Toast.makeText(this, "메시지를 보내지 못했습니다.", Toast.LENGTH_SHORT).show();
        } else {
            inputField.setText("");
        }
    }

    final void sendText(String text) {
        // Only the empty string takes this path and focuses the field with the keyboard instead of
        // sending; text made only of spaces goes on to be sent.
        if (text.isEmpty()) {
            inputField.requestFocus();
            scrollToBottomIfAtEnd(100);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
            return;
        }
        if (sending) {
            Toast.makeText(ChattingRoomActivity.this, "전송중 입니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        sending = true;
        // TYPE_NULL stops editing of the field while the send is pending, so the text being sent
        // cannot change before a successful send clears it.
        inputField.setInputType(InputType.TYPE_NULL);
        sendButton.setBackgroundResource(R.drawable.chatroom_send_disabled);

        MessengerManager.initialize().sendMessage(roomId, text, new MessengerManager.CompletionCallback() {
            @Override
            public void done(Throwable e) {
                onSendFinished(e);
            }
        });
    }

    /**
     * Kept in a field so the same instance that onResume adds can be removed again in onPause.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            ChattingRoomActivity.this.onLayoutChanged();
        }
    };

    private View rootView;

    // Estimates the soft keyboard height from the visible window frame; -1 when it looks hidden.
    private int getKeyboardHeight() {
        if (rootView == null) {
            return -1;
        }

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        int screenHeight = screenSize.y;

        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);

        getWindowManager().getDefaultDisplay().getSize(screenSize);
        int usableHeight = rect.height();

        // With a 2000px screen the cut-off is 1700px: a 1900px visible frame counts as no keyboard
        // and returns -1, while a 1200px frame returns 800 as the keyboard height.
        if (screenHeight * 0.85 < usableHeight) {
            return -1;
        }
        return screenHeight - usableHeight;
    }

    /**
     * Only active, non-system rooms that have sentence bundles get the sentence panel and its
     * buttons.
     */
    private boolean hasSentences() {
        return chatRoom != null && chatRoom.isActive && !chatRoom.isSystemRoom() && chatRoom.sentenceBundles != null;
    }

    private boolean isKeyboardVisible() {
        return getKeyboardHeight() > 0;
    }

    /**
     * The panel counts as visible only while the measured keyboard is not also showing.
     */
    private boolean isSentencePanelVisible() {
        return sentencePager != null && sentencePager.getVisibility() == View.VISIBLE && !isKeyboardVisible();
    }

    private void scrollToBottomIfAtEnd() { scrollToBottomIfAtEnd(0); }
    /**
     * Follows new content only when the last message is already the last visible row, so someone
     * reading older messages is not moved, and an empty list returns at once. A delay of zero
     * scrolls on the next posted pass; a positive delay waits that many milliseconds, 100 where
     * the keyboard is being opened.
     */
    private void scrollToBottomIfAtEnd(long delay) {
        if (messages.isEmpty()) { return; }
        final LinearLayoutManager layout = (LinearLayoutManager) messageList.getLayoutManager();
        if (layout.findLastVisibleItemPosition() != messages.size() - 1) { return; }
        if (delay <= 0) {
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    scrollToLast();
                }
            });
        } else {
            messageList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToLastAfterDelay();
                }
            }, delay);
        }
    }

    private void scrollToLast() {
        messageList.scrollToPosition(messages.size() - 1);
    }

    private void scrollToLastAfterDelay() {
        messageList.scrollToPosition(messages.size() - 1);
    }

    /**
     * A null mode changes nothing on screen and only brings the buttons in line with the measured
     * keyboard and panel state; updateInputState uses it that way.
     */
    private void setInputMode(InputMode mode) {
        if (mode != null) {
            if (InputMode.KEYBOARD_OR_SENTENCES == mode) {
                mode = preferSentences ? InputMode.SENTENCES : InputMode.KEYBOARD;
            }

            if (mode.showsKeyboard()) {
                scrollToBottomIfAtEnd(100);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
            } else if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            if (sentencePager != null) {
                if (mode.showsSentences()) {
                    // The panel takes the last keyboard height that onLayoutChanged saved, or
                    // 288.5dp before any has been measured, so it fills the space the keyboard
                    // used.
                    sentencePager.getLayoutParams().height = prefs.getInt("keyboardHeight", dpToPx(288.5f));
                    // The window is set to pan while the panel shows and back to resize when the
                    // panel is hidden.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    sentencePager.setVisibility(View.VISIBLE);
                    scrollToBottomIfAtEnd();
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    sentencePager.setVisibility(View.GONE);
                }
            }
        }

        // Measured from the window after the changes above; the keyboard may not be up yet right
        // after showSoftInput, and the layout listener runs this method again once it appears, so
        // the buttons catch up.
        boolean visible = isKeyboardVisible() || isSentencePanelVisible();
        keyboardToggleButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        hideButton.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Any non-blank text shows only the send button. With blank text, rooms with sentences
        // swap send for a keyboard or sentence button depending on which is open, and other rooms
        // keep send in its disabled look.
        if (!inputField.getText().toString().trim().isEmpty()) {
            sendButton.setBackgroundResource(R.drawable.chatroom_send);
            sendButton.setVisibility(View.VISIBLE);
            keyboardButton.setVisibility(View.GONE);
            sentenceButton.setVisibility(View.GONE);
        } else {
            if (!hasSentences()) {
                sendButton.setBackgroundResource(R.drawable.chatroom_send_disabled);
            } else {
                sendButton.setVisibility(View.GONE);
                if (isSentencePanelVisible()) {
                    keyboardButton.setVisibility(View.VISIBLE);
                    sentenceButton.setVisibility(View.GONE);
                } else {
                    keyboardButton.setVisibility(View.GONE);
                    sentenceButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // Remembers which of the two was open last, for the toggle button; nothing changes while
        // both are closed.
        if (visible) { preferSentences = !isKeyboardVisible(); }
    }

    private void updateInputState() {
        setInputMode(null);
    }

    /**
     * Saves the measured keyboard height on every layout pass where the keyboard is up, for later
     * use as the panel height, then refreshes the buttons.
     */
    private void onLayoutChanged() {
        boolean keyboardVisible = isKeyboardVisible();
        if (prefs != null && keyboardVisible) {
            prefs.edit().putInt("keyboardHeight", getKeyboardHeight()).apply();
        }
        updateInputState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_phone_icon:
                // The call icon works only when the room has a contact. System rooms dial that
                // number directly; other rooms open CallReportPopup with "finished" for inactive
                // rooms, or "progressing" plus the number for active ones.
                if (chatRoom != null && !TextUtils.isEmpty(chatRoom.contact)) {
                    if (chatRoom.isSystemRoom()) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + chatRoom.contact)));
                    } else {
                        Intent intent = new Intent(this, CallReportPopup.class);
                        if (!chatRoom.isActive) {
                            intent.putExtra("serviceCode", "finished");
                        } else {
                            intent.putExtra("serviceCode", "progressing");
                            intent.putExtra("consumerPhonenumber", chatRoom.contact);
                        }
                        startActivity(intent);
                    }
                }
                break;
            case R.id.sb_chattingroom_send:
                sendText(inputField.getText().toString());
                break;
            case R.id.ib_chatroom_keyboard_toggle:
                setInputMode(InputMode.KEYBOARD_OR_SENTENCES);
                break;
            case R.id.ib_chatroom_hide:
                setInputMode(InputMode.HIDDEN);
                break;
            case R.id.et_chatroom_message_box:
                scrollToBottomIfAtEnd(100);
                break;
            case R.id.ib_chatroom_sentences:
                setInputMode(InputMode.SENTENCES);
                break;
            case R.id.ib_chatroom_keyboard:
                setInputMode(InputMode.KEYBOARD);
                break;
            default:
                super.onClick(v);
        }
    }

    private void onLoadFailed(DialogInterface dialogInterface) {
        ChattingRoomActivity.this.finish();
    }

    /**
     * Runs once both the message page and the room fetch have completed. If either failed, an
     * error dialog shows and its dismissal closes the screen; otherwise the header, banner and
     * input area are filled from chatRoom and the list is scrolled to its end.
     */
    private Task onRoomLoadCompleted(final MaterialDialog loadingDialog, Task task) {
        loadingDialog.dismiss();
        if (task.isFaulted()) {
            new MaterialDialog.Builder(ChattingRoomActivity.this)
                    .content(R.string.error_load_fail)
                    .negativeText(R.string.cancel)
                    .dismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            ChattingRoomActivity.this.onLoadFailed(dialogInterface);
                        }
                    })
                    .show();
        } else {
            if (chatRoom != null) {
                ((TextView) findViewById(R.id.tb_header_title)).setText(chatRoom.name);
                if (!TextUtils.isEmpty(chatRoom.notice)) {
                    ((TextView) findViewById(R.id.tb_header_notice)).setText(chatRoom.notice);
                } else {
                    findViewById(R.id.ll_banner).setVisibility(View.GONE);
                }
                // Inactive rooms show the finished notice and leave the input hidden; active rooms
                // show the navigator and input and open the keyboard.
                if (!chatRoom.isActive) {
                    findViewById(R.id.ll_chatting_room_finished).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.wrapper_navigator).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_mb_chattingroom_inputconstraint).setVisibility(View.VISIBLE);
                    if (hasSentences()) {
                        // Pager setup is posted through a Handler, so it runs on a later pass of
                        // the message loop, after this continuation has returned.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                setupSentencePager();
                            }
                        });
                    }
                    if (inputField != null) {
                        inputField.requestFocus();
                        setInputMode(InputMode.KEYBOARD);
                    }
                }
            }
            // On success onMessagesFetched has already stored the list, so messages is set here.
            ChattingRoomActivity.this.messageList.scrollToPosition(ChattingRoomActivity.this.messages.size() - 1);
            ChattingRoomActivity.this.messageList.post(new Runnable() {
                @Override
                public void run() {
                    refreshMessages();
                }
            });

            View callImageButton = findViewById(R.id.iv_header_phone_icon);
            callImageButton.setVisibility(chatRoom != null && !TextUtils.isEmpty(chatRoom.contact) ? View.VISIBLE : View.GONE);
        }
        return null;
    }

    /**
     * Rebinds every current row in place, then 500 ms later scrolls to the end if the keyboard is
     * open by then.
     */
    private void refreshMessages() {
        final int prevSize = ChattingRoomActivity.this.messages.size();
        ChattingRoomActivity.this.messageList.getAdapter().notifyItemRangeChanged(0, prevSize);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToLastIfKeyboardOpen();
            }
        }, 500);
    }

    /**
     * Wraps the callback error in an Exception so the combined whenAll task faults; on success the
     * room is stored before the source completes, so the continuation can read it.
     */
    private void onRoomLoaded(TaskCompletionSource taskCompletionSource, ChatRoom room, Throwable e) {
        if (e != null) {
            taskCompletionSource.setError(new Exception(e));
        } else {
            ChattingRoomActivity.this.chatRoom = room;
            taskCompletionSource.setResult(null);
        }
    }

    /**
     * On success, stores the cursor and makes the returned list the shared messages list that all
     * later loads and pushes edit.
     */
    private void onMessagesFetched(TaskCompletionSource taskCompletionSource, ArrayList<ChatMessage> messages, String cursor, Throwable e) {
        if (e != null) {
            taskCompletionSource.setError(new Exception(e));
        } else {
            ChattingRoomActivity.this.cursor = cursor;
            ChattingRoomActivity.this.messages = messages;
            taskCompletionSource.setResult(null);
        }
    }

    private void onInvalidRoom(DialogInterface dialogInterface) {
        ChattingRoomActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty room id shows a dialog that closes the screen when dismissed, and
        // returns before any view or listener is set up; onPause, onResume and onDestroy check
        // roomId for this reason.
        roomId = getIntent().getStringExtra("com.calnotix.dangjib.cleaner.chatRoom");
        if (TextUtils.isEmpty(roomId)) {
            new MaterialDialog.Builder(ChattingRoomActivity.this)
                    .content("올바른 대화방이 아닙니다.")
                    .negativeText(R.string.cancel)
                    .dismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            ChattingRoomActivity.this.onInvalidRoom(dialogInterface);
                        }
                    })
                    .show();
            return;
        }

        // This preferences file holds only the "keyboardHeight" int written by onLayoutChanged.
        prefs = getSharedPreferences("keyboardHeight", Context.MODE_PRIVATE);

        rootView = findViewById(R.id.root_constraint);

        messageList = (RecyclerView) findViewById(R.id.rv_chatting_content_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        messageList.setLayoutManager(layoutManager);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load older messages when scrolled near the top
                if (!loadingMore && cursor != null && layoutManager.findFirstVisibleItemPosition() <= 25) {
                    // Position 25 or less counts as near the top. The flag is set before the
                    // request, so further scroll events cannot start a second one.
                    loadingMore = true;
                    MessengerManager.initialize().loadMessages(roomId, cursor, new MessengerManager.MessagesCallback() {
                        @Override
                        public void onResult(final ArrayList<ChatMessage> moreMessages, String cursor, Throwable e) {
                            if (e != null) {
                                loadingMore = false;
                                return;
                            }
                            ChattingRoomActivity.this.cursor = cursor;
                            // Older messages go to the front, which shifts every existing index by
                            // the number added.
                            ChattingRoomActivity.this.messages.addAll(0, moreMessages);
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyPrepended(recyclerView, moreMessages);
                                }
                            });
                        }
                    });
                }
            }

            // Row 0 is rebound because its top margin and its date divider depend on it being the
            // first row, then the new rows are announced at the front; the flag clears only after
            // this.
            private void notifyPrepended(RecyclerView recyclerView, ArrayList<ChatMessage> moreMessages) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                adapter.notifyItemChanged(0);
                adapter.notifyItemRangeInserted(0, moreMessages.size());
                loadingMore = false;
            }
        });

        messageList.setAdapter(new RecyclerView.Adapter() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_message, parent, false);
                return new MessageViewHolder(v);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                MessageViewHolder h = (MessageViewHolder) holder;
                ChatMessage chat = messages.get(position);

                // The first row gets an 8dp top margin on its divider and always shows a date.
                boolean isFirstMessage = position == 0;
                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) h.divider.getLayoutParams());
                params.setMargins(0, isFirstMessage ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()) : 0, 0, 0);

                boolean showDateDivider = isFirstMessage;
                // A divider shows when the calendar day, year plus day of year in the default time
                // zone, differs from the previous message's; messages at 23:59 and at 00:01 the
                // next day are split by one.
                if (!showDateDivider) {
                    Calendar prevDate = Calendar.getInstance(); prevDate.setTime(messages.get(position - 1).getDate());
                    Calendar currentDate = Calendar.getInstance(); currentDate.setTime(chat.getDate());
                    showDateDivider = prevDate.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR) || prevDate.get(Calendar.DAY_OF_YEAR) != currentDate.get(Calendar.DAY_OF_YEAR);
                }
                if (showDateDivider) {
                    // The date uses Korean month and day words with the full weekday name in the
                    // Korean locale.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy년 MM월 dd일 EEEE", Locale.KOREA);
                    h.dateText.setText(df.format(chat.getDate()));
                }
                h.divider.setVisibility(showDateDivider ? View.VISIBLE : View.GONE);
                h.dateText.setVisibility(showDateDivider ? View.VISIBLE : View.GONE);

                // Others' messages get a system, active or inactive room picture, or a generic one
                // while the room is not yet loaded.
                if (!chat.isMine) {
                    if (chatRoom != null) {
                        if (chatRoom.isSystemRoom()) {
                            h.profileImage.setImageResource(R.drawable.chatroom_profile_system);
                        } else if (chatRoom.isActive) {
                            h.profileImage.setImageResource(R.drawable.chatroom_profile_user);
                        } else {
                            h.profileImage.setImageResource(R.drawable.chatroom_profile_inactive);
                        }
                    } else {
                        h.profileImage.setImageResource(R.drawable.chatroom_profile);
                    }
                }
                h.profileImage.setVisibility(chat.isMine ? View.GONE : View.VISIBLE);

                if (!chat.isMine && chatRoom != null) {
                    // chatRoom.color must be a string Color.parseColor accepts, such as #RRGGBB;
                    // otherwise it throws IllegalArgumentException.
                    h.nameText.setTextColor(Color.parseColor(chatRoom.color));
                    h.nameText.setText(chatRoom.name);
                }
                h.nameText.setVisibility(chat.isMine ? View.GONE : View.VISIBLE);

                // Messages with empty text still hold a position in the list but their row is
                // hidden.
                h.itemView.setVisibility(TextUtils.isEmpty(chat.text) ? View.GONE : View.VISIBLE);
                TextView msg = chat.isMine ? h.myText : h.otherText;
                msg.setText(chat.text);
                // Replace the auto-linked URL spans so links open in a custom tab
                SpannableString spannable = (SpannableString) msg.getText();
                for (final URLSpan span : msg.getUrls()) {
                    int start = spannable.getSpanStart(span);
                    int end = spannable.getSpanEnd(span);
                    int flags = spannable.getSpanFlags(span);
                    // Start, end and flags are read before the span is removed, because the
                    // removed span no longer has them.
                    spannable.removeSpan(span);
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            new CustomTabsIntent.Builder().build().launchUrl(ChattingRoomActivity.this, Uri.parse(span.getURL()));
                        }
                    }, start, end, flags);
                }
                // Setting the edited spannable back applies the replaced link spans to the view.
                msg.setText(spannable);

                h.myText.setVisibility(chat.isMine ? View.VISIBLE : View.GONE);
                h.otherText.setVisibility(chat.isMine ? View.GONE : View.VISIBLE);

                (chat.isMine ? h.myTime : h.otherTime).setText(chat.timestamp);
                h.myTime.setVisibility(chat.isMine ? View.VISIBLE : View.GONE);
                h.otherTime.setVisibility(chat.isMine ? View.GONE : View.VISIBLE);
            }

            @Override
            public int getItemCount() {
                return messages != null ? messages.size() : 0;
            }

            final class MessageViewHolder extends RecyclerView.ViewHolder {
                private View divider;
                private TextView dateText, nameText, otherText, otherTime, myText, myTime;
                private ImageView profileImage;

                MessageViewHolder(View v) {
                    super(v);

                    divider = v.findViewById(R.id.v_mb_chattingroom_daily_divider);
                    dateText = v.findViewById(R.id.tv_mb_chattingroom_daily_date);
                    profileImage = v.findViewById(R.id.iv_mb_chattingroom_profile);
                    nameText = v.findViewById(R.id.tv_mb_chattingroom_username);
                    otherText = v.findViewById(R.id.tv_mb_chattingroom_other_msg);
                    otherTime = v.findViewById(R.id.tv_mb_chattingroom_other_time);
                    myText = v.findViewById(R.id.tv_mb_chattingroom_my_msg);
                    myTime = v.findViewById(R.id.tv_mb_chattingroom_my_time);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClicked(v);
                        }
                    });
                }

                /**
                 * Tapping any message row closes both the keyboard and the sentence panel.
                 */
                private void onItemClicked(View v) {
                    ChattingRoomActivity.this.setInputMode(InputMode.HIDDEN);
                }
            }

        });

        // Stays on screen until onRoomLoadCompleted dismisses it, after both loads below have
        // finished.
        final MaterialDialog loadingDialog = new AppDialogBuilder(this)
                .content(R.string.label_loading)
                .show();

        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();
        MessengerManager.initialize().loadLatestMessages(roomId, new MessengerManager.MessagesCallback() {
            @Override
            public void onResult(ArrayList<ChatMessage> messages, String cursor, Throwable e) {
                onMessagesFetched(taskCompletionSource, messages, cursor, e);
            }
        });

        final TaskCompletionSource taskRoomCompletionSource = new TaskCompletionSource<>();
        MessengerManager.initialize().fetchConversation(roomId, new MessengerManager.ConversationCallback() {
            @Override
            public void onResult(ChatRoom room, Throwable e) {
                onRoomLoaded(taskRoomCompletionSource, room, e);
            }
        });
        // whenAll completes once both sources have completed and faults if either one set an
        // error; the continuation then handles both cases.
        Task.whenAll(Arrays.<Task<?>>asList(taskCompletionSource.getTask(), taskRoomCompletionSource.getTask()))
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        return onRoomLoadCompleted(loadingDialog, task);
                    }
                });

        keyboardToggleButton = (ImageButton) findViewById(R.id.ib_chatroom_keyboard_toggle);
        hideButton = (ImageButton) findViewById(R.id.ib_chatroom_hide);
        sentenceButton = (ImageButton) findViewById(R.id.ib_chatroom_sentences);
        keyboardButton = (ImageButton) findViewById(R.id.ib_chatroom_keyboard);

        inputField = (EditText) findViewById(R.id.et_chatroom_message_box);
        // Each text change refreshes the send and switch buttons through setInputMode with no
        // mode.
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateInputState();
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        sendButton = (Button) findViewById(R.id.sb_chattingroom_send);

        // Receives live messages and reloaded pages for this room; it stays registered until
        // onDestroy removes it.
        MessengerManager.initialize().addMessageListener(roomId, new MessengerManager.MessageListener() {
            @Override
            public void onMessageReceived(ChatMessage msg) {
                // The list grows on the list's thread, where the adapter is told at once.
                messageList.post(new Runnable() { @Override public void run() { notifyInserted(msg); } });
            }

            private void notifyInserted(ChatMessage msg) {
                // Before the first page has arrived there is no list to add to; the message is
                // stored before it is sent, so a page loaded for this room brings it.
                if (messages == null) {
                    return;
                }
                // The message is appended and announced at the last position, then the list
                // scrolls there, so an incoming message always brings the view to the bottom.
                messages.add(msg);
                messageList.getAdapter().notifyItemInserted(messages.size() - 1);
                messageList.scrollToPosition(messages.size() - 1);
            }

            @Override
            public void onMessagesLoaded(ArrayList<ChatMessage> moreMessages, String cursor) {
                // Find where the loaded list continues after the last shown message; without overlap the list is replaced
                int copyIndex = 0;
                if (messages != null && !messages.isEmpty()) {
                    ChatMessage myLastMsg = messages.get(messages.size() - 1);
                    copyIndex = moreMessages.size();
                    // Walks back from the end of the loaded page to the shown last message. If the
                    // shown list ends with X and the page is [A, B, X, C, D], copyIndex goes 5, 4,
                    // 3 and stops where get(2) is X, so [C, D] is appended. Without a match it
                    // reaches 0.
                    while (copyIndex >= 1 && !myLastMsg.isSameAs(moreMessages.get(copyIndex - 1))) { copyIndex--; }
                }
                if (copyIndex == 0) {
                    final int prevSize = messages == null ? 0 : messages.size();
                    messages = moreMessages;
                    // Only the replacing branch takes the new cursor; the appending branch keeps
                    // the current one.
                    ChattingRoomActivity.this.cursor = cursor;
                    messageList.post(new Runnable() { @Override public void run() { notifyReset(prevSize); } });
                } else {
                    final List<ChatMessage> newMessages = moreMessages.subList(copyIndex, moreMessages.size());
                    // An empty sublist, when the page ends at the shown last message, makes addAll
                    // return false, so no notification is posted.
                    if (messages.addAll(newMessages)) {
                        messageList.post(new Runnable() { @Override public void run() { notifyAppended(newMessages); } });
                    }
                }
            }

            // If the size is unchanged every row is rebound in place; any other size needs a full
            // reset. Either way the list then scrolls to its last row.
            private void notifyReset(int prevSize) {
                if (prevSize == messages.size()) {
                    messageList.getAdapter().notifyItemRangeChanged(0, messages.size());
                } else {
                    messageList.getAdapter().notifyDataSetChanged();
                }
                messageList.scrollToPosition(messages.size() - 1);
            }

            private void notifyAppended(List<ChatMessage> newMessages) {
                // The new rows are the last entries of the list; for example 12 messages after
                // adding 2 are announced as 2 rows inserted at position 10.
                messageList.getAdapter().notifyItemRangeInserted(messages.size() - newMessages.size(), newMessages.size());
                messageList.scrollToPosition(messages.size() - 1);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The listener exists only when onCreate got past the room id check, so the same check
        // guards its removal.
        super.onDestroy();
        if (!TextUtils.isEmpty(roomId)) {
            MessengerManager.initialize().removeMessageListener(roomId);
        }
    }

    @Override
    protected void onPause() {
        // The room subscription and layout listener are dropped while the screen is paused and
        // added again in onResume.
        super.onPause();
        if (!TextUtils.isEmpty(roomId)) {
            MessengerManager.initialize().unsubscribe(roomId);
        }

        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        _StarterApplication application = (_StarterApplication) getApplication();

        if (!TextUtils.isEmpty(roomId)) {
            MessengerManager.initialize().subscribe(roomId, ChattingRoomActivity.this);
        }

        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }
}
