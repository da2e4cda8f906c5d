/*
 * Feeds synthetic MotionEvents into the static TouchFeatures. TouchFeatures gathers a swipe's
 * samples between ACTION_DOWN and ACTION_UP, then exposes a feature vector and a point list.
 * procEvent reports true once a swipe ends, and getFV reads the result of the last finished swipe,
 * so each check follows its own full down, move, up sequence.
 */
package ca.galdanex.crysp.datacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchFeaturesTest
{
	private static boolean send(MotionEvent ev)
	{
		boolean done = TouchFeatures.procEvent(ev);
		// MotionEvents come from a shared pool, so each one is returned once TouchFeatures has
		// used it.
		ev.recycle();
		return done;
	}

	private static double directionOf(float dx, float dy)
	{
		// Screen y grows downward, so a negative dy is an upward swipe.
		send(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
		for(int i=1;i<=6;i++)
			send(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 200 + i * dx, 200 + i * dy, 0));
		assertTrue(send(MotionEvent.obtain(0, 7, MotionEvent.ACTION_UP, 200 + 6 * dx, 200 + 6 * dy, 0)));
		return TouchFeatures.getFV()[0];
	}

	@Test
	public void directionCodesFollowTheLargerDisplacement()
	{
		// Each step moves 20 along one axis and 5 along the other; the codes are 0 up, 1 down, 2
		// left, 3 right.
		assertEquals(0.0, directionOf(5, -20), 0);
		assertEquals(1.0, directionOf(-5, 20), 0);
		assertEquals(2.0, directionOf(-20, 5), 0);
		assertEquals(3.0, directionOf(20, -5), 0);
	}

	@Test
	public void featuresOfAKnownSwipe()
	{
		// Seven points straight up, 50 apart and 10 ms apart; the first three arrive as one
		// batched move. The largest area, 0.5, is at points 2 and 4, and the last one counts.
		float[] areas = {0.125f, 0.25f, 0.5f, 0.25f, 0.5f, 0.25f, 0.125f};
		// This form of obtain takes pressure before size, so every event has pressure 1 and the
		// area from the table.
		send(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 100, 500, 1, areas[0], 0, 1, 1, 0, 0));
		MotionEvent batched = MotionEvent.obtain(100, 100, MotionEvent.ACTION_MOVE, 100, 500, 1, areas[0], 0, 1, 1, 0, 0);
		batched.addBatch(110, 100, 450, 1, areas[1], 0);
		batched.addBatch(120, 100, 400, 1, areas[2], 0);
		// A move never finishes a swipe, even one that carries three samples.
		assertFalse(send(batched));
		for(int i=3;i<7;i++)
			send(MotionEvent.obtain(100, 100 + i * 10, MotionEvent.ACTION_MOVE, 100, 500 - i * 50, 1, areas[i], 0, 1, 1, 0, 0));
		assertTrue(send(MotionEvent.obtain(100, 170, MotionEvent.ACTION_UP, 100, 200, 1, 0.125f, 0, 1, 1, 0, 0)));

		double[] fv = TouchFeatures.getFV();
		// The seven points are three from the batched move and one from each of the four later
		// moves.
		assertEquals(7, TouchFeatures.getTouchPoints().size());
		assertEquals(0.0, fv[0], 0);
		// fv[1] and fv[2] are the starting point (100, 500), and 0.125 matches the first point's
		// area.
		assertEquals(100.0, fv[1], 0);
		assertEquals(500.0, fv[2], 0);
		assertEquals(0.125, fv[3], 0);
		// Each step points straight up, at a right angle to the horizontal wherever it lies.
		assertEquals(Math.PI / 2, fv[4], 1e-9);
		assertEquals(Math.PI / 2, fv[7], 1e-9);
		// The length of 300 is the straight run from y 500 to y 200. The 60 is the time from the
		// first sample at 100 ms to the last at 160 ms.
		assertEquals(300.0, fv[5], 1e-9);
		assertEquals(60.0, fv[6], 0);
		assertEquals(2.0 / 7, fv[9], 1e-9);
		// 4/7 is index 4 over seven points, the later of the two 0.5 areas.
		assertEquals(4.0 / 7, fv[10], 1e-9);
	}
}
