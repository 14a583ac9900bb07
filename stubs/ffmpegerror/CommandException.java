// Stand-in for the FFmpeg library's exception: thrown when a command is still running.
package ffmpegerror;

public class CommandException extends Exception
{
    public CommandException(String message)
    {
        super(message);
    }
}
