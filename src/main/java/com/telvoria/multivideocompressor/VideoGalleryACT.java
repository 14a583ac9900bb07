/*
 * Shows the app folder's videos in a grid and toggles the empty text. onCreate lists the files,
 * gives them to VideoAdapter with this activity as listener, and calls onListChanged once itself
 * so the text starts in the right state.
 */
package com.telvoria.multivideocompressor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Lists the videos in the app's folder; the empty text shows when there are none.
 */
public class VideoGalleryACT extends AppCompatActivity implements VideoAdapter.OnListChangedListener
{
    View emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        emptyText = findViewById(R.id.txtEmpty);
        ArrayList<String> videos = VideoUtils.listVideoFiles(this);
        ((GridView) findViewById(R.id.gridVideos)).setAdapter(new VideoAdapter(this, videos, this));
        onListChanged(videos);
    }

    @Override
    public void onListChanged(ArrayList<String> arrayList)
    {
        // An empty list makes the text visible; a non-empty one hides it.
        emptyText.setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
