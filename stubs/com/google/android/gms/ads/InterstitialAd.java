// Stand-in for the ad service's full-screen ad, which no registry here serves: never loaded.
package com.google.android.gms.ads;

import android.util.Log;

public class InterstitialAd
{
	public boolean isLoaded()
	{
		Log.i("InterstitialAd", "isLoaded: no ad service here, false");
		return false;
	}
}
