/*
 * Runs a chat screen with two panes: a paged, pull-to-refresh list of conversations cached in
 * Realm, and a message thread with one recipient chosen by the intent's "conversationID" and
 * "recipientID" extras. onCreate sends an unauthenticated user to login; otherwise it builds the
 * views, reads the ids and then loads the sender, the recipient, the thread's messages and the
 * first page of conversations, each by its own REST call. Sending posts the trimmed text and an
 * optional picked image, then appends a local copy of the message once the server accepts it.
 * Pushes from MainService reach onReceivedNewMessage only while the activity is between onResume
 * and onPause. A long press on a conversation starts an action mode for selecting and deleting
 * conversations. Several pieces of state are shared across these paths: mMessages, RecipientID and
 * ConversationID, and the pending attachment in Path, ImagePath and imageUriValue.
 */
package com.zalnerix.socialnetwork.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.adapters.ConversationsAdapter;
import com.zalnerix.socialnetwork.adapters.MessagesAdapter;
import com.zalnerix.socialnetwork.animation.HidingScrollLinearListener;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.ChatAPI;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.ConversationsItem;
import com.zalnerix.socialnetwork.data.MessagesItem;
import com.zalnerix.socialnetwork.data.ResponseModel;
import com.zalnerix.socialnetwork.data.UsersItem;
import com.zalnerix.socialnetwork.helpers.CropSquareTransformation;
import com.zalnerix.socialnetwork.helpers.FilePath;
import com.zalnerix.socialnetwork.helpers.M;
import com.zalnerix.socialnetwork.preferences.UserPreference;
import com.zalnerix.socialnetwork.receiver.ReceiverCallback;
import com.zalnerix.socialnetwork.services.MainService;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Acts as its own click handler, push receiver, touch listener for the conversation list and
 * action-mode callback, so each of those flows reports back to members of this one instance.
 */
