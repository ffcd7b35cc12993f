/*
 * Hosts the signed-in user's main screen: a navigation drawer whose header shows the user's name,
 * job, avatars and cover, and a container whose fragment changes as drawer items are chosen.
 * onCreate starts MainService, sends users without a token to LoginRegisterActivity, and otherwise
 * builds the views in initView before GetDrawerHeaderInfo fills the header, because setHeaderView
 * writes into the views initView looked up. The header comes from the Realm cache when offline, or
 * from the server, which also refreshes the cache and syncs the online status. Drawer choices go
 * through displayView, which either replaces the fragment or starts an activity through the shared
 * mIntent field.
 */
package com.zalnerix.socialnetwork.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.ResponseModel;
import com.zalnerix.socialnetwork.data.UsersItem;
import com.zalnerix.socialnetwork.fragments.ConversationsFragment;
import com.zalnerix.socialnetwork.fragments.DisclaimerFragment;
import com.zalnerix.socialnetwork.fragments.FeedBackFragment;
import com.zalnerix.socialnetwork.fragments.FriendsFragment;
import com.zalnerix.socialnetwork.fragments.SearchFriendsFragment;
import com.zalnerix.socialnetwork.fragments.TabsFragment;
import com.zalnerix.socialnetwork.helpers.M;
import com.zalnerix.socialnetwork.helpers.RoundedTransformation;
import com.zalnerix.socialnetwork.preferences.UserPreference;
import com.zalnerix.socialnetwork.services.MainService;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Set by displayView and onClick before an activity is started; displayView clears it after
     * starting, so the next item defaults to a fragment swap.
     */
    private Intent mIntent;
    private UsersItem mUsersItem;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    /**
     * Realm results from the offline header lookup; set to null on sign-out.
     */
    private RealmResults<UsersItem> usersItem;
    private FragmentTransaction mFragmentTransaction;
    /**
     * Last fragment chosen in displayView; it is never reset between calls.
     */
    private Fragment mFragment;
    private FragmentManager mFragmentManager;

    private TextView FullName;
    private TextView UserJob;
    private ImageView UserImageLarge;
    private ImageView UserImageSmall;
    private ImageView ImageCover;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainService is started before the token check, so it runs even when the user is sent to
        // sign in.
        Intent mIntent = new Intent(this, MainService.class);
        startService(mIntent);
        // A null token means no signed-in user, so the login screen opens and finish() takes this
        // activity off the back stack.
        if (M.getToken(this) == null) {
            Intent intent = new Intent(this, LoginRegisterActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_main);
            initView();
            // A Conversations extra replaces the TabsFragment that initView committed with
            // ConversationsFragment.
            if (getIntent().getExtras() != null) {
                if (getIntent().hasExtra("Conversations")) {
                    displayView(R.id.ConversationsItem);
                }
            }
            // Runs after initView because setHeaderView writes into the header views found there.
            GetDrawerHeaderInfo();
        }
    }

    private void initView() {

        // Push registration runs on a background task, so the rest of the setup does not wait for
        // it.
        registerInBackground();

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // TabsFragment is the default content until displayView replaces it.
        mFragmentTransaction.replace(R.id.container, new TabsFragment()).commit();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.drawerNav);
//        Drawer header
        try {
            // The header layout is inflated into the drawer at runtime, and its child views are
            // kept in fields for setHeaderView.
            View drawerHeader = mNavigationView.inflateHeaderView(R.layout.drawer_header);

            UserImageLarge = (ImageView) drawerHeader.findViewById(R.id.UserImageLarge);
            UserImageSmall = (ImageView) drawerHeader.findViewById(R.id.UserImageSmall);
            FullName = (TextView) drawerHeader.findViewById(R.id.FullName);
            UserJob = (TextView) drawerHeader.findViewById(R.id.UserJob);
            ImageCover = (ImageView) drawerHeader.findViewById(R.id.ImageCover);

        } catch (Exception e) {
        }
