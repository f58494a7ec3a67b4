package com.welnotor.nightvisioncamera;

import static org.junit.Assert.*;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraScanActivityTest
{
	@Test
	public void launchShowsTheScreenAndRegistersOnBothHolders()
	{
		CameraScanActivity a = Robolectric.buildActivity(CameraScanActivity.class).setup().get();

		assertFalse(a.getActionBar().isShowing());
		SeekBar sb = a.findViewById(R.id.select_color);
		assertEquals(255, sb.getMax());
		assertEquals(45, sb.getProgress());
		assertTrue(a.findViewById(R.id.adView) instanceof AdView);
		for (int id : new int[] {R.id.previewCam, R.id.drawsurface})
		{
			SurfaceView view = a.findViewById(id);
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
			assertTrue(holder.getCallbacks().contains(a));
		}
	}
}
