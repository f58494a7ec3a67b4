// Stand-in for the ad service's request, which no registry here serves: it holds nothing.
package com.google.android.gms.ads;

import android.util.Log;

public class AdRequest
{
	public static class Builder
	{
		public AdRequest build()
		{
			Log.i("AdRequest", "build, no targeting given");
			return new AdRequest();
		}
	}
}
