/*
 * Shows one user's profile with a toolbar title, an avatar run through RoundedTransformation and a
 * cover image, above four swipeable tab fragments. onCreate sends a visitor for whom M.getToken
 * returns null to LoginRegisterActivity; otherwise it inflates activity_profile_for_under_api_19,
 * wires the toolbar and tabs, and loads the user when the intent carries a "userID" extra. When
 * M.isNetworkAvailable reports false the user is read from the Realm cache; otherwise it is
 * fetched through UsersAPI and saved to Realm. Both paths end in updateView, which sets the action
 * bar title and loads both images straight into their views.
 */
package com.zalnerix.socialnetwork.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.UsersItem;
import com.zalnerix.socialnetwork.fragments.UserFriendsFragment;
import com.zalnerix.socialnetwork.fragments.UserGalleryFragment;
import com.zalnerix.socialnetwork.fragments.UserInfoFragment;
import com.zalnerix.socialnetwork.fragments.UserPostsFragment;
import com.zalnerix.socialnetwork.helpers.M;
import com.zalnerix.socialnetwork.helpers.RoundedTransformation;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileActivityForApiUnder19 extends AppCompatActivity implements View.OnClickListener {

    public ViewPager viewPager;
    public ViewPagerAdapter mAdapter;
    private TabLayout tabLayout;
    /**
     * Must match the four getItem cases and the four tabs setupTabIcons decorates, since getTabAt
     * returns null past the last tab.
     */
    public static int nb_items = 4;
    public ImageView UserCover, UserPicture;
    public Toolbar toolbar;
    public Intent mIntent;
    public UsersItem mUserModel;
    /**
     * Stays 0 unless the intent holds a "userID" extra; it is then the key for both the cache
     * lookup and the request.
     */
    public int userID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null token the activity ends before any layout is set, so the view fields stay
        // null.
        if (M.getToken(this) == null) {
            Intent mIntent = new Intent(this, LoginRegisterActivity.class);
            startActivity(mIntent);
            finish();
        } else {
            // The views must exist before initializeView and setupTabLayout look them up, and
            // updateView needs the action bar set in initializeView.
            setContentView(R.layout.activity_profile_for_under_api_19);
            initializeView();
            setupTabLayout();
            if(getIntent().hasExtra("userID")){
                userID = getIntent().getExtras().getInt("userID");
                getUserInfoByID();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the activity instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Offline, a cached UsersItem with this id is shown if one exists, otherwise nothing changes;
     * online the request is asynchronous, so mUserModel is set only in success, and the dialog is
     * closed in either callback.
     */
    private void getUserInfoByID() {
        if (!M.isNetworkAvailable(this)) {
            Realm realm = Realm.getInstance(this);
            RealmQuery<UsersItem> query = realm.where(UsersItem.class);
            RealmResults<UsersItem> usersItem = query.findAll();
            // findFirst returns null when no row has this id, and the next check skips updateView
            // in that case.
            if (usersItem.size() != 0)
                mUserModel = usersItem.where().equalTo("id", userID).findFirst();
            if (mUserModel != null)
                updateView();
            realm.close();
        } else {
            M.showDialog(ProfileActivityForApiUnder19.this);
            final UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(ProfileActivityForApiUnder19.this), "https://social.example/Backend/");
            mUsersAPI.getUserInfo(userID, new Callback<UsersItem>() {
                @Override
                public void success(UsersItem usersItem, Response response) {
                    Realm realm = Realm.getInstance(ProfileActivityForApiUnder19.this);
                    realm.beginTransaction();
                    // Inserts the user or replaces the row with the same primary key, so a later
                    // offline open finds this copy.
                    realm.copyToRealmOrUpdate(usersItem);
                    realm.commitTransaction();
                    realm.close();
                    // Keeps the unmanaged response object rather than the Realm copy, so it stays
                    // readable after realm.close().
                    mUserModel = usersItem;
                    updateView();
                    M.hideDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Failure leaves the header as laid out and only reports through a toast.
                    M.hideDialog();
                    M.Toast(ProfileActivityForApiUnder19.this, getString(R.string.ServerError));
                }
            });
        }
    }

    /**
     * The title falls back to getFullName when getUserName is null. Both images load directly into
     * their ImageViews, showing image_holder while loading and on error, so no colours are taken
     * from the cover.
     */
    private void updateView() {
        if (mUserModel.getUserName() != null)
            getSupportActionBar().setTitle(mUserModel.getUserName());
        else
            getSupportActionBar().setTitle(mUserModel.getFullName());

        Picasso.with(this).load("https://social.example/Backend/image/profile/" + mUserModel.getUserImage()).transform(new RoundedTransformation()).placeholder(R.drawable.image_holder).
                error(R.drawable.image_holder).into(UserPicture);
        Picasso.with(this).load("https://social.example/Backend/image/cover/" + mUserModel.getUserCover()).
                placeholder(R.drawable.image_holder).error(R.drawable.image_holder).into(UserCover);
    }

    /**
     * Binds the image views and makes app_bar the action bar with an up arrow; the explode
     * transition is set only when M.isAndroid5() returns true.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initializeView() {
        UserCover = (ImageView) findViewById(R.id.userProfileCover);
        UserPicture = (ImageView) findViewById(R.id.userProfilePicture);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        if (M.isAndroid5()) {
            Transition enterTrans = new Explode();
            getWindow().setEnterTransition(enterTrans);
            enterTrans.setDuration(300);
        }
    }

    private void setupTabLayout() {
        viewPager = (ViewPager) findViewById(R.id.tab_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabsLayout);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Three pages on each side of the current one keep all four fragments alive, so swiping
        // never recreates them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position).select();
            }
        });
        // Posted so it runs after the current layout pass; setupTabIcons needs the tabs that
        // setupWithViewPager creates from the adapter.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                setupTabIcons();
            }
        });
    }

    /**
     * Each inflated layout's root must be a TextView or the cast fails; these custom views are the
     * only tab labels, since getPageTitle returns null.
     */
    private void setupTabIcons() {
        View viewTab1 = LayoutInflater.from(this).inflate(R.layout.user_custom_tab_icon_info, null);
        TextView tabInfo = (TextView) viewTab1;
        tabLayout.getTabAt(0).setCustomView(tabInfo);
        View viewTab2 = LayoutInflater.from(this).inflate(R.layout.user_custom_tab_icon_vid_pic, null);
        TextView tabPicturesVideos = (TextView) viewTab2;
        tabLayout.getTabAt(1).setCustomView(tabPicturesVideos);
        View viewTab3 = LayoutInflater.from(this).inflate(R.layout.user_custom_tab_icon_feeds, null);
        TextView tabFeeds = (TextView) viewTab3;
        tabLayout.getTabAt(2).setCustomView(tabFeeds);
        View viewTab4 = LayoutInflater.from(this).inflate(R.layout.user_custom_tab_icon_friends, null);
        TextView tabFriends = (TextView) viewTab4;
        tabLayout.getTabAt(3).setCustomView(tabFriends);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {

    }

    /**
     * getItem is called only for positions whose fragment the FragmentManager does not already
     * hold; indexes past 3 would give null, which getCount prevents.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new UserInfoFragment();
                    break;
                case 1:
                    fragment = new UserGalleryFragment();
                    break;
                case 2:
                    fragment = new UserPostsFragment();
                    break;
                case 3:
                    fragment = new UserFriendsFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return nb_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
