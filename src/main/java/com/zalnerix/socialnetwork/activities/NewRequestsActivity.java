/*
 * Lists users in a RecyclerView backed by NewRequestAdapter, with pull-to-refresh and a retry
 * snackbar. getNewRequestFriendsList shows every cached user except the signed-in one from Realm
 * when offline, or fetches the current page from the server and hands it to updateView, which
 * stores it in Realm and feeds the adapter. onCreate builds the toolbar, progress bar, list,
 * refresh layout and snackbar before the first fetch, because the fetch and its callbacks use
 * them. currentPage starts at 1 and each refresh resets it to 1.
 */
package com.zalnerix.socialnetwork.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.zalnerix.socialnetwork.adapters.NewRequestAdapter;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.UsersItem;
import com.zalnerix.socialnetwork.helpers.M;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewRequestsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    public Intent mIntent;
    public RecyclerView NewRequestsFriendsList;
    private List<UsersItem> mUsersItems;
    private NewRequestAdapter mNewRequestAdapter;
    public LinearLayoutManager layoutManager;
    private Snackbar snackbar;
    private ProgressBar mProgress;
    private RelativeLayout loadingPanel;
    /**
     * Page sent to getNewRequestsList; in updateView it decides whether the adapter gets only the
     * fetched page or every cached user.
     */
    int currentPage = 1;
    private SwipeRefreshLayout RefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_requests);
        setupToolbar();
        setupProgressBar();
        initView();
        setupSnackBar();
        // Runs last because it uses the adapter and refresh layout from initView and the snackbar
        // from setupSnackBar.
        getNewRequestFriendsList();
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        // Tints the indeterminate spinner with a fixed colour using SRC_IN.
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }

    public void setupSnackBar() {
        // Server errors show this snackbar; RETRY repeats the fetch with currentPage unchanged.
        snackbar = Snackbar.make(findViewById(R.id.ParentLayoutNewRequestFriendsList), getString(R.string.ServerError), Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getNewRequestFriendsList();
                    }
                });
        snackbar.setActionTextColor(Color.BLUE);
        View sbView = snackbar.getView();
        // The text view id comes from the design support library, which builds the snackbar
        // layout.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#FF5252"));
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_New_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    public void initView() {
        NewRequestsFriendsList = (RecyclerView) findViewById(R.id.NewRequestFriendsList);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        NewRequestsFriendsList.setLayoutManager(layoutManager);

        mUsersItems = new ArrayList<>();
        // The adapter starts on an empty list, and setFriends replaces its content after each
        // load.
        mNewRequestAdapter = new NewRequestAdapter(this, mUsersItems);
        NewRequestsFriendsList.setAdapter(mNewRequestAdapter);

        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeNewRequestFriendsList);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull resets to page 1, so the adapter then gets only the fresh first page.
                setCurrentPage(1);
                getNewRequestFriendsList();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in setupToolbar closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void getNewRequestFriendsList() {

        if (!M.isNetworkAvailable(this)) {
            Realm realm = Realm.getInstance(this);
            // Offline there is no paging: every cached user except the signed-in id is shown, and
            // the spinner is stopped.
            List<UsersItem> usersItems = realm.where(UsersItem.class).notEqualTo("id", M.getID(this)).findAll();
            mNewRequestAdapter.setFriends(usersItems);
            RefreshLayout.setRefreshing(false);
        } else {
            // The Realm is opened here so the success callback can write into it through
            // updateView.
            final Realm realm = Realm.getInstance(this);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://social.example/Backend/");
            mUsersAPI.getNewRequestsList(getCurrentPage(), new Callback<List<UsersItem>>() {
                @Override
                public void success(List<UsersItem> usersItems, Response response) {
                    updateView(usersItems, realm);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure stops the spinner and shows the retry snackbar.
                    RefreshLayout.setRefreshing(false);
                    snackbar.show();
                }
            });

        }
    }

    /**
     * Both branches store the page in Realm first. For page 1 the adapter gets the fetched list as
     * it is; for page 2 it gets all cached users except the signed-in one, which takes in earlier
     * pages as well as the new one.
     */
    private void updateView(List<UsersItem> usersItems, Realm realm) {
        if (getCurrentPage() != 1) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();
            RealmResults<UsersItem> oldItems = realm.where(UsersItem.class).notEqualTo("id", M.getID(this)).findAll();
            mNewRequestAdapter.setFriends(oldItems);
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();
            mNewRequestAdapter.setFriends(usersItems);
        }

        // The spinner only runs after a pull, so it is stopped only when it is running.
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