//        Drawer header
        UserImageLarge.setOnClickListener(this);
        mNavigationView.setNavigationItemSelectedListener(this);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    public void GetDrawerHeaderInfo() {
        // Offline, the header is read from the Realm copy that the online branch stores.
        if (!M.isNetworkAvailable(this)) {
            Realm realm = Realm.getInstance(this);
            RealmQuery<UsersItem> query = realm.where(UsersItem.class);
            usersItem = query.findAll();
            // setHeaderView reads fields from its argument, so it runs only when a row is cached
            // for M.getID.
            UsersItem cachedUser = usersItem.where().equalTo("id", M.getID(this)).findFirst();
            if (cachedUser != null)
                setHeaderView(cachedUser);
            realm.close();
        } else {
            // The dialog stays up while the request is pending and is hidden in both callbacks.
            M.showDialog(this);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://social.example/Backend/");
            mUsersAPI.getUserInfo(M.getID(this), new Callback<UsersItem>() {
                @Override
                public void success(UsersItem usersItem, Response response) {
                    Realm realm = Realm.getInstance(MainActivity.this);
                    realm.beginTransaction();
                    // The fetched user is written to Realm, replacing any cached row with the same
                    // key, so a later offline launch can find it.
                    realm.copyToRealmOrUpdate(usersItem);
                    realm.commitTransaction();
                    realm.close();
                    M.hideDialog();
                    setHeaderView(usersItem);
                    // With ChangeStatus on, the user is set online only if the server reports
                    // "offline"; with it off, the offline request is sent on every fetch. For
                    // example, the setting on with status "online" sends nothing.
                    if (UserPreference.ChangeStatus(MainActivity.this)) {
                        if (usersItem.getUserStatus().equals("offline")) {
                            OnlineStatus();
                        }
                    } else {
                        OfflineStatus();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    M.hideDialog();
                }
            });
        }
    }

    public void setHeaderView(UsersItem mUsersItem) {
        // A missing text field hides its view instead of showing empty text.
        if (mUsersItem.getUserJob() != null) {
            UserJob.setText(mUsersItem.getUserJob());
        } else {
            UserJob.setVisibility(View.GONE);
        }
        if (mUsersItem.getFullName() != null) {
            FullName.setText(mUsersItem.getFullName());
        } else {
            FullName.setVisibility(View.GONE);
        }
        // Both avatars load the same file from the server's profile image path, rounded, with
        // user_image_holder shown while loading or on error; a null image puts image_holder in
        // both.
        if (mUsersItem.getUserImage() != null) {
            Picasso.with(this)
                    .load("https://social.example/Backend/image/profile/" + mUsersItem.getUserImage())
                    .transform(new RoundedTransformation())
                    .placeholder(R.drawable.user_image_holder)
                    .error(R.drawable.user_image_holder)
                    .into(UserImageLarge);
            Picasso.with(this)
                    .load("https://social.example/Backend/image/profile/" + mUsersItem.getUserImage())
                    .transform(new RoundedTransformation())
                    .placeholder(R.drawable.user_image_holder)
                    .error(R.drawable.user_image_holder)
                    .into(UserImageSmall);
        } else {
            Picasso.with(this)
                    .load(R.drawable.image_holder)
                    .into(UserImageLarge);
            Picasso.with(this)
                    .load(R.drawable.image_holder)
                    .into(UserImageSmall);
        }
        // The cover uses the cover image path and is not rounded.
        if (mUsersItem.getUserCover() != null) {
            Picasso.with(this)
                    .load("https://social.example/Backend/image/cover/" + mUsersItem.getUserCover())
                    .placeholder(R.drawable.image_holder)
                    .error(R.drawable.image_holder)
                    .into(ImageCover);
        } else {
            Picasso.with(this)
                    .load(R.drawable.image_holder)
                    .into(ImageCover);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Closes the drawer, then routes the chosen item through displayView and marks it checked.
        mDrawerLayout.closeDrawers();
        displayView(menuItem.getItemId());

        menuItem.setChecked(true);
        return false;
    }

    /**
     * Fragment items set mFragment, while Profile, Settings and Sign out set mIntent. The tail
     * swaps the fragment only when mIntent is null; otherwise it starts mIntent and clears it.
     * Because mFragment keeps its last value, an intent item still reaches the else branch after a
     * fragment item was chosen.
     */
    private void displayView(int id) {
        switch (id) {
            case R.id.HomeItem:
                mFragment = new TabsFragment();
                break;
            case R.id.FriendsItem:
                mFragment = new FriendsFragment();
                break;
            case R.id.SearchItem:
                mFragment = new SearchFriendsFragment();
                break;
            case R.id.ConversationsItem:
                mFragment = new ConversationsFragment();
                break;
            case R.id.ProfileItem:
                mIntent = new Intent(this, ProfilePreviewActivity.class);
                // ProfilePreviewActivity receives the signed-in user's own id under userID.
                mIntent.putExtra("userID", M.getID(this));
                break;
            case R.id.SettingsItem:
                // started below together with the other intents
                mIntent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.FeedBackItem:
                mFragment = new FeedBackFragment();
                break;
            case R.id.DisclaimerItem:
                mFragment = new DisclaimerFragment();
                break;
            case R.id.SignOutItem:
                // The offline status is requested with the current token before M.SignOut runs;
                // finish() closes this screen, and the login intent is started by the tail below.
                UpdateUserStatus();
                usersItem = null;
                M.SignOut(this);
                finish();
                mIntent = new Intent(this, LoginRegisterActivity.class);
                break;
        }

        if (mFragment != null && mIntent == null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.container, mFragment).commit();
        } else {
            startActivity(mIntent);
            mIntent = null;
        }
    }

    public void UpdateUserStatus() {
        // Sends the offline status with the current token; both callbacks are empty, so the result
        // is ignored.
        UsersAPI usersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://social.example/Backend/");
        usersAPI.updateUserStatusOffline(M.getID(this), new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * InstanceID.getToken can block on the network, so it runs in doInBackground. An IOException
     * is logged and yields null, which onPostExecute skips. A non-null token is sent with
     * updateRegID on the main thread; success records GCMregistered in shared preferences, and
     * failure shows the server-error toast.
     */
    private void registerInBackground() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                try {
                    token = InstanceID.getInstance(MainActivity.this).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
                } catch (IOException e) {
                    Log.e("AppLog", e.getMessage());
                }
                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                if (token != null) {

                    UsersAPI usersAPI = APIService.createService(UsersAPI.class, M.getToken(MainActivity.this), "https://social.example/Backend/");
                    usersAPI.updateRegID(token, new Callback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel responseModel, Response response) {
                            M.editSharedPref(MainActivity.this).putBoolean("GCMregistered", true).commit();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            M.Toast(MainActivity.this, getString(R.string.ServerError));
                        }
                    });
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the same request as UpdateUserStatus, but a failure shows the server-error toast;
     * called from the header fetch when ChangeStatus is off.
     */
    public void OfflineStatus() {
        UsersAPI usersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://social.example/Backend/");
        usersAPI.updateUserStatusOffline(M.getID(this), new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                M.Toast(MainActivity.this, getString(R.string.ServerError));
            }
        });

    }

    /**
     * Counterpart of OfflineStatus, called when ChangeStatus is on and the server reported the
     * user offline.
     */
    public void OnlineStatus() {
        UsersAPI usersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://social.example/Backend/");
        usersAPI.updateUserStatusOnline(M.getID(this), new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                M.Toast(MainActivity.this, getString(R.string.ServerError));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles taps on the large drawer avatar, the view given this listener in initView. Opens the
     * user's own profile with a scene transition when M.isAndroid5 holds, with a plain start on
     * API 19 and up, and in ProfileActivityForApiUnder19 below that.
     */
    @Override
    public void onClick(View v) {
        if (M.isAndroid5()) {
            mIntent = new Intent(this, ProfileActivity.class);
            mIntent.putExtra("userID", M.getID(this));
            startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mIntent = new Intent(this, ProfileActivity.class);
            mIntent.putExtra("userID", M.getID(this));
            startActivity(mIntent);
        } else {
            mIntent = new Intent(this, ProfileActivityForApiUnder19.class);
            mIntent.putExtra("userID", M.getID(this));
            startActivity(mIntent);
        }
    }
}
