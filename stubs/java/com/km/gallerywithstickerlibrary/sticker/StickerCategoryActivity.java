// Stand-in for the maker's sticker library's catalogue, written for this project: it offers a few plain shapes,
// written as PNG files, and returns the chosen one's file URI in "StickerpathList".
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StickerCategoryActivity extends Activity {
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout row = new LinearLayout(this);
        for (int i = 0; i < COLORS.length; i++) {
            // A triangle, a square, a pentagon, then a circle.
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(COLORS[i]);
            if (i == COLORS.length - 1) {
                canvas.drawCircle(100, 100, 90, paint);
            } else {
                Path path = new Path();
                for (int k = 0; k < i + 3; k++) {
                    double t = 2 * Math.PI * k / (i + 3) - Math.PI / 2;
                    float x = 100 + 90 * (float) Math.cos(t), y = 100 + 90 * (float) Math.sin(t);
                    if (k == 0) path.moveTo(x, y); else path.lineTo(x, y);
                }
                canvas.drawPath(path, paint);
            }
            final File file = new File(getCacheDir(), "sticker_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            ImageView view = new ImageView(this);
            view.setImageBitmap(bitmap);
            view.setOnClickListener(v -> {
                ArrayList<String> chosen = new ArrayList<>();
                chosen.add(Uri.fromFile(file).toString());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", chosen));
                finish();
            });
            row.addView(view, new LinearLayout.LayoutParams(0, -2, 1));
        }
        setContentView(row);
    }
}
