/*
 * Lets a user view and edit their profile. getUserProfile first fills the form from the UsersItem
 * stored in Realm whose id matches M.getID. It then asks the server for the same user, saves the
 * reply back into Realm and fills the form again. updateView also loads the avatar and the cover,
 * and tints the collapsing toolbar and status bar from the cover's palette. Picked images are
 * stored as file paths through onActivityResult, and onClick reads those paths when it validates
 * the form and uploads it. One Snackbar reports failures from both requests, and whatever sets its
 * RETRY action last decides what RETRY does.
 */
package com.zalnerix.socialnetwork.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.transition.Transition;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.ResponseModel;
import com.zalnerix.socialnetwork.data.UsersItem;
import com.zalnerix.socialnetwork.helpers.CropSquareTransformation;
import com.zalnerix.socialnetwork.helpers.FilePath;
import com.zalnerix.socialnetwork.helpers.M;
import com.zalnerix.socialnetwork.helpers.RoundedTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * A single onClick serves the update button and both image pickers, telling them apart by view id.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    public Toolbar toolbar;
    public CollapsingToolbarLayout collapsingToolbar;
    private FloatingActionButton UpdateBtn;
    private TextView ChangeUserImage;
    private TextView ChangeImageCover;
    /**
     * Both paths stay null until a pick succeeds, and a null path means that image is left out of
     * the update request.
     */
    private String UserImagePath = null,CoverImagePath = null;
    /**
     * Colors from the cover's palette, written from the Palette callback; the status-bar one is
     * darkened before use.
     */
    int mutedColor,mutedColorStatusBar;
    private Snackbar snackbar;
    // Picasso holds a Target weakly, so the cover's is kept in this field.
    private Target target;
    private ImageView ImageCover;
    private ImageView UserImage;
    private EditText FullNameField,
            UserPasswordField,
            UserNameField,
            UserEmailField,
            UserJobField,
            UserAddressField,
            PasswordConfirmField;

    /**
     * Trimmed copies of the form text, taken each time the update button is pressed. Only
     * PasswordConfirm is sent as the password, which is fine because it must equal UserPassword to
     * get that far.
     */
    private String FullName,
            UserPassword,
            UserName,
            UserEmail,
            UserJob,
            UserAddress,
            PasswordConfirm;

    /**
     * The order matters: views and the snackbar must exist before getUserProfile, because
     * updateView writes to the fields and the failure callback shows the snackbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initializeView();
        setupSnackBar();
        setupToolbar();
        getUserProfile();
    }

    /**
     * collapsingToolbar is looked up here, so this must run before the first updateView, which
     * sets its title.
     */
    public void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
    }

    public void setupSnackBar(){
        // Shared by both requests. RETRY reruns getUser until a profile update fails; from then on
        // it resends the edits.
        snackbar = Snackbar
                .make(findViewById(R.id.ParentLayoutEditProfile), getString(R.string.ServerError),Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUserProfile();
                    }
                });
        snackbar.setActionTextColor(Color.BLUE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#FF5252"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, but the event is still handed to super, and its return value is
        // passed back unchanged.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Two stages: a synchronous local fill, then an asynchronous server fetch that runs whatever
     * the local result was.
     */
    private void getUserProfile(){

        // get User From Data base
        Realm mRealm = Realm.getInstance(this);
        RealmQuery<UsersItem> mRealmQuery = mRealm.where(UsersItem.class);
        RealmResults<UsersItem> mRealmResults = mRealmQuery.findAll();
        // A toast appears only when Realm holds no users at all. If users exist but none matches
        // the id, the form simply stays empty until the server answers.
        if (mRealmResults.size() != 0){
            UsersItem mUsersItem = mRealmResults.where().equalTo("id",M.getID(this)).findFirst();
            if (mUsersItem != null)
                updateView(mUsersItem);
        }else {
            M.Toast(this,getString(R.string.IsNetworkAvailable));
        }
        // The Realm instance is closed before the network call, and the success callback opens its
        // own instance.
        mRealm.close();

        // Get User From Server
        M.showDialog(this);
        // A service is built for each call, with the token from M.getToken passed to
        // APIService.createService.
        UsersAPI mUsersAPI =
                APIService.createService(
                        UsersAPI.class,M.getToken(this),"https://api.example/Backend/");
        mUsersAPI.getUserInfo(M.getID(this), new Callback<UsersItem>() {
            @Override
            public void success(final UsersItem usersItem, Response response) {
                Realm realm = Realm.getInstance(EditProfileActivity.this);
                realm.beginTransaction();
                // copyToRealmOrUpdate replaces any stored row with the same primary key, so the
                // next local fill shows this reply.
                realm.copyToRealmOrUpdate(usersItem);
                realm.commitTransaction();
                realm.close();
                M.hideDialog();
                // This runs after any cached fill, so the server's values replace whatever the
                // fields hold at that moment, including text typed since.
                updateView(usersItem);

            }

            @Override
            public void failure(RetrofitError error) {
                M.hideDialog();
                snackbar.show();
            }
        });
    }

    /**
     * Job, full name and address are set only when non-null; a null value leaves the field's
     * earlier text. Username and email are always written.
     */
    private void updateView(UsersItem mUsersItem){
        collapsingToolbar.setTitle(mUsersItem.getUserName());
        UserNameField.setText(mUsersItem.getUserName());
        if (mUsersItem.getFullName() != null)
        FullNameField.setText(mUsersItem.getFullName());
        if (mUsersItem.getUserJob() != null)
            UserJobField.setText(mUsersItem.getUserJob());
        if (mUsersItem.getUserAddress()!= null)
            UserAddressField.setText(mUsersItem.getUserAddress());
        UserEmailField.setText(mUsersItem.getUserEmail());
        // The avatar comes from the server by the stored image name and is drawn through
        // RoundedTransformation.
        Picasso.with(this).load("https://api.example/Backend/image/profile/" + mUsersItem.getUserImage())
                .transform(new RoundedTransformation()).into(UserImage);
        // With a cover name, the server cover is loaded. Without one, the bundled placeholder goes
        // through the same palette path, so the toolbar is always tinted.
        if (mUsersItem.getUserCover()!= null) {
            target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Loaded bitmap is here (bitmap)
                    Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                        public void onGenerated(Palette palette) {
                            ImageCover.setImageBitmap(bitmap);
                            // Vibrant swatches fall back to the theme's primary colors when the
                            // palette finds none.
                            mutedColor = palette.getVibrantColor(getResources().getColor(R.color.colorPrimary));
                            mutedColorStatusBar = palette.getDarkVibrantColor(getResources().getColor(R.color.colorPrimaryDark));
                            collapsingToolbar.setContentScrimColor(mutedColor);
                            float hsv[] = new float[3];
                            Color.colorToHSV(mutedColorStatusBar, hsv);
                            // Value is scaled to 80%, so a dark vibrant color with V = 0.5 ends at
                            // V = 0.4 while hue and saturation stay the same.
                            hsv[2] *= 0.8f; // value component
                            mutedColorStatusBar = Color.HSVToColor(hsv);
                            // set Status bar color only if lollipop or newer
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(mutedColorStatusBar);
                            }
                        }

                    });
                }

                // A failed load is ignored, so the cover image and colors stay as they were.
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            Picasso.with(this).load("https://api.example/Backend/image/cover/" + mUsersItem.getUserCover())
                    .into(target);
        }
        else{


            // Same as the branch above, except the scrim color is set after the status bar.
            target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Loaded bitmap is here (bitmap)
                    Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                        public void onGenerated(Palette palette) {
                            ImageCover.setImageBitmap(bitmap);
                            mutedColor = palette.getVibrantColor(getResources().getColor(R.color.colorPrimary));
                            mutedColorStatusBar = palette.getDarkVibrantColor(getResources().getColor(R.color.colorPrimaryDark));
                            float hsv[] = new float[3];
                            Color.colorToHSV(mutedColorStatusBar, hsv);
                            hsv[2] *= 0.8f; // value component
                            mutedColorStatusBar = Color.HSVToColor(hsv);
                            // set Status bar color only if lollipop or newer
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(mutedColorStatusBar);
                            }
                            collapsingToolbar.setContentScrimColor(mutedColor);
                        }

                    });
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            Picasso.with(this).load(R.drawable.image_holder).into(target);

        }


    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initializeView(){
        UpdateBtn = (FloatingActionButton) findViewById(R.id.UpdateBtn);
        ChangeUserImage = (TextView) findViewById(R.id.fabButtonImage);
        ChangeImageCover =(TextView) findViewById(R.id.fabButtonCover);
        FullNameField = (EditText) findViewById(R.id.FullName);
        UserPasswordField = (EditText) findViewById(R.id.UserPassword);
        UserNameField = (EditText) findViewById(R.id.UserName);
        UserEmailField = (EditText) findViewById(R.id.UserEmail);
        UserJobField = (EditText) findViewById(R.id.UserJob);
        UserImage = (ImageView) findViewById(R.id.UserImage);
        ImageCover = (ImageView) findViewById(R.id.ImageCover);
        UserAddressField = (EditText) findViewById(R.id.UserAddress);
        PasswordConfirmField = (EditText) findViewById(R.id.UserConfirmPassword);

        //Set Listener
        UpdateBtn.setOnClickListener(this);
        ChangeUserImage.setOnClickListener(this);
        ChangeImageCover.setOnClickListener(this);


        // Activity enter transition
        if (M.isAndroid5()) {
            Transition enterTrans = new Explode();
            getWindow().setEnterTransition(enterTrans);
            // The duration is set after the transition is attached, on the same object, so it
            // still applies (300 ms).
            enterTrans.setDuration(300);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.UpdateBtn){

            // Trimming happens before the length checks, so "  Anna  " counts as 4 characters and
            // is rejected as too short.
            FullName = FullNameField.getText().toString().trim();
            UserJob = UserJobField.getText().toString().trim();
            UserAddress = UserAddressField.getText().toString().trim();
            UserName = UserNameField.getText().toString().trim();
            UserEmail = UserEmailField.getText().toString().trim();
            UserPassword = UserPasswordField.getText().toString().trim();
            PasswordConfirm = PasswordConfirmField.getText().toString().trim();

            // Checks run in order, and only the first failing field gets an error. The password
            // and its confirmation must match, both empty included. The other fields need at least
            // 5 characters, and the email at least 11.
            if (!UserPassword.equals(PasswordConfirm))
                PasswordConfirmField.setError(getString(R.string.Passwords_does_not_much));
            else if (FullName.length() <=4)
                FullNameField.setError(getString(R.string.fullname_is_short));
            else if (UserJob.length() <=4)
                UserJobField.setError(getString(R.string.userjob_is_short));
            else if (UserAddress.length() <=4)
                UserAddressField.setError(getString(R.string.useraddress_is_short));
            else if (UserName.length() <=4)
                UserNameField.setError(getString(R.string.username_is_short));
            else if (UserEmail.length() <=10)
                UserEmailField.setError(getString(R.string.invalid_email));
            else {
                // Send Data To Server
                UsersAPI mUsersAPI =
                        APIService.createService(
                                UsersAPI.class,M.getToken(this),"https://api.example/Backend/");
                // Each TypedFile is labeled "image/jpg" whatever the picked file's real type is. A
                // null part is passed when no image was chosen.
                TypedFile ImageCoverFile= null,UserImageFile = null;
                if (CoverImagePath != null)
                    ImageCoverFile = new TypedFile("image/jpg", new File(CoverImagePath));
                if (UserImagePath != null)
                    UserImageFile = new TypedFile("image/jpg", new File(UserImagePath));

                // Field order here must match the updateProfile signature: name, email, password,
                // avatar, cover, full name, job, address.
                mUsersAPI.updateProfile(UserName, UserEmail, PasswordConfirm,
                        UserImageFile, ImageCoverFile, FullName, UserJob, UserAddress, new Callback<ResponseModel>() {
                    @Override
                    public void success(ResponseModel responseModel, Response response) {
                        // The server's message is shown, and MainActivity is started without
                        // finishing this activity, so it stays on the back stack.
                        M.Toast(EditProfileActivity.this,responseModel.getMessage());
                        Intent intent = new Intent(EditProfileActivity.this,MainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // This replaces the shared snackbar's action. performClick runs validation
                        // again on the current field text, so edits made after the failure are
                        // what get resent.
                        snackbar.setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UpdateBtn.performClick();
                            }
                        }).show();
                    }
                });
            }
        }

        else if (v.getId() == R.id. fabButtonImage){
            // Request code 1 marks an avatar pick in onActivityResult.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 1);
        }

        else if (v.getId() == R.id. fabButtonCover){
            // Request code 2 marks a cover pick.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 2);
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick keeps the earlier path, or null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            if (requestCode == 1){
                // Get the Image from data
                UserImagePath =  FilePath.getPath(EditProfileActivity.this, data.getData());
                // The local preview uses CropSquareTransformation, unlike the rounded server
                // avatar shown by updateView.
                Picasso
                        .with(this)
                        .load(new File(UserImagePath)) // File of the picture
                        .placeholder(R.drawable.image_holder)
                        .error(R.drawable.image_holder)
                        .transform(new CropSquareTransformation())
                        .into(UserImage);

            }
            else if (requestCode == 2){
                // Get the Image from data
                CoverImagePath =  FilePath.getPath(EditProfileActivity.this, data.getData());
                // The cover preview skips the palette step, so the toolbar and status bar keep the
                // colors from the last updateView.
                Picasso
                        .with(this)
                        .load(new File(CoverImagePath)) // File of the picture
                        .placeholder(R.drawable.image_holder)
                        .error(R.drawable.image_holder)
                        .into(ImageCover);
            }
        }
    }
}
