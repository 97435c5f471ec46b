/*
 * Decodes bitmaps in two ways. loadScaledBitmap reads a file path twice through the content
 * resolver: first for bounds only, then subsampled toward the screen size using
 * calculateInSampleSize and rotated by the EXIF orientation. The asset methods treat an asset
 * image as an equal columns by rows grid, numbered row by row from 0, and decode cells with a
 * region decoder. Missing files, out-of-memory and I/O errors end in a null result rather than a
 * thrown exception.
 */
package com.pelrario.catinphone.animalphotoframes.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static Bitmap loadScaledBitmap(Context context, String imagePath, int screenWidth, int screenHeight) {
        Uri fileUri = getFileUri(imagePath);
        // Flip tags, other values and an unreadable file, whose exception is swallowed, all leave
        // the angle at 0.
        int orientation = 0;
        Matrix matrix = new Matrix();
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            int tag = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
            } else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
            } else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
            }
        } catch (Exception e) {
        }
        matrix.postRotate(orientation);

        Bitmap bitmap = null;

        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(fileUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, so
            // bitmap is still null afterwards.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(stream, null, options);

            options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);

            // Truncation keeps a factor of 1 at 1, turns 2 into 3 and 3 into 4. The decoder then
            // rounds down to a power of two, so 3 acts as 2.
            options.inSampleSize = (int) (options.inSampleSize * 1.5f);

            // The bounds pass consumed the stream, so a fresh one is opened for the pixel decode.
            StreamUtils.close(stream);
            stream = context.getContentResolver().openInputStream(fileUri);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(stream, null, options);

            if (orientation != 0) {
                // A 90 or 270 degree turn swaps width and height; filtering smooths the resampled
                // pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (FileNotFoundException e) {
            Log.e("retro", "file " + imagePath + " not found");
            bitmap = null;
        } catch (OutOfMemoryError e) {
            // Whatever bitmap was decoded before memory ran out is released, and null is returned.
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
            bitmap = null;
        } finally {
            StreamUtils.close(stream);
        }
        return bitmap;
    }

    private static Uri getFileUri(String imagePath) {
        return Uri.fromFile(new File(imagePath));
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final float totalPixels = options.outHeight * options.outWidth;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images that fit within both requested sides keep factor 1. Otherwise the start value
        // divides the shorter side of a landscape image by reqHeight, or the width of any other
        // image by reqWidth.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            // Raises the factor until the sampled pixel count fits in twice the requested area.
            // Example: 4000x3000 for 1080x1920 starts at round(3000/1920)=2; 12,000,000/4 =
            // 3,000,000 is under 4,147,200, so 2 is returned.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns end - start + 1 tiles for indices start through end inclusive, in that order, or
     * null on an I/O error.
     */
    public static Bitmap[] sliceAssetBitmaps(Context context, String assetName, int columns, int rows, int start, int end) {
        Bitmap[] tiles = null;
        try {
            InputStream assetStream = context.getAssets().open(assetName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(assetStream, null, options);

            float contentWidth = options.outWidth;
            float contentHeight = options.outHeight;

            // Tile sizes stay fractional and are truncated only when each rectangle is built, so
            // rounding never accumulates across columns.
            float tileWidth = contentWidth / columns;
            float tileHeight = contentHeight / rows;

            BitmapFactory.Options tileOptions = new BitmapFactory.Options();
            tileOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            tiles = new Bitmap[(end - start) + 1];
            int i = 0;
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(assetStream, false);
            for (int index = start; index <= end; index++) {
                int columnIndex = index % columns;
                int rowIndex = index / columns;
                // Example: a 400x200 sheet with 4 columns and 2 rows has 100x100 tiles; index 5 is
                // column 1, row 1, giving Rect(100, 100, 200, 200).
                Rect tileRect = new Rect((int) (tileWidth * columnIndex), (int)(tileHeight * rowIndex), (int) (tileWidth * columnIndex + tileWidth), (int) (tileHeight * rowIndex + tileHeight));
                tiles[i++] = regionDecoder.decodeRegion(tileRect, tileOptions);
            }
            // Frees the decoder after the last tile; the decoded tiles are separate bitmaps and
            // stay usable.
            regionDecoder.recycle();
            StreamUtils.close(assetStream);

        } catch (IOException e) {
            e.printStackTrace();
            tiles = null;
        }
        return tiles;
    }

    /**
     * Decodes only the cell at index, using the same row-by-row grid arithmetic as
     * sliceAssetBitmaps, or returns null on an I/O error.
     */
    public static Bitmap decodeAssetRegion(Context context, String assetName, int columns, int rows, int index) {
        Bitmap tile = null;
        try {
            InputStream assetStream = context.getAssets().open(assetName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(assetStream, null, options);

            float contentWidth = options.outWidth;
            float contentHeight = options.outHeight;

            float tileWidth = contentWidth / columns;
            float tileHeight = contentHeight / rows;

            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(assetStream, false);

            int columnIndex = index % columns;
            int rowIndex = index / columns;
            Rect tileRect = new Rect((int) (tileWidth * columnIndex), (int) (tileHeight * rowIndex), (int) (tileWidth * columnIndex + tileWidth), (int) (tileHeight * rowIndex + tileHeight));
            tile = regionDecoder.decodeRegion(tileRect, options);
            regionDecoder.recycle();
            StreamUtils.close(assetStream);
        } catch (IOException e) {
            e.printStackTrace();
            tile = null;
        }
        return tile;
    }

    public static Bitmap decodeAsset(Context context, String assetName) {
        InputStream assetStream = null;
        try {
            // A failed open leaves the stream null, and decodeStream then returns null instead of
            // a bitmap.
            assetStream = context.getAssets().open(assetName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(assetStream);
        StreamUtils.close(assetStream);
        return bitmap;
    }

}
