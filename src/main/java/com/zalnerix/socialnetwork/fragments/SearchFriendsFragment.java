/*
 * Shows a searchable list of users: on creation it asks for the "Suggestions" list, and each
 * change in the action-bar search box asks for either suggestions or the typed query.
 * SearchFriends calls Filter. When offline, Filter fills the adapter from cached users other than
 * the current one. When online, it shows the loading panel and calls the users API asynchronously,
 * and the reply is cached with Realm, given to the adapter and stored in mFriends. initializeView
 * and setupProgressBar must run before the first search, because Filter uses the adapter and
 * loading panel they set up.
 */
package com.zalnerix.socialnetwork.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.adapters.SearchFriendsAdapter;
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

public class SearchFriendsFragment extends Fragment {

    private View mView;
    /**
     * The adapter is built with this list; after a successful reply the field points at the reply
     * list instead, and the adapter gets that list through setFriends.
     */
    public List<UsersItem> mFriends = new ArrayList<>();
    public RecyclerView findFriendsList;
    public LinearLayoutManager layoutManager;
    public SearchFriendsAdapter mFriendsAdapter;
    private RelativeLayout loadingPanel;
    private ProgressBar mProgress;
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mView is set first because initializeView and setupProgressBar look up their widgets
        // inside it, and the search that follows needs both.
        mView = inflater.inflate(R.layout.fragment_search_friends, container, false);

        // Set title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_Search);

        // Init the view
        initializeView();

        // setup menu
        setHasOptionsMenu(true);

        // Setup progressbar
        setupProgressBar();

        // Load suggested friends by default
        SearchFriends("Suggestions");

        return mView;
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanel);
        // SRC_IN keeps the spinner drawable's shape and replaces its colour with the fixed tint.
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);

    }

    public void initializeView() {
        findFriendsList = (RecyclerView) mView.findViewById(R.id.findFriendsList);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter starts from the empty mFriends list; every later result reaches it through
        // setFriends.
        mFriendsAdapter = new SearchFriendsAdapter(getActivity(), mFriends);
        findFriendsList.setLayoutManager(layoutManager);
        findFriendsList.setAdapter(mFriendsAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.search, menu);

        // The hosting activity's component supplies the searchable info; typing is then handled by
        // mQueryTextListener.
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setIconified(true);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(mQueryTextListener);
        searchView.setQueryHint("Search Friends");
    }

    private SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submission to the SearchView's default handling; results
            // already follow each keystroke through onQueryTextChange.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {

            // Load suggested friends for short queries

            if (query.length() <= 3) {
                // For example, "abc" (3 characters) asks for suggestions, while "abcd" is sent as
                // the query itself.
                SearchFriends("Suggestions");
            } else {
                SearchFriends(query);
            }
            // Returning true marks the text change as handled.
            return true;
        }
    };

    public void SearchFriends(String query) {

        // Filter returns mFriends at once, before any network reply arrives; the request it starts
        // updates the adapter later. When that list is non-null it is emptied here.
        List<UsersItem> filteredModelList = Filter(query);
        if (filteredModelList != null) {
            mFriends.clear();
        }
    }


    private List<UsersItem> Filter(String query) {

        if (!M.isNetworkAvailable(getActivity())) {

            Realm realm = Realm.getInstance(getActivity());
            // Offline the query is not applied: every cached user except the current one (M.getID)
            // is shown.
            List<UsersItem> usersItem = realm.where(UsersItem.class).notEqualTo("id", M.getID(getActivity())).findAll();
            mFriendsAdapter.setFriends(usersItem);

        } else {

            // Start spinning
            loadingPanel.setVisibility(View.VISIBLE);

            // Create API
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(getActivity()), "https://api.example/Backend/");
            // Make API call
            mUsersAPI.SearchFriends(query, new Callback<List<UsersItem>>() {
                @Override
                public void success(List<UsersItem> userItems, Response response) {

                    // The user may have left the screen before the reply: nothing to cache or show.
                    if (getActivity() == null) {
                        return;
                    }

                    // cache data to database
                    Realm realm = Realm.getInstance(getActivity());
                    realm.beginTransaction();
                    // copyToRealmOrUpdate inserts new users and overwrites stored ones with the
                    // same primary key, so repeated searches do not duplicate cached rows.
                    realm.copyToRealmOrUpdate(userItems);
                    realm.commitTransaction();

                    // Stop spinning
                    loadingPanel.setVisibility(View.GONE);

                    // populate the list
                    mFriendsAdapter.setFriends(userItems);

                    mFriends = userItems;


                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Stop spinning
                    loadingPanel.setVisibility(View.GONE);
                    M.Toast(getActivity(), getString(R.string.ServerError));

                }

            });
        }
        // This is the list held in mFriends when the call returns, not the result of the request
        // just started.
        return mFriends;
    }

}
