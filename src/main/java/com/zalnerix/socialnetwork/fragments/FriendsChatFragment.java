/*
 * Shows a paged, pull-to-refresh list of users for chat, leaving out the signed-in user's own id.
 * Offline, getFriendsList reads the users cached in Realm. Online, it requests the page held in
 * currentPage from UsersAPI, and updateView caches the response in Realm before passing it to
 * FriendsChatAdapter. Pull-to-refresh resets to page 1, and reaching the end of the list sets the
 * page the scroll listener reports. A failed request shows a snackbar whose RETRY action repeats
 * the fetch for the current page.
 */
package com.zalnerix.socialnetwork.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.adapters.FriendsChatAdapter;
import com.zalnerix.socialnetwork.animation.HidingScrollLinearListener;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.UsersItem;
import com.zalnerix.socialnetwork.helpers.M;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendsChatFragment extends Fragment {


    public Intent mIntent;

    public Context mContext;

    private ProgressBar mProgress;

    public View mView;

    public RecyclerView friendsList;


    private SwipeRefreshLayout RefreshLayout;
    private FriendsChatAdapter mFriendsAdapter;

    private List<UsersItem> mUsersItems = new ArrayList<>();


    /**
     * Page sent to getFriendsChatList; updateView treats page 1 as a replacement and any later
     * page as an addition to the cached list.
     */
    int currentPage = 1;


    public LinearLayoutManager layoutManager;

    private RelativeLayout loadingPanel;

    /**
     * Built once in setupSnackBar and shown on each failed request.
     */
    private Snackbar snackbar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_friends_chat, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setShowHideAnimationEnabled(true);

        // getFriendsList runs last because it uses the adapter and RefreshLayout from initView,
        // loadingPanel from setupProgressBar and, on failure, snackbar from setupSnackBar.
        initView();
        setupProgressBar();
        setupSnackBar();
        getFriendsList();


        return mView;
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanel);
        mProgress.getIndeterminateDrawable()
                .setColorFilter(Color.parseColor("#FF5252"),
                        PorterDuff.Mode.SRC_IN);
    }

    public void setupSnackBar() {
        snackbar = Snackbar
                .make(mView.findViewById(R.id.ParentLayoutFriendsChat), getString(R.string.ServerError), Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getFriendsList();
                    }
                });
        snackbar.setActionTextColor(Color.BLUE);
        // Recolors the snackbar's message text, found through the support library's own view id.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#FF5252"));
    }


    private void initView() {
        friendsList = (RecyclerView) mView.findViewById(R.id.friendsChatList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsList.setLayoutManager(layoutManager);
        mFriendsAdapter = new FriendsChatAdapter(getActivity(), mUsersItems);
        friendsList.setAdapter(mFriendsAdapter);
        RefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeFriendsChat);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(

                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        setCurrentPage(1);
                        getFriendsList();

                    }
                }
        );

        friendsList.addOnScrollListener(new HidingScrollLinearListener(layoutManager) {
            // This list has no floating button, so onHide and onShow do nothing; only onLoadMore
            // acts.
            @Override
            public void onHide() {


            }

            @Override
            public void onShow() {

            }

            /**
             * used to load more items when user reach end of the list
             *
             * @param current_page: current page to use in pagination
             */
            @Override
            public void onLoadMore(int current_page) {
                // Stores the reported page so that getFriendsList requests it through
                // getCurrentPage.
                setCurrentPage(current_page);
                getFriendsList();

            }
        });


    }

    public void getFriendsList() {
        // Offline, the adapter is filled with every cached user whose id differs from the
        // signed-in user's, and the spinner is stopped because no callback follows.
        if (!M.isNetworkAvailable(getActivity())) {
            Realm realm = Realm.getInstance(getActivity());
            List<UsersItem> usersItems = realm.where(UsersItem.class).notEqualTo("id", M.getID(getActivity())).findAll();
            mFriendsAdapter.setFriends(usersItems);
            RefreshLayout.setRefreshing(false);
        } else {
            final Realm realm = Realm.getInstance(getActivity());
            loadingPanel.setVisibility(View.VISIBLE);
            final UsersAPI mUsersAPI =
                    APIService.createService(UsersAPI.class, M.getToken(getActivity()), "https://backend.example/Backend/");

            mUsersAPI.getFriendsChatList(getCurrentPage(), new Callback<List<UsersItem>>() {
                @Override
                public void success(List<UsersItem> usersItems, Response response) {
                    loadingPanel.setVisibility(View.GONE);
                    // Writes into the Realm instance fetched before the request was made.
                    updateView(usersItems, realm);

                }

                @Override
                public void failure(RetrofitError error) {
                    loadingPanel.setVisibility(View.GONE);
                    RefreshLayout.setRefreshing(false);
                    // The loading panel and spinner are cleared before the snackbar offers RETRY.
                    snackbar.show();


                }
            });

        }

    }

    private void updateView(List<UsersItem> usersItems, final Realm realm) {
        // For a later page, the new users are merged into Realm and the adapter gets every cached
        // user except the signed-in one, so earlier pages stay listed. For example, page 2 with 10
        // users after 10 from page 1 shows 20.
        if (getCurrentPage() != 1) {
            realm.beginTransaction();
            // copyToRealmOrUpdate merges by primary key, so a user returned on two pages is stored
            // once.
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();
            List<UsersItem> oldItems = realm.where(UsersItem.class).notEqualTo("id", M.getID(getActivity())).findAll();
            mFriendsAdapter.setFriends(oldItems);
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();
            mFriendsAdapter.setFriends(usersItems);
        }
        // Stops the spinner only when a swipe started this load.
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
