/*
 * Shows a compact profile card for the user whose id arrives in the "userID" extra, with buttons
 * to open the full profile, send a message, or edit one's own profile. onCreate binds the views
 * and then calls getUserProfile, which picks a data source. When M.isNetworkAvailable returns
 * false, it reads the matching UsersItem from Realm. Otherwise it fetches the user through
 * UsersAPI and writes it into Realm first. Both paths end in updateView, which fills in the name,
 * friend count and picture and chooses between the edit and message buttons. onClick then passes
 * userID to the screen picked by button, platform level and screen width.
 */
package com.zalnerix.socialnetwork.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.UsersItem;
import com.zalnerix.socialnetwork.helpers.M;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfilePreviewActivity extends Activity implements View.OnClickListener {

    public TextView FullName;
    public TextView FriendsCounter;
    public ImageView ProfilePicture;
    public TextView EditBtn;
    public TextView MsgBtn;
    public TextView SeeBtn;
    /**
     * Stays 0 when the launching Intent has no "userID" extra; getUserProfile and every button
     * then use that 0.
     */
    public int userID;
    /**
     * Reused by most onClick branches for the Intent they start; the first SeeBtn branch declares
     * its own local Intent instead.
     */
    private Intent intent;
    /**
     * Made visible only after the network request ends, on success or failure; the offline path
     * never touches it, so there its visibility is whatever the layout gives.
     */
    private LinearLayout buttonsLayout;
    private RelativeLayout loadingPanel;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_perview);

        initializeView();
        setupProgressBar();

        // hasExtra being true means the Intent carries extras, so getExtras cannot return null on
        // the next line.
        if (getIntent().hasExtra("userID")) {
            userID = getIntent().getExtras().getInt("userID");
        }
        // Must come after initializeView and setupProgressBar, because both branches of
        // getUserProfile use views and loadingPanel bound there.
        getUserProfile();
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        // SRC_IN keeps the spinner drawable's shape and replaces its colour with the fixed one
        // given.
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }

    private void initializeView() {
        FullName = (TextView) findViewById(R.id.FullName);
        FriendsCounter = (TextView) findViewById(R.id.FriendsCounter);
        ProfilePicture = (ImageView) findViewById(R.id.Picture);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);
        EditBtn = (TextView) findViewById(R.id.EditBtn);
        MsgBtn = (TextView) findViewById(R.id.MsgBtn);
        SeeBtn = (TextView) findViewById(R.id.SeeBtn);
        EditBtn.setOnClickListener(this);
        MsgBtn.setOnClickListener(this);
        SeeBtn.setOnClickListener(this);
    }

    private void getUserProfile() {
        // When M.isNetworkAvailable returns false, the profile comes only from Realm; no loading
        // panel is shown and nothing is fetched.
        if (!M.isNetworkAvailable(this)) {
            Realm realm = Realm.getInstance(this);
            RealmQuery<UsersItem> query = realm.where(UsersItem.class);
            RealmResults<UsersItem> mUsersItem = query.findAll();
            // The size check skips the sub-query on an empty table; if no row has id equal to
            // userID, findFirst gives null and the views keep their layout defaults.
            if (mUsersItem.size() != 0) {
                UsersItem cachedUser = mUsersItem.where().equalTo("id", userID).findFirst();
                if (cachedUser != null) {
                    updateView(cachedUser);
                }
            }
            // Closed only after updateView has copied the needed fields into the views.
            realm.close();
        } else {
            loadingPanel.setVisibility(View.VISIBLE);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://app-backend.example/Backend/");
            mUsersAPI.getUserInfo(userID, new Callback<UsersItem>() {
                @Override
                public void success(final UsersItem userItem, Response response) {

                    // A Realm instance is opened for this write and closed right after;
                    // copyToRealmOrUpdate inserts the user or replaces the row with the same
                    // primary key, so a later offline visit finds this copy.
                    Realm realm = Realm.getInstance(ProfilePreviewActivity.this);
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(userItem);
                    realm.commitTransaction();
                    realm.close();
                    // Revealed only once the user data is known, since updateView decides which of
                    // its buttons shows.
                    buttonsLayout.setVisibility(View.VISIBLE);
                    updateView(userItem);
                    loadingPanel.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the buttons still appear, with EditBtn and MsgBtn as the layout
                    // set them, and a server-error toast is shown.
                    buttonsLayout.setVisibility(View.VISIBLE);
                    loadingPanel.setVisibility(View.GONE);
                    M.Toast(ProfilePreviewActivity.this, getString(R.string.ServerError));
                }
            });
        }
    }

    /**
     * EditBtn shows only when isMine is true, MsgBtn otherwise; the name prefers userName and
     * falls back to fullName only when userName is null.
     */
    private void updateView(UsersItem usersItem) {
        if (usersItem.isMine()) {
            EditBtn.setVisibility(View.VISIBLE);
            MsgBtn.setVisibility(View.GONE);
        } else {
            MsgBtn.setVisibility(View.VISIBLE);
            EditBtn.setVisibility(View.GONE);
        }
        if (usersItem.getUserName() != null) {
            FullName.setText(usersItem.getUserName());
        } else {
            FullName.setText(usersItem.getFullName());
        }
        // String.valueOf turns the count into text; an int passed straight to setText would be
        // read as a string resource id.
        FriendsCounter.setText(String.valueOf(usersItem.getFriendsCounter()));


        // The stored image name is appended to the profile-image path; if Picasso cannot load it,
        // image_holder is drawn instead.
        Picasso.with(this).load("https://app-backend.example/Backend/image/profile/" + usersItem.getUserImage())
                .error(R.drawable.image_holder)
                .into(ProfilePicture);
    }

    /**
     * Marks the method for Lollipop so lint accepts the makeSceneTransitionAnimation calls, which
     * run only when M.isAndroid5 returns true.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.SeeBtn:
                // Three tiers: a scene transition when M.isAndroid5 is true, a plain start on
                // KitKat or later, and ProfileActivityForApiUnder19 below KitKat; every tier
                // finishes this preview, so Back skips it.
                if (M.isAndroid5()) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("userID", userID);
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                    finish();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("userID", userID);
                    startActivity(intent);
                    finish();
                } else {
                    intent = new Intent(this, ProfileActivityForApiUnder19.class);
                    intent.putExtra("userID", userID);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.MsgBtn:
                Configuration config = getResources().getConfiguration();
                // A smallestScreenWidthDp of 600 or more (for example a 600dp tablet) opens
                // ConversationsMessagesActivity, while a 360dp phone opens MessagingActivity; both
                // get conversationID 0 and userID as recipientID, and the preview stays open
                // beneath them.
                if (config.smallestScreenWidthDp >= 600) {
                    intent = new Intent(this, ConversationsMessagesActivity.class);
                    intent.putExtra("conversationID", 0);
                    intent.putExtra("recipientID", userID);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, MessagingActivity.class);
                    intent.putExtra("conversationID", 0);
                    intent.putExtra("recipientID", userID);
                    startActivity(intent);
                }
                break;
            case R.id.EditBtn:
                // Only the scene-transition tier finishes this preview; the other two leave it on
                // the back stack, and no userID is passed to any edit screen.
                if (M.isAndroid5()) {
                    intent = new Intent(this, EditProfileActivity.class);
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                    finish();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(this, EditProfileActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, EditProfileActivityForApiUnder19.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
