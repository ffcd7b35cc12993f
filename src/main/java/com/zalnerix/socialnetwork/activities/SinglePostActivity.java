/*
 * Shows one post in full and handles every action a user can take on it. onCreate sends the user
 * to LoginRegisterActivity when M.getToken returns null. Otherwise it binds the views and calls
 * getFeed, which stores the post in the shared mPostsItem field and calls updateView to render it.
 * The post comes from the local Realm cache when M.isNetworkAvailable is false, and from the
 * server otherwise, in which case it is also cached. One onClick method handles every tap by view
 * id and ignores taps until mPostsItem is set. A successful like, unlike or edit relaunches the
 * activity with its original intent, so the screen is rebuilt from a fresh load rather than
 * patched in place; a successful delete just closes it.
 */
package com.zalnerix.socialnetwork.activities;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.PostsAPI;
import com.zalnerix.socialnetwork.data.PostsItem;
import com.zalnerix.socialnetwork.data.ResponseModel;
import com.zalnerix.socialnetwork.helpers.CropSquareTransformation;
import com.zalnerix.socialnetwork.helpers.HashTag;
import com.zalnerix.socialnetwork.helpers.M;
import com.zalnerix.socialnetwork.helpers.Mention;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * initView registers this activity as the click listener for every interactive view, so onClick
 * tells the taps apart by view id.
 */
