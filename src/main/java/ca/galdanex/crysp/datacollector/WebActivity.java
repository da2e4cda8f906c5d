/*
 * Collects swipe data by showing a WebView with either a website or a fixed series of bundled
 * images for the user to swipe over. Every touch goes to TouchFeatures first. When it reports a
 * finished stroke, the matching direction counter is raised and the stroke is written through
 * ModelStorage for ConfigActivity.user, together with the sensor lines gathered during that
 * stroke. Accelerometer and gyroscope events arrive on a separate HandlerThread and are added to
 * the shared sensorData list only while the static swiping flag is set. The UI thread writes and
 * clears that same list under the same lock.
 */
package ca.galdanex.crysp.datacollector;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;

public class WebActivity extends Activity {
	private WebView webview;
	/**
	 * Static reference to the current instance, set in onCreate, so other code can reach the
	 * running activity.
	 */
	public static Activity webActivity;

	private boolean isWeb = true;

	// Motion sensors
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor gyro;

	/**
	 * Static stroke counts per direction, seeded in onCreate from the stored stats and raised in
	 * dispatchTouchEvent.
	 */
	static int upCtr = 0;
	static int downCtr = 0;
	static int leftCtr = 0;
	static int rightCtr = 0;
	static boolean isSwiping = false;

	/**
	 * Target number of strokes per direction; updateCounters shows how many are still needed.
	 */
	private final int REQ_GESTURES = 150;

	// Swipe events for features extraction
	double[] fv = new double[TouchFeatures.featureSetSize];
	ArrayList<TouchPoint> points;

	// Sensor readings collected while swiping
	ArrayList<String> sensorData;

	/**
	 * Static, so the picture position is kept when the activity is created again.
	 */
	private static int imgCounter = 0;
	
	/**
	 * Each entry is a small HTML page that shows one bundled image wider than the view, so it can
	 * be scrolled by swiping.
	 */
	String[] imgViews = {
		"<html><head></head><body><img src=\"file:///android_asset/img/cd11.jpg\" width=\"250%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/cd12.jpg\" width=\"250%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/cd13.jpg\" width=\"250%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/cd14.jpg\" width=\"250%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/cd15.jpg\" width=\"250%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/cd16.jpg\" width=\"250%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/cd17.jpg\" width=\"250%\"\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/cd18.jpg\" width=\"275%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/cd19.jpg\" width=\"275%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/cd20.jpg\" width=\"275%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/cd21.jpg\" width=\"275%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/cd22.jpg\" width=\"275%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/cd23.jpg\" width=\"275%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/diff_1.png\" width=\"275%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/diff_2.png\" width=\"275%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/diff_3.png\" width=\"275%\"></body></html>",
		"<html><head></head><body><img src=\"file:///android_asset/img/diff_4.png\" width=\"275%\"></body></html>"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		webActivity = this;

		// Hide controls
		findViewById(R.id.controls_layout).setVisibility(View.GONE);

		// Init counters and list of strokes
		int []swipeCounter = ModelStorage.readModelStats(ConfigActivity.user);
		// The stored stats array is read in the order up, down, left, right.
		upCtr = swipeCounter[0];
		downCtr = swipeCounter[1];
		leftCtr = swipeCounter[2];
		rightCtr = swipeCounter[3];
		updateCounters();

		// Motion sensors
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		gyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

		sensorData = new ArrayList<String>();

		// Field initializers run before onCreate, so this is null on each new instance and a new
		// thread is started.
		if(sensorThread == null){
			sensorThread = new SensorHandlerThread("SensorHandlerThread");
		}

		sensorListener = new MySensorEventListener();
		// Passing the thread's handler makes sensor callbacks run on that thread rather than the
		// UI thread, which is why sensorData needs a lock.
		sensorManager.registerListener(sensorListener, accelerometer,
				SensorManager.SENSOR_DELAY_FASTEST, sensorThread.handler);
		sensorManager.registerListener(sensorListener, gyro,
				SensorManager.SENSOR_DELAY_FASTEST, sensorThread.handler);

		points = new ArrayList<TouchPoint>();

		webview = (WebView)findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());

		isWeb = true;
		TextView changeView = (TextView)findViewById(R.id.view_type);
		changeView.setText(" Game ");
		changeView.setOnClickListener(viewSwitchHandler);
		
		TextView nextPicView = (TextView)findViewById(R.id.next_pic);
		nextPicView.setOnClickListener(viewSwitchHandler);
		
		TextView prevPicView = (TextView)findViewById(R.id.prev_pic);
		prevPicView.setOnClickListener(viewSwitchHandler);
		
