/*
 * Shows the back camera's preview full screen, with a half-transparent green layer on a second
 * surface stacked above it, and a seek bar that sets how strong the green is. onStart registers
 * this activity as the callback for both surfaces, and each callback tells them apart by which
 * holder it receives. surfaceCreated opens the camera for the preview surface and paints the layer
 * for the overlay surface. surfaceChanged then starts the preview and applies the posterize
 * effect, and surfaceDestroyed releases the camera. The zoom buttons and the preview callbacks
 * share the camera field, while isPreview records whether the preview must be stopped before it is
 * restarted.
 */
package com.welnotor.nightvisioncamera;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.List;
import java.util.Timer;

public class CameraScanActivity extends Activity implements SurfaceHolder.Callback
{
	/**
	 * The preview surface; callbacks compare their holder against surfaceHolder to pick the camera
	 * path.
	 */
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;

	/**
	 * The overlay surface, drawn by drawMyStuff and never given to the camera.
	 */
	SurfaceView surfaceView2;
	SurfaceHolder surfaceHolder2;
	
	Camera camera;
	Handler handler = new Handler();
	Timer timer = new Timer();
	/**
	 * Zoom index last sent to the camera, starting at 0 and kept between 0 and getMaxZoom() by
	 * zoomIn and zoomOut.
	 */
	int currentZoomLevel = 0;
	SeekBar sb = null; 
	boolean fsAdShown = false;
	
	@Override
	public void onStop()
	{
		super.onStop(); // Always call the superclass method first

		// Stop the tracker when it is no longer needed.
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Ends the timer's thread, which would otherwise outlive the activity.
		timer.cancel();
	}
	
	private InterstitialAd interstitial;	
	
	/**
	 * Runs on every onStart, so the tracker start here pairs with activityStop in onStop.
	 */
	public void showAd()
	{
		// Look up the AdView as a resource and load a request.
		AdView adview = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);

		// Obtain the shared Tracker instance.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_scan);

		// VERSION.SDK is a string, so it is parsed before comparing it with the API level.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			ActionBar aBar = this.getActionBar();
			
