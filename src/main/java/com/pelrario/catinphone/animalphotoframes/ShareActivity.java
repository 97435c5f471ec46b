package com.pelrario.catinphone.animalphotoframes;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.pelrario.catinphone.R;

import java.io.File;

/**
 * Shows the saved picture (extra "imgurl") and shares it.
 */
public class ShareActivity extends AppCompatActivity {
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The extra must be a file path. If it is absent, new File(null) throws
        // NullPointerException.
        imageFile = new File(getIntent().getStringExtra("imgurl"));
        ImageView imageView = (ImageView) findViewById(R.id.imageView_saved);
        // decodeFile gives null for an unreadable file, and the view then shows nothing.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
    }

    public void shareImage(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // From Android 7 a file:// address may not leave the app, so the file goes out through
        // the app's FileProvider with a read grant.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser shows every time, even when a default app is set.
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }
}
