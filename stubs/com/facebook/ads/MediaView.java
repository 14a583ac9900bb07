// Stand-in for the ad SDK's view of the same name: a plain view that layouts can inflate.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View
{
    public MediaView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
