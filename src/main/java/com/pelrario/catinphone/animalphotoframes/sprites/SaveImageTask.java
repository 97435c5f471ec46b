/*
 * Saves a bitmap as a full-quality JPEG on a background thread and reports back on the UI thread:
 * doInBackground returns the written file or null, and onPostExecute either passes that file to
 * the FrameCallback or shows a toast.
 */
package com.pelrario.catinphone.animalphotoframes.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.pelrario.catinphone.R;
import com.pelrario.catinphone.animalphotoframes.data.FrameCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the picture as a JPEG file under Pictures/<app name> off the UI thread, then hands the
 * file to the callback; a failed write shows the disk space message instead.
 */
public class SaveImageTask extends AsyncTask<Void, Void, File> {
    private Context context;
    private Bitmap bitmap;
    private FrameCallback callback;

    public SaveImageTask(Context context, Bitmap bitmap, FrameCallback callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(Void... params) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        // Each save gets a name made from the current time in milliseconds plus .jpg.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            // The result of mkdirs is not checked; if the folder cannot be made, opening the
            // stream below throws and the save ends as a failure.
            dir.mkdirs();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (IOException e) {
            // null is the failure signal that onPostExecute turns into the disk-space toast.
            return null;
        } finally {
            // Runs on success and failure alike, closing the stream whenever it was opened.
            StreamUtils.close(out);
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            callback.onFileReady(file);
        } else {
            Toast.makeText(context, R.string.unable_to_save_collage_check_disk_space, Toast.LENGTH_LONG).show();
        }
    }
}
