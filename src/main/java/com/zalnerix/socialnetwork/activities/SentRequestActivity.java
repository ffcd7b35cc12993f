/*
 * Lists the friend requests the current user has sent, in a RecyclerView fed by
 * SentRequestAdapter. getSentRequestFriendsList reads users from Realm when M.isNetworkAvailable
 * returns false. Otherwise it asks UsersAPI for page currentPage and passes the result to
 * updateView, which stores it in Realm before giving a list to the adapter. Pull-to-refresh resets
 * the page to 1 and reloads, and the error snackbar's RETRY action repeats the request with the
 * same page.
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
import com.zalnerix.socialnetwork.adapters.SentRequestAdapter;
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

public class SentRequestActivity extends AppCompatActivity {

    /**
     * 1-based page number for getSentRequestsList; at 1 the server list replaces the adapter
     * contents, and any other value makes updateView show the whole cached table instead.
     */
    int currentPage = 1;
    public Intent mIntent;
    public LinearLayoutManager layoutManager;

    private ProgressBar mProgress;
    private RelativeLayout loadingPanel;
    private Toolbar toolbar;
    private Snackbar snackbar;
    /**
     * Starts empty and is handed to the adapter when it is built; later data reaches the adapter
     * through setFriends.
     */
    private List<UsersItem> mUsersItems;
    public RecyclerView sentRequestsFriendsList;
    private SentRequestAdapter mSentRequestAdapter;
    private SwipeRefreshLayout RefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_request);
        setupToolbar();
        setupProgressBar();
        initView();
        setupSnackBar();
        // Runs last because the loader and its callbacks use the adapter, the refresh layout and
        // the snackbar set up above.
        getSentRequestFriendsList();
    }


    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }

    public void setupSnackBar() {
        snackbar = Snackbar.make(findViewById(R.id.ParentLayoutsentRequestFriendsList), getString(R.string.ServerError), Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSentRequestFriendsList();
                    }
                });
        snackbar.setActionTextColor(Color.BLUE);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#FF5252"));
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_sent_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }


    public void initView() {
        sentRequestsFriendsList = (RecyclerView) findViewById(R.id.sentRequestFriendsList);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sentRequestsFriendsList.setLayoutManager(layoutManager);

        mUsersItems = new ArrayList<>();
        mSentRequestAdapter = new SentRequestAdapter(this, mUsersItems);
        sentRequestsFriendsList.setAdapter(mSentRequestAdapter);


        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeSentRequestFriendsList);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes updateView show only the fresh server list rather than
                // every cached row.
                setCurrentPage(1);
                getSentRequestFriendsList();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void getSentRequestFriendsList() {
        if (!M.isNetworkAvailable(this)) {
            Realm realm = Realm.getInstance(this);
            // Offline, the adapter gets every cached UsersItem whose id differs from
            // M.getID(this).
            List<UsersItem> usersItems = realm.where(UsersItem.class).notEqualTo("id", M.getID(this)).findAll();
            mSentRequestAdapter.setFriends(usersItems);
            // No callback follows on this path, so the refresh indicator is cleared here.
            RefreshLayout.setRefreshing(false);
        } else {
            // Realm instances are tied to the thread that opened them, and Retrofit 1 delivers
            // callbacks on Android's main thread, so updateView can use this instance inside
            // success.
            final Realm realm = Realm.getInstance(this);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://app-backend.example/Backend/");
            mUsersAPI.getSentRequestsList(getCurrentPage(), new Callback<List<UsersItem>>() {
                @Override
                public void success(final List<UsersItem> usersItems, Response response) {
                    updateView(usersItems, realm);
                }

                @Override
                public void failure(RetrofitError error) {
                    RefreshLayout.setRefreshing(false);
                    snackbar.show();
                }
            });
        }
    }

    /**
     * Both branches first upsert the received page into Realm, so a later offline load sees it;
     * after that, page 1 shows only the received list, while other pages show the whole table
     * minus the id from M.getID(this).
     */
    private void updateView(List<UsersItem> usersItems, Realm realm) {
        if (getCurrentPage() != 1) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();
            List<UsersItem> oldItems = realm.where(UsersItem.class).notEqualTo("id", M.getID(this)).findAll();
            mSentRequestAdapter.setFriends(oldItems);
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();
            mSentRequestAdapter.setFriends(usersItems);
        }
        // The guard skips the call when the load came from onCreate or RETRY rather than from a
        // swipe.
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
