/*
 * Exercises WebActivity from touch input to storage. Touch events sent to the activity become
 * stored swipe lines, and the counters start at 150 per direction minus the user's stored swipes.
 * Sensor readings are attached to the swipe they fall inside, picture mode pages through a fixed
 * list, and back walks the WebView history. Each test sets the static ConfigActivity.user before
 * building the activity, because WebActivity takes the user from it. Lines are read back through
 * ModelStorage, so these tests also rely on its format.
 */
package ca.galdanex.crysp.datacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest
{
	private static Activity openFor(String user)
	{
		// This must be set before setup, since the activity loads that user's stored counts while
		// it starts.
		ConfigActivity.user = user;
		return Robolectric.buildActivity(WebActivity.class).setup().get();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private static void touch(Activity activity, int action, long time, float x, float y)
	{
		// Every event uses downTime 0; only eventTime advances, by 10 ms per step in swipe.
		MotionEvent ev = MotionEvent.obtain(0, time, action, x, y, 0);
		activity.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/**
	 * A swipe of the given number of move points from (x,y), each step moving by (dx,dy).
	 */
	private static void swipe(Activity activity, float x, float y, float dx, float dy, int moves)
	{
		touch(activity, MotionEvent.ACTION_DOWN, 0, x, y);
		for(int i=1;i<=moves;i++)
			touch(activity, MotionEvent.ACTION_MOVE, i * 10, x + i * dx, y + i * dy);
		touch(activity, MotionEvent.ACTION_UP, moves * 10 + 10, x + moves * dx, y + moves * dy);
	}

	@Test
	public void swipesAreCountedAndStoredAndShortOnesIgnored()
	{
		Activity web = openFor("erin");
		// There are two up swipes of six and seven moves, then left swipes of six and five moves.
		// The five-move swipe is dropped, so up falls to 148, left falls to 149, and only three
		// lines are written.
		swipe(web, 100, 500, 0, -40, 6);
		swipe(web, 100, 500, 0, -40, 7);
		swipe(web, 300, 200, -40, 0, 6);
		swipe(web, 300, 200, -40, 0, 5);

		assertEquals("[Up: 148] ", text(web, R.id.up_swipe_count));
		assertEquals("[Left: 149] ", text(web, R.id.left_swipe_count));
		ArrayList<String> lines = ModelStorage.readModel("erin");
		assertEquals(3, lines.size());
		assertEquals(0.0, ModelStorage.getFVFromString(lines.get(1))[0], 0);
		assertEquals(2.0, ModelStorage.getFVFromString(lines.get(2))[0], 0);
		// The seven-move up swipe keeps one point per move.
		assertEquals(7, ModelStorage.getTouchPointsFromString(lines.get(1)).size());
	}

	@Test
	public void sensorReadingsAreStoredOnlyWithTheirSwipe() throws InterruptedException
	{
		SensorManager manager = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(manager);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		// The sensors are added before the activity is built so it can find them and register for
		// them.
		shadow.addSensor(accel);
		shadow.addSensor(gyro);
		ConfigActivity.user = "frank";
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
		WebActivity web = controller.get();

		touch(web, MotionEvent.ACTION_DOWN, 0, 100, 500);
		// These two readings arrive between down and up, so they belong to the first swipe.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {1, 2, 3}).setTimestamp(5).build(), accel);
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] {4, 5, 6}).setTimestamp(6).build(), gyro);
		for(int i=1;i<=6;i++)
			touch(web, MotionEvent.ACTION_MOVE, i * 10, 100, 500 - i * 40);
		touch(web, MotionEvent.ACTION_UP, 70, 100, 260);
		// This reading is sent after the first swipe ends and before the second begins, and it
		// appears in neither line.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {7, 8, 9}).setTimestamp(7).build(), accel);
		swipe(web, 100, 500, 0, -40, 6);

		ArrayList<String> lines = ModelStorage.readModel("frank");
		assertEquals(2, lines.size());
		// Each reading is stored as A or G, then its timestamp and three values, each ended by
		// ";", in arrival order.
		assertTrue(lines.get(0).endsWith("|A,5,1.0,2.0,3.0;G,6,4.0,5.0,6.0;"));
		// The second swipe had no readings, so its last field is empty.
		assertTrue(lines.get(1).endsWith("|"));

		controller.destroy();
		// Destroying the activity stops its sensor thread. The join is bounded, so a thread left
		// running fails the test instead of hanging it.
		web.sensorThread.join(5000);
		assertFalse(web.sensorThread.isAlive());
	}

	@Test
	public void countersResumeFromStoredSwipes()
	{
		ArrayList<TouchPoint> none = new ArrayList<TouchPoint>();
		// Directions 0, 0, 1, 2, 3, 3 give two up swipes and one left, hence 148 and 149.
		for(double direction : new double[] {0, 0, 1, 2, 3, 3})
			ModelStorage.writeModel("gina", new double[] {direction}, none, new ArrayList<String>());

		Activity web = openFor("gina");
		assertEquals("[Up: 148] ", text(web, R.id.up_swipe_count));
		assertEquals("[Left: 149] ", text(web, R.id.left_swipe_count));
	}

	@Test
	public void picturesPageBetweenEndsAndBrowsingReturns()
	{
		Activity web = openFor("hank");
		WebView webview = (WebView)web.findViewById(R.id.webView);
		View controls = web.findViewById(R.id.controls_layout);
		View prev = web.findViewById(R.id.prev_pic);
		View next = web.findViewById(R.id.next_pic);
		// The picture controls stay hidden until the view-type button switches to picture mode.
		assertEquals(View.GONE, controls.getVisibility());

		web.findViewById(R.id.view_type).performClick();
		assertEquals("Browse ", text(web, R.id.view_type));
		assertEquals(View.VISIBLE, controls.getVisibility());
		// The first picture is cd11.jpg, and prev is hidden at that end.
		assertTrue(shadowOf(webview).getLastLoadDataWithBaseURL().data.contains("img/cd11.jpg"));
		assertEquals(View.INVISIBLE, prev.getVisibility());

		// Seventeen steps from the first picture reach diff_4.png, the last, so the list holds 18
		// pictures and next hides there.
		for(int i=0;i<17;i++)
			next.performClick();
		assertTrue(shadowOf(webview).getLastLoadDataWithBaseURL().data.contains("img/diff_4.png"));
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, prev.getVisibility());

		prev.performClick();
		assertTrue(shadowOf(webview).getLastLoadDataWithBaseURL().data.contains("img/diff_3.png"));
		// This makes one more prev click than needed, yet the first picture still shows, so the
		// index does not go below it.
		for(int i=0;i<17;i++)
			prev.performClick();
		assertTrue(shadowOf(webview).getLastLoadDataWithBaseURL().data.contains("img/cd11.jpg"));
		assertEquals(View.INVISIBLE, prev.getVisibility());

		web.findViewById(R.id.view_type).performClick();
		assertEquals(" Game ", text(web, R.id.view_type));
		assertEquals(View.GONE, controls.getVisibility());
		// Leaving picture mode reloads the browsing start page and hides the controls again.
		assertEquals("http://www.wikipedia.org/", webview.getOriginalUrl());
	}

	@Test
	public void backWalksPageHistoryThenFinishes()
	{
		Activity web = openFor("ivan");
		WebView webview = (WebView)web.findViewById(R.id.webView);
		// Two history entries leave exactly one step back.
		shadowOf(webview).pushEntryToHistory("http://www.wikipedia.org/");
		shadowOf(webview).pushEntryToHistory("http://www.wikipedia.org/wiki/Swipe");
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

		web.dispatchKeyEvent(down);
		web.dispatchKeyEvent(up);
		// Back is sent as a down event and an up event but yields one goBack, so only one of the
		// two acts.
		assertEquals(1, shadowOf(webview).getGoBackInvocations());
		assertFalse(web.isFinishing());

		web.dispatchKeyEvent(down);
		web.dispatchKeyEvent(up);
		// With no earlier page left, back finishes the activity instead of calling goBack again.
		assertEquals(1, shadowOf(webview).getGoBackInvocations());
		assertTrue(web.isFinishing());
	}
}
