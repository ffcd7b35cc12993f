/*
 * Shows the user's conversations in a paged RecyclerView, loaded from the chat API when online and
 * from the local Realm store when offline. onCreateView builds the views, then requests page 1.
 * Swipe-refresh, incoming messages from MainService and the scroll listener's onLoadMore all call
 * getConversationsList after setting currentPage, because that method reads currentPage to pick
 * the page and updateView reads it to decide how to show the result. A long press starts an
 * ActionMode for multi-select, and its delete action removes each selected conversation on the
 * server. Typing in the search view replaces the adapter contents with server search results.
 */
package com.zalnerix.socialnetwork.fragments;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.activities.FriendsChatActivity;
import com.zalnerix.socialnetwork.adapters.ConversationsAdapter;
import com.zalnerix.socialnetwork.animation.HidingScrollLinearListener;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.ChatAPI;
import com.zalnerix.socialnetwork.data.ConversationsItem;
import com.zalnerix.socialnetwork.data.MessagesItem;
import com.zalnerix.socialnetwork.data.ResponseModel;
import com.zalnerix.socialnetwork.helpers.M;
import com.zalnerix.socialnetwork.preferences.UserPreference;
import com.zalnerix.socialnetwork.receiver.ReceiverCallback;
import com.zalnerix.socialnetwork.services.MainService;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own click listener, MainService receiver callback, RecyclerView item-touch listener
 * and ActionMode callback, so all of those events arrive on this one instance and share its
 * fields.
 */
