/*
 * Shows a feed of posts in a RecyclerView, paged from PostsAPI when M.isNetworkAvailable returns
 * true and read from the local Realm store otherwise. A single Realm instance opened in onCreate
 * and closed in onDestroy serves every write and offline read here. Scrolling drives both the
 * floating publish button, which slides off and back, and paging: onLoadMore stores the new page
 * and fetches again, while pull-to-refresh resets to page 1. Each fetched page is upserted into
 * Realm before it is displayed.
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

public class HomeFragment extends Fragment implements View.OnClickListener
{
    public RecyclerView postsList;
    public LinearLayoutManager layoutManager;
    public Context mContext;
    public View mView;
    public FloatingActionButton mFabButton;
    /**
     * Page requested from the server; updateView treats 1 as replacing the list and any other
     * value as showing everything stored.
     */
    int currentPage = 1;
    public Intent mIntent;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgress;
    private HomeListAdapter mHomeListAdapter;
    private List<PostsItem> mPostsItem;
    private RelativeLayout loadingPanel;
    private Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Opened here rather than in onCreateView so it lasts as long as the fragment, not only
        // its view; onDestroy closes it.
        realm = Realm.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_home);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setShowHideAnimationEnabled(true);

        setupProgressBar();
        initializeView();
        // Must follow initializeView, because getPosts uses mHomeListAdapter and
        // mSwipeRefreshLayout, which are created there.
        getPosts();
        return  mView;
    }



    public void setupProgressBar()
    {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanel);
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }

    public void initializeView()
    {
        postsList = (RecyclerView) mView.findViewById(R.id.postsList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mFabButton = (FloatingActionButton) mView.findViewById(R.id.fabButton);
        mFabButton.setOnClickListener(this);
        mFabButton.setRippleColor(getActivity().getResources().getColor(R.color.colorAccent));
        postsList.setLayoutManager(layoutManager);
        mPostsItem = new ArrayList<>();
        mHomeListAdapter = new HomeListAdapter(getActivity(), mPostsItem);
        postsList.setAdapter(mHomeListAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeHome);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                setCurrentPage(1);
                getPosts();
            }
        });
        // The anonymous subclass receives the same layout manager the list uses and overrides the
        // three callbacks that move the button and load pages.
        postsList.addOnScrollListener(new HidingScrollLinearListener(layoutManager)
        {
            @Override
            public void onHide()
            {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFabButton.getLayoutParams();
                int fabBottomMargin = lp.bottomMargin;
                // Shifts the button down by its own height plus its bottom margin so that it fully
                // leaves the screen; a 56px button with a 16px margin moves 72px. The accelerate
                // interpolator makes it speed up as it goes.
                mFabButton.animate().translationY(mFabButton.getHeight() + fabBottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
            }

            @Override
            public void onShow()
            {
                // A translation of 0 returns the button to its laid-out position, however far
                // onHide moved it.
                mFabButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void onLoadMore(int currentPage)
            {
                // The page is stored before getPosts runs because getPosts reads it back through
                // getCurrentPage.
                setCurrentPage(currentPage);
                getPosts();
            }
        });


    }

    public void getPosts()
    {
        if (!M.isNetworkAvailable(getActivity()))
        {
            // Offline path: every stored post with no page filter, and the refresh spinner is
            // stopped because nothing is pending.
            List<PostsItem>postsItems = realm.where(PostsItem.class).findAll();
            mHomeListAdapter.setPosts(postsItems);
            mSwipeRefreshLayout.setRefreshing(false);
        }
        else
        {
            PostsAPI postsAPI = APIService.createService(PostsAPI.class, M.getToken(getActivity()), "https://backend.example/Backend/");
            postsAPI.getPosts(getCurrentPage(), new Callback<List<PostsItem>>() {
                @Override
                public void success(List<PostsItem> postsItems, Response response) {
                    // The response can arrive after onDestroy has closed realm; skipping
                    // updateView in that case avoids writing to a closed instance.
                    if (!realm.isClosed()) {
                        updateView(postsItems,realm);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // currentPage keeps the failed page, so the next scroll or refresh decides
                    // which page is requested after this.
                    mSwipeRefreshLayout.setRefreshing(false);
                    M.Toast(mView.getContext(), mView.getContext().getString(R.string.ServerError));
                    M.hideDialog();
                }
            });
        }
    }

    /**
     * Upserts posts by primary key, then picks the list. Page 1 shows only the fetched posts;
     * other pages show every stored post, so 20 stored posts plus a page of 10, two of them
     * already stored, display 28.
     */
    private void updateView(List<PostsItem>postsItems,Realm realm)
    {
            if (getCurrentPage() != 1)
        {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(postsItems);
            realm.commitTransaction();
            // the stored results already hold the new page
            List<PostsItem>oldItems = realm.where(PostsItem.class).findAll();
            mHomeListAdapter.setPosts(oldItems);
        }
        else
        {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(postsItems);
            realm.commitTransaction();
            mHomeListAdapter.setPosts(postsItems);
        }
        if (mSwipeRefreshLayout.isRefreshing())
        {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        M.hideDialog();
    }

    @Override
    public void onDestroy()
    {
        // Closed before super.onDestroy; a late network response is then filtered out by the
        // isClosed check in getPosts.
        realm.close();
        super.onDestroy();
    }


    @Override
    public void onClick(View view)
    {
        // The id check means a click routed here from any other view does not open
        // PublishActivity.
        if (view.getId() == R.id.fabButton)
        {
            mIntent = new Intent(getActivity(), PublishActivity.class);
            getActivity().startActivity(mIntent);
        }
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }
}
