/*
 * Renders text, upper-cased, in bold Arial onto a new bitmap sized to fit it, reusing one static
 * Paint whose settings each call overwrites.
 */
package com.belvenex.vpnfree.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BitmapGenerator {

    public static Paint paint = new Paint();

    public static Bitmap getTextAsBitmap(String text, float textSize, int textColor) {
        text = text.toUpperCase();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        float baseline = -paint.ascent(); // ascent() is negative
        // Adding 0.5 before the int cast rounds to the nearest pixel, so 120.4 becomes 120 and
        // 120.6 becomes 121; empty text gives width 0, which createBitmap rejects.
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height + 25, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

}