public class ConversationsFragment extends Fragment implements View.OnClickListener, ReceiverCallback,
        RecyclerView.OnItemTouchListener, ActionMode.Callback {
    private SearchView searchView;
    public LinearLayoutManager layoutManager;
    public RecyclerView conversationsList;
    private ConversationsAdapter mConversationsAdapter;
    private FloatingActionButton floatNewConversationButton;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Non-null only while multi-select is active: onLongPress checks it so a second mode is never
     * started, onClick checks it before toggling a row, and onDestroyActionMode resets it.
     */
    private ActionMode actionMode;
    private GestureDetectorCompat gestureDetector;
    private RelativeLayout loadingPanel;
    private ProgressBar mProgress;
    public Intent mIntent;
    /**
     * Page to request next. It starts at 1, is reset to 1 on refresh and on new messages, and is
     * set by onLoadMore; page 1 replaces the shown list, and any other page shows all stored rows.
     */
    int currentPage = 1;
    public Context mContext;
    public View mView;

    private List<ConversationsItem> mConversations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_conversations, container, false);

        initView();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_conversations);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setShowHideAnimationEnabled(true);
        setupProgressBar();
        // Needed so onCreateOptionsMenu is called and the search view gets its listener.
        setHasOptionsMenu(true);

        // Runs after setupProgressBar because the online branch shows loadingPanel, which is only
        // assigned there.
        getConversationsList();
        return mView;
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanel);
        // SRC_IN keeps the spinner's shape and replaces its color with the fixed one.
        mProgress.getIndeterminateDrawable().setColorFilter(
                Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }

    private void initView() {

        conversationsList = (RecyclerView) mView.findViewById(R.id.conversationsList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        conversationsList.setLayoutManager(layoutManager);
        floatNewConversationButton = (FloatingActionButton) mView.findViewById(R.id.floatNewConversationButton);
        mConversationsAdapter = new ConversationsAdapter(getActivity(), mConversations);
        conversationsList.setAdapter(mConversationsAdapter);
        floatNewConversationButton.setOnClickListener(this);
        // The fragment only watches touches through onInterceptTouchEvent, which hands every event
        // to the detector built next so long presses can start selection mode.
        conversationsList.addOnItemTouchListener(this);
        gestureDetector  = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());

        RefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeConversations);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes updateView show exactly the fresh response instead of
                // all stored rows.
                setCurrentPage(1);
                getConversationsList();
            }
        });

        conversationsList.addOnScrollListener(new HidingScrollLinearListener(layoutManager) {
            @Override
            public void onHide() {
                // A user preference decides whether the button slides; when it is off the button
                // stays in place.
                if(UserPreference.fabButtonAnimation(getActivity())) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) floatNewConversationButton.getLayoutParams();
                    int fabBottomMargin = lp.bottomMargin;
                    // Moves the button down by its own height plus its bottom margin so it ends
                    // fully below the edge; a 56 px button with a 16 px margin shifts 72 px.
                    floatNewConversationButton.animate().translationY(floatNewConversationButton.getHeight() + fabBottomMargin)
                            .setInterpolator(new AccelerateInterpolator(2)).start();
                }
            }

            @Override
            public void onShow() {
                if(UserPreference.fabButtonAnimation(getActivity())) {
                    // A translation of 0 returns the button to its laid-out position.
                    floatNewConversationButton.animate().translationY(0f).setInterpolator(new DecelerateInterpolator(2)).start();
                }
            }

            @Override
            public void onLoadMore(int currentPage) {
                // The listener supplies the page number, and it must be stored first because
                // getConversationsList reads it.
                setCurrentPage(currentPage);
                getConversationsList();
            }
        });
    }

    public void getConversationsList() {
        // Offline: shows every cached conversation, highest ConversationID first, and stops the
        // refresh spinner; paging plays no part here.
        if (!M.isNetworkAvailable(getActivity())) {
            Realm realm = Realm.getInstance(getActivity());
            List<ConversationsItem> conversationsItems = realm.where(ConversationsItem.class).
                    findAllSorted("ConversationID", Sort.DESCENDING);
            mConversationsAdapter.setConversations(conversationsItems);
            RefreshLayout.setRefreshing(false);
        } else {
            // Obtained on the calling thread and captured by the callback, where updateView writes
            // the response into it.
            final Realm realm = Realm.getInstance(getActivity());
            loadingPanel.setVisibility(View.VISIBLE);

            ChatAPI chatAPI = APIService.createService(ChatAPI.class, M.getToken(getActivity()), "https://social-backend.example/Backend/");
            chatAPI.getConversationsList(getCurrentPage(), new retrofit.Callback<List<ConversationsItem>>() {
                @Override
                public void success(List<ConversationsItem> list, Response response) {
                    loadingPanel.setVisibility(View.GONE);
                    updateView(list, realm);
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingPanel.setVisibility(View.GONE);
                    RefreshLayout.setRefreshing(false);
                    // The fragment may be detached by the time the request fails, and the toast
                    // needs an Activity, so it is skipped then.
                    if (getActivity() == null) {
                        return;
                    }
                            M.Toast(getActivity(), error.getMessage());
                }
            });
        }
    }

    /**
     * Writes the fetched page into Realm inside a transaction, inserting or updating by primary
     * key, then chooses what to show: page 1 shows exactly the response, while later pages show
     * every stored conversation, so after page 2 arrives, rows from pages 1 and 2 both appear.
     */
    private void updateView(List<ConversationsItem> list, Realm realm) {
        if (getCurrentPage() != 1) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(list);
            realm.commitTransaction();
            List<ConversationsItem> oldItems = realm.where(ConversationsItem.class).findAll();

            mConversationsAdapter.setConversations(oldItems);
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(list);
            realm.commitTransaction();

            mConversationsAdapter.setConversations(list);
        }

        // Clears the swipe spinner whether or not this load came from a pull-to-refresh.
        if (RefreshLayout.isRefreshing()) {
            RefreshLayout.setRefreshing(false);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.floatNewConversationButton) {
            mIntent = new Intent(getActivity(), FriendsChatActivity.class);
            startActivity(mIntent);
        } else if (v.getId() == R.id.home_item) {
            // Adapter position of the tapped row; the tap toggles that row only while the action
            // mode is active and is otherwise ignored here.
            int idx = conversationsList.getChildPosition(v);

            if (actionMode != null) {
                myToggleSelection(idx);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for message events only while the fragment is visible; onPause removes it, so
        // the two calls must stay paired.
        MainService.addCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MainService.removeCallback(this);
    }

    @Override
    public void onReceivedNewMessage(MessagesItem newMessage, int RecipientID, int ConversationID) {
        // Any new message reloads from page 1 instead of updating one conversation; RecipientID
        // and ConversationID are not used.
        if (mConversations != null && newMessage != null) {
            mConversations.clear();
            setCurrentPage(1);
            getConversationsList();
            // Redraws with the emptied list at once; the reloaded rows arrive later through
            // updateView.
            mConversationsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusMessageChanged(MessagesItem newMessage, String status) {

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_conversations, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setIconified(true);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(mQueryTextListener);
    }

    private SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to the SearchView's default handling, since results
            // already follow each keystroke.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Every text change, including clearing the field, sends a server search.
            search(s);
            return true;
        }
    };


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The app bar is hidden so the action mode takes its place; onDestroyActionMode and the
        // delete success path show it again.
        mode.getMenuInflater().inflate(R.menu.menu_select_conversations_fragment, menu);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu needs no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.item_remove_conversation:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.alert_dialog_remove_conversation);
                builder.setMessage(R.string.alert_message_remove_conversation);

                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Sends one delete request per selected position. The loop finishes
                        // reading all positions before any callback runs, so removals in the
                        // callbacks cannot shift the indices used here.
                        for (int x = 0; x <= mConversationsAdapter.getSelectedItems().size() - 1; x++) {
                            int currentPosition = mConversationsAdapter.getSelectedItems().get(x);

                            // Final so the callback can remove this exact item from
                            // mConversations.
                            final ConversationsItem action = mConversationsAdapter.getItem(currentPosition);

                            ChatAPI mChatAPI = APIService.createService(ChatAPI.class, M.getToken(getActivity()), "https://social-backend.example/Backend/");
                            mChatAPI.deleteConversation(action.getConversationID(), action.getRecipientID(), new retrofit.Callback<ResponseModel>() {
                                @Override
                                public void success(final ResponseModel responseModel, Response response) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    M.Toast(getActivity(), responseModel.getMessage());

                                    // The first successful delete closes selection mode; finish
                                    // triggers onDestroyActionMode, which nulls actionMode, so
                                    // later successes skip this block.
                                    if (actionMode != null) {
                                        mConversationsAdapter.clearSelections();
                                        actionMode.finish();
                                        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                                    }

                                    mConversations.remove(action);
                                    mConversationsAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    M.Toast(getActivity(), getString(R.string.ServerError));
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
                // Reported as handled at once, although deletion waits for the dialog's answer.
                handled = true;
                break;
        }

        // False for any other item leaves it to the system.
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Reset so the next long press can start a new mode.
        actionMode = null;
        mConversationsAdapter.clearSelections();

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false never claims the gesture, so rows still get their normal touch events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) { }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }

    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            final View view = conversationsList.findChildViewUnder(e.getX(), e.getY());

            // Long presses while a mode is already active do nothing; further selection goes
            // through taps.
            if (actionMode == null) {
                actionMode = getActivity().startActionMode(ConversationsFragment.this);

                int idx = conversationsList.getChildPosition(view);
                myToggleSelection(idx);

                super.onLongPress(e);
            }
        }
    }

    private void myToggleSelection(int idx) {
        mConversationsAdapter.toggleSelection(idx);
    }

    public void search(String string) {
        // Filter returns the current list, not the search results, so the animation runs on what
        // is already shown and the server results replace it through setConversations when they
        // arrive.
        List<ConversationsItem> filteredModelList = Filter(string);
        if (filteredModelList == null) {
            mConversations.clear();
            getConversationsList();
        } else {
            mConversationsAdapter.animateTo(filteredModelList);
            conversationsList.scrollToPosition(0);
        }
    }

    // Starts an asynchronous search and returns the list held before the results arrive.
    private List<ConversationsItem> Filter(final String query) {
        // Shown here and hidden in both callbacks.
        loadingPanel.setVisibility(View.VISIBLE);

        ChatAPI chatAPI = APIService.createService(ChatAPI.class, M.getToken(getActivity()), "https://social-backend.example/Backend/");
        chatAPI.SearchConversation(query, new retrofit.Callback<List<ConversationsItem>>() {
            @Override
            public void success(List<ConversationsItem> list, Response response) {
                loadingPanel.setVisibility(View.GONE);
                mConversationsAdapter.setConversations(list);
            }

            @Override
            public void failure(RetrofitError error) {
                loadingPanel.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                M.Toast(getActivity(), getString(R.string.ServerError));
            }
        });
        return mConversations;
    }
}