public class SinglePostActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * FeedBtn (the SaveBtn view), AnimFeedBtn, CancelBtn and StatusWrapper make up the inline
     * editor inside EditLayout. The options menu's Edit item opens it, and saving or cancelling
     * closes it again.
     */
    private TextView FeedBtn;
    private TextView AnimFeedBtn;
    private TextView CancelBtn;
    private EditText StatusWrapper;

    /**
     * While editPost is in flight, loadingPanelSend is shown in place of FeedBtn, so the save
     * cannot be tapped twice.
     */
    private RelativeLayout loadingPanelSend;
    private ProgressBar mProgressSend;

    private ImageView avatar;
    private TextView name;
    private TextView status;
    private TextView date;
    private ImageView imagePreview;
    private FrameLayout frameVideo;
    private ImageView youtubeImagePreview;
    FrameLayout youtubePreview;
    private TextView youtubeTitlePreview;
    private TextView youtubeUrlPreview;
    private TextView linkTitlePreview;
    private TextView linkUrlPreview;
    FrameLayout linkPreview;
    private ImageView linkImagePreview;
    private LinearLayout EditLayout;
    private TextView placeValuePreview;
    LinearLayout placePreviewLayout;

    private TextView LikesCounter;
    private TextView CommentsCounter;
    private TextView shareBtn;
    private TextView commentBtn;
    /**
     * AnimBtn is shown and animated as soon as a like starts, before the server has answered.
     */
    private TextView AnimBtn;

    private ImageButton optionsBtn;
    private ImageButton likeBtn;

    /**
     * Both are read from the intent extras in onCreate. They stay 0 when there are no extras, and
     * Bundle.getInt also gives 0 for a missing key.
     */
    private int FeedID, userID;
    /**
     * Null until getFeed finds or receives the post. updateView dereferences it without a check,
     * and onClick returns early while it is null.
     */
    public PostsItem mPostsItem;
    /**
     * Holds the status text as it was when Edit was picked. SaveBtn compares the edited text
     * against it, and CancelBtn uses whether it is null to decide if the status view should
     * reappear.
     */
    private String Status;
    private String StatusWrapperFinal;
    /**
     * Reused by the imagePreview and placePreviewLayout branches. Other branches of onClick
     * declare a local mIntent that hides this field.
     */
    private Intent mIntent;
    private VideoView videoView;
    /**
     * Set in updateView for video posts, rebuilt when btnPlay is tapped, and set to null when
     * playback completes.
     */
    private Uri videoUri;
    /**
     * Time in milliseconds of the last single tap on the image; it starts at 0. Because it is
     * static, every instance shares it, including the one started when this screen relaunches
     * itself after a like.
     */
    private static long like_twice_pressed;
    private ProgressBar mProgressBarVideo;
    private ImageView videoThumbnail;
    private TextView btnPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so when M.getToken returns null the activity
        // finishes without inflating a layout or loading anything.
        if (M.getToken(SinglePostActivity.this) == null) {
            Intent mIntent = new Intent(SinglePostActivity.this, LoginRegisterActivity.class);
            startActivity(mIntent);
            finish();
        } else {
            setContentView(R.layout.activity_single_feed);
            if (getIntent().getExtras() != null) {
                FeedID = getIntent().getExtras().getInt("FeedID");
                userID = getIntent().getExtras().getInt("userID");
            }
            // initView must run before getFeed. On the offline path getFeed calls updateView
            // synchronously, and updateView writes into the views that initView looks up.
            initView();
            setupProgressBar();
            // On the online path this only starts the request; the views are filled later, in the
            // callback.
            getFeed();
            setupToolbar();

        }
    }

    /**
     * Enables the up arrow; onOptionsItemSelected handles it by finishing the activity.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
    }

    public void setupProgressBar() {
        mProgressSend = (ProgressBar) findViewById(R.id.progress_bar_Send);
        loadingPanelSend = (RelativeLayout) findViewById(R.id.loadingPanelSend);
        // SRC_IN keeps the spinner's shape but replaces its colour with white. The video spinner
        // below gets the same tint.
        mProgressSend.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        mProgressBarVideo = (ProgressBar) findViewById(R.id.progress_bar_video);
        mProgressBarVideo.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
    }

    private void initView() {
        avatar = (ImageView) findViewById(R.id.Avatar);
        name = (TextView) findViewById(R.id.UserName);
        status = (TextView) findViewById(R.id.status);
        date = (TextView) findViewById(R.id.Date);
        imagePreview = (ImageView) findViewById(R.id.imagePreview);
        videoView = (VideoView) findViewById(R.id.videoPreview);
        LikesCounter = (TextView) findViewById(R.id.LikesCounter);
        CommentsCounter = (TextView) findViewById(R.id.CommentsCounter);
        shareBtn = (TextView) findViewById(R.id.ShareBtn);
        commentBtn = (TextView) findViewById(R.id.CommentBtn);
        likeBtn = (ImageButton) findViewById(R.id.LikeBtn);
        optionsBtn = (ImageButton) findViewById(R.id.optionBtn);
        AnimBtn = (TextView) findViewById(R.id.AnimBtn);
        AnimFeedBtn = (TextView) findViewById(R.id.AnimFeedBtn);

        CancelBtn = (TextView) findViewById(R.id.CancelBtn);
        EditLayout = (LinearLayout) findViewById(R.id.EditLayout);
        FeedBtn = (TextView) findViewById(R.id.SaveBtn);
        StatusWrapper = (EditText) findViewById(R.id.StatusWrapper);

        placePreviewLayout = (LinearLayout) findViewById(R.id.placePreviewLayout);
        placeValuePreview = (TextView) findViewById(R.id.placeValuePreview);

        linkTitlePreview = (TextView) findViewById(R.id.linkTitlePreview);
        linkUrlPreview = (TextView) findViewById(R.id.linkUrlPreview);
        linkPreview = (FrameLayout) findViewById(R.id.linkPreview);
        linkImagePreview = (ImageView) findViewById(R.id.linkImagePreview);

        youtubeTitlePreview = (TextView) findViewById(R.id.youtubeTitlePreview);
        youtubeUrlPreview = (TextView) findViewById(R.id.youtubeUrlPreview);
        youtubePreview = (FrameLayout) findViewById(R.id.youtubePreview);
        youtubeImagePreview = (ImageView) findViewById(R.id.youtubeImagePreview);

        FeedBtn.setOnClickListener(this);
        AnimFeedBtn.setOnClickListener(this);
        CancelBtn.setOnClickListener(this);
        avatar.setOnClickListener(this);
        name.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
        optionsBtn.setOnClickListener(this);
        // The image view has two roles: a single tap opens the full-screen viewer, and a second
        // tap within 2000 ms likes the post (see the imagePreview branch of onClick).
        imagePreview.setOnClickListener(this);
        // videoThumbnail and frameVideo get no click listener; playback can only be started from
        // btnPlay.
        videoThumbnail = (ImageView) findViewById(R.id.videoThumbnail);
        frameVideo = (FrameLayout) findViewById(R.id.frameVideo);

        btnPlay = (TextView) findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(this);

        linkPreview.setOnClickListener(this);
        youtubePreview.setOnClickListener(this);
        placePreviewLayout.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in setupToolbar. Finishing returns to
        // whichever screen started this one, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fills mPostsItem and then calls updateView. The offline branch does this synchronously from
     * Realm; the online branch does it in the request callback.
     */
    public void getFeed() {
        //check if network is available or not
        if (!M.isNetworkAvailable(SinglePostActivity.this)) {
            //Get data from Realm
            Realm realm = Realm.getInstance(SinglePostActivity.this);
            // Loads every cached post and then narrows the result to the one whose id equals
            // FeedID. findFirst returns null when nothing matches, and then the screen stays
            // unfilled.
            RealmQuery<PostsItem> query = realm.where(PostsItem.class);
            RealmResults<PostsItem> postsItems = query.findAll();
            // When the cache is empty, mPostsItem keeps its previous value, which is null on a
            // first load.
            if (postsItems.size() != 0) {
                mPostsItem = postsItems.where().equalTo("id", FeedID).findFirst();
            }
            // updateView is only called when there is a post, because it dereferences mPostsItem
            // on its first line.
            if (mPostsItem != null)
                updateView();
        } else {
            // M.showDialog is called before the request, and both callbacks call M.hideDialog, so
            // each outcome closes what this opened.
            M.showDialog(SinglePostActivity.this);
            // The service is built from the M.getToken value and the backend base URL; the image
            // and video URLs in updateView use the same base.
            PostsAPI postsAPI = APIService.createService(PostsAPI.class, M.getToken(SinglePostActivity.this), "https://api.example/Backend/");
            postsAPI.getSinglePost(FeedID, userID, new Callback<PostsItem>() {
                @Override
                public void success(PostsItem post, Response response) {
                    //realm Database
                    Realm realm = Realm.getInstance(SinglePostActivity.this);
                    // Realm writes have to happen inside a transaction. copyToRealmOrUpdate
                    // inserts the post or replaces the cached row with the same primary key, so
                    // the offline branch can later find it by id.
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(post);
                    realm.commitTransaction();

                    M.hideDialog();
                    // mPostsItem gets the plain response object, not the managed copy that
                    // copyToRealmOrUpdate returns. Later setLiked and setLikes calls therefore
                    // change only this in-memory object.
                    mPostsItem = post;
                    updateView();
                }

                @Override
                public void failure(RetrofitError error) {
                    // On a failed first load mPostsItem stays null, so the screen stays empty and
                    // every tap is ignored.
                    M.hideDialog();
                    M.Toast(SinglePostActivity.this, getString(R.string.ServerError));
                }
            });
        }

    }

    //ArrayList of start and end offsets of the words beginning with the given prefix
    public ArrayList<int[]> getSpans(String body, char prefix) {
        // Returns start (inclusive) and end (exclusive) offsets for each match. For example,
        // getSpans("Hi #fun and #go", '#') returns [3,7] and [12,15].
        ArrayList<int[]> spans = new ArrayList<int[]>();

        // The char is appended to the string, which gives a pattern such as #\w+. By default \w
        // covers only ASCII letters, digits and underscore, so "#café" matches only "#caf", and a
        // lone "#" with no word characters after it does not match.
        Pattern pattern = Pattern.compile(prefix + "\\w+");
        Matcher matcher = pattern.matcher(body);

        // Check all occurrences
        while (matcher.find()) {
            // The end offset is exclusive, as Matcher.end gives it, so each pair can go straight
            // into SpannableString.setSpan.
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }

        return spans;
    }

    /**
     * View.setBackground was added in API 16, and the like button below uses it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateView() {

        // The full name wins whenever it is not null, even when it is empty; the user name is
        // shown only when the full name is null.
        if (mPostsItem.getHolderFullName() != null) {
            name.setText(mPostsItem.getHolderFullName());
        } else {
            name.setText(mPostsItem.getHolderUserName());
        }

        // Prefixing "" turns the count into text. Passing a bare int to setText would make it look
        // the number up as a string resource id.
        LikesCounter.setText("" + mPostsItem.getLikes());
        CommentsCounter.setText("" + mPostsItem.getComments());
        date.setText(mPostsItem.getDate());

        if (mPostsItem.getFeedStatus() != null) {
            shareBtn.setVisibility(View.VISIBLE);

            //Spannable String for Hashtags and Mentions
            final SpannableString statusContent = new SpannableString(mPostsItem.getFeedStatus());
            // Both span lists come from the same text as statusContent, so their offsets line up
            // with it. In "#a@b", "#a" gets [0,2] and "@b" gets [2,4], because \w stops at the @.
            ArrayList<int[]> hashTagSpans = getSpans(mPostsItem.getFeedStatus(), '#');
            ArrayList<int[]> mentionSpans = getSpans(mPostsItem.getFeedStatus(), '@');

            int hashTagStart;
            int hashTagEnd;
            int mentionStart;
            int mentionEnd;

            for (int i = 0; i < hashTagSpans.size(); i++) {
                int[] span = hashTagSpans.get(i);
                hashTagStart = span[0];
                hashTagEnd = span[1];
                statusContent.setSpan(new HashTag(SinglePostActivity.this), hashTagStart, hashTagEnd, 0);
            }

            for (int i = 0; i < mentionSpans.size(); i++) {
                int[] span = mentionSpans.get(i);
                mentionStart = span[0];
                mentionEnd = span[1];
                statusContent.setSpan(new Mention(SinglePostActivity.this), mentionStart, mentionEnd, 0);
            }

            status.setText(statusContent);
            // LinkMovementMethod is what lets clickable spans in a TextView receive taps.
            status.setMovementMethod(LinkMovementMethod.getInstance());
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }

        // The background follows isLiked. The LikeBtn branch of onClick uses the same flag to
        // choose between unLikePost and LikePost.
        if (mPostsItem.isLiked()) {
            likeBtn.setBackground(getResources().getDrawable(R.drawable.bg_unlike_button));
        } else {
            likeBtn.setBackground(getResources().getDrawable(R.drawable.bg_like_button));
        }

        // The avatar URL is the backend base plus image/profile/ plus the holder's image name,
        // passed through CropSquareTransformation. The same holder drawable is shown while loading
        // and on error.
        Picasso.with(getApplicationContext())
                .load("https://api.example/Backend/image/profile/" + mPostsItem.getHolderImage())
                .transform(new CropSquareTransformation())
                .placeholder(R.drawable.image_holder)
                .error(R.drawable.image_holder)
                .into(avatar);

        //Feed Image Here
        if (mPostsItem.getFeedFile() != null) {
            // Feed type "1" is an image and "2" a video, matching the checks in onClick's share,
            // options, imagePreview and btnPlay branches. When getFeedFile is null, none of these
            // views are touched and they keep their layout state.
            switch (mPostsItem.getFeedType()) {
                case "1":
                    shareBtn.setVisibility(View.VISIBLE);
                    frameVideo.setVisibility(View.GONE);
                    imagePreview.setVisibility(View.VISIBLE);
                    // fit().centerInside() scales the image down to the view's bounds without
                    // cropping it.
                    Picasso.with(getApplicationContext())
                            .load("https://api.example/Backend/image/home/" + mPostsItem.getFeedFile())
                            .placeholder(R.drawable.image_holder)
                            .error(R.drawable.image_holder)
                            .fit().centerInside()
                            .into(imagePreview);

                    break;
                case "2":
                    // The share button is hidden for videos because the ShareBtn branch only
                    // builds a share for posts with a file when the type is "1".
                    shareBtn.setVisibility(View.GONE);
                    frameVideo.setVisibility(View.VISIBLE);
                    imagePreview.setVisibility(View.GONE);
                    // The thumbnail stands in for the VideoView until btnPlay swaps them.
                    videoThumbnail.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    Picasso.with(SinglePostActivity.this)
                            .load("https://api.example/Backend/image/home/" + mPostsItem.getFeedVideoThumbnail())
                            .placeholder(R.drawable.video_image_holder)
                            .error(R.drawable.video_image_holder)
                            .into(videoThumbnail);
                    // btnPlay rebuilds the same URI before playing, so this value is only a
                    // preset.
                    videoUri = Uri.parse("https://api.example/Backend/video/" + mPostsItem.getFeedFile());
                    break;
                // An unrecognised type hides both media views.
                default:
                    frameVideo.setVisibility(View.GONE);
                    imagePreview.setVisibility(View.GONE);
                    break;
            }

        }

        // The order of these blocks matters: the place and link blocks run after the media switch
        // and can set shareBtn back to VISIBLE. A video post with a place therefore ends up with
        // the share button showing.
        if (mPostsItem.getPlace() != null) {
            shareBtn.setVisibility(View.VISIBLE);
            placePreviewLayout.setVisibility(View.VISIBLE);
            placeValuePreview.setText(mPostsItem.getPlace());
        } else {
            placePreviewLayout.setVisibility(View.GONE);
        }

        if (mPostsItem.getLink() != null) {
            // For YouTube links, getDesc is shown after an "Author: " label, and the preview image
            // is loaded from the link's own image URL rather than from the backend.
            if (mPostsItem.getLink().getType().equals("youtube")) {
                shareBtn.setVisibility(View.VISIBLE);
                linkPreview.setVisibility(View.GONE);
                youtubePreview.setVisibility(View.VISIBLE);

                youtubeTitlePreview.setText(mPostsItem.getLink().getTitle());
                youtubeUrlPreview.setText("Author: " + mPostsItem.getLink().getDesc());
                Picasso.with(SinglePostActivity.this)
                        .load(mPostsItem.getLink().getImage())
                        .placeholder(R.drawable.image_holder)
                        .error(R.drawable.image_holder)
                        .into(youtubeImagePreview);
            } else {
                shareBtn.setVisibility(View.VISIBLE);
                youtubePreview.setVisibility(View.GONE);
                linkPreview.setVisibility(View.VISIBLE);

                linkTitlePreview.setText(mPostsItem.getLink().getTitle());
                linkUrlPreview.setText(mPostsItem.getLink().getLink());
                if (mPostsItem.getLink().getImage() != null) {
                    Picasso.with(SinglePostActivity.this)
                            .load(mPostsItem.getLink().getImage())
                            .placeholder(R.drawable.image_holder)
                            .error(R.drawable.image_holder)
                            .into(linkImagePreview);
                } else {
                    // When the link has no image, the holder drawable is loaded through Picasso
                    // instead of being set directly, so Picasso replaces any earlier request still
                    // bound to that view.
                    Picasso.with(SinglePostActivity.this)
                            .load(R.drawable.image_holder)
                            .into(linkImagePreview);
                }
            }

        } else {
            // Without a link, both preview frames are hidden.
            linkPreview.setVisibility(View.GONE);
            youtubePreview.setVisibility(View.GONE);
        }

    }

    /**
     * ActivityOptions.makeSceneTransitionAnimation needs API 21; the comment, avatar and name
     * branches below call it.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(final View v) {
        // Until getFeed has produced a post, every tap does nothing, because each branch reads
        // mPostsItem.
        if (mPostsItem == null) {
            return;
        }

        // The same animation is used by both like branches (the like button and the image double
        // tap).
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_for_like_button_animtion);
        animation.reset();

        //Intialize the Api Service
        final PostsAPI postsAPI = APIService.createService(PostsAPI.class, M.getToken(SinglePostActivity.this), "https://api.example/Backend/");

        switch (v.getId()) {
            case R.id.ShareBtn:
                // A post with a file is shared only when it is an image (type "1"); for any other
                // type this branch does nothing. A post without a file is shared as plain text.
                if (mPostsItem.getFeedFile() != null) {
                    if (mPostsItem.getFeedType().equals("1")) {
                        // The image is taken from imagePreview as displayed. When
                        // M.getLocalBitmapUri returns null, a toast is shown instead of the
                        // chooser.
                        Uri bmpUri = M.getLocalBitmapUri(imagePreview);
                        if (bmpUri != null) {
                            final Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // The text is built as status, then link, then " at:" and the place.
                            // For example, "Hi", "x" and "Rome" give "Hi x at:Rome", while a place
                            // alone gives just "Rome".
                            String subject = null;
                            if (mPostsItem.getFeedStatus() != null) {
                                subject = mPostsItem.getFeedStatus();
                            }
                            if (mPostsItem.getLink() != null) {
                                if (subject != null) {
                                    subject += " " + mPostsItem.getLink().getLink();
                                } else {
                                    subject = mPostsItem.getLink().getLink();
                                }
                            }
                            if (mPostsItem.getPlace() != null) {
                                if (subject != null) {
                                    subject += " at:" + mPostsItem.getPlace();
                                } else {
                                    subject = mPostsItem.getPlace();
                                }
                            }
                            // EXTRA_TEXT is added only when some text was built; the image is
                            // always attached through EXTRA_STREAM.
                            if (subject != null) {
                                shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
                            }

                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            shareIntent.setType("image/*");
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.sharePost)));
                        } else {
                            M.Toast(SinglePostActivity.this, getString(R.string.SomethingWentWrong));
                        }
                    }
                } else {
                    final Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/*");
                    String text = null;
                    if (mPostsItem.getFeedStatus() != null) {
                        text = mPostsItem.getFeedStatus();
                    }
                    if (mPostsItem.getLink() != null) {
                        // For YouTube links the stored value is treated as a video id and put
                        // after the short-link prefix. The youtubePreview branch passes the same
                        // value as "videoID".
                        if (!mPostsItem.getLink().getType().equals("youtube")) {
                            if (text != null) {
                                text += " " + mPostsItem.getLink().getLink();
                            } else {
                                text = mPostsItem.getLink().getLink();
                            }
                        } else {
                            if (text != null) {
                                text += " " + "https://youtu.be/" + mPostsItem.getLink().getLink();
                            } else {
                                text = "https://youtu.be/" + mPostsItem.getLink().getLink();
                            }
                        }
                    }
                    if (mPostsItem.getPlace() != null) {
                        if (text != null) {
                            text += " at:" + mPostsItem.getPlace();
                        } else {
                            text = mPostsItem.getPlace();
                        }
                    }

                    // text can still be null here when the post has no status, link or place.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.sharePost)));
                }
                break;

            case R.id.optionBtn:
                PopupMenu popup = new PopupMenu(SinglePostActivity.this, v);
                // The owner check compares the string forms of both ids, so the numeric types of
                // getHolderID and M.getID do not need to match. Owners get holder_feeds_options;
                // other users get feeds_options for video posts and comment_options for anything
                // else.
                if (("" + mPostsItem.getHolderID()).equals("" + M.getID(SinglePostActivity.this))) {
                    popup.getMenuInflater().inflate(R.menu.holder_feeds_options, popup.getMenu());
                } else {
                    if (mPostsItem.getFeedType().equals("2")) {
                        popup.getMenuInflater().inflate(R.menu.feeds_options, popup.getMenu());
                    } else {
                        popup.getMenuInflater().inflate(R.menu.comment_options, popup.getMenu());
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // One listener covers the items of all three menus; an item that is not in
                        // the inflated menu never arrives here.
                        switch (item.getItemId()) {
                            case R.id.Edit:
                                // Status keeps the text from before the edit, which SaveBtn uses
                                // to detect a change. The editor opens pre-filled with that text
                                // in place of the status view.
                                Status = mPostsItem.getFeedStatus();
                                status.setVisibility(View.GONE);
                                EditLayout.setVisibility(View.VISIBLE);
                                StatusWrapper.setText(Status);
                                break;
                            case R.id.Delete:
                                // Both dialog buttons share this listener and are told apart by
                                // which; the negative button does nothing.
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // The request sends the post id and the holder id.
                                                // When the server reports isDone the screen closes;
                                                // otherwise the server's message is shown.
                                                postsAPI.deletePost(mPostsItem.getId(), mPostsItem.getHolderID(), new Callback<ResponseModel>() {
                                                    @Override
                                                    public void success(ResponseModel updateResponseModel, Response response) {
                                                        if (updateResponseModel.isDone()) {
                                                            finish();
                                                        } else {
                                                            M.Toast(SinglePostActivity.this, updateResponseModel.getMessage());
                                                        }
                                                    }

                                                    @Override
                                                    public void failure(RetrofitError error) {
                                                        M.Toast(SinglePostActivity.this, getString(R.string.ServerError));
                                                    }
                                                });
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //No button clicked
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(SinglePostActivity.this);
                                builder.setMessage(getString(R.string.Make_sure_delete_comment))
                                        .setPositiveButton(getString(R.string.Yes), dialogClickListener)
                                        .setNegativeButton(getString(R.string.No), dialogClickListener).show();
                                break;
                            case R.id.Share:
                                // The post is handed to M.copyUrl.
                                M.copyUrl(SinglePostActivity.this, mPostsItem);
                                break;
                            case R.id.Report:
                                Intent mIntent = new Intent(SinglePostActivity.this, ReportActivity.class);
                                // The post id goes out under "FeedID", the same key this activity
                                // reads in onCreate.
                                mIntent.putExtra("FeedID", mPostsItem.getId());
                                startActivity(mIntent);
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
                break;

            case R.id.LikeBtn:
                //check if already liked
                if (mPostsItem.isLiked()) {
                    postsAPI.unLikePost(mPostsItem.getId(), new Callback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel responseModel, Response response) {
                            if (responseModel.isDone()) {
                                // User disliked this feed
                                mPostsItem.setLiked(false);
                                // The count never goes below zero: 3 becomes 2, and 0 stays 0.
                                int likes = 0;
                                if (mPostsItem.getLikes() != 0) {
                                    likes = mPostsItem.getLikes() - 1;
                                }
                                mPostsItem.setLikes(likes);
                                // finish followed by startActivity(getIntent()) starts a new
                                // instance with the same FeedID and userID extras. getFeed then
                                // runs again, so the screen shows the server's counts; the
                                // setLiked and setLikes calls above only change this instance's
                                // object.
                                finish();
                                startActivity(getIntent());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            M.Toast(SinglePostActivity.this, error.getMessage());
                        }
                    });
                } else {
                    // User liked this feed
                    AnimBtn.setVisibility(View.VISIBLE);
                    AnimBtn.startAnimation(animation);

                    postsAPI.LikePost(mPostsItem.getId(), new Callback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel responseModel, Response response) {
                            if (responseModel.isDone()) {
                                mPostsItem.setLiked(true);
                                int likes = mPostsItem.getLikes() + 1;
                                mPostsItem.setLikes(likes);
                                finish();
                                startActivity(getIntent());
                                AnimBtn.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            M.Toast(SinglePostActivity.this, error.getMessage());
                        }
                    });
                }
                break;

            case R.id.CommentBtn:
                if (M.isAndroid5()) {
                    Intent mIntent = new Intent(SinglePostActivity.this, CommentsActivity.class);
                    mIntent.putExtra("FeedID", mPostsItem.getId());
                    // In the M.isAndroid5 branch the comments screen opens with a scene
                    // transition. Both branches pass the post id under "FeedID".
                    startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                } else {
                    //Switch to commentsActivity
                    Intent postCommentIntent = new Intent(SinglePostActivity.this, CommentsActivity.class);
                    postCommentIntent.putExtra("FeedID", mPostsItem.getId());
                    startActivity(postCommentIntent);
                }
                break;

            case R.id.imagePreview:

                // A tap within 2000 ms of the last recorded single tap counts as the second tap of
                // a double tap. For example, with a tap at 10000 ms, a tap at 11200 ms satisfies
                // 12000 > 11200 and likes the post. The time is not reset after a like, and on a
                // post that is already liked such a tap does nothing.
                if (like_twice_pressed + 2000 > System.currentTimeMillis()) {
                    if (!mPostsItem.isLiked()) {
                        // User liked this feed by Double Click
                        AnimBtn.setVisibility(View.VISIBLE);
                        AnimBtn.startAnimation(animation);

                        postsAPI.LikePost(mPostsItem.getId(), new Callback<ResponseModel>() {
                            @Override
                            public void success(ResponseModel responseModel, Response response) {
                                if (responseModel.isDone()) {
                                    mPostsItem.setLiked(true);
                                    int likes = mPostsItem.getLikes() + 1;
                                    mPostsItem.setLikes(likes);
                                    finish();
                                    startActivity(getIntent());
                                    AnimBtn.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                M.Toast(SinglePostActivity.this, error.getMessage());
                            }
                        });
                    }
                } else {
                    // A single tap records its time and, for image posts, opens
                    // FullScreenImageViewActivity with the file name.
                    like_twice_pressed = System.currentTimeMillis();
                    if (mPostsItem.getFeedFile() != null) {
                        if (mPostsItem.getFeedType().equals("1")) {
                            mIntent = new Intent(SinglePostActivity.this, FullScreenImageViewActivity.class);
                            mIntent.putExtra("image", mPostsItem.getFeedFile());
                            startActivity(mIntent);
                        }
                    }
                }
                break;
            case R.id.SaveBtn:

                // The text is trimmed before comparing. For example, with Status "hello", typing "
                // hello " counts as unchanged and sends no request.
                StatusWrapperFinal = StatusWrapper.getText().toString().trim();
                if (!StatusWrapperFinal.equals(Status)) {
                    if (!TextUtils.isEmpty(StatusWrapperFinal)) {
                        // On success this animation is played on AnimFeedBtn just before the
                        // activity relaunches.
                        final Animation saveAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_for_comments_animtion);
                        saveAnimation.reset();
                        loadingPanelSend.setVisibility(View.VISIBLE);
                        FeedBtn.setVisibility(View.GONE);

                        postsAPI.editPost(mPostsItem.getId(), StatusWrapperFinal, new Callback<ResponseModel>() {
                            @Override
                            public void success(ResponseModel responseModel, Response response) {
                                // After a successful edit the screen relaunches, so the new status
                                // text comes from a fresh load.
                                if (responseModel.isDone()) {
                                    AnimFeedBtn.setVisibility(View.VISIBLE);
                                    AnimFeedBtn.startAnimation(saveAnimation);
                                    loadingPanelSend.setVisibility(View.GONE);
                                    EditLayout.setVisibility(View.GONE);
                                    status.setVisibility(View.VISIBLE);

                                    finish();
                                    startActivity(getIntent());
                                } else {
                                    // When the server declines, FeedBtn comes back, the editor
                                    // closes, the previous status text is shown again and the
                                    // server's message appears in a toast.
                                    loadingPanelSend.setVisibility(View.GONE);
                                    FeedBtn.setVisibility(View.VISIBLE);
                                    EditLayout.setVisibility(View.GONE);
                                    status.setVisibility(View.VISIBLE);

                                    M.Toast(SinglePostActivity.this, responseModel.getMessage());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On a network failure the editor stays open with the edited text,
                                // so the save can be tapped again.
                                loadingPanelSend.setVisibility(View.GONE);
                                AnimFeedBtn.setVisibility(View.GONE);
                                FeedBtn.setVisibility(View.VISIBLE);
                                M.Toast(SinglePostActivity.this, getString(R.string.ServerError));
                            }
                        });
                    } else {
                        // A changed but empty text sends no request and hides both the editor and
                        // the status view.
                        EditLayout.setVisibility(View.GONE);
                        status.setVisibility(View.GONE);
                    }
                } else {
                    // An unchanged text closes the editor without a request; the field is reset to
                    // a single space.
                    StatusWrapper.setText(" ");
                    StatusWrapperFinal = null;
                    EditLayout.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.CancelBtn:
                // When Status is null the post had no text, so the status view stays hidden, as
                // updateView left it.
                if (Status != null) {
                    StatusWrapper.setText(" ");
                    StatusWrapperFinal = null;
                    EditLayout.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                } else {
                    EditLayout.setVisibility(View.GONE);
                    status.setVisibility(View.GONE);
                }
                break;
            case R.id.youtubePreview:
                // The link's stored value is passed to YoutubeVideoPlayer as the video id.
                Intent youtubeVideoIntent = new Intent(SinglePostActivity.this, YoutubeVideoPlayer.class);
                youtubeVideoIntent.putExtra("videoID", mPostsItem.getLink().getLink());
                startActivity(youtubeVideoIntent);
                break;
            case R.id.linkPreview:
                // The link URL is opened with ACTION_VIEW by whichever app handles it.
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(mPostsItem.getLink().getLink())));
                break;
            case R.id.btnPlay:
                // Playback only starts for video posts. The play button and thumbnail are hidden,
                // and the spinner stays up until the player is prepared.
                if (mPostsItem.getFeedType().equals("2")) {
                    btnPlay.setVisibility(View.GONE);
                    mProgressBarVideo.setVisibility(View.VISIBLE);
                    videoThumbnail.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoUri = Uri.parse("https://api.example/Backend/video/" + mPostsItem.getFeedFile());
                    videoView.setVideoURI(videoUri);
                    videoView.setFocusable(true);
                    // Once the player is prepared, playback starts if it is not already running.
                    // Otherwise playback is stopped, the volume muted and the play button shown
                    // again.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                        @Override
                                                        public void onPrepared(MediaPlayer mp) {
                                                            mProgressBarVideo.setVisibility(View.GONE);
                                                            if (!videoView.isPlaying()) {
                                                                videoView.requestFocus();
                                                                videoView.start();
                                                            } else {
                                                                videoView.stopPlayback();
                                                                mp.setVolume(0, 0);
                                                                btnPlay.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                    }

                    );
                    // When the VideoView loses focus, playback stops and the play button returns.
                    videoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                v.requestFocus();
                                btnPlay.setVisibility(View.GONE);
                            } else {
                                videoView.stopPlayback();
                                btnPlay.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // When playback completes, the play button comes back and videoUri is cleared;
                    // the next play tap rebuilds it.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            videoView.stopPlayback();
                            videoUri = null;
                            btnPlay.setVisibility(View.VISIBLE);
                        }
                    });
                }
                break;
            case R.id.placePreviewLayout:
                // The place text is passed to MapPreveiw under "place".
                mIntent = new Intent(SinglePostActivity.this, MapPreveiw.class);
                mIntent.putExtra("place", mPostsItem.getPlace());
                startActivity(mIntent);
                break;
            // The avatar and the name open the same ProfilePreviewActivity with the holder id
            // under "userID". In the M.isAndroid5 branch the tapped view is used as a shared
            // element named by R.string.picture_profile, so the target layout needs a view with
            // that transition name.
            case R.id.Avatar:
                if (M.isAndroid5()) {
                    Intent mIntent = new Intent(SinglePostActivity.this, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", mPostsItem.getHolderID());
                    String transitionName = getString(R.string.picture_profile);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, v, transitionName);
                    startActivity(mIntent, options.toBundle());
                } else {
                    Intent mIntent = new Intent(SinglePostActivity.this, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", mPostsItem.getHolderID());
                    startActivity(mIntent);
                }
                break;

            // Same as the Avatar branch, except that the name view is the one passed as the shared
            // element.
            case R.id.UserName:
                if (M.isAndroid5()) {
                    Intent mIntent = new Intent(SinglePostActivity.this, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", mPostsItem.getHolderID());
                    String transitionName = getString(R.string.picture_profile);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, v, transitionName);
                    startActivity(mIntent, options.toBundle());
                } else {
                    Intent mIntent = new Intent(SinglePostActivity.this, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", mPostsItem.getHolderID());
                    startActivity(mIntent);
                }
                break;

        }

    }

}