			aBar.hide();
		}
		
		// Locked to portrait so the display size used in drawMyStuff matches the overlay's layout.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		sb = findViewById(R.id.select_color);
		sb.setMax(255);
		// 45 is the same starting intensity that onStart and surfaceCreated draw.
		sb.setProgress(45);

		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) { 
					tryDrawing(progress);
				}
			}
		);

	}

	public void displayInterstitial() 
	{
		if(interstitial.isLoaded())
		{}
	}
	
	public void zoomOut(View view)
	{
		if (camera != null)
		{
			Camera.Parameters params = camera.getParameters();
			if (params.isZoomSupported())
			{
				// Steps down by 10 and stops at 0, so level 25 becomes 15 and level 7 becomes 0.
				if (currentZoomLevel < 10)
				{
					currentZoomLevel = 0;
				}
				else
				{
					currentZoomLevel = currentZoomLevel - 10;
				}
				params.setZoom(currentZoomLevel);
				camera.setParameters(params);
			}
		}
	}

	public void zoomIn(View view)
	{
		if (camera != null)
		{
			final Camera.Parameters params = camera.getParameters();
			if (params.isZoomSupported())
			{
				// Steps of 10, but within 10 of the maximum the level jumps to getMaxZoom().
				// With a maximum of 30, level 25 becomes 30.
				if (currentZoomLevel > (params.getMaxZoom() - 10))
				{
					currentZoomLevel = params.getMaxZoom();
				}
				else
				{
					// With a maximum of 30, level 10 becomes 20.
					currentZoomLevel = currentZoomLevel + 10;
					
				}
				params.setZoom(currentZoomLevel);
				camera.setParameters(params);
			}
		}
	}

	private void tryDrawing(int progress) 
	{
		drawMyStuff(progress);
	}
	
    Canvas canvas;
	private void drawMyStuff(int progress) 
	{
		// lockCanvas can return null before the overlay surface exists, for example on the call
		// from onStart, so nothing is drawn then and surfaceCreated draws again.
		canvas = surfaceHolder2.lockCanvas();
		Paint p = new Paint();
		Point size = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize(size);
		int width = size.x;
		final int height = size.y;
		
		p.setDither(true);
		
		p.setARGB(128,0,progress,0); // green of the chosen intensity, alpha 128.
				
		if (canvas != null)
		{
			// The paint has alpha 128, so the old frame is cleared first; drawing over it would
			// blend the new green into the old one.
			canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);    
			// The rectangle spans the whole display size rather than the surface's own size.
			canvas.drawRect(0,0,width,height,p);            
			surfaceHolder2.unlockCanvasAndPost(canvas);
		}
	}

	  @Override
	  public void onStart() 
	  {
	    super.onStart();
	    
	    surfaceView = findViewById(R.id.previewCam);
	  	surfaceHolder = surfaceView.getHolder();
	  	surfaceHolder.addCallback(this);
	    
	    surfaceView2 = findViewById(R.id.drawsurface);
		// Puts the overlay above the preview surface, and the transparent format set below lets
		// the preview show through the cleared areas.
		surfaceView2.setZOrderMediaOverlay(true);
		surfaceHolder2 = surfaceView2.getHolder();
		surfaceHolder2.addCallback(this);
		surfaceHolder2.setFormat(PixelFormat.TRANSPARENT);
		
		showAd();
	    tryDrawing(45);
	  }

	  private void getCameraInstance()
	  {
		  camera = null;
			   
		  camera = Camera.open(); // Warning: Remember to call this.camera.release().
	  }

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) 
	  {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.camera_scan, menu);
	    return true;
	  }
	 
	  // Opens the first back-facing camera, or camera 0 if there is none.
	  public static Camera open()
	  {
		  // Stays null when the device reports no cameras.
		  Camera camera = null;
		  
		  int numberOfCameras = Camera.getNumberOfCameras();
		  
		  if (numberOfCameras != 0)
		  {
			  int cameraIndex = 0;
			  CameraInfo cameraInfo = new CameraInfo();
			  
			  for (cameraIndex = 0; cameraIndex < numberOfCameras; cameraIndex++)
			  {
				  Camera.getCameraInfo(cameraIndex, cameraInfo);
				  
				  if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK)
				  {
					  camera = Camera.open(cameraIndex);
				  
					  break;
				  }
			  }

			  // The loop ends with cameraIndex equal to the count only when no back camera is
			  // found, because break leaves it lower; with two front cameras the index reaches 2
			  // and camera 0 is opened.
			  if (cameraIndex == numberOfCameras)
			  {
				  camera = Camera.open(0);
			  }
		  }
		  
		  return camera;
	  }

	  private boolean isPreview = false; // Whether the preview is running
	  
		@Override
		public void surfaceChanged(SurfaceHolder holderSent, int format, int width, int height)
		{
			if(holderSent == surfaceHolder)
			{
				// A running preview is stopped before the display is set again for the new surface
				// size.
				if (isPreview == true) 
				{ 
					try 
					{ 	
						camera.stopPreview();
						isPreview = false; 
					}
					catch (Exception e) 
					{ 
						Log.e("except","surfaceChanged",e);
					}
				}
				
				// camera is null here if open() found no cameras or threw in surfaceCreated.
				if (this.camera != null)
				{
					try 
					{
						camera.setPreviewDisplay(holderSent);	                 
						camera.startPreview();
						
						isPreview = true;
						
						// The posterize effect is set after the preview has started, each time the
						// surface changes, on cameras that offer it; setParameters throws for others.
						Camera.Parameters parameters = camera.getParameters();                    
						List<String> effects = parameters.getSupportedColorEffects();
						if (effects != null && effects.contains(Camera.Parameters.EFFECT_POSTERIZE))
						{
                    		parameters.setColorEffect(Camera.Parameters.EFFECT_POSTERIZE);                    
                    		camera.setParameters(parameters);
						}
					}
					catch (IOException e) 
					{
						// The camera is released on failure, so it is not held without a preview.
						Log.e("except","surfaceChanged",e);
						
						releaseCamera();
					} 
				}
			}
		}

	  	@Override
		public void surfaceCreated(SurfaceHolder holderSent)
		{
			if(holderSent==surfaceHolder)
			{
				try 
				{
					// Only opens the camera; the preview starts in surfaceChanged, which follows
					// surfaceCreated.
					this.camera = open();
				} 
				catch (Exception e)
				{
					Log.e("except","surfaceCreated Camera.open()",e);
				
					releaseCamera();
				}  
			}
			
			if(holderSent==surfaceHolder2)
			{
			    tryDrawing(45);
			    // Resets the seek bar to the value just drawn; if the bar held another value,
			    // onProgressChanged draws 45 again.
			    sb.setProgress(45);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holderSent)
		{
			if(holderSent == surfaceHolder)
			{
				// The camera is released whenever the preview surface goes away and is opened
				// again in the next surfaceCreated.
				releaseCamera();
			}
		}

		/**
		 * Errors from stopping or releasing are logged; if a call throws, the steps after it,
		 * including clearing camera and isPreview, are skipped.
		 */
		private void releaseCamera()
		{		
			try 
			{
				camera.stopPreview();
				camera.release();
				camera = null;
				
				isPreview = false;
			}
			catch (Exception e) 
			{
				Log.e("except","releaseCamera",e);
			}
		}
}
