// Stand-in for the ad SDK's error; the stand-in ads never fail.
package com.facebook.ads;

public class AdError
{
}
