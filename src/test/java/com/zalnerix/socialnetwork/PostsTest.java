/*
 * Drives the post screens (the home, favorites and chat tabs of the main screen, a single post,
 * publishing, likes, sharing, editing and deleting, comments and reports) as Robolectric
 * activities against the test backend's JSON state. Tests change that state directly through
 * state, serverPost and likedBy to add posts, likes, users and friendships, and read it back to
 * check what the screens sent. Lists are checked through their adapter counts and through rows,
 * which binds every position into a fresh holder, so rows off the screen count too. A refused
 * token, or an emptied token map, covers the error paths, and goOffline covers the cached ones.
 */
package com.zalnerix.socialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.google.gson.*;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.squareup.picasso.Picasso;
import com.zalnerix.socialnetwork.activities.*;
import com.zalnerix.socialnetwork.helpers.*;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PostsTest extends AppTestBase {

    /** No picture was tapped lately (the static field outlives a test; the test clock starts near 0). */
    @Before
    public void noTapYet() {
        ReflectionHelpers.setStaticField(SinglePostActivity.class, "like_twice_pressed", -10000L);
    }

    /**
     * The home tab shows five posts at first and loads more on scrolling. A pull after a new post
     * is added on the server starts over with five rows, the newest first, and paging then starts
     * over too. Failed and offline pulls end their spinner, and a fresh main screen offline shows
     * all 13 cached posts.
     */
    @Test
    public void homeTabPagesRefreshesStartsPagingOverAndKeepsPostsOffline() throws Exception {
        MainActivity main = start();
        RecyclerView list = list(main, R.id.postsList, 5);
        // Each row reads as name, date, status and then likes and comments, one per line.
        assertTrue(rows(list).startsWith("Frank Tate\n2024-03-13 19:00\nTonight's special: mushroom risotto\n1 likes · 0 comments\n"));
        // A very large scroll reaches the end of the list, which asks for the next page.
        list.scrollBy(0, 100000);
        waitUntil(() -> rows(list).contains("Coffee time"));

        list.scrollBy(0, -100000);
        // The seed holds posts 1 to 12, so 13 is the next id.
        state("posts").add(new JsonParser().parse("{id:13,holderID:3,feedStatus:'Fresh news',feedType:'0',likedBy:[]}"));
        // The count is compared after the refresh and the paging, so every Realm instance they
        // open must have been closed.
        int open = Realm.getGlobalInstanceCount(context);
        pull(main, R.id.swipeHome);
        waitUntil(() -> rows(list).startsWith("Carol Mills\nFresh news"));
        // The pull replaces the rows instead of adding to them.
        assertEquals(5, list.getAdapter().getItemCount());
        // Paging starts over: page 2 again (with the cached favorites 5, 3 and 1), then page 3.
        for (int count : new int[]{12, 13}) {
            list.scrollBy(0, 100000);
            waitRows(list, count);
        }
        assertTrue(rows(list).contains("Sunset"));
        assertEquals(open, Realm.getGlobalInstanceCount(context));

        // A pull that fails, then one offline: each stops the spinner.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeHome);
        M.setToken("expired", context);
        pull(main, R.id.swipeHome);
        toast(R.string.ServerError);
        assertFalse(swipe.isRefreshing());
        goOffline();
        pull(main, R.id.swipeHome);
        assertFalse(swipe.isRefreshing());
        // A new main screen built offline fills the list from the cache, so all 13 posts seen
        // before appear.
        String cached = rows(list(build(MainActivity.class, null), R.id.postsList, 13));
        assertTrue(cached.contains("Fresh news") && cached.contains("Coffee time"));
    }

    /**
     * Posts 2 and 9 get liked by the signed-in user as well. The favorites tab pages from 5 to 6
     * rows, and a pull starts over at 5 without leaking Realm instances. Offline, its cache holds
     * only the liked posts.
     */
    @Test
    public void favoritesTabShowsLikedPostsPageByPageAndOnlyLikedOffline() throws Exception {
        // likedBy returns the server's own array, so adding id 1 marks the post as liked by the
        // signed-in user.
        likedBy(2).add(new JsonPrimitive(1));
        likedBy(9).add(new JsonPrimitive(1));
        MainActivity main = start();
        RecyclerView list = list(main, R.id.FavoritesList, 5);
        assertTrue(rows(list).startsWith("Carol Mills\n2024-03-10 21:00\nMarking papers"));
        list.scrollBy(0, 100000);
        waitUntil(() -> rows(list).contains("Hello everyone"));
        assertEquals(6, list.getAdapter().getItemCount());
        int open = Realm.getGlobalInstanceCount(context);
        pull(main, R.id.swipeFavorites);
        waitRows(list, 5);
        assertEquals(open, Realm.getGlobalInstanceCount(context));

        goOffline();
        String cached = rows(list(build(MainActivity.class, null), R.id.FavoritesList, 6));
        assertTrue(cached.contains("Marking papers") && cached.contains("Hello everyone") && !cached.contains("bike shop"));
    }

    @Test
    public void chatTabListsFriendsPageByPageWithoutTheUserAndOpensTheThread() throws Exception {
        // Adds users 7 and 8 and friendships from user 1 to users 4 to 8, which with the seed's
        // friends makes seven, enough for a second page.
        state("users").addAll(new JsonParser().parse("[{id:7,fullName:'User 7'},{id:8,fullName:'User 8'}]").getAsJsonArray());
        for (int id = 4; id <= 8; id++) {
            state("friendships").add(new JsonParser().parse("{from:1,to:" + id + ",state:'friends'}"));
        }
        MainActivity main = start();
        ((ViewPager) main.findViewById(R.id.tab_viewpager)).setCurrentItem(2);
        RecyclerView list = list(main, R.id.friendsChatList, 5);
        list.scrollBy(0, 100000);
        waitRows(list, 7);
        String shown = rows(list);
        // Rows start with the name and then "online"; the signed-in user is never listed.
        assertTrue(shown.startsWith("Bob Kane\nonline\nCarol Mills") && shown.contains("User 8") && !shown.contains("Alice"));

        list.scrollBy(0, -100000);
        list.getChildAt(0).performClick();
        // The first row is user 2, whose thread opens.
        assertEquals(2, opened(main, MessagingActivity.class).getIntExtra("recipientID", 0));

        // a pull that fails, then one offline, ends its spinner
        backend.state().getAsJsonObject("tokens").entrySet().clear();
        pull(main, R.id.swipeFriendsChat);
        SwipeRefreshLayout pulled = (SwipeRefreshLayout) main.findViewById(R.id.swipeFriendsChat);
        waitUntil(() -> !pulled.isRefreshing());
        goOffline();
        pull(main, R.id.swipeFriendsChat);
        assertFalse(pulled.isRefreshing());
    }

    /**
     * Both floating buttons start the publish screen. A status with spaces around it and a picked
     * picture reach the server as post 13, and a pull shows it first on the home tab.
     */
    @Test
    public void floatingButtonsOpenPublishAndANewPostReachesTheServerAndTheHomeList() throws Exception {
        MainActivity main = start();
        RecyclerView list = list(main, R.id.postsList, 5);
        click(main, R.id.floatFavoriteButton);
        opened(main, PublishActivity.class);
        click(main, R.id.fabButton);
        PublishActivity publish = build(PublishActivity.class, opened(main, PublishActivity.class));
        ((EditText) publish.findViewById(R.id.StatusWrapper)).setText("  My first post  ");
        click(publish, R.id.PickImageBtn);
        Intent chooser = nextStarted(publish);
        File picture = new File(context.getCacheDir(), "pick.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // Answers the chooser that the pick button started, as a picker app would.
        shadowOf(publish).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        click(publish, R.id.PublishBtn);
        waitUntil(publish::isFinishing);
        // Quotes become single quotes for a readable literal, and the date and everything after it
        // are cut, since the date depends on the clock. The expected status shows the spaces
        // trimmed.
        assertEquals("{'id':13,'holderID':1,'feedStatus':'My first post','feedType':'1','feedFile':'p14.jpg'",
                state("posts").get(12).toString().replace('"', '\'').replaceAll(",'date.*", ""));

        pull(main, R.id.swipeHome);
        waitUntil(() -> rows(list).startsWith("Alice Walker\n"));
        assertTrue(rows(list).contains("My first post"));
    }

    /**
     * The first home row opens post 12, whose avatar and name open user 6's preview. A status with
     * a mention, a hashtag and an unknown mention gets clickable spans. A picture, a place, a
     * link, a video page and a video each show a preview, and tapping it opens its screen or
     * starts playback.
     */
    @Test
    public void singlePostOpenedFromARowShowsItsPartsAndEachOpensItsScreen() throws Exception {
        MainActivity main = start();
        list(main, R.id.postsList, 5).getChildAt(0).performClick();
        SinglePostActivity frank = show(opened(main, SinglePostActivity.class));
        // text joins the views' texts with single spaces.
        assertEquals("Frank Tate 2024-03-13 19:00 1 0", text(frank, R.id.UserName, R.id.Date, R.id.LikesCounter, R.id.CommentsCounter));
        for (int view : new int[]{R.id.Avatar, R.id.UserName}) {
            click(frank, view);
            assertEquals(6, opened(frank, ProfilePreviewActivity.class).getIntExtra("userID", 0));
        }

        state("posts").add(new JsonParser().parse("{id:13,holderID:2,feedStatus:'Hi @bobby_k #friday @nobody',feedType:'0',likedBy:[]}"));
        SinglePostActivity bob = post(13);
        TextView status = (TextView) bob.findViewById(R.id.status);
        Spanned spans = (Spanned) status.getText();
        // 30 covers the whole 27-character status. The test relies on mentions[0] being @bobby_k
        // and mentions[1] being @nobody.
        Mention[] mentions = spans.getSpans(0, 30, Mention.class);
        // The hashtag starts at 12: "Hi " is 3 characters and "@bobby_k " is 9 more.
        assertEquals(12, spans.getSpanStart(spans.getSpans(0, 30, HashTag.class)[0]));
        mentions[0].onClick(status);
        assertEquals(2, opened(bob, ProfileActivity.class).getIntExtra("userID", 0));
        mentions[1].onClick(status);
        toast(R.string.Not_registered);

        SinglePostActivity hike = post(10);
        assertEquals("Weekend hike Mont Blanc", text(hike, R.id.status, R.id.placeValuePreview));
        click(hike, R.id.imagePreview);
        assertEquals("hike.jpg", opened(hike, FullScreenImageViewActivity.class).getStringExtra("image"));
        click(hike, R.id.placePreviewLayout);
        assertEquals("Mont Blanc", opened(hike, MapPreveiw.class).getStringExtra("place"));
        assertEquals("How bridges are built https://www.example.com/bridges", text(post(4), R.id.linkTitlePreview, R.id.linkUrlPreview));
        SinglePostActivity youtube = post(5);
        assertEquals("Embedded player demo Author: Google Developers", text(youtube, R.id.youtubeTitlePreview, R.id.youtubeUrlPreview));
        click(youtube, R.id.youtubePreview);
        assertEquals("M7lc1UVf-VE", opened(youtube, YoutubeVideoPlayer.class).getStringExtra("videoID"));
        SinglePostActivity concert = post(3);
        click(concert, R.id.btnPlay);
        assertTrue(concert.findViewById(R.id.videoPreview).isShown() && !concert.findViewById(R.id.videoThumbnail).isShown());
    }

    /**
     * Like adds the signed-in user, id 1, after user 5 and raises the count to 2, and a second
     * Like takes it back; each tap finishes the screen and starts it again. Two quick taps on a
     * picture like post 10.
     */
    @Test
    public void likeUnlikeAndDoubleTapChangeTheServersCountAndTheScreen() throws Exception {
        signIn("alice_w", "alice123");
        SinglePostActivity frank = post(12);
        click(frank, R.id.LikeBtn);
        frank = reopened(frank);
        assertEquals("[5,1] 2", likedBy(12) + " " + text(frank, R.id.LikesCounter));
        click(frank, R.id.LikeBtn);
        frank = reopened(frank);
        assertEquals("[5] 1", likedBy(12) + " " + text(frank, R.id.LikesCounter));

        SinglePostActivity hike = post(10);
        click(hike, R.id.imagePreview);
        click(hike, R.id.imagePreview);
        hike = reopened(hike);
        assertEquals("[1] 1", likedBy(10) + " " + text(hike, R.id.LikesCounter));
    }

    @Test
    public void shareCarriesThePostsTextLinkPlaceAndPicture() throws Exception {
        signIn("alice_w", "alice123");
        assertEquals("A good read on bridges https://www.example.com/bridges", shared(post(4)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Worth watching https://youtu.be/M7lc1UVf-VE", shared(post(5)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Coffee time at:Place Bellecour, Lyon", shared(post(6)).getStringExtra(Intent.EXTRA_TEXT));

        SinglePostActivity hike = post(10);
        ImageView picture = (ImageView) hike.findViewById(R.id.imagePreview);
        // The picture host answers nowhere here: the picture is put in as if loaded.
        Picasso.with(hike).cancelRequest(picture);
        picture.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Intent share = shared(hike);
        assertEquals("Weekend hike at:Mont Blanc image/*", share.getStringExtra(Intent.EXTRA_TEXT) + " " + share.getType());
        // read() != -1 shows the shared stream holds at least one byte.
        assertTrue(context.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).read() != -1);
    }

    /**
     * The options menu of the user's own post edits its status, which the screen and the server
     * both show after a reopen. Delete, confirmed with the dialog's positive button, finishes the
     * screen, removes the post from the server and starts nothing.
     */
    @Test
    public void ownPostIsEditedAndDeleted() throws Exception {
        signIn("alice_w", "alice123");
        SinglePostActivity mine = post(7);
        menu(mine.findViewById(R.id.optionBtn), R.id.Edit);
        EditText edit = (EditText) mine.findViewById(R.id.StatusWrapper);
        assertEquals("Lunch with @bobby_k today #friday", edit.getText().toString());
        edit.setText("Lunch with @carol_m");
        click(mine, R.id.SaveBtn);
        mine = reopened(mine);
        assertEquals("Lunch with @carol_m", text(mine, R.id.status));
        JsonObject lunch = serverPost(7);
        assertEquals("Lunch with @carol_m", lunch.get("feedStatus").getAsString());

        menu(mine.findViewById(R.id.optionBtn), R.id.Delete);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(mine::isFinishing);
        // lunch is the object read before the delete; the server's list must no longer hold it.
        assertFalse(state("posts").contains(lunch));
        assertNull(nextStarted(mine));
    }

    /**
     * Comments list oldest first with name, text and date. An emoji typed at the cursor and a
     * backspace edit the field, and the sent comment reaches the server escaped and shows as a new
     * row. A blank comment sends nothing, and a comment on a missing post shows the server's
     * message and puts the send button back. Offline, each post's comments come from the cache.
     */
    @Test
    public void commentsAreListedAddedWithEmojiAndCachedPerPost() throws Exception {
        signIn("alice_w", "alice123");
        list(comments(2), R.id.CommentsList, 1);
        SinglePostActivity bob = post(1);
        click(bob, R.id.CommentBtn);
        CommentsActivity comments = build(CommentsActivity.class, opened(bob, CommentsActivity.class));
        RecyclerView list = list(comments, R.id.CommentsList, 2);
        assertTrue(rows(list).startsWith("Carol Mills\nWelcome Bob!\n2024-03-01 09:30\nMore\nAlice Walker\nHi Bob :)"));

        EditText field = (EditText) comments.findViewById(R.id.CommentWrapper);
        field.setText("Nice \"shot\" ");
        // Putting the cursor at the end and the focus on the field makes the emoji keyboard type
        // into it there.
        field.setSelection(field.length());
        shadowOf(comments).setCurrentFocus(field);
        click(comments, R.id.emoticonBtn);
        shadowOf(getMainLooper()).idle();
        GridView grid = (GridView) comments.findViewById(R.id.Emoji_GridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Two emojis are typed; the backspace below removes the second, leaving only the first.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        View backspace = comments.findViewById(R.id.emojis_backspace);
        // The backspace reacts to touch events, not clicks, so a down and an up are sent.
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        String typed = "Nice \"shot\" " + ((Emojicon) grid.getItemAtPosition(0)).getEmoji();
        assertEquals(typed, field.getText().toString());
        click(comments, R.id.CommentBtn);
        waitRows(list, 3);
        assertEquals(StringEscapeUtils.escapeJava(typed), state("comments").get(4).getAsJsonObject().get("comment").getAsString());
        assertTrue(rows(list).contains("Alice Walker\n" + typed + "\n"));

        click(comments, R.id.AnimCommentBtn);
        field.setText("   ");
        click(comments, R.id.CommentBtn);
        shadowOf(getMainLooper()).idle();
        // Four seed comments plus the one sent: the blank text added nothing.
        assertEquals(5, state("comments").size());

        CommentsActivity gone = comments(99);
        ((EditText) gone.findViewById(R.id.CommentWrapper)).setText("Hello?");
        click(gone, R.id.CommentBtn);
        waitUntil(() -> "No such post".equals(ShadowToast.getTextOfLatestToast()) && !gone.findViewById(R.id.loadingPanel).isShown());
        assertTrue(gone.findViewById(R.id.CommentBtn).isShown() && !gone.findViewById(R.id.loadingPanelSend).isShown());

        goOffline();
        String cached = rows(list(comments(1), R.id.CommentsList, 3));
        assertTrue(cached.contains("Welcome Bob!") && cached.contains(typed));
    }

    /**
     * A post is reported with the reason at place 1 and an empty other reason, and a comment is
     * reported with the reason at place 4 and a typed other reason. The server holds both, in
     * order, with the matching ids.
     */
    @Test
    public void anothersPostAndACommentAreReportedWithTheReasonsAndTheMainScreenOpens() throws Exception {
        signIn("alice_w", "alice123");
        SinglePostActivity frank = post(12);
        menu(frank.findViewById(R.id.optionBtn), R.id.Report);
        report(opened(frank, ReportActivity.class), 1, "");
        CommentsActivity comments = comments(1);
        menu(list(comments, R.id.CommentsList, 2).getChildAt(0).findViewById(R.id.optionBtn), R.id.Report);
        report(opened(comments, ReportActivity.class), 4, "Rude words");
        assertEquals("[{'userID':1,'postID':12,'reason':'This post is spam or a scam','otherReason':''},"
                + "{'userID':1,'commentID':1,'reason':'other reason','otherReason':'Rude words'}]", state("reports").toString().replace('"', '\''));
    }

    /**
     * Opening post 10 first caches it. With a refused token, the post, comments and report screens
     * show their errors and stay open, and publishing an empty post is refused. Offline, post 10
     * comes from the cache.
     */
    @Test
    public void serverErrorsAreShownAndAnOfflinePostComesFromTheCache() throws Exception {
        signIn("alice_w", "alice123");
        post(10);
        M.setToken("expired", context);
        SinglePostActivity failed = build(SinglePostActivity.class, new Intent().putExtra("FeedID", 12));
        toast(R.string.ServerError);
        click(failed, R.id.LikeBtn);
        CommentsActivity comments = comments(1);
        waitUntil(() -> comments.findViewById(R.id.empty).isShown());
        ReportActivity report = build(ReportActivity.class, new Intent().putExtra("FeedID", 12));
        click(report, R.id.InsertBtn);
        waitUntil(() -> screenText(report.findViewById(R.id.ParentLayoutNewReport)).contains(context.getString(R.string.ServerError)));
        assertTrue(report.findViewById(R.id.InsertBtn).isShown());
        PublishActivity publish = build(PublishActivity.class, null);
        click(publish, R.id.PublishBtn);
        toast(R.string.empty_message);
        assertFalse(report.isFinishing() || publish.isFinishing());

        goOffline();
        assertEquals("Weekend hike", text(post(10), R.id.status));
    }

    private MainActivity start() throws Exception {
        signIn("alice_w", "alice123");
        return build(MainActivity.class, null);
    }

    private <T extends Activity> T build(Class<T> screen, Intent intent) {
        // The intent is given the screen's class, so one read back from nextStarted can be built;
        // a null intent builds the screen with none.
        return Robolectric.buildActivity(screen, intent == null ? null : intent.setClass(context, screen)).setup().get();
    }

    /** Picks the reason at that place, types the other reason and sends. */
    private void report(Intent intent, int reason, String other) throws Exception {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        ((Spinner) report.findViewById(R.id.Reason)).setSelection(reason);
        // Idling lets the spinner's selection reach the screen before the other reason is typed.
        shadowOf(getMainLooper()).idle();
        ((TextInputLayout) report.findViewById(R.id.OtherReasonWrapper)).getEditText().setText(other);
        click(report, R.id.InsertBtn);
        // A sent report starts the main screen and shows the thank-you toast.
        opened(report, MainActivity.class);
        assertEquals("Thank you, the report was sent", ShadowToast.getTextOfLatestToast());
    }

    private CommentsActivity comments(int feedID) {
        return build(CommentsActivity.class, new Intent().putExtra("FeedID", feedID));
    }

    /** The post opened as its row opens it (the server does not read the "userID" it passes on). */
    private SinglePostActivity post(int id) throws Exception {
        return show(new Intent(context, SinglePostActivity.class).putExtra("FeedID", id).putExtra("userID", 0));
    }

    private static SinglePostActivity show(Intent intent) throws Exception {
        // The user name is filled only once the post's data has arrived.
        SinglePostActivity post = Robolectric.buildActivity(SinglePostActivity.class, intent).setup().get();
        waitUntil(() -> text(post, R.id.UserName).length() > 0);
        return post;
    }

    private static SinglePostActivity reopened(SinglePostActivity post) throws Exception {
        // Like and Save finish the screen and start it again; the new screen is built from the
        // started intent.
        waitUntil(post::isFinishing);
        return show(opened(post, SinglePostActivity.class));
    }

    private static Intent shared(SinglePostActivity post) throws Exception {
        click(post, R.id.ShareBtn);
        // Share starts a chooser, and the share intent rides inside it as EXTRA_INTENT.
        Intent chooser = nextStarted(post);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The screen opened last (the started screens are kept app-wide, newest first). */
    private static Intent opened(Activity from, Class<?> screen) throws Exception {
        // Waits because the screen may start only after a server answer.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the options under that button and picks one. */
    private static void menu(View button, int item) {
        button.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private void toast(int message) throws Exception {
        waitUntil(() -> context.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static String text(Activity screen, int... ids) {
        String out = "";
        for (int id : ids) {
            out += " " + ((TextView) screen.findViewById(id)).getText();
        }
        // substring(1) drops the leading space, so at least one id is needed.
        return out.substring(1);
    }

    private JsonArray state(String list) {
        return backend.state().getAsJsonArray(list);
    }

    /** The post as the server keeps it (the seed's posts are in id order, new ones come last). */
    private JsonObject serverPost(int id) {
        // Worked example: post 7 sits at index 6.
        return state("posts").get(id - 1).getAsJsonObject();
    }

    private JsonArray likedBy(int post) {
        return serverPost(post).getAsJsonArray("likedBy");
    }

    private static RecyclerView list(Activity screen, int id, int count) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        waitRows(list, count);
        return list;
    }

    private static void waitRows(RecyclerView list, int count) throws Exception {
        waitUntil(() -> list.getAdapter().getItemCount() == count);
    }

    /** What every row of the list shows, each drawn as the list draws it. */
    private static String rows(RecyclerView list) {
        // Each position is bound into a fresh holder that is never attached, so rows off the
        // screen are read too.
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.append(screenText(row.itemView));
        }
        return out.toString();
    }

    /** Pulls the list down as a user does to refresh it. */
}