public class ConversationsMessagesActivity extends AppCompatActivity
        implements View.OnClickListener,
        ReceiverCallback, RecyclerView.OnItemTouchListener, ActionMode.Callback {
    /**
     * Backs messagesAdapter. getConversation replaces it with the server's list, and sendMessage
     * and addMessage append to it.
     */
    private List<MessagesItem> mMessages = new ArrayList<>();
    private Snackbar snackbar;
    /**
     * Recipient of the open thread. It is filled first from the Realm cache by RecipientID and
     * then from the server.
     */
    private UsersItem mUsersItem;
    /**
     * Signed-in user. sendMessage leaves the local copy without a name or picture while this is
     * still null.
     */
    private UsersItem currentUser;
    public LinearLayoutManager layoutManager;
    public LinearLayoutManager layoutManagerConversations;
    private TextView toolbarTitle;
    private TextView UsersStatus;
    private TextView removeBtn;
    private ImageView toolbarImage;
    private ImageButton send_button;
    private ImageButton pictureButton;
    private LinearLayout MessagesLayout;
    private LinearLayout ConversationsLayout;
    private LinearLayout toolbarLinear;
    private FloatingActionButton floatNewConversationButton;
    private RecyclerView messagesList;
    private RecyclerView ConversationsList;
    private Toolbar toolbar;
    private Toolbar toolbarConversations;
    private EditText MessageWrapper;
    public MessagesAdapter messagesAdapter;
    public Context context;
    public Context mContext;
    private SwipeRefreshLayout RefreshLayout;
    private ProgressBar mProgress;
    private ProgressBar mProgressSend;
    private RelativeLayout loadingPanel;
    public Intent mIntent = null;
    private ActionMode actionMode;
    private ConversationsAdapter mConversationsAdapter;
    private GestureDetectorCompat gestureDetector;
    /**
     * Page requested by getConversationsList. A pull-to-refresh resets it to 1, and the scroll
     * listener advances it on load-more; updateView treats page 1 differently from later pages.
     */
    int currentPage = 1;
    /**
     * 0 means no id was passed. These ids go to every thread-level request: loading, sending and
     * the status update.
     */
    public int RecipientID;
    public int ConversationID;
    private List<ConversationsItem> mConversationsItem = new ArrayList<>();
    /**
     * Set only by setImageUriValue; getImageUriValue returns it only when Path is null.
     */
    private Uri imageUriValue = null;
    /**
     * Content Uri of the picked image. It is stored on the local message copy so that copy can
     * show the picture before the server has it.
     */
    private Uri ImagePath = null;
    /**
     * File system path of the attachment. A non-null value lets sendMessage go ahead even when the
     * text is empty, and the uploaded file is built from it.
     */
    private String Path = null;
    private ImageView imagePreview;
    private String messageBody;
    private FrameLayout containerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (M.getToken(this) == null) {
            Intent mIntent = new Intent(this, LoginRegisterActivity.class);
            startActivity(mIntent);
            finish();
        } else {
            // With no token the branch above finishes the activity before any view is inflated, so
            // none of the setup below runs for that case.
            setContentView(R.layout.activity_conversations_messages);
            initView();
            setupToolbar();
            // The support action bar is set twice, and this call comes second, so
            // toolbarConversations ends up as the action bar that gets the title and the home
            // button.
            setupToolbarConversations();
            // A missing extra leaves the field at 0. With neither id no thread is open, so the
            // message pane stays hidden; a RecipientID alone opens a new thread to that user.
            if (this.getIntent().hasExtra("conversationID"))
                ConversationID = this.getIntent().getExtras().getInt("conversationID");
            if (this.getIntent().hasExtra("recipientID"))
                RecipientID = this.getIntent().getExtras().getInt("recipientID");
            if (ConversationID != 0 || RecipientID != 0) {
                this.MessagesLayout.setVisibility(View.VISIBLE);
            } else {
                MessagesLayout.setVisibility(View.GONE);
                M.ParameterLayout(ConversationsLayout);

            }
            // Runs after the extras are read, because the recipient lookup and getConversation
            // send RecipientID and ConversationID and would otherwise send 0.
            getUserInfo();
            getUserRecipientInfo();
            getConversation();
            // The progress bars and the snackbar must exist before getConversationsList, which
            // shows loadingPanel at once and shows the snackbar on failure.
            setupProgressBar();
            setupProgressBarMessaging();
            setupSnackBar();
            getConversationsList();
            initializerMessageBody();
        }
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        // The same red tint is applied to the list spinner and to the send spinner.
        int color = Color.parseColor("#FF5252");
        mProgress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setupProgressBarMessaging() {
        mProgressSend = (ProgressBar) findViewById(R.id.progress_bar_Send);
        int color = Color.parseColor("#FF5252");
        mProgressSend.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setupSnackBar() {

        // A single snackbar is built once and reused for every conversation-list failure. RETRY
        // reloads whatever page currentPage holds at that moment.
        snackbar = Snackbar
                .make(findViewById(R.id.ParentLayoutConversationsMessages), getString(R.string.ServerError), Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getConversationsList();
                    }
                });

        snackbar.setActionTextColor(Color.BLUE);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#FF5252"));

    }

    public void initView() {
        messagesList = (RecyclerView) findViewById(R.id.listMessages);
        ConversationsList = (RecyclerView) findViewById(R.id.conversationsList);
        MessagesLayout = (LinearLayout) findViewById(R.id.MessagesLayout);
        ConversationsLayout = (LinearLayout) findViewById(R.id.ConversationsLayout);
        send_button = (ImageButton) findViewById(R.id.send_button);
        imagePreview = (ImageView) findViewById(R.id.imagePreview);
        removeBtn = (TextView) findViewById(R.id.removeBtn);
        removeBtn.setOnClickListener(this);
        containerView = (FrameLayout) findViewById(R.id.containerView);
        pictureButton = (ImageButton) findViewById(R.id.pictureBtn);
        toolbarLinear = (LinearLayout) findViewById(R.id.toolbarLinear);
        floatNewConversationButton = (FloatingActionButton) findViewById(R.id.floatNewConversationButton);
        MessageWrapper = (EditText) findViewById(R.id.MessageWrapper);
        // The adapter receives the mMessages instance that exists now. Later code passes the
        // current list back in through setMessages rather than relying on this reference.
        messagesAdapter = new MessagesAdapter(this, mMessages);
        messagesList.setAdapter(messagesAdapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messagesList.setLayoutManager(layoutManager);
        messagesList.setHasFixedSize(true);
        messagesList.setBackgroundColor(Color.parseColor(UserPreference.getBackgroundMessages(this)));
        // Stacking from the end anchors a short thread to the bottom, so the newest message sits
        // next to the input box.
        layoutManager.setStackFromEnd(true);
        send_button.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        toolbarLinear.setOnClickListener(this);
        layoutManagerConversations = new LinearLayoutManager(this);
        ConversationsList.setLayoutManager(layoutManagerConversations);
        // Touches on the conversation list are passed to gestureDetector, which is how a long
        // press there opens the selection action mode.
        ConversationsList.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(this, new RecyclerViewConversationsListOnGestureListener());
        mConversationsAdapter = new ConversationsAdapter(this, mConversationsItem);
        ConversationsList.setAdapter(mConversationsAdapter);
        floatNewConversationButton.setOnClickListener(this);
        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeConversations);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes updateView show only the fresh server list instead of
                // every cached row.
                setCurrentPage(1);
                getConversationsList();
            }
        });
        ConversationsList.addOnScrollListener(new HidingScrollLinearListener(layoutManagerConversations) {
            @Override
            public void onHide() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                        floatNewConversationButton.getLayoutParams();
                // The button moves down by its own height plus its bottom margin so it leaves the
                // screen fully; for example, 56 px of height plus 16 px of margin gives a
                // translation of 72 px.
                int fabBottomMargin = lp.bottomMargin;
                floatNewConversationButton.animate().translationY(floatNewConversationButton.getHeight() + fabBottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
            }

            @Override
            public void onShow() {
                floatNewConversationButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void onLoadMore(int page) {
                // The listener supplies the next page number. getConversationsList reads it
                // through getCurrentPage, so this field must be set before that call.
                setCurrentPage(page);
                getConversationsList();
            }
        });
    }

    public void getConversationsList() {
        // Cached rows go to the adapter before the request, so the list shows stored conversations
        // while the network call is pending. The same Realm instance is later handed to
        // updateView.
        final Realm realm = Realm.getInstance(this);
        List<ConversationsItem> conversationsItems = realm.where(ConversationsItem.class).findAll();
        mConversationsAdapter.setConversations(conversationsItems);
        loadingPanel.setVisibility(View.VISIBLE);
        // A service is built for each call with the user's token and the backend base URL; the
        // same pattern repeats for every request in this class.
        ChatAPI chatAPI = APIService.createService(ChatAPI.class, M.getToken(this), "https://chat.example/Backend/");
        chatAPI.getConversationsList(getCurrentPage(), new Callback<List<ConversationsItem>>() {
            @Override
            public void success(List<ConversationsItem> conversationsItems, Response response) {
                loadingPanel.setVisibility(View.GONE);
                updateView(conversationsItems,realm);
            }

            @Override
            public void failure(RetrofitError error) {
                loadingPanel.setVisibility(View.GONE);
                RefreshLayout.setRefreshing(false);
                snackbar.show();
            }
        });
    }

    private void updateView(List<ConversationsItem> conversationsItems,Realm realm) {
        // Both branches upsert the page into Realm. They differ only in what the adapter gets:
        // page 1 shows just the server list, and later pages show every cached row, so earlier
        // pages stay on screen. For example, if 10 rows are cached and page 2 adds 10 new ones, 20
        // rows are shown.
        if (getCurrentPage() != 1) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(conversationsItems);
            realm.commitTransaction();
            List<ConversationsItem> oldItems=realm.where(ConversationsItem.class).findAll();
            mConversationsAdapter.setConversations(oldItems);
        }else{
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(conversationsItems);
            realm.commitTransaction();
            mConversationsAdapter.setConversations(conversationsItems);
        }
        // Stops the spinner started by a pull-to-refresh; a load-more never started one.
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

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        UsersStatus = (TextView) findViewById(R.id.toolbar_status);
        toolbarImage = (ImageView) findViewById(R.id.toolbar_image);
        toolbarTitle.setOnClickListener(this);
        setSupportActionBar(toolbar);
        // The title TextView inside the layout shows the recipient's name, so the action bar's own
        // title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupToolbarConversations() {
        toolbarConversations = (Toolbar) findViewById(R.id.toolbarConversations);
        setSupportActionBar(toolbarConversations);
        getSupportActionBar().setTitle(R.string.title_conversations);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The cached row gives sendMessage a sender before the network answers. The server's copy is
     * then upserted and replaces it. sendMessage takes the sender's name and picture from it when
     * it has one.
     */
    private void getUserInfo() {
        Realm realm = Realm.getInstance(this);
        RealmQuery<UsersItem> query = realm.where(UsersItem.class);
        RealmResults<UsersItem> usersItem = query.findAll();
        if (usersItem.size() != 0) {
            currentUser = usersItem.where().equalTo("id", M.getID(this)).findFirst();
        } else {
            M.Toast(this, getString(R.string.IsNetworkAvailable));
        }
        UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://chat.example/Backend/");
        mUsersAPI.getUserInfo(M.getID(this), new Callback<UsersItem>() {
            @Override
            public void success(UsersItem mItem, Response response) {
                Realm realm = Realm.getInstance(ConversationsMessagesActivity.this);
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(mItem);
                realm.commitTransaction();
                realm.close();
                currentUser = mItem;
            }

            @Override
            public void failure(RetrofitError error) {
                M.hideDialog();
            }
        });
    }

    /**
     * Fills the thread's header from the Realm cache by RecipientID, then shows a blocking dialog
     * until the server's copy of the recipient arrives, is upserted and is drawn into the toolbar.
     */
    private void getUserRecipientInfo() {
        Realm realm = Realm.getInstance(this);
        RealmQuery<UsersItem> query = realm.where(UsersItem.class);
        RealmResults<UsersItem> usersItem = query.findAll();
        if (usersItem.size() != 0) {
            mUsersItem = usersItem.where().equalTo("id", RecipientID).findFirst();
        } else {
            M.Toast(this, getString(R.string.IsNetworkAvailable));
        }
        M.showDialog(this);
        UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://chat.example/Backend/");
        mUsersAPI.getUserInfo(RecipientID, new Callback<UsersItem>() {
            @Override
            public void success(UsersItem mItem, Response response) {
                Realm realm = Realm.getInstance(ConversationsMessagesActivity.this);
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(mItem);
                realm.commitTransaction();
                realm.close();
                mUsersItem = mItem;
                M.hideDialog();
                // The avatar is loaded only when the user's preference allows it, so the toolbar
                // image otherwise keeps whatever the layout gives it.
                if (UserPreference.AvatarToolbar(ConversationsMessagesActivity.this)){
                    Picasso.with(ConversationsMessagesActivity.this)
                            .load("https://chat.example/Backend/image/profile/" + mItem.getUserImage())
                            .transform(new CropSquareTransformation())
                            .into(toolbarImage);
                }
                // The full name is preferred, and the username is shown when no full name is set.
                if (mItem.getFullName() != null) {
                    toolbarTitle.setText(mItem.getFullName());
                } else {
                    toolbarTitle.setText(mItem.getUserName());
                }
                // The status line appears only while a network is available; otherwise it is
                // hidden and the user is told about the connection.
                if (M.isNetworkAvailable(ConversationsMessagesActivity.this)){
                    UsersStatus.setVisibility(View.VISIBLE);
                    UsersStatus.setText(mItem.getUserStatus());
                }else{
                    UsersStatus.setVisibility(View.GONE);
                    M.Toast(ConversationsMessagesActivity.this,getString(R.string.InternertConnection));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                M.hideDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow finishes the activity. The call still falls through to the superclass,
        // which receives every item.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void getConversation() {
        M.cancel(this, ConversationID);
        ChatAPI mChatAPI = APIService.createService(ChatAPI.class, M.getToken(this), "https://chat.example/Backend/");
        // The server identifies the thread by both ids, so an unknown ConversationID can be
        // resolved from RecipientID alone.
        mChatAPI.getMessages(RecipientID, ConversationID, new Callback<List<MessagesItem>>() {
            @Override
            public void success(List<MessagesItem> messagesItems, Response response) {
                // The field is swapped for the server's list, so messages appended later by
                // sendMessage or addMessage go onto this same list.
                mMessages = messagesItems;
                messagesAdapter.setMessages(messagesItems);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void initializerMessageBody() {
        final Activity activity=this;
        MessageWrapper.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden on focus loss only when the user has enabled that
                // preference; sendMessage clears focus after a send, which triggers this.
                if (!hasFocus) {
                    if (UserPreference.hideKeyboardIsEnabled(ConversationsMessagesActivity.this)) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        MessageWrapper.addTextChangedListener(new TextWatcher() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Taken together, these three callbacks show bg_avatar for any non-empty text and
                // bg_send once the field is empty again.
                send_button.setBackground(getResources().getDrawable(R.drawable.bg_send));
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                send_button.setBackground(getResources().getDrawable(R.drawable.bg_avatar));
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    send_button.setBackground(getResources().getDrawable(R.drawable.bg_send));
                }
            }
        });
        MessageWrapper.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_CORRECT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_CLASS_TEXT);
        // This second call replaces the first input type, so turning the preference off drops only
        // automatic capitalization of sentences.
        if (!UserPreference.firstUpperLetterIsEnabled(this)) {
            MessageWrapper.setInputType(
                    InputType.TYPE_TEXT_FLAG_AUTO_CORRECT |
                            InputType.TYPE_CLASS_TEXT);
        }
        MessageWrapper.setSingleLine(false);
    }

    public void sendMessage() {
        // The spinner takes the send button's place until a response arrives, and every branch
        // below puts the button back.
        mProgressSend.setVisibility(View.VISIBLE);
        send_button.setVisibility(View.GONE);
        // The text is trimmed first and then Java-escaped; for example, a line break is sent as a
        // backslash followed by n, and a message of spaces alone becomes empty.
        messageBody = StringEscapeUtils.escapeJava(MessageWrapper.getText().toString().trim());
        // An image with no text is still a valid message, because either a non-empty body or a
        // pending Path lets it through.
        if (messageBody.length() > 0 || Path != null) {
            TypedFile image = null;
            if (getImageUriValue() != null) {
                // The upload is always declared as image/jpg, whatever format was picked.
                image = new TypedFile("image/jpg", new File(Path));
            }
            // The local copy is built before the request but added to the list only on success, so
            // a failed send leaves no trace in the thread.
            final MessagesItem new_message = new MessagesItem();
            new_message.setReply(messageBody);
            if (currentUser != null) {
                new_message.setHolderUsername(currentUser.getUserName());
                new_message.setHolderImage(currentUser.getUserImage());
            }
            new_message.setHolderID(M.getID(this));
            // Status 0 marks the local copy as unconfirmed; the server's later status for it is
            // not applied here.
            new_message.setStatus(0);
            new_message.setImageTmp(ImagePath);
            Date now = new Date();
            // The time comes from the device clock in its local zone; for example, 2:05 pm becomes
            // "14:05".
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String time = format.format(now);
            new_message.setDate(time);
            ChatAPI mChatAPI = APIService.createService(ChatAPI.class, M.getToken(this), "https://chat.example/Backend/");
            mChatAPI.addMessage(messageBody, image, ConversationID, RecipientID, new Callback<ResponseModel>() {
                @Override
                public void success(ResponseModel responseModel, Response response) {
                    mProgressSend.setVisibility(View.GONE);
                    containerView.setVisibility(View.GONE);
                    imagePreview.setVisibility(View.GONE);
                    // the sent image must not be attached to the next message
                    Path = null;
                    ImagePath = null;
                    imageUriValue = null;
                    send_button.setVisibility(View.VISIBLE);
                    // Appends to the same list the adapter holds and then scrolls to its size, one
                    // past the last index, which brings the new message into view.
                    mMessages.add(new_message);
                    messagesAdapter.setMessages(mMessages);
                    messagesList.smoothScrollToPosition(mMessages.size());
                    // Clearing focus after emptying the field triggers the focus listener, which
                    // can hide the keyboard.
                    MessageWrapper.getText().clear();
                    MessageWrapper.clearFocus();
                    messagesAdapter.notifyDataSetChanged();
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the typed text and any attached image stay in place, so the user
                    // can send again.
                    mProgressSend.setVisibility(View.GONE);
                    send_button.setVisibility(View.VISIBLE);
                    M.Toast(ConversationsMessagesActivity.this, getString(R.string.ServerError));
                }
            });
        } else {
            mProgressSend.setVisibility(View.GONE);
            send_button.setVisibility(View.VISIBLE);
            M.Toast(this, getString(R.string.empty_message));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so pushes reach this screen only while it is in the
        // foreground.
        MainService.addCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MainService.removeCallback(this);
    }

    /**
     * Used by the push path; the same list instance is passed back to the adapter and the view
     * scrolls down to the new last row.
     */
    public void addMessage(MessagesItem newMsg) {
        mMessages.add(newMsg);
        messagesAdapter.setMessages(mMessages);
        messagesList.smoothScrollToPosition(mMessages.size());
    }

    public void onClick(View v) {
        if (v.getId() == R.id.send_button) {
            sendMessage();
        } else if (v.getId() == R.id.floatNewConversationButton) {
            mIntent = new Intent(this, FriendsChatActivity.class);
            startActivity(mIntent);
        }else if(v.getId()==R.id.toolbarLinear){
            // All three branches open the recipient's profile with "userID". They differ only in
            // the target activity and in whether a shared-element transition bundle is passed;
            // below API 19 a separate profile activity is used.
            if(M.isAndroid5()){
                mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("userID",RecipientID);
                startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("userID",RecipientID);
                startActivity(mIntent);
            } else {
                mIntent = new Intent(this, ProfileActivityForApiUnder19.class);
                mIntent.putExtra("userID",RecipientID);
                startActivity(mIntent);
            }
        }else if (v.getId() == R.id.home_item) {
            // A row tap changes the selection only while the action mode is active; at other times
            // it is ignored here.
            int idx = ConversationsList.getChildPosition(v);
            if (actionMode != null) {
                ConversationsListToggleSelection(idx);
            }
        }else if(v.getId()==R.id.pictureBtn){
            launchImageChooser();
        }else if(v.getId()==R.id.removeBtn){
            // Clearing all three stops the next send from attaching or showing the image.
            Path = null;
            ImagePath = null;
            imageUriValue = null;
            containerView.setVisibility(View.GONE);
            imagePreview.setVisibility(View.GONE);
        }
    }
    private void launchImageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is the one onActivityResult checks, so any other request code is ignored
        // there.
        startActivityForResult(Intent.createChooser(intent, "Choose An Image"), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Path drives the upload, and ImagePath keeps the content Uri for the preview and for
            // the local message copy.
            Path = FilePath.getPath(this, data.getData());
            ImagePath = data.getData();
            containerView.setVisibility(View.VISIBLE);
            imagePreview.setVisibility(View.VISIBLE);
            Picasso.with(this)
                    .load(data.getData())
                    .placeholder(R.drawable.image_holder)
                    .error(R.drawable.image_holder)
                    .into(imagePreview);
        }
    }
    public Uri getImageUriValue() {
        // A resolved file path takes precedence; imageUriValue is returned only when no path has
        // been resolved.
        return (Path != null) ? Uri.parse(Path) : imageUriValue;
    }
    public void setImageUriValue(Uri imageUriValue) {
        // Attaches an image given by Uri rather than by the picker. It resolves the same Path that
        // sendMessage uploads and shows the preview exactly as onActivityResult does.
        this.imageUriValue = imageUriValue;
        Path = FilePath.getPath(this, imageUriValue);
        containerView.setVisibility(View.VISIBLE);
        imagePreview.setVisibility(View.VISIBLE);
        Picasso.with(this)
                .load(imageUriValue)
                .placeholder(R.drawable.image_holder)
                .error(R.drawable.image_holder)
                .into(imagePreview);
    }

    /**
     * A push from the open thread's recipient takes its conversation id, as a new thread has none
     * yet; a push from anyone else leaves the open thread alone.
     */
    @Override
    public void onReceivedNewMessage(MessagesItem mItem, final int recipientID, int conversationID) {
        // A push for any other recipient returns here, before ConversationID or the message list
        // is changed.
        if (recipientID != RecipientID) {
            return;
        }
        RecipientID = recipientID;
        ConversationID = conversationID;
        M.cancel(this, ConversationID);
        // The pushed message goes straight into the open thread without another fetch of the
        // thread.
        addMessage(mItem);
        ChatAPI mChatAPI = APIService.createService(ChatAPI.class, M.getToken(this), "https://chat.example/Backend/");
        // The status update sends the ids just set, so it targets the thread the push came from; a
        // success needs no screen change.
        mChatAPI.updateStatusMessage(ConversationID, RecipientID, new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                M.Toast(ConversationsMessagesActivity.this, getString(R.string.ServerError));
            }
        });
    }

    @Override
    public void onStatusMessageChanged(MessagesItem mItem, String status) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // Both toolbars are hidden so the action mode bar stands in for them; onDestroyActionMode
        // shows them again.
        inflater.inflate(R.menu.menu_select_conversations_fragment, menu);
        toolbarConversations.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing in the menu changes while the mode is active, so false tells the framework no
        // update was made.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.item_remove_conversation:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert_dialog_remove_conversation);
                builder.setMessage(R.string.alert_message_remove_conversation);
                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // One delete request goes out for each selected position. The loop
                        // finishes before any callback runs, because Retrofit delivers them later
                        // on the main thread, so the selection it reads is still whole.
                        for (int x = 0; x <= mConversationsAdapter.getSelectedItems().size() - 1; x++) {
                            int currentPosition = mConversationsAdapter.getSelectedItems().get(x);
                            final ConversationsItem action = mConversationsAdapter.getItem(currentPosition);
                            ChatAPI mChatAPI = APIService.createService(ChatAPI.class, M.getToken(ConversationsMessagesActivity.this), "https://chat.example/Backend/");
                            // Each conversation is identified to the server by both its
                            // conversation id and its recipient id.
                            mChatAPI.deleteConversation(action.getConversationID(), action.getRecipientID(), new Callback<ResponseModel>() {
                                @Override
                                public void success(ResponseModel responseModel, Response response) {
                                    M.Toast(ConversationsMessagesActivity.this, responseModel.getMessage());
                                    // The first success closes the action mode and clears the
                                    // selection. Later successes see actionMode as null, because
                                    // onDestroyActionMode resets it, so they only remove their own
                                    // row.
                                    if (actionMode != null) {
                                        mConversationsAdapter.clearSelections();
                                        actionMode.finish();
                                        toolbar.setVisibility(View.VISIBLE);
                                        toolbarConversations.setVisibility(View.VISIBLE);
                                    }
                                    // The item captured for this request is removed from the field
                                    // list, and the adapter is told to redraw.
                                    mConversationsItem.remove(action);
                                    mConversationsAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    M.Toast(ConversationsMessagesActivity.this, getString(R.string.ServerError));
                                }
                            });

                        }

                    }
                });
                builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.show();
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field lets the next long press start a fresh action mode.
        actionMode = null;
        mConversationsAdapter.clearSelections();
        toolbarConversations.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector only watches the touch; returning false lets the rows and the scrolling
        // handle the event as usual.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private class RecyclerViewConversationsListOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // The row under the press becomes the first selected item. Further rows are added by
            // the tap branch in onClick.
            final View view = ConversationsList.findChildViewUnder(e.getX(), e.getY());
            // While a mode is already open, a long press does nothing, so it cannot stack a second
            // action mode.
            if (actionMode == null) {
                actionMode = startActionMode(ConversationsMessagesActivity.this);
                int idx = ConversationsList.getChildPosition(view);
                ConversationsListToggleSelection(idx);
                super.onLongPress(e);
            }
        }
    }

    private void ConversationsListToggleSelection(int idx) {
        mConversationsAdapter.toggleSelection(idx);
    }

    /**
     * Every change to the query text runs a server search, and submit returns false so the
     * SearchView's default handling still applies.
     */
    private SearchView.OnQueryTextListener mQueryTextListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    search(s);
                    return true;
                }
            };

    private List<ConversationsItem> Filter(String query) {
        // The loading panel stays up until the search answers. The results then replace both the
        // adapter's data and mConversationsItem.
        loadingPanel.setVisibility(View.VISIBLE);
        ChatAPI chatAPI = APIService.createService(ChatAPI.class, M.getToken(this), "https://chat.example/Backend/");
        chatAPI.SearchConversation(query, new Callback<List<ConversationsItem>>() {
            @Override
            public void success(List<ConversationsItem> conversationsItems, Response response) {
                loadingPanel.setVisibility(View.GONE);
                mConversationsAdapter.setConversations(conversationsItems);
                mConversationsItem = conversationsItems;
            }

            @Override
            public void failure(RetrofitError error) {
                loadingPanel.setVisibility(View.GONE);
                M.Toast(ConversationsMessagesActivity.this, getString(R.string.ServerError));
            }
        });
        // Returns the field as it stands when the request starts, before the callback above
        // replaces it.
        return mConversationsItem;
    }

    public void search(String string) {
        final List<ConversationsItem> filteredModelList = Filter(string);
        // A null list empties the field and reloads the conversation list from the current page;
        // otherwise the adapter animates to the list and the view scrolls back to the top.
        if (filteredModelList == null) {
            mConversationsItem.clear();
            getConversationsList();
        } else {
            mConversationsAdapter.animateTo(filteredModelList);
            ConversationsList.scrollToPosition(0);
        }
    }
}