		webview.loadUrl("http://www.wikipedia.org/");
	}

	// Sensor event listener
	MySensorEventListener sensorListener = null;
	SensorHandlerThread sensorThread = null;

	private class MySensorEventListener implements SensorEventListener {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent sensorEvent) {
			// Readings are kept only while swiping() is true, so sensorData holds samples from the
			// current stroke only.
			if (swiping()) {
				long timestamp = 0;
				float x = 0, y = 0, z = 0;
				Sensor mySensor = sensorEvent.sensor;

				if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					timestamp = sensorEvent.timestamp;
					x = sensorEvent.values[0];
					y = sensorEvent.values[1];
					z = sensorEvent.values[2];
					synchronized (sensorData)
					{
						// Accelerometer line format: "A", event timestamp in nanoseconds, then x,
						// y, z.
						sensorData.add("A," + timestamp + "," + x + "," + y + "," + z);
					}
				}

				if (mySensor.getType() == Sensor.TYPE_GYROSCOPE) {
					timestamp = sensorEvent.timestamp;
					x = sensorEvent.values[0];
					y = sensorEvent.values[1];
					z = sensorEvent.values[2];
					synchronized (sensorData)
					{
						// Gyroscope lines use the same layout with "G" and end with a semicolon.
						sensorData.add("G," + timestamp + "," + x + "," + y + "," + z + ";");
					}
				}
			}
		}
	}

	public class SensorHandlerThread extends HandlerThread {

		private Handler handler;

		/**
		 * start() must run before getLooper(), which returns null for a thread that has not
		 * started and otherwise waits until its looper is ready.
		 */
		public SensorHandlerThread(String name) {
			super(name);
			start();
			handler = new Handler(getLooper());
		}

	}

	@Override
	public void onDestroy() {
		// Unregistering first means no new sensor events are posted to the handler once its looper
		// quits.
		sensorManager.unregisterListener(sensorListener);
		sensorThread.quit();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;

		// Back steps through the WebView's history first and falls through to the normal
		// behaviour, usually closing the activity, only when there is no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			isConsumed = true;
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

	@Override
	public boolean dispatchTouchEvent (MotionEvent ev) {
		if(TouchFeatures.procEvent(ev) == true) {
			// New stroke was completed; fv[0] holds its direction (0 up, 1 down, 2 left, 3 right)
			double[] fv = TouchFeatures.getFV();
			if(fv[0] == 0.0) {
				upCtr++;
			} else if(fv[0] == 1.0) {
				downCtr++;
			} else if(fv[0] == 2.0) {
				leftCtr++;
			} else if(fv[0] == 3.0){
				rightCtr++;
			}
			updateCounters();

			// Write model into file
			ArrayList<TouchPoint> points = TouchFeatures.getTouchPoints(); // Retrieve points from features class
			// The stroke is saved together with the sensor lines gathered during it. Clearing
			// afterwards makes the next stroke start with an empty list. The lock keeps the sensor
			// thread from adding to the list while it is written and cleared.
			synchronized (sensorData)
			{
				ModelStorage.writeModel(ConfigActivity.user, fv, points, sensorData);
				sensorData.clear();
			}
		}
		// The event is still dispatched normally after feature processing, so the WebView keeps
		// scrolling while strokes are recorded.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Both accessors are static synchronized, so the flag is read and written under the class lock
	 * from the sensor thread and the UI thread.
	 */
	public static synchronized void setSwiping(boolean swiping) {
		isSwiping = swiping;
	}

	public static synchronized boolean swiping() {
		return isSwiping;
	}

	// Switches between web and picture views, and pages through pictures
	View.OnClickListener viewSwitchHandler =
		new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if(id == R.id.view_type) {
					// Toggling to false switches to picture mode, shows the paging controls and
					// loads the image at the stored imgCounter.
					isWeb = !isWeb;
					if(isWeb == false) {
						((TextView)findViewById(R.id.view_type)).setText("Browse ");
						View controlsLayout = findViewById(R.id.controls_layout);
						controlsLayout.setVisibility(View.VISIBLE);
						
						reloadPicControls();
						
						webview.loadDataWithBaseURL(null, imgViews[imgCounter], "text/html", "utf-8", null);
					} else {
						((TextView)findViewById(R.id.view_type)).setText(" Game ");
						findViewById(R.id.controls_layout).setVisibility(View.GONE);
						webview.loadUrl("http://www.wikipedia.org/");
					}
				} else if(id == R.id.prev_pic){
					prevPic();
				} else if(id == R.id.next_pic){
					nextPic();
				}
			}
		};
	
		private void nextPic(){
			// Advances and clamps at the last index: with 17 images at index 16, the increment
			// gives 17, which equals the length, so it becomes 16 again.
			imgCounter = (++imgCounter == imgViews.length ? (imgViews.length - 1) : imgCounter);
			reloadPicControls();
			
			webview.loadDataWithBaseURL(null, imgViews[imgCounter], "text/html", "utf-8", null);
		}
		private void prevPic(){
			// Steps back and clamps at zero: at index 0, the decrement gives -1, which is reset to
			// 0.
			imgCounter = (--imgCounter < 0 ? 0 : imgCounter);
			reloadPicControls();
			
			webview.loadDataWithBaseURL(null, imgViews[imgCounter], "text/html", "utf-8", null);
		}
		private void reloadPicControls(){
			View nextPic = findViewById(R.id.next_pic);
			// Hides the next control on the last image and the previous control on the first, so
			// the user cannot page past either end.
			if(imgCounter == imgViews.length - 1){
				nextPic.setVisibility(View.INVISIBLE);
			} else {
				nextPic.setVisibility(View.VISIBLE);
			}
			
			View prevPic = findViewById(R.id.prev_pic);
			if(imgCounter == 0){
				prevPic.setVisibility(View.INVISIBLE);
			} else {
				prevPic.setVisibility(View.VISIBLE);
			}
		}

		private void updateCounters() {
			TextView tv = (TextView)findViewById(R.id.up_swipe_count);
			// Only the up and left remaining counts are shown, clamped at zero: upCtr 160 gives
			// 150 - 160 = -10, shown as 0.
			int up = REQ_GESTURES - upCtr;
			tv.setText("[Up: " + (up < 0 ? 0 : up) + "] ");

			tv = (TextView)findViewById(R.id.left_swipe_count);
			int left = REQ_GESTURES - leftCtr;
			tv.setText("[Left: " + (left >= 0 ? left : 0) + "] ");
		}

}
