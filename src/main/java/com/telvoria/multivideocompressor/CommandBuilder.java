package com.telvoria.multivideocompressor;

public class CommandBuilder
{
    /**
     * FFmpeg arguments that overwrite outputPath with the part of inputPath from startTime lasting
     * duration (seconds), scaled to resolution ("WxH"), as MPEG-4 video with AAC audio.
     */
    public static String[] buildCompressCommand(float startTime, float duration, String inputPath, String resolution, String outputPath)
    {
        return new String[]{"-y", "-ss", String.valueOf(startTime), "-t", String.valueOf(duration), "-i", inputPath,
                "-s", resolution, "-c:v", "mpeg4", "-c:a", "aac", outputPath};
    }
}
