/*
 * Shows a pull-to-refresh list of other users to chat with. onCreate binds the list, progress
 * views, toolbar and snackbar before getFriendsList runs, because the loader writes into all of
 * them. When M.isNetworkAvailable returns false, the list is filled from Realm, leaving out the
 * row whose id equals M.getID. Otherwise one page is requested from the server, and updateView
 * stores it in Realm before handing a list to the adapter. currentPage decides both which page is
 * requested and how results are merged, and a swipe resets it to 1.
 */
package com.zalnerix.socialnetwork.activities;

import android.content.Context;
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
import com.zalnerix.socialnetwork.adapters.FriendsChatAdapter;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.UsersItem;
import com.zalnerix.socialnetwork.helpers.M;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendsChatActivity extends AppCompatActivity {

    public RecyclerView friendsList;
    public Context mContext;
    public Intent mIntent;
    private FriendsChatAdapter mFriendsAdapter;
    public LinearLayoutManager layoutManager;
    private ProgressBar mProgress;
    /**
     * Page sent to the server: 1 means the list is replaced by the response, and any other value
     * means every cached user is shown after the page is saved.
     */
    int currentPage = 1;
    private SwipeRefreshLayout RefreshLayout;
    private RelativeLayout loadingPanel;

    private Toolbar toolbar;
    private Snackbar snackbar;
    /**
     * Starts empty and serves only as the adapter's initial list; later data goes to the adapter
     * through setFriends.
     */
    private List<UsersItem> mUsersItems = new ArrayList<>();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_chat);

        initView();
        setupProgressBar();
        setupToolbar();
        setupSnackBar();

        getFriendsList();
    }


    private  void setupToolbar(){

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_Friends);
    }

    public void setupProgressBar(){
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout)findViewById(R.id.loadingPanel);

        // A colour filter tints the indeterminate spinner to the same colour as the snackbar text.
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }



    /**
     * Retry calls getFriendsList again with whatever page is current.
     */
    public void setupSnackBar(){
        snackbar =  Snackbar.make(findViewById(R.id.ParentLayoutFriendsChat), getString(R.string.ServerError), Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        getFriendsList();
                    }
                });

        snackbar.setActionTextColor(Color.BLUE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#FF5252"));
    }


    private void initView(){
        friendsList = (RecyclerView) findViewById(R.id.friendsChatList);

        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsList.setLayoutManager(layoutManager);

        mFriendsAdapter = new FriendsChatAdapter(this, mUsersItems);
        friendsList.setAdapter(mFriendsAdapter);


        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeFriendsChat);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resetting to the first page makes the refresh replace the list rather than merge
                // into it.
                setCurrentPage(1);
                getFriendsList();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }


    public void getFriendsList(){

        // The cached path never shows the loading panel and clears the refresh spinner itself,
        // since no callback will run.
        if (!M.isNetworkAvailable(this)) {

            Realm realm = Realm.getInstance(this);

            List<UsersItem> usersItems = realm.where(UsersItem.class)
                    .notEqualTo("id", M.getID(this))
                    .findAll();

            mFriendsAdapter.setFriends(usersItems);
            RefreshLayout.setRefreshing(false);
        }else {
            // Obtained before the call so the success callback can write the page into it through
            // updateView.
            final Realm realm =  Realm.getInstance(FriendsChatActivity.this);
            loadingPanel.setVisibility(View.VISIBLE);

            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://api.example/Backend/");
            mUsersAPI.getFriendsChatList(getCurrentPage(), new retrofit.Callback<List<UsersItem>>() {
                @Override
                public void success(List<UsersItem> usersItems, Response response) {

                    loadingPanel.setVisibility(View.GONE);
                    updateView(usersItems , realm);
                }

                @Override
                public void failure(RetrofitError error) {

                    loadingPanel.setVisibility(View.GONE);
                    RefreshLayout.setRefreshing(false);
                    snackbar.show();
                }
            });
        }
    }

    /**
     * Every page is upserted into Realm first. For page 2 and beyond, the adapter then gets all
     * cached users except the current one, so earlier pages stay visible; page 1 shows exactly the
     * server's list.
     */
    private void updateView(List<UsersItem> usersItems, Realm realm){

        if(getCurrentPage() != 1){
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();

            List<UsersItem> oldItems = realm.where(UsersItem.class).notEqualTo("id", M.getID(this)).findAll();
            mFriendsAdapter.setFriends(oldItems);
        }else {

            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();
            mFriendsAdapter.setFriends(usersItems);
        }


        // Stops the swipe spinner only if a swipe started this load.
        if(RefreshLayout.isRefreshing()){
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
