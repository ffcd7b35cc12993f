/*
 * Shows a grid of one user's picture and video posts, using the user ID from the intent extra
 * "userID" (0 when absent). onCreateView picks 5 columns when the smallest screen width is at
 * least 600dp and 3 otherwise, builds the grid, and loads the first page through getFeedsList.
 * When offline, getFeedsList reads cached posts. When online, it asks the posts API for the
 * current page and passes the reply to updateView, which caches it with Realm and feeds the
 * adapter. The page advances either from the Load more button or when the scroll listener calls
 * onLoadMore, and both then call getFeedsList.
 */
package com.zalnerix.socialnetwork.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.adapters.UserGalleryPostsAdapter;
import com.zalnerix.socialnetwork.animation.HidingScrollGridListener;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.PostsAPI;
import com.zalnerix.socialnetwork.data.PostsItem;
import com.zalnerix.socialnetwork.helpers.M;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class UserGalleryFragment extends Fragment implements View.OnClickListener {

    public Context mContext;
    public Intent mIntent;
    public View mView;
    public RecyclerView feedsList;
    public GridLayoutManager layoutManager;
    private UserGalleryPostsAdapter mUserGalleryPostsAdapter;
    /**
     * Empty list the adapter is built with; results reach the adapter through setUserFeeds.
     */
    private List<PostsItem> mPostsItem;
    private RelativeLayout loadingPanel;
    private ProgressBar mProgress;
    private Button btnLoadMore;
    private int userID;
    /**
     * Page requested next; page 1 means the reply alone is shown.
     */
    int currentPage = 1;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public UserGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // set the userID
        if (getActivity().getIntent().hasExtra("userID")) {
            userID = getActivity().getIntent().getExtras().getInt("userID");
        }

        // smallestScreenWidthDp is the shorter screen side in dp, so it does not change on
        // rotation; a device whose shorter side is 600dp gets 5 columns in both orientations.
        Configuration config = getResources().getConfiguration();

        // Displays 5 posts for 7inch/tablet mode
        if (config.smallestScreenWidthDp >= 600) {

            // Inflate view
            mView = inflater.inflate(R.layout.fragment_user_gallery, container, false);

            // initializeView hands layoutManager to the scroll listener, so it is created before
            // that call.
            layoutManager = new GridLayoutManager(getActivity(), 5);
            // Init the view
            initializeView();

            feedsList.setLayoutManager(layoutManager);

            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header rows take the full span count (5 here) and every other item takes one
                    // cell; for example, a header followed by 7 posts gives one header row, then
                    // rows of 5 and 2.
                    return (mUserGalleryPostsAdapter.isHeader(position) ? layoutManager.getSpanCount() : 1);
                }
            });

            // Setup progressbar
            setupProgressBar();

            // populate post list
            getFeedsList();
        }
        // Displays 3 posts for the rest
        else {

            // Inflate view
            mView = inflater.inflate(R.layout.fragment_user_gallery, container, false);

            // Same setup with 3 columns: a header and 7 posts give one header row, then rows of 3,
            // 3 and 1.
            layoutManager = new GridLayoutManager(getActivity(), 3);
            // Init the view
            initializeView();

            feedsList.setLayoutManager(layoutManager);

            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (mUserGalleryPostsAdapter.isHeader(position) ? layoutManager.getSpanCount() : 1);
                }
            });

            // Setup progressbar
            setupProgressBar();

            // populate post list
            getFeedsList();
        }

        return mView;
    }


    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanel);
        // SRC_IN keeps the spinner drawable's shape and replaces its colour with the fixed tint.
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);

    }

    public void initializeView() {

        feedsList = (RecyclerView) mView.findViewById(R.id.GalleryList);
        mPostsItem = new ArrayList<>();
        mUserGalleryPostsAdapter = new UserGalleryPostsAdapter(getActivity(), mPostsItem);
        feedsList.setAdapter(mUserGalleryPostsAdapter);

        btnLoadMore = (Button) mView.findViewById(R.id.LoadMoreBtn);
        // Clicks on the button are handled by this fragment's onClick.
        btnLoadMore.setOnClickListener(this);

        feedsList.addOnScrollListener(new HidingScrollGridListener(layoutManager) {
            @Override
            public void onHide() {
                // onHide brings the button back to its laid-out position (translation 0).
                btnLoadMore.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }
            @Override
            public void onShow() {

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btnLoadMore.getLayoutParams();
                final int fabBottomMargin = lp.bottomMargin;
                // onShow slides the button down by its height plus its bottom margin; for example,
                // a 48px button with a 16px margin moves 64px.
                btnLoadMore.animate().translationY(btnLoadMore.getHeight()+fabBottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
            }

            @Override
            public void onLoadMore(int currentPage) {

                // The next page after the one shown, which Load more may have advanced.
                setCurrentPage(getCurrentPage() + 1);
                getFeedsList();
            }
        });


    }

    public void getFeedsList() {

        if (!M.isNetworkAvailable(getActivity())) {

            Realm realm = Realm.getInstance(getActivity());
            // Without a request, the grid shows only this user's cached pictures and videos,
            // matched on holderID (feedType "0" is a text post, which other screens cache too).
            List<PostsItem> postsItems = realm.where(PostsItem.class).equalTo("holderID", userID).notEqualTo("feedType", "0").findAll();
            mUserGalleryPostsAdapter.setUserFeeds(postsItems);

        } else {

            // Obtained before the request so the success callback can cache the reply with this
            // same instance.
            final Realm realm = Realm.getInstance(getActivity());

            // Start spinning
            loadingPanel.setVisibility(View.VISIBLE);

            // Create API
            PostsAPI postsAPI = APIService.createService(PostsAPI.class, M.getToken(getActivity()), "https://api.example/Backend/");

            // Make API call
            postsAPI.getUserPostsGallery(userID,getCurrentPage(), new Callback<List<PostsItem>>() {
                @Override
                public void success(List<PostsItem> postsItems, Response response) {

                    // Stop spinning
                    loadingPanel.setVisibility(View.GONE);

                    // update view with the new feeds
                    updateView(postsItems, realm);

                }

                @Override
                public void failure(RetrofitError error) {

                    // On failure only the spinner is hidden, and the grid keeps what it already
                    // showed.
                    loadingPanel.setVisibility(View.GONE);
                }

            });
        }

    }


    private void updateView(List<PostsItem> postsItems, final Realm realm) {

        // Logs the page at error level on every successful update.
        Log.e("UserGallery", "curent page is " + getCurrentPage() );

        // Page 1 shows just the response. Later pages take every cached picture or video post for
        // this holderID, the response included.
        if (getCurrentPage() != 1) {
            realm.beginTransaction();
            // copyToRealmOrUpdate overwrites posts already stored under the same primary key, so
            // reloading a page does not duplicate cached rows.
            realm.copyToRealmOrUpdate(postsItems);
            realm.commitTransaction();

            // For example, after pages 1, 2 and 3 have loaded, the grid holds the posts from all
            // three pages plus any other cached gallery posts for this holder.
            List<PostsItem> oldItems = realm.where(PostsItem.class).equalTo("holderID", userID).notEqualTo("feedType", "0").findAll();
            mUserGalleryPostsAdapter.setUserFeeds(oldItems);
        } else {

            // cache data to database
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(postsItems);
            realm.commitTransaction();

            // populate the feed
            mUserGalleryPostsAdapter.setUserFeeds(postsItems);
        }


    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public void onClick(View v) {
        // Get the clicked view id
        int id = v.getId();

        if (id == R.id.LoadMoreBtn) {
            // The button requests the next page.
            setCurrentPage(getCurrentPage() + 1);
            getFeedsList();
        }

    }
}
