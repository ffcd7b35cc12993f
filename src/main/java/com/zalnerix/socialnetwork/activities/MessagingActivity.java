/*
 * Runs a one-to-one chat screen. On create it checks for a stored token, then wires up the message
 * list, input box, emoji panel and toolbar, and loads the current user, the recipient and the
 * conversation: it reads the local Realm store first, then refreshes from the chat API and writes
 * the results back. Outgoing text, with an optional image picked through a chooser, is posted to
 * the API and added to the shared mMessages list only after the server accepts it. While resumed,
 * the activity is registered with MainService so new messages and status changes reach the list.
 * Long-pressing a bubble starts an action mode whose copy, delete and forward actions act on
 * adapter positions that index into mMessages.
 */
package com.zalnerix.socialnetwork.activities;

import android.annotation.TargetApi;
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
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.adapters.MessagesAdapter;
import com.zalnerix.socialnetwork.adapters.TextWatcherAdapter;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.ChatAPI;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.MessagesItem;
import com.zalnerix.socialnetwork.data.ResponseModel;
import com.zalnerix.socialnetwork.data.UsersItem;
import com.zalnerix.socialnetwork.helpers.CropSquareTransformation;
import com.zalnerix.socialnetwork.helpers.FilePath;
import com.zalnerix.socialnetwork.helpers.M;
import com.zalnerix.socialnetwork.preferences.UserPreference;
import com.zalnerix.socialnetwork.receiver.ReceiverCallback;
import com.zalnerix.socialnetwork.services.MainService;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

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
 * MessagingActivity Class show user dialog between them.
 */
