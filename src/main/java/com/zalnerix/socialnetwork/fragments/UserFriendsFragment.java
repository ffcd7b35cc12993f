/*
 * Shows, page by page, the friends of the user whose ID arrives as the intent extra "userID".
 * getUserFriendsList fills the adapter from cached users when offline, or else asks the users API
 * for the current page. On success, updateView caches the reply with Realm and refreshes the
 * adapter; on failure, a snackbar offers a retry that repeats the same request. A swipe resets the
 * page to 1 and reloads. initView, setupProgressBar and setupSnackBar must run before the first
 * load, because the callbacks use the adapter, loading panel, refresh layout and snackbar.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.adapters.UserFriendsAdapter;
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

public class UserFriendsFragment extends Fragment {

    public Context mContext;
    public Intent mIntent;
    public View mView;
    public RecyclerView friendsList;
    public LinearLayoutManager layoutManager;

    private UserFriendsAdapter mUserFriendsAdapter;
    private RelativeLayout loadingPanel;
    private ProgressBar mProgress;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Stays 0 unless the intent carries a userID extra.
     */
    private int userID;
    /**
     * Page sent to the API; on page 1 the reply replaces the shown list, and on any higher page
     * the whole cache is shown.
     */
    int currentPage = 1;
    private List<UsersItem> mUsersItems = new ArrayList<>();
    private Snackbar snackbar;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate view
        mView = inflater.inflate(R.layout.fragment_friends, container, false);

        // view the user profile
        if (getActivity().getIntent().hasExtra("userID")) {
            userID = getActivity().getIntent().getExtras().getInt("userID");
        }

        // Init the view
        initView();

        // Setup progressbar
        setupProgressBar();

        // Setupsnackbar
        setupSnackBar();

        // populate friends list
        getUserFriendsList();

        return mView;
    }


    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanel);
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);

    }

    public void setupSnackBar() {
        // Built once and reused: every failed request shows this same snackbar, and its RETRY
        // action calls getUserFriendsList again with the current page.
        snackbar = Snackbar.make(mView.findViewById(R.id.ParentLayoutFriends), getString(R.string.ServerError), Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUserFriendsList();

                    }
                });

        snackbar.setActionTextColor(Color.BLUE);
        View snackbarView = snackbar.getView();
        // The snackbar's own message TextView is looked up so its text can be recoloured; the
        // action text colour is set separately.
        TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.parseColor("#FF5252"));
    }


    private void initView() {

        // Setup Recyclerview
        friendsList = (RecyclerView) mView.findViewById(R.id.friendsList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsList.setLayoutManager(layoutManager);

        // set adapter
        mUserFriendsAdapter = new UserFriendsAdapter(getActivity(), mUsersItems);
        friendsList.setAdapter(mUserFriendsAdapter);


        // Setup swipe refresh layout
        RefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeFriends);
        // The refresh spinner cycles through these three colours while a refresh runs.
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Swipe to reset list to page 1 and reload it
                setCurrentPage(1);
                getUserFriendsList();
            }
        });

    }

    public void getUserFriendsList() {

        if (!M.isNetworkAvailable(getActivity())) {
            Realm realm = Realm.getInstance(getActivity());
            // Offline, userID and page are ignored: all cached users except the current one are
            // shown, and any swipe spinner is stopped.
            List<UsersItem> usersItems = realm.where(UsersItem.class).notEqualTo("id", M.getID(getActivity())).findAll();
            mUserFriendsAdapter.setFriends(usersItems);
            RefreshLayout.setRefreshing(false);
        } else {
            // Initialize Realm
            final Realm realm = Realm.getInstance(getActivity());
            // Start spinning
            loadingPanel.setVisibility(View.VISIBLE);

            // Create API
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(getActivity()), "https://api.example/Backend/");
            // Make API call
            mUsersAPI.getUserFriendsList(userID, getCurrentPage(), new Callback<List<UsersItem>>() {
                @Override
                public void success(List<UsersItem> usersItems, Response response) {

                    // Stop loading panel spinner
                    loadingPanel.setVisibility(View.GONE);

                    // update view with the new friends
                    updateView(usersItems, realm);

                }

                @Override
                public void failure(RetrofitError error) {

                    loadingPanel.setVisibility(View.GONE);
                    RefreshLayout.setRefreshing(false);
                    // The retry action on this snackbar requests the same page again.
                    snackbar.show();

                }

            });
        }

    }


    private void updateView(List<UsersItem> usersItems, Realm realm) {


        // For example, on page 2 the reply is merged into the cache and the adapter gets every
        // cached user except the current one, so earlier pages stay visible. On page 1 only the
        // reply is shown, though it is still cached.
        if (getCurrentPage() != 1) {


            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();

            List<UsersItem> oldItems = realm.where(UsersItem.class).notEqualTo("id", M.getID(getActivity())).findAll();
            mUserFriendsAdapter.setFriends(oldItems);
        } else {

            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();
            mUserFriendsAdapter.setFriends(usersItems);
        }

        // The swipe spinner is cleared after a successful update, as on failure and offline.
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
