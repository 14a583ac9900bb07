package com.telvoria.multivideocompressor;

/**
 * One chosen video: its file name, the part to compress (start and length in seconds) and the
 * quality, 1 to 4, that Video_Creator maps to a frame size.
 */
public class VideoItem
{
    private String name;
    private float startTime;
    private float duration;
    private int quality;

    public VideoItem(String name, float startTime, float duration)
    {
        this.name = name;
        this.startTime = startTime;
        this.duration = duration;
    }

    public String getName()
    {
        return name;
    }

    public float getStartTime()
    {
        return startTime;
    }

    public float getDuration()
    {
        return duration;
    }

    public int getQuality()
    {
        return quality;
    }

    public void setQuality(int quality)
    {
        this.quality = quality;
    }

    /**
     * The row shown in Compressor_Activity's list: name and length.
     */
    @Override
    public String toString()
    {
        return name + "\n" + VideoUtils.formatDuration((long) (duration * 1000));
    }
}
