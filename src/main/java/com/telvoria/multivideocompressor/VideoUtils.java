/*
 * Static helpers shared across screens: a list of selected video paths that other classes fill and
 * read by index, the external storage root ending in a slash, a clock-style duration formatter,
 * and a scan of the app's own folder for video files.
 */
package com.telvoria.multivideocompressor;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class VideoUtils {
    public static ArrayList<String> videoFiles = new ArrayList<>();
    public static String storageRoot = Environment.getExternalStorageDirectory().getPath() + "/";

    /**
     * Splits milliseconds into hours, minutes and seconds. Hours appear only when nonzero and are
     * not padded; minutes and seconds are padded to two digits. 3,725,000 ms gives 1:02:05, and
     * 65,000 ms gives 01:05.
     */
    public static String formatDuration(long duration) {
        String duration_str = "";
        int h_val = (int) (duration / (60 * 60 * 1000));
        int m_val = (int) ((duration % (60 * 60 * 1000)) / (60 * 1000));
        int s_val = (int) ((duration % (60 * 1000)) / (1000));
        if (h_val > 0)
            duration_str += h_val + ":";
        duration_str += ((m_val < 10) ? "0" + m_val : m_val) + ":";
        duration_str += (s_val < 10) ? "0" + s_val : s_val;
        return duration_str;
    }

    /**
     * Lists only the files directly inside the folder named after app_name on external storage.
     * Subfolders are logged but not searched, and a missing or unreadable folder yields an empty
     * list.
     */
    public static ArrayList<String> listVideoFiles(Context context) {
        ArrayList<String> videos = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory(),
                "/" + context.getString(R.string.app_name));
        File list[] = file.listFiles();

        if (list != null)
        {
            for (int i = 0; i < list.length; i++)
            {
                if (list[i].isFile())
                {
                    System.out.println("File " + list[i].getName());
                    // The extension test is a substring match, so "clip.mp4.part" also passes.
                    // Files of 1024 bytes or less are skipped.
                    if (list[i].getName().contains(".mp4") || list[i].getName().contains(".3gp") ||
                            list[i].getName().contains(".avi") || list[i].getName().contains(".mkv") ||
                            list[i].getName().contains(".mov") || list[i].getName().contains(".flv") || list[i].getName().contains(".wmv"))
                    {
                        if (list[i].length() > 1 * 1024)
                        {
                            videos.add(list[i].getPath());
                        }
                    }
                }
                else if (list[i].isDirectory())
                {
                    System.out.println("Directory " + list[i].getName());
                }
            }
        }
        return videos;
    }
}
