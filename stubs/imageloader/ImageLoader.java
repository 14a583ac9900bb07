// Stand-in for the image loader that the app was written against: hands on to Glide 3.7.0, whose
// load/centerCrop/placeholder/crossFade/into chain the adapter calls.
package imageloader;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageLoader
{
    public static RequestManager with(Activity activity)
    {
        return Glide.with(activity);
    }
}
