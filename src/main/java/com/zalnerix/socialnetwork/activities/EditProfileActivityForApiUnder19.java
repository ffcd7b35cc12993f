/*
 * Lets the signed-in user edit their profile. onCreate binds the views and prepares a shared error
 * snackbar and the toolbar, then getUserProfile fills the form, first from the Realm cache and
 * then from the server. Tapping the update button reads and validates every field in order and, if
 * all pass, sends them in one update call together with any newly picked images. The two image
 * labels open a system picker with request codes 1 and 2, and onActivityResult uses those codes to
 * decide which path field and preview to set. The chosen paths stay in fields until the next
 * submit reads them.
 */
package com.zalnerix.socialnetwork.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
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

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class EditProfileActivityForApiUnder19 extends AppCompatActivity implements View.OnClickListener{

    public Toolbar toolbar;
    private ImageView UserImage;
    private ImageView ImageCover;
    private FloatingActionButton UpdateBtn;
    private TextView ChangeUserImage;
    private TextView ChangeImageCover;
    private EditText UserPasswordField;
    private EditText UserNameField;
    private EditText UserEmailField;
    private EditText FullNameField;
    private EditText UserJobField;
    private EditText UserAddressField;
    private EditText PasswordConfirmField;
    private String FullName;
    private String UserJob;
    private String UserName;
    private String UserEmail;
    private String UserPassword;
    private String PasswordConfirm;
    private String UserAddress;
    /**
     * Null means no new profile picture was picked, so the update sends a null file for it; only
     * onActivityResult with request code 1 sets it.
     */
    private String UserImagePath = null;
    private String CoverImagePath = null;

    /**
     * Built once in setupSnackBar and reused for every server error on this screen; its retry
     * action is replaced when an update fails.
     */
    private Snackbar snackbar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_for_api_under_19);

        // initializeView must run before getUserProfile, since updateView writes into the views it
        // looks up; setupSnackBar must also come first, because the failure callback shows the
        // snackbar.
        initializeView();
        setupSnackBar();
        setupToolbar();

        getUserProfile();
    }


    public void setupToolbar(){

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    /**
     * The default retry reloads the profile; the action text is blue, and the message is
     * recoloured by finding the support library's snackbar_text view inside the snackbar layout.
     */
    public void setupSnackBar(){
        snackbar = Snackbar
                .make(findViewById(R.id.ParentLayoutEditProfile), getString(R.string.ServerError), Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUserProfile();
                    }
                });

        snackbar.setActionTextColor(Color.BLUE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#FF5252"));
    }



    /**
     * Cached data is shown first so the form is filled before the network answers, then the server
     * copy replaces it.
     */
    private void getUserProfile(){

        Realm realm = Realm.getInstance(this);
        RealmQuery<UsersItem> query = realm.where(UsersItem.class);
        RealmResults<UsersItem> usersItem = query.findAll();

        // This tests whether the cache holds any user at all. If it is empty, the
        // IsNetworkAvailable message is shown; if rows exist but none has the id from M.getID, the
        // form stays blank until the response arrives.
        if (usersItem.size() != 0){
            UsersItem cachedUser = usersItem.where().equalTo("id", M.getID(this)).findFirst();
            if (cachedUser != null)
                updateView(cachedUser);
        }else {
            M.Toast(this, getString(R.string.IsNetworkAvailable));
        }
        // This instance is closed before the request; the success callback opens its own because
        // it runs later.
        realm.close();

        M.showDialog(this);

        UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://api.example/Backend/");
        // The request is made whether or not the cache held a match, so a successful response
        // always overwrites the cached values on screen.
        mUsersAPI.getUserInfo(M.getID(this), new retrofit.Callback<UsersItem>() {
            @Override
            public void success(UsersItem usersItem, Response response) {

                Realm realm =  Realm.getInstance(EditProfileActivityForApiUnder19.this);
                realm.beginTransaction();
                // copyToRealmOrUpdate inserts or replaces the row by primary key, so the next
                // cache read returns this fresh copy.
                realm.copyToRealmOrUpdate(usersItem);
                realm.commitTransaction();
                realm.close();

                M.hideDialog();
                updateView(usersItem);
            }

            @Override
            public void failure(RetrofitError error) {
                M.hideDialog();
                // On failure the form keeps whatever the cache supplied; the snackbar's retry
                // calls getUserProfile again unless an earlier update failure replaced that
                // action.
                snackbar.show();
            }
        });
    }




    /**
     * Nullable text fields are set only when present, so existing input is not replaced by empty
     * text; username and email are set unconditionally.
     */
    private void updateView(UsersItem usersItem){

        getSupportActionBar().setTitle(usersItem.getUserName());
        UserNameField.setText(usersItem.getUserName());

        if (usersItem.getFullName() != null){
            FullNameField.setText(usersItem.getFullName());
        }

        if (usersItem.getUserJob() != null){
            UserJobField.setText(usersItem.getUserJob());
        }

        if (usersItem.getUserAddress() != null){
            UserAddressField.setText(usersItem.getUserAddress());
        }
        UserEmailField.setText(usersItem.getUserEmail());
        // Image names from the user record are appended to fixed server paths; the profile picture
        // is drawn through RoundedTransformation, while the cover is drawn as loaded.
        Picasso.with(this).load( "https://api.example/Backend/image/profile/" + usersItem.getUserImage())
                .transform( new RoundedTransformation())
                .into(UserImage);

        Picasso.with(this).load( "https://api.example/Backend/image/cover/" + usersItem.getUserCover())
                .into(ImageCover);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow finishes the screen, but the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }


    /**
     * The annotation only silences the API-level lint check for the transition calls; it does not
     * stop them from running.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initializeView(){

        UpdateBtn = (FloatingActionButton) findViewById(R.id.UpdateBtn);
        ChangeUserImage = (TextView) findViewById(R.id.fabButtonImage);
        ChangeImageCover = (TextView) findViewById(R.id.fabButtonCover);
        FullNameField = (EditText) findViewById(R.id.FullName);
        UserPasswordField = (EditText) findViewById(R.id.UserPassword);
        UserNameField = (EditText) findViewById(R.id.UserName);
        UserEmailField = (EditText) findViewById(R.id.UserEmail);
        UserJobField = (EditText) findViewById(R.id.UserJob);
        UserImage = (ImageView) findViewById(R.id.UserImage);
        ImageCover = (ImageView) findViewById(R.id.ImageCover);
        UserAddressField = (EditText) findViewById(R.id.UserAddress);
        PasswordConfirmField = (EditText) findViewById(R.id.UserConfirmPassword);

        UpdateBtn.setOnClickListener(this);
        ChangeUserImage.setOnClickListener(this);
        ChangeImageCover.setOnClickListener(this);

        // The Explode enter transition, lasting 300 ms, is created only when M.isAndroid5()
        // returns true.
        if (M.isAndroid5()){
            Transition enterTrans = new Explode();
            getWindow().setEnterTransition(enterTrans);
            enterTrans.setDuration(300);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.UpdateBtn){

            // All values are trimmed, so input made only of spaces counts as empty for the length
            // checks below.
            FullName =  FullNameField.getText().toString().trim();
            UserJob = UserJobField.getText().toString().trim();
            UserAddress = UserAddressField.getText().toString().trim();
            UserName = UserNameField.getText().toString().trim();
            UserEmail = UserEmailField.getText().toString().trim();
            UserPassword = UserPasswordField.getText().toString().trim();
            PasswordConfirm = PasswordConfirmField.getText().toString().trim();



            // Checks run in this order and stop at the first failure, so only one field shows an
            // error per tap. For example, a 4-character full name such as "Jane" fails the <= 4
            // test even if later fields are also short. A valid email needs at least 11
            // characters.
            if (!UserPassword.equals(PasswordConfirm)) {
                PasswordConfirmField.setError(getString(R.string.Passwords_does_not_much));
            }
            else if (FullName.length() <= 4) {
                FullNameField.setError(getString(R.string.fullname_is_short));
            }
            else if (UserJob.length() <= 4) {
                UserJobField.setError(getString(R.string.userjob_is_short));
            }
            else if (UserAddress.length() <= 4) {
                UserAddressField.setError(getString(R.string.useraddress_is_short));
            }
            else if (UserName.length() <= 4) {
                UserNameField.setError(getString(R.string.username_is_short));
            }
            else if (UserEmail.length() <= 10) {
                UserEmailField.setError(getString(R.string.invalid_email));
            }
            else {


                UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://api.example/Backend/");

                // Each image file is sent only when a path was picked since the screen loaded;
                // otherwise null is passed for that image.
                TypedFile ImageCoverFile = null;
                TypedFile UserImageFile = null;

                if(CoverImagePath != null){
                    ImageCoverFile = new TypedFile("image/jpg", new File(CoverImagePath));
                }

                if(UserImagePath != null){
                    UserImageFile = new TypedFile("image/jpg", new File(UserImagePath));
                }

                // PasswordConfirm is sent as the password; it equals UserPassword once the first
                // check has passed, and a pair of empty password fields also passes that check.
                mUsersAPI.updateProfile(UserName, UserEmail , PasswordConfirm, UserImageFile, ImageCoverFile, FullName, UserJob, UserAddress,
                        new retrofit.Callback<ResponseModel>() {
                            @Override
                            public void success(ResponseModel responseModel, Response response) {


                                // The server's message is shown and MainActivity is started on
                                // top; this activity is not finished here.
                                M.Toast(EditProfileActivityForApiUnder19.this,responseModel.getMessage());

                                Intent intent = new Intent(EditProfileActivityForApiUnder19.this, MainActivity.class);
                                startActivity(intent);

                            }

                            @Override
                            public void failure(RetrofitError error) {

                                // Rewires the shared snackbar so that retry re-runs the whole
                                // validation and submit through performClick; the replacement
                                // stays in place for later errors on this screen.
                                snackbar.setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        UpdateBtn.performClick();
                                    }
                                }).show();

                            }
                        });
            }
        }else if (v.getId() == R.id.fabButtonImage) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 1 marks a profile picture pick, and onActivityResult branches on it.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 1);

        } else if (v.getId() == R.id.fabButtonCover) {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 2 marks a cover pick.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 2);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks leave the stored path and the preview untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {


                // FilePath.getPath turns the picker's content URI into a file path, which is kept
                // for the next submit; the preview uses CropSquareTransformation and shows the
                // placeholder while loading and on error.
                UserImagePath = FilePath.getPath(this, data.getData());
                Picasso.with(this).load(new File(UserImagePath))
                        .placeholder(R.drawable.image_holder)
                        .error(R.drawable.image_holder)
                        .transform(new CropSquareTransformation())
                        .into(UserImage);

            }else if (requestCode == 2) {

                // Same flow for the cover, previewed without a transformation.
                CoverImagePath = FilePath.getPath(this, data.getData());
                Picasso.with(this).load(new File(CoverImagePath))
                        .placeholder(R.drawable.image_holder)
                        .error(R.drawable.image_holder)
                        .into(ImageCover);


            }
        }
    }

}
