/*
 * Clickable span for mention text in a TextView, drawn bold in a fixed colour, that opens the
 * mentioned user's profile when tapped. onClick reads the span's own bounds from the widget's
 * Spanned text, drops the first character and passes the rest to getUserInfoByMention. That method
 * asks the backend for the user and either starts ProfileActivity with the returned id or shows a
 * toast.
 */
package com.zalnerix.socialnetwork.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.activities.ProfileActivity;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.UsersItem;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Mention extends ClickableSpan {
  Context context;
  TextPaint textPaint;
  public Mention(Context ctx) {
    context = ctx;
  }

  @Override
  public void updateDrawState(@NonNull TextPaint ds) {
    textPaint = ds;
    ds.setColor(ds.linkColor);
    // The fixed opaque ARGB value replaces the link colour set on the line above, so the link
    // colour never shows.
    ds.setARGB(255, 30, 144, 255);
    ds.setTypeface(Typeface.DEFAULT_BOLD);
  }

  @Override
  public void onClick(View widget) {
    // The casts require the span to be attached to a TextView whose text is Spanned.
    TextView tv = (TextView) widget;
    Spanned s = (Spanned) tv.getText();
    int start = s.getSpanStart(this);
    int end = s.getSpanEnd(this);
    // Skip the leading mention character
    String theWord = s.subSequence(start + 1, end).toString();
    // For a span over "@sam", start 0 and end 4 give "sam", which is the lookup key.
    getUserInfoByMention(theWord);
  }

  private void getUserInfoByMention(String theWord) {
    UsersAPI mUsersAPI = APIService.createService(UsersAPI.class,
        M.getToken(context), "https://api.example/Backend/");
    mUsersAPI.getUserInfoByMention(theWord, new Callback<UsersItem>() {
      @Override
      public void success(UsersItem usersItem, Response response) {
        // An id of 0 in the response means the name is not registered.
        if (usersItem.getId() != 0) {
          Intent mIntent = new Intent(context, ProfileActivity.class);
          mIntent.putExtra("userID", usersItem.getId());
          context.startActivity(mIntent);
        } else {
          M.Toast(context, context.getString(R.string.Not_registered));
        }
      }

      @Override
      public void failure(RetrofitError error) {
        // A failed lookup also hides the dialog held by M before the error toast is shown.
        M.hideDialog();
        M.Toast(context, context.getString(R.string.ServerError));
      }
    });
  }
}
