/*
 * Static helpers shared by the screens. The signed-in user's token and id live in the private
 * "SocialNetwork" preferences file: the API calls read the token and SignOut removes both values.
 * A single progress dialog is kept in a static field, so showDialog and hideDialog pair up across
 * screens. The clipboard helpers all go through copy. Other helpers check connectivity, show
 * toasts and snackbars, share a shown picture through a FileProvider and widen a pane.
 */
package com.zalnerix.socialnetwork.helpers;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.data.MessagesItem;
import com.zalnerix.socialnetwork.data.PostsItem;

import org.apache.commons.lang.StringEscapeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shared helpers: the signed-in user's token and id, messages, the progress dialog and the
 * clipboard.
 */
public class M {
    private static final String PREFS = "SocialNetwork";
    /**
     * The only dialog reference; showing a new dialog first dismisses this one, so these helpers
     * show at most one dialog at a time.
     */
    private static ProgressDialog mDialog;

    public static SharedPreferences getSharedPref(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor editSharedPref(Context context) {
        return getSharedPref(context).edit();
    }

    /** The token the login returned, or null when nobody is signed in. */
    public static String getToken(Context context) {
        return getSharedPref(context).getString("token", null);
    }

    public static void setToken(String token, Context context) {
        // commit writes synchronously, so a read right after it sees the new token.
        editSharedPref(context).putString("token", token).commit();
    }

    public static int getID(Context context) {
        // 0 when no id is stored, for example after SignOut.
        return getSharedPref(context).getInt("id", 0);
    }

    public static void setID(int id, Context context) {
        editSharedPref(context).putInt("id", id).commit();
    }

    /** Forgets the signed-in user's token and id. */
    public static void SignOut(Context context) {
        editSharedPref(context).remove("token").remove("id").commit();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when no network is active, and the answer is then false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAndroid5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void Toast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** Shows the message in a Snackbar on the given view. */
    public static void T(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void L(String message) {
        Log.d("AppLog", message);
    }

    /** Shows the progress dialog, replacing one still shown. */
    public static void showDialog(Context context) {
        hideDialog();
        mDialog = new ProgressDialog(context);
        mDialog.setIndeterminate(true);
        mDialog.show();
    }

    public static void hideDialog() {
        // Does nothing to a missing or already hidden dialog, but always clears the reference.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /** Clears the notification with this id (MainService uses the conversation id). */
    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** Puts the message's text, unescaped, on the clipboard. False when it has no text. */
    public static boolean copyMessage(Context context, MessagesItem message) {
        // unescapeJava turns Java escape sequences such as backslash-n back into the characters
        // they stand for before copying.
        if (message.getReply() == null) {
            return false;
        }
        copy(context, StringEscapeUtils.unescapeJava(message.getReply()));
        return true;
    }

    /**
     * Puts the post's address on the clipboard: its link (a YouTube link as youtu.be), else its
     * picture or video on the server.
     */
    public static void copyUrl(Context context, PostsItem post) {
        if (post.getLink() != null) {
            // For type "youtube" the link field holds what follows the youtu.be host, so a value
            // abc becomes the short youtu.be address ending in abc; other link types are copied as
            // they are.
            copy(context, post.getLink().getType().equals("youtube")
                    ? "https://youtu.be/" + post.getLink().getLink() : post.getLink().getLink());
        } else if (post.getFeedFile() != null) {
            // Feed type "2" takes the video folder and any other type the home images folder, with
            // the file name appended.
            copy(context, "https://api.example/Backend/" + ("2".equals(post.getFeedType())
                    ? "video/" : "image/home/") + post.getFeedFile());
        } else {
            Toast(context, context.getString(R.string.SomethingWentWrong));
        }
    }

    private static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text serves as both the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /** Saves the picture the view shows to a file and returns its Uri, or null if it can't. */
    public static Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Only a bitmap drawable has pixels to save; a null drawable or any other kind gives null.
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The time in the name keeps each share in its own file under the app's external pictures
        // folder.
        File file = new File(imageView.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "share_image_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // The authority must match the FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            return FileProvider.getUriForFile(imageView.getContext(), "com.zalnerix.socialnetwork.fileprovider", file);
        } catch (IOException e) {
            return null;
        }
    }

    /** Lets the conversations pane take the whole width while the messages pane is hidden. */
    public static void ParameterLayout(View layout) {
        // The cast requires the view to sit in a LinearLayout; zero weight with full width lets
        // the width alone decide the size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.weight = 0;
        layout.setLayoutParams(params);
    }
}
