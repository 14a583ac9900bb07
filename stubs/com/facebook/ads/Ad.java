// Stand-in for the ad SDK that the app was written against: no ad service is contacted.
package com.facebook.ads;

public interface Ad
{
}
