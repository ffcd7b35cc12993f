/*
 * Span for hashtags in a TextView: it paints the tag bold in a fixed colour and, on click, toasts
 * the spanned text, which it finds from the span's own start and end in the view's text.
 */
package com.zalnerix.socialnetwork.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Clickable span for a hashtag: drawn like a mention, a click shows the tag.
 */
public class HashTag extends ClickableSpan {
  Context context;

  public HashTag(Context ctx) {
    context = ctx;
  }

  @Override
  public void updateDrawState(@NonNull TextPaint ds) {
    // super is not called, so ClickableSpan's default link colour and underline are never applied.
    ds.setARGB(255, 30, 144, 255);
    ds.setTypeface(Typeface.DEFAULT_BOLD);
  }

  @Override
  public void onClick(View widget) {
    // Assumes the span sits in a TextView whose text is Spanned; the cast fails otherwise.
    Spanned s = (Spanned) ((TextView) widget).getText();
    M.Toast(context, s.subSequence(s.getSpanStart(this), s.getSpanEnd(this)).toString());
  }
}
