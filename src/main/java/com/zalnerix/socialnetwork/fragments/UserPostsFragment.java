/*
 * Shows one user's posts in a paged list that can be refreshed by swiping, loading them from the
 * backend when online and from the local Realm cache when offline. onCreateView reads the "userID"
 * extra from the host activity's intent, then sets up the progress bar, list, adapter and
 * listeners, and only then makes the first fetch, because getFeedsList uses the adapter, refresh
 * layout and loading panel. Swipe-refresh resets currentPage to 1 and the scroll listener sets it
 * to the page it reports; both then call getFeedsList, which sends currentPage to the API. Each
 * fetched page is written to Realm, and updateView decides whether the adapter shows that page
 * alone or every cached post for the user.
 */
package com.zalnerix.socialnetwork.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.adapters.HomeListAdapter;
import com.zalnerix.socialnetwork.animation.HidingScrollLinearListener;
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

public class UserPostsFragment extends Fragment {

    public View mView;
    /**
     * Stays 0 when the activity intent has no "userID" extra, and every request and Realm query
     * then uses 0.
     */
    private int userID;
    public Context mContext;
    public Intent mIntent;
    public RecyclerView feedsList;
    private ProgressBar mProgress;
    private RelativeLayout loadingPanel;
    public LinearLayoutManager layoutManager;
    private List<PostsItem> mPostsItem;
    private HomeListAdapter mUserPostsAdapter;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Page number sent with the next request; it starts at 1 and only setCurrentPage changes it.
     */
    int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_feeds, container, false);
        if (getActivity().getIntent().hasExtra("userID")) {
            userID = getActivity().getIntent().getExtras().getInt("userID");
        }
        setupProgressBar();
        initializeView();
        getFeedsList();

        return mView;
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanel);
        // SRC_IN paints the colour only where the spinner drawable is already drawn, so its shape
        // is kept.
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }

    public void initializeView() {
        feedsList = (RecyclerView) mView.findViewById(R.id.FeedsList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        feedsList.setLayoutManager(layoutManager);

        mPostsItem = new ArrayList<>();
        mUserPostsAdapter = new HomeListAdapter(getActivity(), mPostsItem);
        feedsList.setAdapter(mUserPostsAdapter);

        RefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeFeeds);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts from page 1, so updateView shows only the fresh first
                // page and not the cached posts from later pages.
                setCurrentPage(1);
                getFeedsList();
            }
        });
        feedsList.addOnScrollListener(new HidingScrollLinearListener(layoutManager) {
            @Override
            public void onHide() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onLoadMore(int currentPage) {
                // The listener's page number replaces the field, so the request below asks for
                // that page.
                setCurrentPage(currentPage);
                getFeedsList();
            }
        });
    }

    public void getFeedsList() {
        // When offline no request is made: the adapter gets every cached post whose holderID
        // equals userID, and the spinner is stopped here because no callback will run.
        if (!M.isNetworkAvailable(getActivity())) {
            // Offline: show the posts cached in Realm
            final Realm realm = Realm.getInstance(getActivity());
            List<PostsItem> postsItems = realm.where(PostsItem.class).equalTo("holderID", userID).findAll();
            mUserPostsAdapter.setPosts(postsItems);
            RefreshLayout.setRefreshing(false);
        } else {
            // This Realm instance is captured by the callback and handed to updateView, so the
            // cache writes happen on it when the response arrives.
            final Realm realm = Realm.getInstance(getActivity());
            loadingPanel.setVisibility(View.VISIBLE);
            PostsAPI postsAPI = APIService.createService(PostsAPI.class, M.getToken(getActivity()), "https://api.example/Backend/");
            postsAPI.getUserPosts(userID,getCurrentPage(), new Callback<List<PostsItem>>() {
                @Override
                public void success (List < PostsItem > postsItems, Response response) {
                    loadingPanel.setVisibility(View.GONE);
                    updateView(postsItems, realm);
                }

                @Override
                public void failure (RetrofitError error){
                    loadingPanel.setVisibility(View.GONE);
                    // On failure the list keeps what it already shows, and currentPage is not
                    // reset to its earlier value.
                    RefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void updateView(List<PostsItem> postsItems, Realm realm) {
        // Any page other than 1 is cached first, then the adapter gets the user's stored posts,
        // which already hold the new page.
        if (getCurrentPage() != 1) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(postsItems);
            realm.commitTransaction();

            List<PostsItem> oldItems = realm.where(PostsItem.class).equalTo("holderID", userID).findAll();
            mUserPostsAdapter.setPosts(oldItems);
        } else {
            // For page 1 the adapter shows exactly the returned list: if page 1 returns 10 posts
            // while 20 are cached, only those 10 are shown until another page loads.
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(postsItems);
            realm.commitTransaction();
            mUserPostsAdapter.setPosts(postsItems);
        }
        // Only a swipe-refresh starts the spinner, so loads that come from scrolling usually find
        // it already stopped.
        if (RefreshLayout.isRefreshing()) {
            RefreshLayout.setRefreshing(false);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
