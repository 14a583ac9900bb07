// Stand-in for the FFmpeg library that the app was written against: runs the machine's `ffmpeg`
// program with the given arguments on a thread of its own and reports to the callback on the
// main thread.
package ffmpeg;

import android.os.Handler;
import android.os.Looper;

import ffmpegerror.CommandException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg
{
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread running;

    public synchronized void execute(final String[] args, final CommandCallback callback) throws CommandException
    {
        if (running != null && running.isAlive())
        {
            throw new CommandException("An FFmpeg command is still running");
        }
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                callback.onStart();
            }
        });
        running = new Thread(new Runnable()
        {
            public void run()
            {
                final StringBuilder output = new StringBuilder();
                int exitCode = -1;
                try
                {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        output.append(line).append('\n');
                        final String message = line;
                        mainHandler.post(new Runnable()
                        {
                            public void run()
                            {
                                callback.onProgress(message);
                            }
                        });
                    }
                    exitCode = process.waitFor();
                }
                catch (Exception e)
                {
                    output.append(e);
                }
                final boolean success = exitCode == 0;
                mainHandler.post(new Runnable()
                {
                    public void run()
                    {
                        if (success)
                        {
                            callback.onSuccess(output.toString());
                        }
                        else
                        {
                            callback.onFailure(output.toString());
                        }
                        callback.onFinish();
                    }
                });
            }
        });
        running.start();
    }
}
