// Stand-in for the FFmpeg library's callback that the app was written against; see FFmpeg.
package ffmpeg;

public interface CommandCallback
{
    void onStart();

    void onProgress(String message);

    void onFailure(String message);

    void onSuccess(String message);

    void onFinish();
}
