/*
 * Runs Video_Creator end to end with the machine's ffmpeg and ffprobe. Each test fills the static
 * lists as Compressor_Activity would, starts the activity, advances the main looper until the next
 * screen is started, then checks files and views. One test compresses two real clips while another
 * ffmpeg command is busy; the other runs online with a missing input and checks the ads and the
 * move to the gallery.
 */
package com.telvoria.multivideocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class VideoCreatorTest
{
    @Before
    public void clearChoice() throws Exception
    {
        // The library runs the program that it keeps in the app's files; here that is the machine's
        // ffmpeg. Each test has a new app, for which a new process would make a new FFmpeg.
        Files.createSymbolicLink(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ffmpeg").toPath(), Paths.get("/usr/bin/ffmpeg"));
        // Clearing the library's private singleton makes the next getInstance build an FFmpeg for
        // the new application instead of reusing the last test's.
        Field instance = FFmpeg.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        VideoUtils.videoFiles.clear();
        Compressor_Activity.videoItems.clear();
        // Points VideoUtils.storageRoot at Robolectric's external storage plus a slash, the tree
        // in which the test later looks for outputs.
        VideoUtils.storageRoot = Environment.getExternalStorageDirectory().getPath() + "/";
    }

    private static String run(String... command) throws Exception
    {
        // stderr is merged into stdout so ffmpeg's messages show in failures. The \A delimiter
        // makes next() return the whole stream as one token, read before waitFor so a full pipe
        // cannot hold up the process.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** Chooses a video as Compressor_Activity does: path and item at the same index. */
    private static void choose(String path, float duration, int quality)
    {
        VideoItem item = new VideoItem(new File(path).getName(), 0, duration);
        item.setQuality(quality);
        VideoUtils.videoFiles.add(path);
        Compressor_Activity.videoItems.add(item);
    }

    /**
     * Starts Video_Creator, then makes the FFmpeg that the launcher would have made. Making it
     * clears the app's flags, after which Robolectric starts no activity, so it comes second; the
     * first command runs only after a 4 s delay.
     */
    private static Video_Creator start()
    {
        Video_Creator activity = Robolectric.buildActivity(Video_Creator.class).setup().get();
        Compressor_Activity.ffmpeg = FFmpeg.getInstance(activity);
        return activity;
    }

    /**
     * Runs the main looper, past Video_Creator's delays, until it starts the next screen. Each
     * file handed to the media scanner must already exist.
     */
    private static Intent runUntilNextScreen(Video_Creator activity) throws InterruptedException
    {
        // Each round moves the looper clock 500 ms and sleeps 50 ms of real time so the ffmpeg
        // process can progress. The 600 rounds allow 300 s of looper time, after which whatever
        // was started, possibly null, is returned.
        for (int i = 0; i < 600 && shadowOf(activity).peekNextStartedActivity() == null; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            // Checked every round, so a path handed to the scanner before its file exists fails at
            // once.
            for (String scanned : ShadowMediaScannerConnection.getSavedPaths())
            {
                assertTrue(scanned, new File(scanned).exists());
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void compressesEachVideoInOrderThenOpensGallery() throws Exception
    {
        File inputs = new File(Environment.getExternalStorageDirectory(), "DCIM");
        inputs.mkdirs();
        for (String name : new String[]{"holiday_clip.mp4", "birthday_party.mp4"})
        {
            String path = new File(inputs, name).getPath();
            run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=4:size=640x360:rate=25", "-f", "lavfi",
                    "-i", "sine=duration=4", "-c:v", "mpeg4", "-c:a", "aac", path);
            // Each clip asks for 2 s at quality 2, so each output should last about 2 s; the probe
            // below expects 640x480 for that quality.
            choose(path, 2, 2);
        }

        Video_Creator activity = start();
        // Another command starts before the first file's turn comes; that file waits for it.
        while (activity.currentIndex == 0)
        {
            // Real sleeps let work proceed while idle() runs only tasks already due, without
            // moving the looper clock.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // -re reads the 6 s test source at its own rate, so this command stays busy for about 6 s
        // of real time; -f null - discards the result.
        Compressor_Activity.ffmpeg.execute(new String[]{"-re", "-f", "lavfi", "-i", "testsrc=duration=6", "-f", "null", "-"},
                new ExecuteBinaryResponseHandler());
        assertNotNull(activity.findViewById(R.id.progress_wheel));
        Intent next = runUntilNextScreen(activity);
        assertEquals(VideoGalleryACT.class.getName(), next.getComponent().getClassName());

        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        String[] outputs = folder.list();
        // Sorting puts birthday_party's output first, though holiday_clip was chosen first.
        Arrays.sort(outputs);
        assertEquals(2, outputs.length);
        assertTrue(outputs[0], outputs[0].matches("birthday_p(_\\d\\d){5}_\\d{4}\\.mp4"));
        assertTrue(outputs[1], outputs[1].matches("holiday_cl(_\\d\\d){5}_\\d{4}\\.mp4"));
        assertEquals(new HashSet<>(Arrays.asList(new File(folder, outputs[0]).getPath(), new File(folder, outputs[1]).getPath())),
                ShadowMediaScannerConnection.getSavedPaths());
        // The path shown belongs to birthday_party, the second and so the last video compressed.
        assertEquals(new File(folder, outputs[0]).getPath(), ((TextView) activity.findViewById(R.id.txtPath)).getText().toString());
        for (String output : outputs)
        {
            String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width,height:format=duration",
                    "-of", "default=nw=1", new File(folder, output).getPath());
            // With default=nw=1 ffprobe prints bare key=value lines, so one stream's codec, width
            // and height appear in a row.
            assertTrue(probe, probe.contains("codec_name=mpeg4\nwidth=640\nheight=480") && probe.contains("codec_name=aac"));
            float duration = Float.parseFloat(probe.substring(probe.indexOf("duration=") + 9).trim());
            assertEquals(2f, duration, 0.1f);
        }
    }

    @Test
    public void onlineFillsNativeAdAndInterstitialLeadsToGallery() throws Exception
    {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes isNetworkAvailable true, which the assertion below
        // requires.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A missing input makes ffmpeg fail; the chain still ends and moves on.
        choose("/missing/input_video.mp4", 2, 1);

        Video_Creator activity = start();
        // The ad classes post onAdLoaded to the main looper, so this idle delivers it and fills
        // the container.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isNetworkAvailable());
        LinearLayout container = activity.findViewById(R.id.native_ad_container);
        assertEquals(1, container.getChildCount());
        assertTrue(((TextView) container.findViewById(R.id.native_ad_title)).getText().length() > 0);
        assertEquals(View.VISIBLE, container.findViewById(R.id.native_ad_call_to_action).getVisibility());

        Intent next = runUntilNextScreen(activity);
        assertEquals(VideoGalleryACT.class.getName(), next.getComponent().getClassName());
        // The activity finishes itself on its way to the gallery.
        assertTrue(activity.isFinishing());
    }
}
