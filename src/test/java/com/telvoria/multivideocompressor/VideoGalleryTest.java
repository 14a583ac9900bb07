/*
 * Exercises VideoGalleryACT against real files in Robolectric's external storage. video writes
 * zero-filled files of a given size into the app folder, openGallery lays the grid out so its rows
 * exist, and pickFromMenu reaches each row's popup through the window manager's views. The tests
 * cover which files are listed, the Uris handed to play and share, and deletion through the
 * confirm dialog until the empty text shows.
 */
package com.telvoria.multivideocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryTest
{
    File folder;
    VideoGalleryACT activity;
    GridView grid;

    @Before
    public void makeAppFolder()
    {
        folder = new File(Environment.getExternalStorageDirectory(), "Multi Video Compressor");
        folder.mkdirs();
    }

    private File video(String name, int bytes) throws Exception
    {
        File file = new File(folder, name);
        // Creating the parent also lets names with a subfolder, such as sub/inner.mp4, be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private void openGallery()
    {
        activity = Robolectric.setupActivity(VideoGalleryACT.class);
        grid = activity.findViewById(R.id.gridVideos);
        // Without measure and layout the grid creates no child views, and getChildAt would return
        // null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
    }

    /** Opens the row's menu and picks the item at index (0 Play, 1 Share, 2 Delete). */
    private void pickFromMenu(int row, int index)
    {
        grid.getChildAt(row).findViewById(R.id.imgShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is the most recently added window, so the last view in the window manager's
        // list is searched for its ListView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        menu.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view)
    {
        // Depth-first search that returns the first ListView found, or null. The loop condition
        // ends at once for views that are not groups.
        if (view instanceof ListView)
        {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsOnlyVideoFilesOverOneKilobyteStraightInTheAppFolder() throws Exception
    {
        video("clip.mp4", 2048);
        video("small.mp4", 1024);
        video("CLIP.MP4", 2048);
        video("notes.txt", 2048);
        video("sub/inner.mp4", 2048);
        openGallery();
        // Only clip.mp4 qualifies: small.mp4 is exactly 1024 bytes, not over it; CLIP.MP4 has an
        // upper-case extension; notes.txt is not a video; sub/inner.mp4 is not directly in the
        // folder.
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getChildAt(0);
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Type : mp4", ((TextView) row.findViewById(R.id.txtDuration)).getText().toString());
        // Even zero-filled content yields a drawable for the icon.
        assertNotNull(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.txtEmpty).getVisibility());
    }

    @Test
    public void playAndShareHandOnTheProviderUriWithReadGrant() throws Exception
    {
        video("clip.mp4", 2048);
        openGallery();
        // The folder name's space appears as %20 in the provider path.
        Uri expected = Uri.parse("content://com.telvoria.multivideocompressor.provider/external/Multi%20Video%20Compressor/clip.mp4");

        pickFromMenu(0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(expected, play.getData());
        assertEquals("video/*", play.getType());
        // The read grant lets the receiving app open the content Uri.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        pickFromMenu(0, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share Intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(expected, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private void answerDelete(int row, int button)
    {
        pickFromMenu(row, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Laying the grid out again after idle rebuilds its rows from the changed adapter before
        // the next lookup.
        grid.layout(0, 0, 480, 800);
    }

    @Test
    public void deleteAsksFirstThenRemovesFileAndRowUntilEmptyTextShows() throws Exception
    {
        File first = video("first.mp4", 2048);
        File second = video("second.mp4", 2048);
        openGallery();
        // The shown order decides which file the first delete removes, so the test reads it from
        // the row instead of assuming first.mp4.
        File firstShown = new File(folder, ((TextView) grid.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());

        // A negative answer leaves both files and both rows.
        answerDelete(0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists() && second.exists());
        assertEquals(2, grid.getAdapter().getCount());

        answerDelete(0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(firstShown.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txtEmpty).getVisibility());

        answerDelete(0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists() || second.exists());
        assertEquals(0, grid.getAdapter().getCount());
        // Removing the last video shows this toast and, through onListChanged, the empty text.
        assertEquals("No Video Found..", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());
    }
}
