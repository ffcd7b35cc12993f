/*
 * Binds post items to post rows and opens a post on tap, passing its feed ID and holder ID to
 * SinglePostActivity. Each bind sets every view's visibility, because rows are recycled between
 * posts. The media slot is chosen by feed type: the file itself for pictures, the video thumbnail
 * for videos, and nothing otherwise. FavoritesAdapter reuses all of this unchanged.
 */
package com.zalnerix.socialnetwork.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.activities.SinglePostActivity;
import com.zalnerix.socialnetwork.data.PostsItem;
import com.zalnerix.socialnetwork.helpers.RoundedTransformation;

import java.util.List;

/**
 * Lists posts: the holder's picture and name, the date, the status, the post's picture or video
 * thumbnail and its counters. A tap opens the post in SinglePostActivity.
 */
public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.PostHolder> {
    private Context mContext;
    /**
     * Held by reference; setPosts swaps it, and changes made from outside need a notify call to
     * show.
     */
    private List<PostsItem> mPostsItems;

    public HomeListAdapter(Context context, List<PostsItem> postsItems) {
        mContext = context;
        mPostsItems = postsItems;
    }

    /**
     * Shows the given list itself, not a copy.
     */
    public void setPosts(List<PostsItem> postsItems) {
        mPostsItems = postsItems;
        notifyDataSetChanged();
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostHolder(LayoutInflater.from(mContext).inflate(R.layout.item_post, parent, false));
    }

    @Override
    public void onBindViewHolder(PostHolder holder, int position) {
        final PostsItem post = mPostsItems.get(position);
        holder.name.setText(post.getHolderFullName() != null ? post.getHolderFullName() : post.getHolderUserName());
        holder.date.setText(post.getDate());
        holder.status.setText(post.getFeedStatus());
        // Posts without a status text hide the line instead of leaving a gap; an empty string
        // still shows a blank line.
        holder.status.setVisibility(post.getFeedStatus() != null ? View.VISIBLE : View.GONE);
        // The counters resource is formatted with likes then comments; e.g. 5 likes and 2 comments
        // fill its two placeholders with 5 and 2.
        holder.counters.setText(mContext.getString(R.string.post_counters, post.getLikes(), post.getComments()));
        Picasso.with(mContext)
                .load("https://api.example/Backend/image/profile/" + post.getHolderImage())
                .transform(new RoundedTransformation())
                .placeholder(R.drawable.user_image_holder)
                .error(R.drawable.user_image_holder)
                .into(holder.avatar);
        // "1" is a picture and "2" a video, shown by its thumbnail.
        if (post.getFeedFile() != null && "1".equals(post.getFeedType())) {
            // Picture posts load the file itself into the same slot that videos use.
            holder.picture.setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load("https://api.example/Backend/image/home/" + post.getFeedFile())
                    .placeholder(R.drawable.image_holder)
                    .error(R.drawable.image_holder)
                    .into(holder.picture);
        } else if (post.getFeedFile() != null && "2".equals(post.getFeedType())) {
            // Videos still need a non-null feed file, but it is the thumbnail, a separate field,
            // that loads, with a video placeholder.
            holder.picture.setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load("https://api.example/Backend/image/home/" + post.getFeedVideoThumbnail())
                    .placeholder(R.drawable.video_image_holder)
                    .error(R.drawable.video_image_holder)
                    .into(holder.picture);
        } else {
            // Any other type, or a missing file, hides the slot so a recycled row does not show
            // the previous post's image.
            holder.picture.setVisibility(View.GONE);
        }
        // The click opens the post captured in this bind, not the one first bound to the row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SinglePostActivity.class);
                intent.putExtra("FeedID", post.getId());
                intent.putExtra("userID", post.getHolderID());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPostsItems.size();
    }

    /**
     * Finds the six row views once per holder.
     */
    static class PostHolder extends RecyclerView.ViewHolder {
        ImageView avatar, picture;
        TextView name, date, status, counters;

        PostHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.Avatar);
            name = (TextView) view.findViewById(R.id.UserName);
            date = (TextView) view.findViewById(R.id.Date);
            status = (TextView) view.findViewById(R.id.status);
            picture = (ImageView) view.findViewById(R.id.imagePreview);
            counters = (TextView) view.findViewById(R.id.counters);
        }
    }
}
