// Stand-in for the maker's text-art library's text view, written for this project: it holds a text and its font
// and draws the text.
package com.km.textartlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class TextArtLibTextArtView extends View {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    String text = "";

    public TextArtLibTextArtView(Context context) {
        super(context);
        paint.setTextSize(96 * context.getResources().getDisplayMetrics().density);
    }

    public void setInitialFontName(String assetPath) {
        paint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText(text, 0, -paint.getFontMetricsInt().top, paint);
    }

    /** The text drawn on a bitmap just large enough for it. */
    Bitmap toBitmap() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))),
                fm.bottom - fm.top, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
