/*
 * Shows a list of users in a RecyclerView, filled from the local Realm store when
 * M.isNetworkAvailable returns false and from a paged UsersAPI request otherwise. Each downloaded
 * page is written into Realm before it is shown, so the offline branch reads back what earlier
 * online requests saved. onCreateView builds the views in a fixed order so that getFriendsList
 * finds the adapter, refresh layout, loading panel and snackbar already in place. Pull-to-refresh
 * and the snackbar's retry action both go back through getFriendsList, which requests the page
 * held in currentPage.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.activities.BlockedFriendsListActivity;
import com.zalnerix.socialnetwork.activities.NewRequestsActivity;
import com.zalnerix.socialnetwork.activities.SentRequestActivity;
import com.zalnerix.socialnetwork.adapters.FriendsAdapter;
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

public class FriendsFragment extends Fragment
{
    public RecyclerView friendsList;
    public LinearLayoutManager layoutManager;
    public Context mContext;
    /**
     * Page number sent with each request; pull-to-refresh sets it back to 1, and updateView uses
     * it to decide between showing only the fetched page and showing everything stored.
     */
    int currentPage = 1;
    public Intent mIntent;
    public View mView;
    private FriendsAdapter mFriendsAdapter;
    private List<UsersItem> mUsersItems = new ArrayList<>();
    private ProgressBar mProgress;
    private SwipeRefreshLayout RefreshLayout;
    private Snackbar snackbar;
    private RelativeLayout loadingPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_friends, container, false);
        initView();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.title_Friends);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setShowHideAnimationEnabled(true);

        setupProgressBar();

        // Without this call onCreateOptionsMenu is not invoked for this fragment, and the request
        // menu never appears.
        setHasOptionsMenu(true);

        setupSnackBar();

        // Runs last because both branches use mFriendsAdapter and RefreshLayout from initView, the
        // online branch shows loadingPanel from setupProgressBar, and a failure shows the snackbar
        // from setupSnackBar.
        getFriendsList();

        return mView;
    }

    public void setupProgressBar()
    {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanel);
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }

    public void setupSnackBar()
    {
        // Built once and reused, so every failed request shows this same instance; its RETRY
        // action repeats getFriendsList with currentPage unchanged, so a failed page is requested
        // again as that same page.
        snackbar = Snackbar
                .make(mView.findViewById(R.id.ParentLayoutFriends), getString(R.string.ServerError), Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        getFriendsList();
                    }
                });

        snackbar.setActionTextColor(Color.BLUE);

        // Looks up the message TextView inside the snackbar's own layout through the design
        // library id, so the text takes the same colour as the spinner.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#FF5252"));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The super result is ignored, and this method reports every item as handled, including
        // ids it does not match.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.sent_request)
        {
            Intent startIntent = new Intent(getActivity(), SentRequestActivity.class);
            startActivity(startIntent);
        } else if (item.getItemId() == R.id.New_Request)
        {
            Intent startIntent = new Intent(getActivity(), NewRequestsActivity.class);
            startActivity(startIntent);
        } else if (item.getItemId() == R.id.list_blocked)
        {
            Intent startIntent = new Intent(getActivity(), BlockedFriendsListActivity.class);
            startActivity(startIntent);
        }
        return true;
    }

    private void initView()
    {
        friendsList = (RecyclerView) mView.findViewById(R.id.friendsList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsList.setLayoutManager(layoutManager);

        mFriendsAdapter = new FriendsAdapter(getActivity(), mUsersItems);

        friendsList.setAdapter(mFriendsAdapter);

        RefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeFriends);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh always starts from page 1, so updateView takes its replace branch and
                // the adapter shows only the first page returned.
                setCurrentPage(1);
                getFriendsList();
            }
        });
    }

    public void getFriendsList()
    {
        // Offline path: shows the stored users except the row whose id equals the value from
        // M.getID, and stops the refresh spinner at once because no request is pending.
        if (!M.isNetworkAvailable(getActivity()))
        {
            Realm realm  = Realm.getInstance(getActivity());
            List<UsersItem>usersItems = realm.where(UsersItem.class).notEqualTo("id",M.getID(getActivity())).findAll();
            mFriendsAdapter.setFriends(usersItems);
            RefreshLayout.setRefreshing(false);
        }
        else
        {
            final Realm realm = Realm.getInstance(getActivity());
            // Both callbacks hide this panel again, so it stays visible only while the request is
            // in flight.
            loadingPanel.setVisibility(View.VISIBLE);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(getActivity()), "https://backend.example/Backend/");
            mUsersAPI.getFriendsList(getCurrentPage(), new Callback<List<UsersItem>>()
            {
                @Override
                public void success(List<UsersItem> usersItems, Response response)
                {
                    loadingPanel.setVisibility(View.GONE);
                    // updateView stores the page, updates the adapter and clears the refresh
                    // spinner, which is why this callback does not clear the spinner itself.
                    updateView(usersItems,realm);
                }

                @Override
                public void failure(RetrofitError error)
                {
                    loadingPanel.setVisibility(View.GONE);
                    RefreshLayout.setRefreshing(false);
                    snackbar.show();
                }
            });
        }
    }

    /**
     * Upserts the fetched users into Realm by primary key with copyToRealmOrUpdate, then picks
     * what to show. On page 1 the adapter gets only the fetched list. On any other page it gets
     * every stored user except the M.getID match, so 10 users saved from page 1 plus 10 new ones
     * from page 2 give the adapter 20 rows.
     */
    private void updateView(List<UsersItem>usersItems,Realm realm)
    {
        if (getCurrentPage() != 1)
        {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();
            List<UsersItem>oldItems = realm.where(UsersItem.class).notEqualTo("id",M.getID(getActivity())).findAll();
            mFriendsAdapter.setFriends(oldItems);
        }
        else
        {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersItems);
            realm.commitTransaction();
            mFriendsAdapter.setFriends(usersItems);
        }

        if (RefreshLayout.isRefreshing())
        {
            RefreshLayout.setRefreshing(false);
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