public class MessagingActivity extends AppCompatActivity implements View.OnClickListener, RecyclerView.OnItemTouchListener
        , EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, ActionMode.Callback, ReceiverCallback {

    public Context context;
    /**
     * Reused for each navigation this screen starts: the recipient profile from the toolbar or
     * menu, and the main screen after a conversation is deleted.
     */
    public Intent mIntent = null;
    public LinearLayoutManager layoutManager;
    public MessagesAdapter messagesAdapter;
    /**
     * Both ids come from the launching intent's extras and stay 0 when an extra is absent; every
     * API call below sends them as given.
     */
    public int ConversationID;
    public int RecipientID;
    /**
     * Non-null only while the selection action mode is open. onLongPress checks it so a second
     * long press does not start another mode, and onDestroyActionMode sets it back to null.
     */
    ActionMode actionMode;
    private ProgressBar mProgressSend;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView toolbarImage;
    /**
     * The pending attachment is held in three forms: imageUriValue is a Uri handed in through
     * setImageUriValue, ImagePath is the picker's content Uri kept on the local message, and Path
     * is the file path the upload reads. Send success and the remove button clear all three
     * together.
     */
    private Uri imageUriValue = null;
    private Uri ImagePath = null;
    private String Path = null;
    private LinearLayout toolbarLinear;
    private RecyclerView messagesList;
    private ImageButton send_button, pictureButton, emoticonBtn;
    private EmojiconEditText MessageWrapper;
    private FrameLayout emojiIconLayout, containerView;
    private ImageView imagePreview;
    private TextView removeBtn;
    private UsersItem currentUser;
    private UsersItem mUsersItem;
    private TextView UsersStatus;
    private String messageBody;
    /**
     * The list the adapter shows. getConversation replaces it, and sendMessage and addMessage
     * append to it. The selected positions in action mode are indexes into this list, so it has to
     * stay in step with what the adapter displays.
     */
    private List<MessagesItem> mMessages = new ArrayList<>();
    /**
     * Receives every touch on the list through onInterceptTouchEvent; its listener turns a long
     * press into a selection.
     */
    GestureDetectorCompat gestureDetector;

    /**
     * onCreate Method.
     *
     * @param savedInstanceState a value of type {@link Bundle}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no token the user is sent to login and this activity finishes before any layout is
        // inflated or request is made.
        if (M.getToken(this) == null) {
            Intent mIntent = new Intent(this, LoginRegisterActivity.class);
            startActivity(mIntent);
            finish();
        } else {
            // Order matters: initView must run before initializerMessageBody, which uses
            // MessageWrapper and send_button. The toolbar and progress views must exist before the
            // async callbacks and sendMessage touch them.
            setContentView(R.layout.activity_messaging);
            initView();
            initializerMessageBody();
            setupToolbar();
            setupProgressBar();
            // When the intent has no extras, nothing is loaded and the emoji fragment is never
            // attached, so the emoji button shows an empty panel.
            if (this.getIntent().getExtras() != null) {
                if (getIntent().hasExtra("conversationID")) {
                    ConversationID = getIntent().getExtras().getInt("conversationID");
                }
                if (getIntent().hasExtra("recipientID")) {
                    RecipientID = getIntent().getExtras().getInt("recipientID");
                }
                if (getIntent().hasExtra("message")) {

                    String message = getIntent().getExtras().getString("message");
                    // Prefills the input with text passed by the caller, for example a message
                    // forwarded from another chat.
                    MessageWrapper.setText(message);

                }
                // These calls run only after the extras are read because they use RecipientID and
                // ConversationID. Each one fires its own request, and the requests may finish in
                // any order.
                getUserInfo();
                getUserRecipientInfo();
                getConversation();
                setEmojIconFragment();

            }
        }
    }

    /**
     * setEmojIconFragment function show smils panel.
     */
    private void setEmojIconFragment() {
        // Using replace rather than add keeps at most one emoji fragment in the container if this
        // is called again.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
                .commit();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // The library inserts the chosen emoji into the input field.
        EmojiconsFragment.input(MessageWrapper, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // The library deletes from the input as a backspace key would, so emoji sequences are
        // removed whole.
        EmojiconsFragment.backspace(MessageWrapper);
    }

    /**
     * setupProgressBar function.
     */
    public void setupProgressBar() {
        mProgressSend = (ProgressBar) findViewById(R.id.progress_bar_Send);
        // Tints the send spinner's indeterminate drawable with a fixed colour, so it no longer
        // uses the theme default.
        mProgressSend.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }

    /**
     * initView functions make the instances of views and define the layoutManager for MessagesList.
     */
    public void initView() {
        messagesList = (RecyclerView) findViewById(R.id.listMessages);
        toolbarLinear = (LinearLayout) findViewById(R.id.toolbarLinear);
        send_button = (ImageButton) findViewById(R.id.send_button);
        imagePreview = (ImageView) findViewById(R.id.imagePreview);
        removeBtn = (TextView) findViewById(R.id.removeBtn);
        removeBtn.setOnClickListener(this);
        containerView = (FrameLayout) findViewById(R.id.containerView);
        pictureButton = (ImageButton) findViewById(R.id.pictureBtn);
        emoticonBtn = (ImageButton) findViewById(R.id.emoticonBtn);
        emojiIconLayout = (FrameLayout) findViewById(R.id.emojicons);
        MessageWrapper = (EmojiconEditText) findViewById(R.id.MessageWrapper);
        MessageWrapper.setOnClickListener(this);
        // The adapter starts with the same list object as mMessages. Later loads pass a new list
        // through setMessages, so the two are kept in step by calling setMessages after each
        // change.
        messagesAdapter = new MessagesAdapter(this, mMessages);
        messagesList.setAdapter(messagesAdapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        messagesList.setLayoutManager(layoutManager);
        messagesList.setHasFixedSize(true);
        // The list background comes from the user's saved preference string, which
        // Color.parseColor must be able to read or it throws.
        messagesList.setBackgroundColor(Color.parseColor(UserPreference.getBackgroundMessages(this)));
        // The activity watches touches on the list so long presses can be detected without adding
        // a listener to each bubble.
        messagesList.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(this, new RecyclerViewDemoOnGestureListener());
        // Fills the list from the bottom, so a short conversation sits above the input bar and the
        // last item is in view when it opens.
        layoutManager.setStackFromEnd(true);

        emoticonBtn.setOnClickListener(this);
        send_button.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        toolbarLinear.setOnClickListener(this);
    }

    /**
     * setupToolbar function setup toolbar by properties.
     */
    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        UsersStatus = (TextView) findViewById(R.id.toolbar_status);
        toolbarImage = (ImageView) findViewById(R.id.toolbar_image);
        toolbarTitle.setOnClickListener(this);
        // Setup toolbar
        setSupportActionBar(toolbar);
        // Shows the up arrow. onOptionsItemSelected handles android.R.id.home by finishing.
        getSupportActionBar().setHomeButtonEnabled(true);  // show arrow button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Activate arrow
        getSupportActionBar().setDisplayShowTitleEnabled(true);


    }

    /**
     * getUserInfo Method get user info by API.
     */
    private void getUserInfo() {
        // The cached row is read first so currentUser is usable by sendMessage before the network
        // answers. An empty cache only shows a toast and leaves currentUser null.
        Realm realm = Realm.getInstance(this);
        RealmQuery<UsersItem> query = realm.where(UsersItem.class);
        RealmResults<UsersItem> usersItem = query.findAll();
        if (usersItem.size() != 0) {
            currentUser = usersItem.where().equalTo("id", M.getID(this)).findFirst();
        } else {
            M.Toast(this, getString(R.string.IsNetworkAvailable));
        }

        UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://api.example/Backend/");
        // On success the fetched user is upserted by primary key and replaces currentUser. On
        // failure currentUser keeps the cached value or stays null, and then sent messages carry
        // no holder name or image.
        mUsersAPI.getUserInfo(M.getID(this),new Callback<UsersItem>() {
            @Override
            public void success(UsersItem usersItem, Response response) {
               Realm realm = Realm.getInstance(MessagingActivity.this);
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(usersItem);
                realm.commitTransaction();
                realm.close();
                currentUser = usersItem;
            }

            @Override
            public void failure(RetrofitError error) {
                // Hides the shared dialog even though this method never shows it; the dialog is
                // shown by getUserRecipientInfo.
                M.hideDialog();
            }
        });
    }

    /**
     * getUserRecipientInfo Method get user recipient info by API.
     */
    private void getUserRecipientInfo() {
        Realm realm = Realm.getInstance(this);
        RealmQuery<UsersItem> query = realm.where(UsersItem.class);
        RealmResults<UsersItem> usersItem = query.findAll();
        if (usersItem.size() != 0) {
            // Gives the recipient a cached value at once. If the recipient was never stored,
            // mUsersItem stays null until the request succeeds.
            mUsersItem = usersItem.where().equalTo("id", RecipientID).findFirst();

        } else {
            M.Toast(this, getString(R.string.IsNetworkAvailable));
        }
        // The loading dialog stays up until either callback of the recipient request runs.
        M.showDialog(this);
        UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(this), "https://api.example/Backend/");
        mUsersAPI.getUserInfo(RecipientID, new Callback<UsersItem>() {
            @Override
            public void success(UsersItem usersItem, Response response) {
                Realm realm = Realm.getInstance(MessagingActivity.this);
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(usersItem);
                realm.commitTransaction();
                realm.close();
                mUsersItem = usersItem;
                M.hideDialog();
                // The avatar is loaded into the toolbar only when the user has enabled that
                // preference; otherwise the toolbar image keeps its layout default.
                if (UserPreference.AvatarToolbar(MessagingActivity.this)) {
                    Picasso.with(MessagingActivity.this).load("https://api.example/Backend/image/profile/" + usersItem.getUserImage()).transform(new CropSquareTransformation()).into(toolbarImage);
                }

                // The title falls back to the user name when the server sends no full name.
                if (usersItem.getFullName() != null) {
                    toolbarTitle.setText(usersItem.getFullName());
                } else {
                    toolbarTitle.setText(usersItem.getUserName());
                }

                // The connection is checked when the response arrives, not when the request is
                // sent, so a reply that arrives just as the link drops hides the status line.
                if (M.isNetworkAvailable(MessagingActivity.this)) {
                    UsersStatus.setVisibility(View.VISIBLE);
                    UsersStatus.setText(usersItem.getUserStatus());
                } else {
                    UsersStatus.setVisibility(View.GONE);
                    M.Toast(MessagingActivity.this, getString(R.string.InternertConnection));
                }


            }

            @Override
            public void failure(RetrofitError error) {
                M.hideDialog();
            }
        });
    }

    /**
     * getConversation function get messages Conversation between others and get messages from local DB.
     */
    public void getConversation() {
        // Offline, messages for ConversationID are read from Realm, sorted by id in descending
        // order. If none are stored, both mMessages and the adapter are left as they were.
        if (!M.isNetworkAvailable(this)) {
            Realm realm = Realm.getInstance(this);
            List<MessagesItem> messagesItems = realm.where(MessagesItem.class).equalTo("conversationID", ConversationID).findAllSorted("id", Sort.DESCENDING);
            if (messagesItems.size() != 0) {
                // Copies into a plain ArrayList because a RealmResults cannot be appended to, and
                // addMessage and the send callback both add to mMessages.
                mMessages = new ArrayList<>(messagesItems);
                messagesAdapter.setMessages(mMessages);
            }
        } else {
            // M.cancel receives the conversation id before the fetch.
            M.cancel(MessagingActivity.this, ConversationID);
            ChatAPI mChatAPI = APIService.createService(ChatAPI.class, M.getToken(this), "https://api.example/Backend/");
            mChatAPI.getMessages(RecipientID, ConversationID, new Callback<List<MessagesItem>>() {
                @Override
                public void success(List<MessagesItem> messagesItems, Response response) {
                    Realm realm = Realm.getInstance(MessagingActivity.this);
                    realm.beginTransaction();
                    // Upserts every fetched message so the offline branch can show them next time.
                    realm.copyToRealmOrUpdate(messagesItems);
                    realm.commitTransaction();
                    realm.close();
                    // mMessages becomes the list Retrofit returned, so later appends go to that
                    // list.
                    mMessages = messagesItems;
                    messagesAdapter.setMessages(messagesItems);

                }

                // On failure the list keeps whatever was shown before.
                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * initializerMessageBody function initialize properties of messages.
     */
    public void initializerMessageBody() {
        final Context activity = this;
        MessageWrapper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard whenever the input loses focus, which includes the clearFocus
                // call after a successful send.
                if (!hasFocus) {
                    InputMethodManager inputManager =
                            (InputMethodManager) activity.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // The three callbacks fire in order on every edit. The net effect is that a non-empty
        // input shows bg_avatar behind the send button, and clearing the input to zero characters
        // brings back bg_send.
        MessageWrapper.addTextChangedListener(new TextWatcherAdapter() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                send_button.setBackground(getResources().getDrawable(R.drawable.bg_send));
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                send_button.setBackground(getResources().getDrawable(R.drawable.bg_avatar));


            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    send_button.setBackground(getResources().getDrawable(R.drawable.bg_send));
                }
            }
        });

        // Sets sentence capitalisation by default. The preference check below replaces the whole
        // input type, not just the caps flag, so the two calls must stay in this order.
        MessageWrapper.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);

        if (!UserPreference.firstUpperLetterIsEnabled(this)) {
            MessageWrapper.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        }


        // Comes after setInputType because a text input type without the multi-line flag turns the
        // field back into a single line.
        MessageWrapper.setSingleLine(false);

    }

    /**
     * sendMessage Method add new message to Conversation.
     */
    public void sendMessage() {
        // The spinner replaces the send button for the duration of the request. Every exit path
        // below makes the button visible again.
        mProgressSend.setVisibility(View.VISIBLE);
        send_button.setVisibility(View.GONE);
        // The text is trimmed and then Java-escaped, so a typed line break is sent and stored as a
        // backslash followed by n. The same escaped string goes to the server and into the local
        // item.
        messageBody = StringEscapeUtils.escapeJava(MessageWrapper.getText().toString().trim());
        // Rejects the send only when there is neither text nor an attachment. For example, three
        // spaces with no image trims to length 0 and Path is null, so the user sees the
        // empty-message toast; the same spaces with an image attached are sent.
        if (messageBody.length() <= 0 && Path == null) {
            mProgressSend.setVisibility(View.GONE);
            send_button.setVisibility(View.VISIBLE);
            M.Toast(MessagingActivity.this, getString(R.string.empty_message));
        } else {

            TypedFile image = null;
            // When an attachment is present, the upload always reads the file at Path and labels
            // it image/jpg, whatever the picked file's real type.
            if (getImageUriValue() != null) {
                image = new TypedFile("image/jpg", new File(Path));
            }

            // The local copy is built before the request and is added only on success. Its status
            // is 0, its date is the device clock as HH:mm, and it carries no server id. It holds
            // ImagePath so the adapter can show the picked image.
            final MessagesItem new_message = new MessagesItem();
            new_message.setReply(messageBody);
            if (currentUser != null) {
                new_message.setHolderUsername(currentUser.getUserName());
                new_message.setHolderImage(currentUser.getUserImage());
            }
            new_message.setHolderID(M.getID(this));
            new_message.setStatus(0);
            new_message.setImageTmp(ImagePath);
            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String time = format.format(now);
            new_message.setDate(time);

            ChatAPI mChatAPI = APIService.createService(ChatAPI.class, M.getToken(this), "https://api.example/Backend/");
            mChatAPI.addMessage(messageBody, image, ConversationID, RecipientID, new Callback<ResponseModel>() {
                @Override
                public void success(ResponseModel responseModel, Response response) {
                    // Runs only once the server has accepted the message. It resets the
                    // attachment, appends the local copy, scrolls to the end and clears the input.
                    mProgressSend.setVisibility(View.GONE);
                    containerView.setVisibility(View.GONE);
                    imagePreview.setVisibility(View.GONE);
                    // the sent image must not be attached to the next message
                    Path = null;
                    ImagePath = null;
                    imageUriValue = null;
                    send_button.setVisibility(View.VISIBLE);
                    // A failed send never reaches here, so the list, the typed text and the
                    // attachment all stay in place for a retry.
                    mMessages.add(new_message);
                    messagesAdapter.setMessages(mMessages);
                    messagesList.smoothScrollToPosition(mMessages.size());
                    MessageWrapper.getText().clear();
                    MessageWrapper.clearFocus();
                    messagesAdapter.notifyDataSetChanged();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Restores the send button and keeps the input and attachment unchanged so the
                    // user can try again.
                    mProgressSend.setVisibility(View.GONE);
                    send_button.setVisibility(View.VISIBLE);
                    M.Toast(MessagingActivity.this, getString(R.string.ServerError));
                }
            });
        }
    }

    /**
     * onResume Method.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The activity is registered with the service only while in the foreground. Pairing this
        // with removeCallback in onPause stops the service from updating a screen the user cannot
        // see.
        MainService.addCallback(this);

    }

    /**
     * onPause Method.
     */
    @Override
    public void onPause() {
        super.onPause();
        MainService.removeCallback(this);
    }

    /**
     * addMessage Method add message to list.
     *
     * @param newMsg Type MessagesItem
     */
    public void addMessage(MessagesItem newMsg) {
        // Appends to the shared list, hands it to the adapter again and scrolls to the end;
        // onReceivedNewMessage uses it for incoming messages.
        mMessages.add(newMsg);
        messagesAdapter.setMessages(mMessages);
        messagesList.smoothScrollToPosition(mMessages.size());
    }

    /**
     * onClick Method.
     *
     * @param v    a value of type {@link View}
     */
    @Override
    public void onClick(View v) {
        // One listener serves every clickable view, and the branch is chosen by view id.
        if (v.getId() == R.id.send_button) {
            sendMessage();
        } else if (v.getId() == R.id.toolbarLinear) {

            // Android 5 and later opens the profile with a scene transition, KitKat gets the same
            // activity without one, and older versions get ProfileActivityForApiUnder19. Every
            // branch passes RecipientID as userID.
            if (M.isAndroid5()) {
                mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("userID", RecipientID);
                startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("userID", RecipientID);
                startActivity(mIntent);
            } else {
                mIntent = new Intent(this, ProfileActivityForApiUnder19.class);
                mIntent.putExtra("userID", RecipientID);
                startActivity(mIntent);
            }
        } else if (v.getId() == R.id.pictureBtn) {
            launchImageChooser();
        } else if (v.getId() == R.id.emoticonBtn) {
            // The emoji panel opens only when some view has focus. The keyboard is hidden first so
            // the two do not overlap.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                emojiIconLayout.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.MessageWrapper) {
            // Tapping the input hides the emoji panel so the keyboard can take its place.
            emojiIconLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.removeBtn) {
            // Clears all three forms of the attachment, so getImageUriValue returns null and the
            // next send goes without an image.
            Path = null;
            ImagePath = null;
            imageUriValue = null;
            containerView.setVisibility(View.GONE);
            imagePreview.setVisibility(View.GONE);
        }
    }

    /**
     * launchImageChooser Method for uploading an image.
     */
    private void launchImageChooser() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);

        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(Intent.createChooser(i, "Choose An Image"), 1);
    }

    /**
     * onActivityResult Method for uploading an image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser or any other request code leaves the current attachment untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Path is resolved by the FilePath helper for the upload, and the raw content Uri
                // is kept for the local bubble. imageUriValue is not set here, so getImageUriValue
                // derives its result from Path.
                Path = FilePath.getPath(this, data.getData());
                ImagePath = data.getData();
                containerView.setVisibility(View.VISIBLE);
                imagePreview.setVisibility(View.VISIBLE);
                Picasso.with(this).load(data.getData()).
                        placeholder(R.drawable.image_holder).
                        error(R.drawable.image_holder)
                        .into(imagePreview);
            }
        }
    }

    /**
     * getImageUriValue Method for getting uri image.
     */
    public Uri getImageUriValue() {
        // Path wins when both are set. After a pick that resolved to a file path, the result is
        // that path parsed as a Uri. sendMessage uses it only to test whether an attachment
        // exists.
        return Path != null ? Uri.parse(Path) : imageUriValue;
    }

    /**
     * setImageUriValue Method for setting uri image.
     *
     * @param imageUriValue
     */
    public void setImageUriValue(Uri imageUriValue) {
        // Entry point for an image supplied from outside the chooser. It stores the Uri and
        // resolves Path from it but leaves ImagePath unset, so the local bubble for such a send
        // has no temporary image.
        this.imageUriValue = imageUriValue;
        Path = FilePath.getPath(this, imageUriValue);

        containerView.setVisibility(View.VISIBLE);
        imagePreview.setVisibility(View.VISIBLE);
        Picasso.with(this).load(imageUriValue).
                placeholder(R.drawable.image_holder).
                error(R.drawable.image_holder)
                .into(imagePreview);
    }

    /**
     * onReceivedNewMessage Method for setting user messages info after messaging.
     *
     * @param newMessage
     * @param recipientID
     * @param conversationID
     */
    @Override
    public void onReceivedNewMessage(MessagesItem newMessage, int recipientID, int conversationID) {
        // Events for any other recipient are ignored. The comparison is by recipient only, not by
        // conversation id.
        if (recipientID != RecipientID) {
            return;
        }
        // Clears the notification for this conversation, since the message is about to appear on
        // screen.
        M.cancel(MessagingActivity.this, conversationID);
        // The message is added to the list before the status request, so it appears even if that
        // request fails.
        addMessage(newMessage);

        ChatAPI mChatAPI = APIService.createService(ChatAPI.class, M.getToken(this), "https://api.example/Backend/");
        // Reports the status change for the open conversation using the activity's own ids, not
        // the ones passed in. Success needs no UI change; failure shows a server-error toast.
        mChatAPI.updateStatusMessage(ConversationID, RecipientID, new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                M.Toast(MessagingActivity.this, getString(R.string.ServerError));
            }
        });
    }

    /**
     * onStatusMessageChanged Method for setting user status message.
     *
     * @param newMessage
     * @param Status
     */
    @Override
    public void onStatusMessageChanged(MessagesItem newMessage, String Status) {

        M.L("Status intent" + Status);
        // Status must be a numeric string; any other value throws NumberFormatException here. For
        // example, "2" becomes 2 and triggers a reload, while "0" changes nothing.
        int userStatus = Integer.parseInt(Status);
        if (mMessages != null) {
            // Any non-zero status clears the list and reloads the whole conversation. If the
            // device is offline and has no cached messages, the offline branch does not refill the
            // list, so it stays empty.
            if (userStatus != 0)
                if (newMessage != null) {
                    newMessage.setStatus(userStatus);
                    mMessages.clear();
                    getConversation();
                    messagesAdapter.notifyDataSetChanged();
                }
        }
    }

    /**
     * onCreateOptionsMenu Method creates view of options menu.
     *
     * @param menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies item_see_profile and item_remove_conversation for
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_messaging, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * onOptionsItemSelected Method handles clicks on options menu.
     *
     * @param item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up finishes the activity. The profile branch returns true, and every other branch falls
        // through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.item_see_profile) {

            if (M.isAndroid5()) {
                mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("userID", RecipientID);
                startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("userID", RecipientID);
                startActivity(mIntent);
            } else {
                mIntent = new Intent(this, ProfileActivityForApiUnder19.class);
                mIntent.putExtra("userID", RecipientID);
                startActivity(mIntent);
            }
            return true;
        } else if (item.getItemId() == R.id.item_remove_conversation) {
            // Deletion is only requested after the user confirms. On success the server's message
            // is toasted and the user is sent to MainActivity, and this screen finishes so Back
            // does not return to the removed conversation.
            AlertDialog.Builder builder = new AlertDialog.Builder(MessagingActivity.this);
            builder.setTitle(R.string.alert_dialog_remove_conversation);
            builder.setMessage(R.string.alert_message_remove_conversation);
            builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    ChatAPI mChatAPI = APIService.createService(ChatAPI.class, M.getToken(MessagingActivity.this), "https://api.example/Backend/");
                    mChatAPI.deleteConversation(ConversationID, RecipientID, new Callback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel responseModel, Response response) {
                            M.Toast(MessagingActivity.this, responseModel.getMessage());
                            mIntent = new Intent(MessagingActivity.this, MainActivity.class);
                            startActivity(mIntent);
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            M.Toast(MessagingActivity.this, getString(R.string.ServerError));
                        }
                    });
                }
            });
            builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onCreateActionMode Method inflates action menu.
     *
     * @param mode
     * @param menu
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_select_messaging_activity, menu);
        // Hides the app toolbar while the selection bar is open. Each path that ends the mode
        // makes it visible again.
        toolbar.setVisibility(View.GONE);
        return true;
    }

    /**
     * onPrepareActionMode Method.
     *
     * @param mode
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing in the action menu changes after creation, so it reports no update.
        return false;
    }

    /**
     * onActionItemClicked Method Sets ActionItems on action menu and the operation that run after clicking on them.
     *
     * @param item
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every action reads the adapter's selected positions and uses them as indexes into
        // mMessages.
        switch (item.getItemId()) {
            case R.id.item_action_copier:

                for (int x = 0; x <= messagesAdapter.getSelectedItems().size() - 1; x++) {
                    int currentPosition = messagesAdapter.getSelectedItems().get(x);
                    MessagesItem action = mMessages.get(currentPosition);
                    // Each selected message is copied in turn. After a successful copy, the
                    // selection is cleared and the mode is closed.
                    if (M.copyMessage(this, action))
                        if (actionMode != null) {
                            messagesAdapter.clearSelections();
                            actionMode.finish();
                            toolbar.setVisibility(View.VISIBLE);
                        }
                }
                return true;
            case R.id.item_action_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(MessagingActivity.this);
                builder.setTitle(R.string.delete_message);
                builder.setMessage(R.string.alert_message_delete);
                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    // Sends one delete request per selected message. Each MessagesItem is captured
                    // before its async call, and success removes that object by identity, so
                    // removals that shift positions do not affect which items go.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        for (int x = 0; x <= messagesAdapter.getSelectedItems().size() - 1; x++) {
                            int currentPosition = messagesAdapter.getSelectedItems().get(x);
                            final MessagesItem action = mMessages.get(currentPosition);
                            ChatAPI mChatAPI = APIService.createService(ChatAPI.class, M.getToken(MessagingActivity.this), "https://api.example/Backend/");
                            mChatAPI.deleteMessage(action.getId(), action.getConversationID(), action.getHolderID(), new Callback<ResponseModel>() {
                                @Override
                                public void success(ResponseModel responseModel, Response response) {
                                    M.Toast(MessagingActivity.this, responseModel.getMessage());
                                    if (actionMode != null) {
                                        messagesAdapter.clearSelections();
                                        actionMode.finish();
                                        toolbar.setVisibility(View.VISIBLE);
                                    }
                                    // The item is removed only after the server confirms. A failed
                                    // request leaves it in the list and shows a toast.
                                    mMessages.remove(action);
                                    messagesAdapter.notifyDataSetChanged();

                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    M.Toast(MessagingActivity.this, getString(R.string.ServerError));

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
                return true;

            case R.id.item_action_transfer:
                // Forwards the reply text of a selected message as the "message" extra to
                // FriendsChatActivity, then finishes this screen.
                for (int x = 0; x <= messagesAdapter.getSelectedItems().size() - 1; x++) {
                    int currentPos = messagesAdapter.getSelectedItems().get(x);
                    final MessagesItem action = mMessages.get(currentPos);
                    String TextCopied = action.getReply();
                    Intent intent = new Intent(this, FriendsChatActivity.class);
                    intent.putExtra("message", TextCopied);
                    startActivity(intent);
                    finish();
                }
                return true;

            default:
                // Returning false tells the framework this item was not handled here.
                return false;
        }

    }

    /**
     * onDestroyActionMode Method.
     *
     * @param mode
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode lets the next long press open a new mode. The selection is reset and
        // the toolbar restored whichever way the mode was closed.
        actionMode = null;
        messagesAdapter.clearSelections();
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * onInterceptTouchEvent Method.
     *
     * @param rv
     * @param e
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Feeds every touch to the detector but returns false, so the list still scrolls and its
        // children still receive taps.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    /**
     * onTouchEvent Method.
     *
     * @param rv
     * @param e
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    /**
     * onRequestDisallowInterceptTouchEvent Method.
     *
     * @param disallowIntercept
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * myToggleSelection Method.
     *
     * @param idx
     */
    private void myToggleSelection(int idx) {
        // The adapter keeps the selected-position set that the action handlers read.
        messagesAdapter.toggleSelection(idx);
    }

    /**
     * onBackPressed Method override onBackPressed basic function.
     */
    @Override
    public void onBackPressed() {
        // Closes the emoji panel before the default back handling finishes the activity.
        emojiIconLayout.setVisibility(View.GONE);
        super.onBackPressed();
    }

    /**
     * RecyclerViewDemoOnGestureListener Class define long-click and tab-click on message bubble.
     */
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Single taps are left to the default handling and do not change the selection.
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Finds the bubble under the finger. A selection starts only when no action mode is
            // open, and its adapter position is toggled as the first selected item.
            View view = messagesList.findChildViewUnder(e.getX(), e.getY());
            if (actionMode == null) {
                actionMode = startActionMode(MessagingActivity.this);
                int idx = messagesList.getChildPosition(view);
                myToggleSelection(idx);
                super.onLongPress(e);
            }
        }
    }
}
