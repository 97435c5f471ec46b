/*
 * Shows every frame as a thumbnail in a grid and, when one is tapped, starts StickerActivityPath
 * with that frame's resource id in the extra "frame". The grid's adapter and the click handler
 * both read FrameData, and the item position is the only link between them.
 */
package com.pelrario.catinphone.animalphotoframes.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelrario.catinphone.R;
import com.pelrario.catinphone.animalphotoframes.adapter.FrameAdapter;
import com.pelrario.catinphone.animalphotoframes.data.FrameData;

/**
 * Grid of the frame thumbnails; a tap opens the editor with that frame.
 */
public class FrameSelectionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_selections);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.choose_a_frame);

        GridView gridView = (GridView) findViewById(R.id.gridView_frames);
        gridView.setAdapter(new FrameAdapter(this, FrameData.thumbnailResIds));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FrameSelectionsActivity.this, StickerActivityPath.class);
                // The grid position indexes frameResIds directly, so that array must hold each
                // frame at the same index as its thumbnail in thumbnailResIds.
                intent.putExtra("frame", FrameData.frameResIds[position]);
                startActivity(intent);
            }
        });
    }
}
