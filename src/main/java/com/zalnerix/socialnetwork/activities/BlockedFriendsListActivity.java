/*
 * Shows a pull-to-refresh list of users fetched from the blocked-friends endpoint, and falls back
 * to locally cached user rows when there is no network. onCreate builds the toolbar, spinner, list
 * and error snackbar before the first load, because getBlockedFriendsList uses the adapter, the
 * refresh layout and the snackbar. Each server result is stored in Realm and handed to the adapter
 * by updateView, whose branch depends on currentPage. Swipe-to-refresh resets that page to 1 and
 * reloads, while the snackbar's retry action reloads whatever page is current.
 */
package com.zalnerix.socialnetwork.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.adapters.BlockedListAdapter;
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

public class BlockedFriendsListActivity extends AppCompatActivity {

    public RecyclerView BlockedFriendsList;
    public LinearLayoutManager layoutManager;
    /**
     * Holds no value in this class: nothing here assigns or reads it.
     */
    public Intent mIntent;
    private ProgressBar mProgress;
    private Toolbar toolbar;
    private BlockedListAdapter mBlockedListAdapter;
    private RelativeLayout loadingPanel;
    private SwipeRefreshLayout RefreshLayout;
    private Snackbar snackbar;

    /**
     * Starts empty and is given to the adapter at creation; later data arrives through setFriends
     * rather than through this list.
     */
    private List<UsersItem> mUsersItems;

    /**
     * Page number sent with each fetch; on success, 1 shows exactly the fetched rows, and any
     * other value shows every cached row except the current user's.
     */
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_blocked_list);
        setupToolbar();
        setupProgressBar();
        initView();
        setupSnackBar();
        getBlockedFriendsList();

    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        // Tints the indeterminate spinner drawable with the same color that setupSnackBar gives
        // the snackbar message text.
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    public void setupSnackBar() {
        // Built once and reused: the fetch failure path only calls show(), and RETRY runs a new
        // fetch with the page that is current at that moment.
        snackbar = Snackbar
                .make(findViewById(R.id.ParentLayoutBlockedFriendsList), getString(R.string.ServerError), Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getBlockedFriendsList();
                    }
                });

        snackbar.setActionTextColor(Color.BLUE);
        View snackbarView = snackbar.getView();
        // The message TextView is found through the design library's own snackbar_text id so its
        // color can be changed.
        TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#FF5252"));
    }

    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // setSupportActionBar just ran, so getSupportActionBar returns this toolbar and the calls
        // below configure it.
        getSupportActionBar().setTitle(R.string.title_activity_Blocked_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    public void initView() {
        BlockedFriendsList = (RecyclerView) findViewById(R.id.BlockedFriendsList);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        BlockedFriendsList.setLayoutManager(layoutManager);

        mUsersItems = new ArrayList<>();
        mBlockedListAdapter = new BlockedListAdapter(this, mUsersItems);
        BlockedFriendsList.setAdapter(mBlockedListAdapter);


        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeBlockedFriendsList);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);

        // Pull-to-refresh restarts from page 1, so updateView shows the fresh server list instead
        // of the whole cache.
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setCurrentPage(1);
                getBlockedFriendsList();
            }
        });

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, and the item is still passed to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    public void getBlockedFriendsList() {
        // Offline: reads every cached UsersItem whose id differs from M.getID(this), with no
        // paging and no request.
        if (!M.isNetworkAvailable(this)) {
            Realm realm = Realm.getInstance(this);
            List<UsersItem> usersItems = realm.where(UsersItem.class)
                .notEqualTo("id", M.getID(this))
                .findAll();
            mBlockedListAdapter.setFriends(usersItems);
            // Stops the refresh spinner here because no asynchronous call will stop it in this
            // branch.
            RefreshLayout.setRefreshing(false);
        } else {
            // Opened on the calling thread and captured by the callback, which writes the response
            // through it inside updateView.
            final Realm realm = Realm.getInstance(this);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://app.example/Backend/");
            mUsersAPI.getBlockedFriendsList(getCurrentPage(), new Callback<List<UsersItem>>() {
                @Override
                public void success(List<UsersItem> usersItems, Response response) {
                    updateView(usersItems, realm);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the adapter keeps its current rows; only the spinner stops and
                    // the retry snackbar appears.
                    RefreshLayout.setRefreshing(false);
                    snackbar.show();
                }
            });
        }
    }

    private void updateView(List<UsersItem> usersItems, Realm realm) {
        // Both branches upsert the fetched rows by primary key first. With currentPage 2, the
        // adapter then gets every cached user except self, so earlier pages stay visible; with
        // page 1 it gets only the rows that just arrived.
        if (getCurrentPage() != 1) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();
            List<UsersItem> oldItems = realm.where(UsersItem.class).notEqualTo("id", M.getID(this)).findAll();
            mBlockedListAdapter.setFriends(oldItems);
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();
            mBlockedListAdapter.setFriends(usersItems);
        }
        // Checked first because a fetch can start without a swipe, for example from onCreate or
        // RETRY, when the spinner may not be showing.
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
