// Stand-in for the maker's text-art library's editor, written for this project: it edits the text of b_3 and returns
// the text drawn on a PNG file as "textimgurl".
package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextArtLibActivity extends Activity {
    /** The text being edited, set by the caller before starting this screen. */
    public static TextArtLibTextArtView b_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (b_3 == null) {
            b_3 = new TextArtLibTextArtView(this);
        }
        final EditText input = new EditText(this);
        input.setText(b_3.text);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> done(input.getText().toString()));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(input);
        root.addView(done);
        setContentView(root);
    }

    private void done(String text) {
        b_3.text = text;
        File file = new File(getCacheDir(), "textart_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b_3.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().putExtra("textimgurl", file.getAbsolutePath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }
}
