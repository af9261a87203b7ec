/*
 * Binds the fragment's chatRooms list to rows and opens the chosen conversation. It keeps no copy
 * of the data: item count and binding read fragment.chatRooms directly, so the fragment must swap
 * that list and notify on the same thread. A row without a room id opens a two-button dialog that
 * can call support instead of opening a room.
 */
package com.calnotix.dangjib.cleaner.champagne.messenger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.session.TwoButtonDialog;

import bolts.Capture;
import com.calnotix.dangjib.cleaner.R;

import model.ChatRoom;

class ChattingListAdapter extends RecyclerView.Adapter {

    // 필드
    final ChattingListFragment fragment;

    ChattingListAdapter(ChattingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first load or after a failed one, shows no rows.
        return fragment.chatRooms == null ? 0 : fragment.chatRooms.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder     ctHolder = (ViewHolder) holder;
        ChatRoom       chatRoom = fragment.chatRooms.get(position);
        ChatRoom.Status status;


        // System rooms get a fixed icon and never show a status. Other rooms pick an icon by
        // isActive and show status only when its text is non-empty.
        if (chatRoom.isSystemRoom()) {
            ctHolder.thumbnailView.setImageResource(R.drawable.ic_chatting_system);
            ctHolder.statusView.setVisibility(View.GONE);
        } else {
            ctHolder.thumbnailView.setImageResource(chatRoom.isActive ? R.drawable.ic_tab_schedule : R.drawable.ic_chatting_inactive);
            status = chatRoom.status;
            if (status == null || TextUtils.isEmpty(status.text)) {
                ctHolder.statusView.setVisibility(View.GONE);
            } else {
                ctHolder.statusView.setText(chatRoom.status.text);
                ctHolder.statusView.setVisibility(View.VISIBLE);
            }
        }

        String name = chatRoom.name;

        ctHolder.nameView.setText(name);
        // Grey text only for a non-system room that is inactive; system rooms stay black whatever
        // isActive holds.
        ctHolder.nameView.setTextColor(ContextCompat.getColor(fragment.getContext(), !chatRoom.isSystemRoom() && !chatRoom.isActive ? R.color.grey_dark : R.color.black));

        if (TextUtils.isEmpty(chatRoom.timestamp)) {
            // INVISIBLE keeps the timestamp's space, while the last message and unread views below
            // use GONE and take none.
            ctHolder.timestampView.setVisibility(View.INVISIBLE);
        } else {
            ctHolder.timestampView.setText(chatRoom.timestamp);
            ctHolder.timestampView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(chatRoom.last)) {
            ctHolder.lastMessageView.setVisibility(View.GONE);
        } else {
            ctHolder.lastMessageView.setText(chatRoom.last);
            ctHolder.lastMessageView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(chatRoom.unread)) {
            ctHolder.unreadView.setVisibility(View.GONE);
        } else {
            ctHolder.unreadView.setText(chatRoom.unread);
            ctHolder.unreadView.setVisibility(View.VISIBLE);
        }

        // Set on every bind because recycled rows are reused for other rooms; the lambda captures
        // this position's room.
        ctHolder.itemView.setOnClickListener(v -> onItemClick(chatRoom, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int type) {
        // Create a new view.
        LayoutInflater inflater = LayoutInflater.from(parentViewGroup.getContext());
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it.
        View           layout   = inflater.inflate(R.layout.chatting_list_item, parentViewGroup, false);

        return new ChattingItemHolder(this, layout);
    }

    private void onItemClick(ChatRoom chatRoom, View view) {
        // 채팅방 아이디가 없을때는 회사에 전화
        if (TextUtils.isEmpty(chatRoom.id)) {
            // Capture holds the dialog so the button lambdas, built before the dialog exists, can
            // reach it when clicked.
            Capture<TwoButtonDialog> callReportDialog = new Capture<>();

            // The first callback only dismisses; the second dismisses and opens the dialer with
            // the support number.
            callReportDialog.set(new TwoButtonDialog(fragment.getContext(), v -> {
                dismissDialog(callReportDialog, v);
            }, v -> {
                callCompany(callReportDialog, v);
            }));

            callReportDialog.get().show();

        } else {
            // CLEAR_TOP with SINGLE_TOP reuses an existing room activity in the task and hands it
            // this intent rather than stacking another. setFlags replaces any earlier flags and
            // addFlags adds the second.
            fragment.startActivity(new Intent(fragment.getContext(), ChattingRoomActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("com.calnotix.dangjib.cleaner.chatRoom", chatRoom.id));
        }
    }

    /**
     * Finds the row's views once per holder so binding only sets their content.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        // 뷰
        private ImageView thumbnailView;
        private TextView  nameView, lastMessageView, timestampView;
        private TextView  statusView, unreadView;


        ViewHolder(View itemView) {
            super(itemView);

            thumbnailView   = itemView.findViewById(R.id.thumbnail);
            nameView        = itemView.findViewById(R.id.name);
            statusView      = itemView.findViewById(R.id.status);
            timestampView   = itemView.findViewById(R.id.timestamp);
            lastMessageView = itemView.findViewById(R.id.last_message);
            unreadView      = itemView.findViewById(R.id.unread_count);
        }
    }

    // 회사에 전화
    private void callCompany(Capture<TwoButtonDialog> dialog, View v) {
        dialog.get().dismiss();
        Context context = fragment.getContext();
        // Uses the fragment's context, so the fragment must still be attached when the button is
        // clicked.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(fragment.getString(R.string.support_tel))));
    }

    private static void dismissDialog(Capture<TwoButtonDialog> dialog, View v) {
        dialog.get().dismiss();
    }
}
