/*
 * Robolectric tests drive CameraScanActivity through its lifecycle and its SurfaceHolder
 * callbacks, with cameras registered per test through ShadowCamera. Each test starts from a
 * freshly set-up activity and adds its cameras before calling surfaceCreated, where the activity
 * opens one. ShadowLog output serves as evidence for ad, tracker and caught-exception calls, while
 * substitute holders and canvases record what the overlay draws.
 */
package com.welnotor.nightvisioncamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CameraScanActivityTest
{
	ActivityController<CameraScanActivity> controller;
	CameraScanActivity a;

	@Before
	public void launch()
	{
		// Clearing logs and camera info before setup means each test sees only its own log lines,
		// and the activity launches with no camera registered.
		ShadowLog.reset();
		ShadowCamera.clearCameraInfo();
		controller = Robolectric.buildActivity(CameraScanActivity.class).setup();
		a = controller.get();
	}

	/**
	 * Registers an id with a facing so the activity's camera lookup can find it.
	 */
	static void addCamera(int id, int facing)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/**
	 * Clicks a sibling of the seek bar by its index in the shared parent; the zoom test shows
	 * index 1 zooming in and index 2 zooming out.
	 */
	void click(int child)
	{
		((ViewGroup) a.findViewById(R.id.select_color).getParent()).getChildAt(child).performClick();
	}

	@Test
	public void launchShowsTheScreenAndRegistersOnBothHolders()
	{
		assertFalse(a.getActionBar().isShowing());
		SeekBar sb = a.findViewById(R.id.select_color);
		assertEquals(255, sb.getMax());
		assertEquals(45, sb.getProgress());
		assertTrue(a.findViewById(R.id.adView) instanceof AdView);
		for (int id : new int[] {R.id.previewCam, R.id.drawsurface})
		{
			SurfaceView view = a.findViewById(id);
			// The activity registers itself as the callback on both the preview and the drawing
			// holder.
			assertTrue(shadowOf(view).getFakeSurfaceHolder().getCallbacks().contains(a));
		}
	}

	@Test
	public void previewOpensTheBackCameraPosterizesWhereSupportedAndReleasesIt()
	{
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
		a.surfaceCreated(a.surfaceHolder);
		Camera camera = a.camera;
		// Front is id 0 and back is id 1, so opening id 1 shows the back camera is preferred over
		// the lower id.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		a.surfaceChanged(a.surfaceHolder, 0, 480, 640);
		assertTrue(shadowOf(camera).isPreviewing());
		// No supported effects are listed yet, so the first surfaceChanged sets none; listing
		// posterize makes the next call apply it.
		assertNull(camera.getParameters().getColorEffect());
		camera.getParameters().set("effect-values", "none,posterize");
		a.surfaceChanged(a.surfaceHolder, 0, 480, 640);
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(a.surfaceHolder, shadowOf(camera).getPreviewDisplay());
		assertEquals(Camera.Parameters.EFFECT_POSTERIZE, camera.getParameters().getColorEffect());

		a.surfaceDestroyed(a.surfaceHolder);
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(a.camera);
	}

	@Test
	public void openFallsBackToCameraZeroElseNull()
	{
		// With no cameras the result is null; with only front cameras it falls back to id 0.
		assertNull(CameraScanActivity.open());
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		assertNotNull(CameraScanActivity.open());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void withoutACameraEveryCallbackAndButtonLeavesTheAppRunning()
	{
		a.surfaceCreated(a.surfaceHolder);
		a.surfaceChanged(a.surfaceHolder, 0, 480, 640);
		click(1);
		click(2);
		a.surfaceDestroyed(a.surfaceHolder);
		assertNull(a.camera);
		// Releasing a null camera is caught and logged under the tag "except" rather than
		// crashing.
		assertEquals("releaseCamera", ShadowLog.getLogsForTag("except").get(0).msg);
	}

	@Test
	public void tintFillsTheOverlayWithTheChosenGreen()
	{
		List<String> drawn = new ArrayList<>();
		Canvas canvas = new Canvas()
		{
			@Override
			public void drawColor(int color, PorterDuff.Mode mode)
			{
				drawn.add(color == Color.TRANSPARENT && mode == PorterDuff.Mode.CLEAR ? "clear" : "color");
			}

			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint)
			{
				drawn.add(Integer.toHexString(paint.getColor()));
			}
		};
		// lockCanvas returns the recording canvas, so each overlay draw is captured as a clear
		// followed by a colour.
		a.surfaceHolder2 = new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override
			public Canvas lockCanvas()
			{
				return canvas;
			}
		};
		SeekBar sb = a.findViewById(R.id.select_color);

		// Progress 200 is 0xc8 in the green byte under alpha 0x80, giving 8000c800.
		sb.setProgress(200);
		a.surfaceCreated(a.surfaceHolder2);
		assertEquals(45, sb.getProgress());
		// The seek bar clamps 300 to its maximum of 255, drawn as 8000ff00.
		sb.setProgress(300);
		assertEquals(255, sb.getProgress());
		// surfaceCreated draws 45, and moving the seek bar back to 45 draws it once more.
		assertEquals(List.of("clear", "8000c800", "clear", "80002d00", "clear", "80002d00", "clear", "8000ff00"), drawn);
	}

	@Test
	public void zoomButtonsStepByTenWithinTheCameraRange()
	{
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		a.surfaceCreated(a.surfaceHolder);
		Camera.Parameters params = a.camera.getParameters();
		click(1);
		// Without zoom-supported set, zooming in leaves the zoom at 0.
		assertEquals(0, params.getZoom());

		params.set("zoom-supported", "true");
		params.set("max-zoom", "30");
		List<Integer> zooms = new ArrayList<>();
		for (int child : new int[] {1, 1, 1, 1, 2, 2, 2, 2})
		{
			click(child);
			zooms.add(a.camera.getParameters().getZoom());
		}
		// Each step moves by 10 and is clamped to the range 0 to max-zoom 30, so the fourth click
		// in either direction changes nothing.
		assertEquals(List.of(10, 20, 30, 30, 20, 10, 0, 0), zooms);
	}

	@Test
	public void optionsMenuIsInflated()
	{
		assertTrue(a.onCreateOptionsMenu(new RoboMenu(a)));
	}

	@Test
	public void bannerIsRequestedAndTrackerFollowsTheActivity()
	{
		assertTrue(ShadowLog.getLogsForTag("AdView").get(0).msg.startsWith("loadAd "));
		// The start entry is logged during setup, and stopping the controller adds the stop entry.
		controller.stop();
		List<ShadowLog.LogItem> tracked = ShadowLog.getLogsForTag("EasyTracker");
		assertEquals("activityStart CameraScanActivity", tracked.get(0).msg);
		assertEquals("activityStop CameraScanActivity", tracked.get(1).msg);
	}
}
