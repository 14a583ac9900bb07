/*
 * Collects the videos to compress and hands them to Video_Creator through static state. Each
 * picked Uri becomes a file path, its length is read with MediaMetadataRetriever, and the path
 * goes into VideoUtils.videoFiles while a matching VideoItem goes into videoItems. The compress
 * button stamps the chosen quality on every item, then starts Video_Creator, which also uses the
 * static ffmpeg. Because the lists are static, they outlive this activity and keep growing with
 * each pick.
 */
package com.telvoria.multivideocompressor;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The start screen: the user adds videos through the system picker, chooses a quality and starts
 * Video_Creator. videoItems stays in the same order as VideoUtils.videoFiles.
 */
public class Compressor_Activity extends AppCompatActivity
{
    static final int REQUEST_PICK_VIDEOS = 1;
    /**
     * Reassigned on every onCreate, so it holds the instance obtained by the most recent activity.
     */
    public static FFmpeg ffmpeg;
    /**
     * The adapter wraps this list itself, so additions made here need notifyDataSetChanged before
     * they appear.
     */
    public static ArrayList<VideoItem> videoItems = new ArrayList<>();
    ArrayAdapter<VideoItem> listAdapter;
    RadioGroup qualityGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compressor);
        ffmpeg = FFmpeg.getInstance(this);
        try
        {
            // Copies the FFmpeg program built for this device's processor into the app's files.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler());
        }
        catch (FFmpegNotSupportedException e)
        {
            Toast.makeText(this, "FFmpeg is not supported on this device", Toast.LENGTH_LONG).show();
        }
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, videoItems);
        ((ListView) findViewById(R.id.listVideos)).setAdapter(listAdapter);
        qualityGroup = findViewById(R.id.groupQuality);
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, REQUEST_PICK_VIDEOS);
            }
        });
        findViewById(R.id.btnCompress).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Video_Creator is started only when at least one item exists.
                if (videoItems.isEmpty())
                {
                    Toast.makeText(Compressor_Activity.this, "Please add a video first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The radio buttons stand in the order of the qualities 1 to 4.
                int quality = qualityGroup.indexOfChild(findViewById(qualityGroup.getCheckedRadioButtonId())) + 1;
                // With the second button checked, indexOfChild gives 1 and quality is 2. With none
                // checked, the id is -1, no view is found, indexOfChild returns -1 and quality
                // becomes 0.
                for (VideoItem item : videoItems)
                {
                    item.setQuality(quality);
                }
                startActivity(new Intent(Compressor_Activity.this, Video_Creator.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_VIDEOS || resultCode != RESULT_OK || data == null)
        {
            return;
        }
        ClipData clipData = data.getClipData();
        // With EXTRA_ALLOW_MULTIPLE the choices arrive as ClipData, one item per video; a single
        // choice may come only through getData.
        if (clipData != null)
        {
            for (int i = 0; i < clipData.getItemCount(); i++)
            {
                addVideo(clipData.getItemAt(i).getUri());
            }
        }
        else if (data.getData() != null)
        {
            addVideo(data.getData());
        }
        // One refresh follows all additions; Uris that getPath could not resolve leave no row.
        listAdapter.notifyDataSetChanged();
    }

    private void addVideo(Uri uri)
    {
        // An unresolved Uri is dropped before either list changes, so both lists stay the same
        // length.
        String path = getPath(uri);
        if (path == null)
        {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        long durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try
        {
            // release declares IOException, so the call needs this catch; a failure there still
            // lets the video be added.
            retriever.release();
        }
        catch (IOException ignored)
        {
        }
        VideoUtils.videoFiles.add(path);
        // Start 0 and the full length select the whole video; 65000 ms, for example, becomes 65.0
        // s. Quality stays 0 until the compress button sets it.
        videoItems.add(new VideoItem(new File(path).getName(), 0, durationMs / 1000f));
    }

    /**
     * A file: Uri's path, or a content: Uri's MediaStore DATA column; null when neither is known.
     */
    private String getPath(Uri uri)
    {
        if ("file".equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null)
        {
            return null;
        }
        // A query with no row gives null; the cursor is closed either way.
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }
}
