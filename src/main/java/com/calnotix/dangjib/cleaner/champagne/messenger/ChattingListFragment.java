/*
 * Lists chat rooms supplied by MessengerManager and keeps the adapter in step with its updates.
 * While resumed, the fragment shows a loading dialog and has a listener registered. A full load
 * replaces chatRooms, which ChattingListAdapter reads directly, and a single change refreshes one
 * row. onCreateView must run first, since the listener posts its work to recyclerView.
 */
package com.calnotix.dangjib.cleaner.champagne.messenger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.booking.AppDialogBuilder;
import app.chat.MessengerManager;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;

import com.afollestad.materialdialogs.MaterialDialog;
import model.ChatRoom;

import java.util.ArrayList;

public class ChattingListFragment extends Fragment {
    // 뷰
    private RecyclerView recyclerView;

    // 필드
    ArrayList<ChatRoom> chatRooms;
    /**
     * Created anew on each resume, and dismissed when conversations load or in onPause.
     */
    private MaterialDialog progressDialog;

    @Override
    public void onResume() {
        super.onResume();
        _StarterApplication application = (_StarterApplication) getActivity().getApplication();

        progressDialog = new AppDialogBuilder(getContext())
                .content(R.string.loading)
                .show();

        // Set on every resume and cleared in onPause, so callbacks arrive only while this fragment
        // is resumed. onPause also dismisses the dialog, which the next resume shows again.
        MessengerManager.initialize().setConversationListener(new MessengerManager.ConversationListener() {
            @Override
            public void onConversationsLoaded(ArrayList<ChatRoom> chats) {
                progressDialog.dismiss();

                // A null result shows an error dialog and still goes on to set the list to null,
                // so the adapter ends with no rows.
                if (chats == null) {
                    getActivity().runOnUiThread(this::showErrorDialog);
                }

                // Posted so chatRooms is swapped on the view's thread, right before the adapter is
                // told.
                recyclerView.post(() -> {
                    int previousItemCount = chatRooms == null ? 0 : chatRooms.size();
                    chatRooms = chats;
                    updateList(previousItemCount);
                });
            }

            @Override
            public void onConversationChanged(int index) {
                // The index goes to notifyItemChanged unchanged, so it must be a position in the
                // current chatRooms.
                recyclerView.post(() -> updateItem(index));
            }

            private void updateList(int previousItemCount) {
                // A size change needs a full refresh, while equal sizes refresh rows in place.
                // Going from 5 rooms to 5 notifies range 0 to 5, 5 to 6 rebuilds everything, and a
                // null list always rebuilds.
                if (chatRooms == null || previousItemCount != chatRooms.size()) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    recyclerView.getAdapter().notifyItemRangeChanged(0, chatRooms.size());
                }
            }

            private void updateItem(int index) {
                recyclerView.getAdapter().notifyItemChanged(index);
            }

            private void showErrorDialog() {
                new MaterialDialog.Builder(getContext())
                        .content(R.string.couldnt_load)
                        .positiveText(R.string.ok)
                        .show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatting_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView its own bounds do not depend on the adapter's content.
        recyclerView.setHasFixedSize(true);
        // The adapter gets the fragment itself and reads chatRooms from it on every bind.
        recyclerView.setAdapter(new ChattingListAdapter(this));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MessengerManager.initialize().clearConversationListener();
        progressDialog.dismiss();
    }
}
