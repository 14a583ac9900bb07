// Stand-in for the ad SDK: the native ad's callbacks.
package com.facebook.ads;

public interface NativeAdListener extends AdListener
{
    void onMediaDownloaded(Ad ad);
}
