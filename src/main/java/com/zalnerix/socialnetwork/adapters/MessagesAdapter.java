/*
 * Binds thread messages to message rows, deciding for each row whether the message is the user's
 * own by comparing its holder ID with M.getID. That one test sets the row's alignment, bubble
 * colour and whether the sender's avatar shows. Selection comes from SelectableAdapter's
 * mSelectedItems and colours the whole row. Pictures come from a local temporary image when one is
 * set, else from the server.
 */
package com.zalnerix.socialnetwork.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.data.MessagesItem;
import com.zalnerix.socialnetwork.helpers.M;
import com.zalnerix.socialnetwork.helpers.RoundedTransformation;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.List;

/**
 * Lists a thread's messages: the user's own on the right, the others' on the left with the
 * sender's picture. Each shows its text, picture and time. Selected rows are marked in the accent
 * colour.
 */
public class MessagesAdapter extends SelectableAdapter<MessagesAdapter.MessageHolder> {
    private Context mContext;
    private List<MessagesItem> mMessagesItems;

    public MessagesAdapter(Context context, List<MessagesItem> messagesItems) {
        mContext = context;
        mMessagesItems = messagesItems;
    }

    /**
     * Shows the given list itself, not a copy.
     */
    public void setMessages(List<MessagesItem> messagesItems) {
        mMessagesItems = messagesItems;
        notifyDataSetChanged();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        MessagesItem message = mMessagesItems.get(position);
        // Decided per row, so one thread mixes both layouts; e.g. a message whose holder is the
        // user aligns to END with the light green bubble. The row's root must be a LinearLayout
        // for the cast below.
        boolean mine = message.getHolderID() == M.getID(mContext);
        ((LinearLayout) holder.itemView).setGravity(mine ? Gravity.END : Gravity.START);
        // Reset to transparent on every bind so a recycled row shows the accent only when its own
        // position is selected.
        holder.itemView.setBackgroundColor(mSelectedItems.get(position) ? ContextCompat.getColor(mContext, R.color.colorAccent) : Color.TRANSPARENT);
        holder.bubble.setBackgroundColor(ContextCompat.getColor(mContext, mine ? R.color.colorGreenLight : R.color.colorGray));
        // The user's own messages hide the avatar and skip its load entirely.
        holder.avatar.setVisibility(mine ? View.GONE : View.VISIBLE);
        if (!mine) {
            Picasso.with(mContext)
                    .load("https://api.example/Backend/image/profile/" + message.getHolderImage())
                    .transform(new RoundedTransformation())
                    .placeholder(R.drawable.user_image_holder)
                    .error(R.drawable.user_image_holder)
                    .into(holder.avatar);
        }
        String reply = message.getReply();
        // Replies arrive Java-escaped and are unescaped for display, as in the conversation list.
        holder.text.setText(StringEscapeUtils.unescapeJava(reply));
        // A picture-only message has an empty or null reply, so the text line is hidden and the
        // bubble holds just the picture.
        holder.text.setVisibility(reply != null && reply.length() > 0 ? View.VISIBLE : View.GONE);
        holder.date.setText(message.getDate());
        // A message just sent shows the picked picture until the thread is fetched again.
        if (message.getImageTmp() != null) {
            holder.picture.setVisibility(View.VISIBLE);
            // The temporary image takes priority over the server file, so a message with both
            // shows the local one.
            Picasso.with(mContext).load(message.getImageTmp())
                    .placeholder(R.drawable.image_holder)
                    .error(R.drawable.image_holder)
                    .into(holder.picture);
        } else if (message.getImage() != null) {
            holder.picture.setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load("https://api.example/Backend/image/home/" + message.getImage())
                    .placeholder(R.drawable.image_holder)
                    .error(R.drawable.image_holder)
                    .into(holder.picture);
        } else {
            // With neither image the slot is hidden, so no picture from the row's previous message
            // stays visible.
            holder.picture.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mMessagesItems.size();
    }

    /**
     * Also holds the bubble, the container coloured by sender.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        ImageView avatar, picture;
        View bubble;
        TextView text, date;

        MessageHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.Avatar);
            bubble = view.findViewById(R.id.bubble);
            picture = (ImageView) view.findViewById(R.id.imagePreview);
            text = (TextView) view.findViewById(R.id.message);
            date = (TextView) view.findViewById(R.id.Date);
        }
    }
}
