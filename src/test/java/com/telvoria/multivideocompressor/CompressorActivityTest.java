/*
 * Drives Compressor_Activity under Robolectric. It clicks the add button, answers the picker with
 * one file: Uri and one content: Uri, and checks the list rows and then the static lists that
 * Video_Creator receives after compress. Other tests cover compress with nothing chosen and
 * VideoUtils.formatDuration's padding. The static lists are cleared before each test because they
 * survive from one activity instance to the next.
 */
package com.telvoria.multivideocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CompressorActivityTest
{
    @Before
    public void clearChoice()
    {
        VideoUtils.videoFiles.clear();
        Compressor_Activity.videoItems.clear();
        // Robolectric reports armeabi-v7a, which the FFmpeg library checks with native code that
        // only a device has; an x86_64 device is checked in Java.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
    }

    private Compressor_Activity launch()
    {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telvoria.multivideocompressor");
        // setup runs create, start and resume, so onCreate's FFmpeg load and click listeners are
        // in place before the test clicks.
        return (Compressor_Activity) Robolectric.buildActivity(Compressor_Activity.class, launcher).setup().get();
    }

    @Test
    public void picksTwoVideosAndCompressStartsVideoCreatorWithBothInOrder()
    {
        Compressor_Activity activity = launch();
        activity.findViewById(R.id.btnAdd).performClick();
        // The picker Intent is only recorded, not run; receiveResult later answers it.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("video/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // The first comes as a file: Uri, the second as a content: Uri that MediaStore resolves.
        ShadowMediaMetadataRetriever.addMetadata("/videos/first.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s, which formatDuration shows as 1:02:05; 65000 ms
        // gives 01:05.
        ShadowMediaMetadataRetriever.addMetadata("/videos/second.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        Uri second = Uri.parse("content://com.android.providers.media.documents/document/video%3A2");
        // getPath calls only moveToFirst, getString and close on the cursor, so the fake overrides
        // just these three.
        shadowOf(activity.getContentResolver()).setCursor(second, new BaseCursor()
        {
            public boolean moveToFirst()
            {
                return true;
            }

            public String getString(int column)
            {
                return "/videos/second.mp4";
            }

            public void close()
            {
            }
        });
        Intent result = new Intent();
        // getPath returns this Uri's path, /videos/first.mp4, which is the key the retriever
        // metadata was added under.
        ClipData clip = ClipData.newRawUri("videos", Uri.parse("file:///videos/first.mp4"));
        clip.addItem(new ClipData.Item(second));
        result.setClipData(clip);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);

        ListView list = activity.findViewById(R.id.listVideos);
        assertEquals(2, list.getAdapter().getCount());
        // Measuring and laying out the list makes it create its row views, which getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("first.mp4\n01:05", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("second.mp4\n1:02:05", ((TextView) list.getChildAt(1)).getText().toString());

        // The second radio button gives quality 2 through its index in the group, and every item
        // then carries it.
        activity.findViewById(R.id.quality2).performClick();
        activity.findViewById(R.id.btnCompress).performClick();
        assertEquals(Video_Creator.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("/videos/first.mp4", VideoUtils.videoFiles.get(0));
        assertEquals("/videos/second.mp4", VideoUtils.videoFiles.get(1));
        assertEquals("first.mp4", Compressor_Activity.videoItems.get(0).getName());
        assertEquals(65f, Compressor_Activity.videoItems.get(0).getDuration(), 0.001f);
        // Picked videos start at 0 s, so the whole file is used.
        assertEquals(0f, Compressor_Activity.videoItems.get(1).getStartTime(), 0f);
        assertEquals(2, Compressor_Activity.videoItems.get(1).getQuality());
    }

    @Test
    public void compressWithNoVideoShowsToastAndStartsNothing()
    {
        Compressor_Activity activity = launch();
        activity.findViewById(R.id.btnCompress).performClick();
        assertEquals("Please add a video first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void formatDurationPadsMinutesAndSecondsButNotHours()
    {
        // 999 ms counts as 0 s. Minutes and seconds show two digits in all four cases, and hours
        // appear only from 3600000 ms, without padding.
        assertEquals("00:00", VideoUtils.formatDuration(999));
        assertEquals("59:59", VideoUtils.formatDuration(3599000));
        assertEquals("1:00:00", VideoUtils.formatDuration(3600000));
        assertEquals("10:00:01", VideoUtils.formatDuration(36001000));
    }
}
