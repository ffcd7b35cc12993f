/*
 * Shows the signed-in user's favorite posts in a paged, pull-to-refresh list, with a floating
 * button that opens PublishActivity. getFavoritesList reads from one of two sources. Offline, it
 * reads every post flagged Liked from the local Realm store. Online, it requests the page held in
 * currentPage, and updateView writes the result into Realm before handing it to FavoritesAdapter.
 * One Realm instance is opened in onCreate and closed in onDestroy, and the server callback checks
 * that it is still open before using it. Pull-to-refresh resets the page to 1, reaching the end of
 * the list sets the page the scroll listener reports, and both then refetch.
 */
package com.zalnerix.socialnetwork.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.activities.PublishActivity;
import com.zalnerix.socialnetwork.adapters.FavoritesAdapter;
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

public class FavoritesFragment extends Fragment implements View.OnClickListener {

    public Intent mIntent;

    public Context mContext;

    private ProgressBar mProgress;

    public View mView;

    public RecyclerView FavoritesList;

    private FloatingActionButton btnShare;

    private SwipeRefreshLayout RefreshLayout;


    private FavoritesAdapter mFavoritesAdapter;

    private List<PostsItem> mPostsItem;

    private RelativeLayout loadingPanel;


    /**
     * Page sent to the server; updateView treats page 1 as a replacement of the shown list and any
     * later page as an addition to it.
     */
    int currentPage = 1;


    public LinearLayoutManager layoutManager;

    /**
     * Opened in onCreate and closed in onDestroy; both the offline query and updateView use it.
     */
    private Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_favorites, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setShowHideAnimationEnabled(true);
        // Both setup calls must run before getFavoritesList, which uses loadingPanel from the
        // first and RefreshLayout and mFavoritesAdapter from the second.
        setupProgressBar();
        initializeView();
        getFavoritesList(getActivity());


        return mView;
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanel);
        mProgress.getIndeterminateDrawable()
                .setColorFilter(Color.parseColor("#FF5252"),
                        PorterDuff.Mode.SRC_IN);
    }

    public void initializeView() {
        FavoritesList = (RecyclerView) mView.findViewById(R.id.FavoritesList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        FavoritesList.setLayoutManager(layoutManager);
        btnShare = (FloatingActionButton) mView.findViewById(R.id.floatFavoriteButton);
        btnShare.setOnClickListener(this);

        // The adapter starts on an empty list; getFavoritesList later swaps in data through
        // setPosts.
        mPostsItem = new ArrayList<PostsItem>();
        mFavoritesAdapter = new FavoritesAdapter(getActivity(), mPostsItem);
        FavoritesList.setAdapter(mFavoritesAdapter);
        RefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeFavorites);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(

                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Resetting to page 1 makes updateView show only the fresh first page
                        // rather than everything cached.
                        setCurrentPage(1);
                        getFavoritesList(getActivity());

                    }
                }
        );


        FavoritesList.addOnScrollListener(new HidingScrollLinearListener(layoutManager) {
            @Override
            public void onHide() {
                // Slides the button down by its height plus its bottom margin so it moves fully
                // past the bottom edge; a 56 px button with a 16 px margin moves 72 px.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btnShare.getLayoutParams();
                int fabBottomMargin = lp.bottomMargin;
                btnShare.animate().translationY(btnShare.getHeight() + fabBottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
            }

            @Override
            public void onShow() {
                btnShare.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            /**
             * used to load more items when user reach end of the list
             *
             * @param current_page: current page to use in pagination
             */
            @Override
            public void onLoadMore(int current_page) {
                // Stores the page the listener reports so that getFavoritesList sends it through
                // getCurrentPage.
                setCurrentPage(current_page);
                getFavoritesList(getActivity());

            }
        });

    }

    public void getFavoritesList(final Context mContext) {
        // Offline, no request is made: the list is rebuilt from locally stored posts with Liked
        // set, and the spinner is stopped here because no callback will stop it.
        if (!M.isNetworkAvailable(mContext)) {
            List<PostsItem> postsItems = realm.where(PostsItem.class).equalTo("Liked", true).findAll();
            mFavoritesAdapter.setPosts(postsItems);
            RefreshLayout.setRefreshing(false);
        } else {
            loadingPanel.setVisibility(View.VISIBLE);
            final PostsAPI postsAPI = APIService.createService(PostsAPI.class, M.getToken(mContext), "https://backend.example/Backend/");
            postsAPI.getUserFavorites(getCurrentPage(), new Callback<List<PostsItem>>() {
                @Override
                public void success(List<PostsItem> postsItems, Response response) {

                    loadingPanel.setVisibility(View.GONE);
                    // The response can arrive after onDestroy has closed realm, so the result is
                    // dropped instead of being written to a closed instance.
                    if (!realm.isClosed()) {
                        updateView(postsItems, realm);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    loadingPanel.setVisibility(View.GONE);
                    // Stops the refresh spinner on failure, since updateView, which normally does
                    // this, is never reached.
                    RefreshLayout.setRefreshing(false);
                    M.Toast(mContext, mContext.getString(R.string.ServerError));

                }
            });
        }

    }


    private void updateView(List<PostsItem> postsItems, final Realm realm) {
        // For a later page, the new posts are merged into Realm and the adapter gets every stored
        // Liked post, so earlier pages stay visible. For example, page 2 with 10 posts after 10
        // from page 1 shows 20, provided the returned posts have Liked set.
        if (getCurrentPage() != 1) {
            realm.beginTransaction();
            // copyToRealmOrUpdate merges by primary key, so a post returned twice overwrites its
            // stored copy rather than duplicating it.
            realm.copyToRealmOrUpdate(postsItems);
            realm.commitTransaction();
            List<PostsItem> oldItems = realm.where(PostsItem.class).equalTo("Liked", true).findAll();
            mFavoritesAdapter.setPosts(oldItems);
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(postsItems);
            realm.commitTransaction();
            mFavoritesAdapter.setPosts(postsItems);
        }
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

    @Override
    public void onDestroy() {
        // Closes the instance opened in onCreate; any later server callback sees isClosed() and
        // skips updateView.
        realm.close();
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // btnShare is the only view this listener is set on; the id check keeps any other caller
        // from starting PublishActivity.
        if (v.getId() == R.id.floatFavoriteButton) {
            Intent intent = new Intent(getActivity(), PublishActivity.class);
            getActivity().startActivity(intent);
        }
    }
}
