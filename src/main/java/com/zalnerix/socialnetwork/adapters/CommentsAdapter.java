/*
 * Binds a list of comment items to inflated comment rows in a RecyclerView. Each bind fills the
 * texts, loads the rounded avatar with Picasso and wires the options button to a popup menu;
 * choosing Report opens ReportActivity with the comment's ID. The list is held by reference, so
 * changes made from outside show only after a notify call or setComments.
 */
package com.zalnerix.socialnetwork.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.activities.ReportActivity;
import com.zalnerix.socialnetwork.data.CommentsItem;
import com.zalnerix.socialnetwork.helpers.RoundedTransformation;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.List;

/**
 * Lists a post's comments: the writer's picture and name, the comment and its date. The options
 * button offers to report the comment.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentHolder> {
    /**
     * Inflates rows and starts ReportActivity, so it must be a context that can start activities,
     * such as the hosting activity.
     */
    private Context mContext;
    private List<CommentsItem> mCommentsItems;

    public CommentsAdapter(Context context, List<CommentsItem> commentsItems) {
        mContext = context;
        mCommentsItems = commentsItems;
    }

    /**
     * Shows the given list itself, not a copy.
     */
    public void setComments(List<CommentsItem> commentsItems) {
        mCommentsItems = commentsItems;
        notifyDataSetChanged();
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        final CommentsItem comment = mCommentsItems.get(position);
        // Falls back to the user name only when the full name is null; an empty full name is still
        // shown, as an empty line.
        holder.name.setText(comment.getHolderFullName() != null ? comment.getHolderFullName() : comment.getHolderUserName());
        // Comments arrive Java-escaped, so sequences such as \n are turned back into a real line
        // break before display.
        holder.comment.setText(StringEscapeUtils.unescapeJava(comment.getComment()));
        holder.date.setText(comment.getDate());
        Picasso.with(mContext)
                .load("https://api.example/Backend/image/profile/" + comment.getHolderImage())
                .transform(new RoundedTransformation())
                .placeholder(R.drawable.user_image_holder)
                .error(R.drawable.user_image_holder)
                .into(holder.avatar);
        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // the menu always reports the comment the row shows now.
        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, v);
                popup.getMenuInflater().inflate(R.menu.comment_options, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.Report) {
                            Intent intent = new Intent(mContext, ReportActivity.class);
                            intent.putExtra("CommentID", comment.getId());
                            mContext.startActivity(intent);
                        }
                        // Returns true for every item, marking the click handled even when it is
                        // not Report.
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCommentsItems.size();
    }

    /**
     * Looks up the row's views once, so later binds reuse them instead of searching the view tree
     * each time.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, comment, date, options;

        CommentHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.Avatar);
            name = (TextView) view.findViewById(R.id.UserName);
            comment = (TextView) view.findViewById(R.id.comment);
            date = (TextView) view.findViewById(R.id.Date);
            options = (TextView) view.findViewById(R.id.optionBtn);
        }
    }
}
