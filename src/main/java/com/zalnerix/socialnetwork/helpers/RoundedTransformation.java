/*
 * Makes a circular bitmap for avatars. The centred square from CropSquareTransformation becomes a
 * shader, and a circle as wide as the square is drawn with it onto a new transparent bitmap.
 */
package com.zalnerix.socialnetwork.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that cuts the centred square of the picture into a circle (avatars).
 */
public class RoundedTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap square = new CropSquareTransformation().transform(source);
        int size = square.getWidth();
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For a 300×200 source the square is 200, so the circle has its centre at (100, 100) and
        // radius 100, touching all four edges.
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The square is never the returned bitmap, so it can be recycled; if the crop made a new
        // bitmap, the crop has already recycled the source.
        square.recycle();
        return result;
    }

    @Override
    public String key() {
        return "rounded";
    }
}
