/*
 * Feeds an AdapterView one cell per drawable resource id in the given array. Each cell inflates
 * the frame cell layout and puts that id's image into its ImageView, and a null array gives zero
 * cells.
 */
package com.pelrario.catinphone.animalphotoframes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrario.catinphone.R;

public class FrameAdapter extends BaseAdapter {
    private Context context;
    private Integer[] thumbnails;

    public FrameAdapter(Context context, Integer[] thumbnails) {
        this.context = context;
        this.thumbnails = thumbnails;
    }

    @Override
    public int getCount() {
        return thumbnails != null ? thumbnails.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Item and id are both just the position, not the resource id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reused cells skip inflation but still get their image reset, since they still show the
        // previous position's thumbnail.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layoutframe, null);
        }

        ImageView imageView = convertView.findViewById(R.id.imageView_frame);
        imageView.setImageResource(thumbnails[position]);

        return convertView;
    }
}
