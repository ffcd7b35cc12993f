/*
 * Binds conversation items to rows and keeps the selection state inherited from SelectableAdapter
 * in step with them. Rows are greyed when mSelectedItems marks their position; a tap either hands
 * that position to toggleSelection while any row is selected, or opens the thread in one of two
 * activities chosen by screen width. setConversations and animateTo copy new items into the
 * original list object, so the screen that passed that list keeps sharing it with the adapter.
 */
package com.zalnerix.socialnetwork.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.activities.ConversationsMessagesActivity;
import com.zalnerix.socialnetwork.activities.MessagingActivity;
import com.zalnerix.socialnetwork.data.ConversationsItem;
import com.zalnerix.socialnetwork.helpers.RoundedTransformation;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists conversations: the recipient's picture and name, the last message, its date and the unread
 * count. A tap opens the thread, or while rows are selected toggles the row. Selected rows are
 * greyed.
 */
public class ConversationsAdapter extends SelectableAdapter<ConversationsAdapter.ConversationHolder> {
    private Context mContext;
    /**
     * The same list object for the adapter's whole life; it is cleared and refilled, never
     * replaced.
     */
    private List<ConversationsItem> mConversationsItems;

    public ConversationsAdapter(Context context, List<ConversationsItem> conversationsItems) {
        mContext = context;
        mConversationsItems = conversationsItems;
    }

    /**
     * Shows the given items in the list the adapter was made with, so the screen removes a row from
     * that list.
     */
    public void setConversations(List<ConversationsItem> conversationsItems) {
        // Copies first because the argument may be mConversationsItems itself; clearing before
        // copying would then empty both and show nothing.
        List<ConversationsItem> items = new ArrayList<>(conversationsItems);
        mConversationsItems.clear();
        mConversationsItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Replaces the shown list with a search result.
     */
    public void animateTo(List<ConversationsItem> conversationsItems) {
        // No row animations here: the whole list is replaced and redrawn through setConversations.
        setConversations(conversationsItems);
    }

    public ConversationsItem getItem(int position) {
        // Indexes the list shown now, so positions are those after the latest search or update.
        return mConversationsItems.get(position);
    }

    @Override
    public ConversationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationHolder(LayoutInflater.from(mContext).inflate(R.layout.item_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ConversationHolder holder, int position) {
        final ConversationsItem conversation = mConversationsItems.get(position);
        holder.name.setText(conversation.getRecipientFullName() != null ? conversation.getRecipientFullName() : conversation.getRecipientUserName());
        holder.lastMessage.setText(StringEscapeUtils.unescapeJava(conversation.getLastMessage()));
        holder.date.setText(conversation.getMessageDate());
        String unread = conversation.getUnreadMessageCounter();
        holder.unread.setText(unread);
        // The badge shows only for a non-null count other than "0"; e.g. "3" shows it, while "0"
        // or null hides it.
        holder.unread.setVisibility(unread != null && !unread.equals("0") ? View.VISIBLE : View.GONE);
        Picasso.with(mContext)
                .load("https://api.example/Backend/image/profile/" + conversation.getRecipientImage())
                .transform(new RoundedTransformation())
                .placeholder(R.drawable.user_image_holder)
                .error(R.drawable.user_image_holder)
                .into(holder.avatar);
        // Set on every bind, both ways, so a recycled row never keeps the grey of another
        // position.
        holder.itemView.setBackgroundColor(mSelectedItems.get(position) ? ContextCompat.getColor(mContext, R.color.colorGray) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While any row is selected, taps change the selection instead of opening a
                // thread; the current adapter position is used because the bound position can be
                // out of date after changes.
                if (mSelectedItems.size() != 0) {
                    toggleSelection(holder.getAdapterPosition());
                    return;
                }
                // Tablets show the list and the thread side by side.
                Intent intent = new Intent(mContext, mContext.getResources().getConfiguration().smallestScreenWidthDp >= 600
                        ? ConversationsMessagesActivity.class : MessagingActivity.class);
                // The test uses the smallest width, so e.g. a 411dp-wide phone opens
                // MessagingActivity in either orientation, while a 600dp tablet opens the two-pane
                // screen.
                intent.putExtra("conversationID", conversation.getConversationID());
                intent.putExtra("recipientID", conversation.getRecipientID());
                mContext.startActivity(intent);
            }
        });
        // The list's gesture detector handles long presses; taking them here keeps the release from
        // counting as a tap.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mConversationsItems.size();
    }

    /**
     * Caches the row's views so binds avoid repeated lookups.
     */
    static class ConversationHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, lastMessage, date, unread;

        ConversationHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.Avatar);
            name = (TextView) view.findViewById(R.id.UserName);
            lastMessage = (TextView) view.findViewById(R.id.lastMessage);
            date = (TextView) view.findViewById(R.id.Date);
            unread = (TextView) view.findViewById(R.id.unreadCounter);
        }
    }
}
