/*
 * Row 0 is a header, and each later row shows the post at index position minus 1, loaded by
 * Picasso into a square-cropped ImageView; getItemCount adds the header only when there are posts.
 * The list is held by reference and swapped wholesale by setUserFeeds, which redraws everything.
 * Each bound picture gets a click listener that starts SinglePostActivity with the post's id and
 * its owner's id.
 */
package com.zalnerix.socialnetwork.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.activities.SinglePostActivity;
import com.zalnerix.socialnetwork.data.PostsItem;
import com.zalnerix.socialnetwork.helpers.CropSquareTransformation;

import java.util.List;

/**
 * A grid of a user's pictures and video thumbnails under a header row that spans the grid. A tap
 * opens the post in SinglePostActivity.
 */
public class UserGalleryPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and read in onCreateViewHolder to pick the header
     * layout or the picture layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_POST = 1;
    private Context mContext;
    private List<PostsItem> mPostsItems;

    public UserGalleryPostsAdapter(Context context, List<PostsItem> postsItems) {
        mContext = context;
        mPostsItems = postsItems;
    }

    /**
     * Shows the given list itself, not a copy.
     */
    public void setUserFeeds(List<PostsItem> postsItems) {
        mPostsItems = postsItems;
        notifyDataSetChanged();
    }

    /**
     * The first row is the header; posts follow it. With no posts there is no header either, so
     * the grid's paging listener waits for the first page.
     */
    public boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType == TYPE_HEADER ? R.layout.item_gallery_header : R.layout.item_gallery, parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated view; binding
        // reads holder.itemView directly.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            return;
        }
        // Shift by one for the header: with 3 posts the rows are 0 to 3, and row 3 reads
        // mPostsItems.get(2).
        final PostsItem post = mPostsItems.get(position - 1);
        // The root view of item_gallery has to be an ImageView, or this cast throws.
        ImageView picture = (ImageView) holder.itemView;
        // "2" is a video, shown by its thumbnail.
        if ("2".equals(post.getFeedType())) {
            Picasso.with(mContext)
                    .load("https://api.example/Backend/image/home/" + post.getFeedVideoThumbnail())
                    .transform(new CropSquareTransformation())
                    .placeholder(R.drawable.video_image_holder)
                    .error(R.drawable.video_image_holder)
                    .into(picture);
        } else {
            Picasso.with(mContext)
                    .load("https://api.example/Backend/image/home/" + post.getFeedFile())
                    .transform(new CropSquareTransformation())
                    .placeholder(R.drawable.image_holder)
                    .error(R.drawable.image_holder)
                    .into(picture);
        }
        // A new listener is set on every bind, so a recycled view never opens the post it showed
        // before; post is final so the listener can capture it.
        picture.setOnClickListener(new View.OnClickListener() {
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
        // An empty list gives 0 rows, header included; otherwise there is one extra row for the
        // header, e.g. 5 posts make 6 rows.
        return mPostsItems.isEmpty() ? 0 : mPostsItems.size() + 1;
    }
}
