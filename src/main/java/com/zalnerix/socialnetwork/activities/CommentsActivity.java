/*
 * Shows the comments of one feed post, chosen by the FeedID intent extra, and lets the user post a
 * new comment with an emoji keyboard. Comments come from the server and are cached in Realm, or
 * come from that cache when offline. The loader is a static method that works through static
 * fields holding the adapter, its list, the loading panel and the empty view, so initializeView
 * and setupProgressBar must run before the first getCommentsList. Sending escapes the text and
 * posts it; on success it reloads the list and swaps the send button for an animated button that
 * the user taps to bring the send button back.
 */
package com.zalnerix.socialnetwork.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Explode;
import android.transition.Transition;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.adapters.CommentsAdapter;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.PostsAPI;
import com.zalnerix.socialnetwork.data.CommentsItem;
import com.zalnerix.socialnetwork.data.ResponseModel;
import com.zalnerix.socialnetwork.helpers.M;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentsActivity extends AppCompatActivity
        implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private TextView CommentBtn;
    private TextView AnimCommentBtn;
    public LinearLayoutManager layoutManager;
    /**
     * These static fields let the static getCommentsList reach this screen's views and adapter;
     * each onCreate reassigns them to the newest instance.
     */
    private static CommentsAdapter mCommentsAdapter;
    private static List<CommentsItem> mCommentsItem;
    private ProgressBar mProgressComments;
    private static RelativeLayout loadingPanelComments;
    private EmojiconEditText CommentWrapper;
    private static LinearLayout EmptyViewLayout;
    private ImageButton emoticonBtn;
    private FrameLayout emojiIconLayout;
    private FrameLayout frameLayout;
    private ProgressBar mProgressSend;
    private RelativeLayout loadingPanelSend;
    private RecyclerView commentsList;
    /**
     * Static, so if the intent carries no extras it keeps the value from an earlier screen, or 0
     * if none was ever set.
     */
    private static int FeedID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comments);

        // Views and the adapter must exist before getCommentsList runs, and CommentWrapper must
        // exist before initializerCommentBody attaches its listeners.
        initializeView();
        setupProgressBar();
        initializerCommentBody();

        // Read before the first load because both the offline query and the request filter by
        // FeedID.
        if (getIntent().getExtras() != null)
            FeedID = getIntent().getExtras().getInt("FeedID");

        getCommentsList(this);

        setEmojIconFragment();
    }

    private void setEmojIconFragment() {
        // Fills the emojicons container. Because this activity implements the two emojicon
        // listener interfaces, taps in the fragment come back through onEmojiconClicked and
        // onEmojiconBackspaceClicked.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
                .commit();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the chosen emoji into the comment field, and the backspace below deletes from
        // it, so the panel edits the same text that CommentBtn sends.
        EmojiconsFragment.input(CommentWrapper, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(CommentWrapper);
    }

    public void setupProgressBar() {
        mProgressComments = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanelComments = (RelativeLayout) findViewById(R.id.loadingPanel);
        mProgressSend = (ProgressBar) findViewById(R.id.progress_bar_Send);
        loadingPanelSend = (RelativeLayout) findViewById(R.id.loadingPanelSend);

        mProgressComments.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), android.graphics.PorterDuff.Mode.SRC_IN);
        // The list spinner and the send spinner are tinted separately because they sit on
        // different backgrounds.
        mProgressSend.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initializeView() {
        EmptyViewLayout = (LinearLayout) findViewById(R.id.empty);

        AnimCommentBtn = (TextView) findViewById(R.id.AnimCommentBtn);

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        commentsList = (RecyclerView) findViewById(R.id.CommentsList);

        mCommentsItem = new ArrayList<>();
        mCommentsAdapter = new CommentsAdapter(this, mCommentsItem);
        commentsList.setAdapter(mCommentsAdapter);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end anchors the list to the bottom, so a short list sits next to the
        // input bar.
        layoutManager.setStackFromEnd(true);
        commentsList.setLayoutManager(layoutManager);
        commentsList.smoothScrollToPosition(commentsList.getBottom());

        CommentBtn = (TextView) findViewById(R.id.CommentBtn);
        emoticonBtn = (ImageButton) findViewById(R.id.emoticonBtn);
        emojiIconLayout = (FrameLayout) findViewById(R.id.emojicons);

        CommentWrapper = (EmojiconEditText) findViewById(R.id.CommentWrapper);

        // One onClick handles all four views and tells them apart by view id.
        CommentWrapper.setOnClickListener(this);
        emoticonBtn.setOnClickListener(this);
        CommentBtn.setOnClickListener(this);
        AnimCommentBtn.setOnClickListener(this);

        // The Explode enter transition is set only when M.isAndroid5() holds, which fits the
        // method's Lollipop target.
        if (M.isAndroid5()) {
            Transition enterTrans = new Explode();
            getWindow().setEnterTransition(enterTrans);
            enterTrans.setDuration(300);
        }
    }

    public static void getCommentsList(final Context mContext) {
        // Offline: shows cached comments whose FeedID matches, without the loading panel or the
        // empty view.
        if (!M.isNetworkAvailable(mContext)) {
            Realm realm = Realm.getInstance(mContext);
            List<CommentsItem> commentsItems = realm.where(CommentsItem.class)
                    .equalTo("FeedID", FeedID)
                    .findAll();
            mCommentsAdapter.setComments(commentsItems);
        } else {
            loadingPanelComments.setVisibility(View.VISIBLE);
            final PostsAPI postsAPI = APIService.createService(PostsAPI.class, M.getToken(mContext), "https://app.example/Backend/");
            postsAPI.getComments(FeedID, new Callback<List<CommentsItem>>() {
                @Override
                public void success(List<CommentsItem> commentsItems, Response response) {

                    // The adapter gets the new list before it is cached, so the screen updates
                    // even if the Realm write below is slow.
                    mCommentsAdapter.setComments(commentsItems);

                    loadingPanelComments.setVisibility(View.GONE);

                    // copyToRealmOrUpdate upserts by primary key, so reloading the same post
                    // overwrites cached comments instead of duplicating them.
                    Realm realm = Realm.getInstance(mContext);
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(commentsItems);
                    realm.commitTransaction();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Checks the list first given to the adapter: with no comments to fall back
                    // on, the empty view is shown; otherwise the old comments stay and a toast
                    // reports the error.
                    if (mCommentsItem.size() == 0) {
                        EmptyViewLayout.setVisibility(View.VISIBLE);
                        loadingPanelComments.setVisibility(View.GONE);
                    } else {
                        EmptyViewLayout.setVisibility(View.GONE);
                        loadingPanelComments.setVisibility(View.GONE);
                        M.Toast(mContext, mContext.getString(R.string.ServerError));
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emoticonBtn:
                View view = getCurrentFocus();
                // The keyboard is hidden and the emoji panel shown only when some view has focus;
                // with nothing focused this tap does nothing.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    emojiIconLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.CommentWrapper:
                emojiIconLayout.setVisibility(View.GONE);
                break;
            case R.id.AnimCommentBtn:
                // The animated confirmation button is tapped to hide itself and bring back the
                // send button for the next comment.
                CommentBtn.setVisibility(View.VISIBLE);
                AnimCommentBtn.setVisibility(View.GONE);
                break;
            case R.id.CommentBtn:
                // The text is trimmed and then Java-escaped, so a typed quote or line break is
                // sent as an escape sequence, for example say "hi" becomes say \"hi\".
                // Whitespace-only input trims to empty and nothing is sent.
                String comment = StringEscapeUtils.escapeJava(CommentWrapper.getText().toString().trim());
                if (!TextUtils.isEmpty(comment))
                    AddComment(comment);
                break;
        }
    }

    private void AddComment(final String commentValue) {
        // Hides the send button while the request runs so the same comment cannot be sent twice;
        // each callback path below restores a button.
        loadingPanelSend.setVisibility(View.VISIBLE);
        CommentBtn.setVisibility(View.GONE);
        // Loaded before the call so the success path can start it at once; reset() clears any
        // earlier run.
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_for_comments_animtion);
        animation.reset();

        PostsAPI postsAPI = APIService.createService(PostsAPI.class, M.getToken(this), "https://app.example/Backend/");
        postsAPI.addComment(FeedID, commentValue, new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {
                if (responseModel.isDone()) {
                    AnimCommentBtn.setVisibility(View.VISIBLE);
                    AnimCommentBtn.startAnimation(animation);
                    loadingPanelSend.setVisibility(View.GONE);
                    // The reload is asynchronous, so the scroll and notify below act on the list
                    // as it was before the new comment arrives.
                    getCommentsList(CommentsActivity.this);
                    commentsList.smoothScrollToPosition(mCommentsItem.size());
                    CommentWrapper.getText().clear();
                    CommentWrapper.clearFocus();
                    mCommentsAdapter.notifyDataSetChanged();
                } else {
                    loadingPanelSend.setVisibility(View.GONE);
                    CommentBtn.setVisibility(View.VISIBLE);
                    M.Toast(CommentsActivity.this, responseModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loadingPanelSend.setVisibility(View.GONE);
                AnimCommentBtn.setVisibility(View.GONE);
                CommentBtn.setVisibility(View.VISIBLE);
                M.Toast(CommentsActivity.this, getString(R.string.ServerError));
            }
        });
    }

    public void initializerCommentBody() {
        final Context activity = this;
        CommentWrapper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });

        CommentWrapper.addTextChangedListener(new TextWatcher() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                frameLayout.setBackground(getResources().getDrawable(R.color.colorGray));
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                frameLayout.setBackground(getResources().getDrawable(R.color.colorGreenLight));


            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    frameLayout.setBackground(getResources().getDrawable(R.color.colorGray));

                }
            }
        });

        // Only the last setInputType takes effect, so the field ends as plain text with
        // auto-correct; setSingleLine(false) then allows several lines.
        CommentWrapper.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        CommentWrapper.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        CommentWrapper.setSingleLine(false);
    }
}
