/*
 * Lets the user write a status, optionally pick a picture through the system chooser, and upload
 * both in one call to the posts API. The pick button starts the chooser with request code 1;
 * onActivityResult turns the returned content URI into a file path, keeps it in Path and previews
 * the picture. publishPost then reads the text and Path, shows a progress dialog and sends them
 * with the stored token; both callbacks hide the dialog before showing a toast.
 */
package com.zalnerix.socialnetwork.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.PostsAPI;
import com.zalnerix.socialnetwork.data.ResponseModel;
import com.zalnerix.socialnetwork.helpers.FilePath;
import com.zalnerix.socialnetwork.helpers.M;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Publishes a new post: a text, a picture, or both. Opened by the floating buttons of HomeFragment
 * and FavoritesFragment.
 */
public class PublishActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The status text input; its content is trimmed before it is checked and sent.
     */
    private EditText StatusWrapper;
    private ImageView imagePreview;
    /**
     * Path of the picked picture, null while none is picked.
     */
    private String Path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; its tap arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_publish);

        StatusWrapper = (EditText) findViewById(R.id.StatusWrapper);
        imagePreview = (ImageView) findViewById(R.id.imagePreview);
        findViewById(R.id.PickImageBtn).setOnClickListener(this);
        findViewById(R.id.PublishBtn).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen instead of navigating to a parent, so the screen that opened
            // it comes back.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.PickImageBtn) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 1 is the value onActivityResult checks; changing one means changing the
            // other.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 1);
        } else if (v.getId() == R.id.PublishBtn) {
            publishPost();
        }
    }

    /**
     * Sends the post; blank text without a picture sends nothing. The screen closes once the server
     * reports the post as done.
     */
    public void publishPost() {
        String text = StatusWrapper.getText().toString().trim();
        // Trimming first means text of only spaces counts as empty; e.g. three spaces and no
        // picture only show the empty-message toast.
        if (text.length() == 0 && Path == null) {
            M.Toast(this, getString(R.string.empty_message));
        } else {
            TypedFile image = null;
            if (Path != null) {
                // The MIME type sent is always image/jpg, whatever format the picked file has.
                image = new TypedFile("image/jpg", new File(Path));
            }
            // The dialog stays up until one of the two callbacks hides it.
            M.showDialog(this);
            PostsAPI postsAPI = APIService.createService(PostsAPI.class, M.getToken(this), "https://api.example/Backend/");
            postsAPI.publishPost(text, image, new Callback<ResponseModel>() {
                @Override
                public void success(ResponseModel responseModel, Response response) {
                    M.hideDialog();
                    M.Toast(PublishActivity.this, responseModel.getMessage());
                    // When the server answers but isDone is false, its message is shown and the
                    // screen stays open so the user can try again.
                    if (responseModel.isDone()) {
                        finish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    M.hideDialog();
                    M.Toast(PublishActivity.this, getString(R.string.ServerError));
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Only this path is used for the upload; the preview below loads from the content URI
            // itself, not from the path.
            Path = FilePath.getPath(this, data.getData());
            // Made visible on the first pick; nothing in this class hides it again.
            imagePreview.setVisibility(View.VISIBLE);
            Picasso.with(this).load(data.getData())
                    .placeholder(R.drawable.image_holder)
                    .error(R.drawable.image_holder)
                    .into(imagePreview);
        }
    }
}
