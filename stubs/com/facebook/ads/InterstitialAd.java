// Stand-in for the ad SDK's full-screen ad: it loads at once on the main thread, opens no
// connection, and show() reports the ad as displayed and then closed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId)
    {
    }

    public void setAdListener(InterstitialAdListener adListener)
    {
        listener = adListener;
    }

    public void loadAd()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public void show()
    {
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
    }
}
