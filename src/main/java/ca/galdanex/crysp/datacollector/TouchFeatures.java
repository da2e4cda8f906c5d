/*
 * Turns touch events into one list of TouchPoints per swipe and, when a swipe ends with more than
 * five samples, into an 11-value feature vector. procEvent drives everything: a down clears the
 * points and flags WebActivity as swiping, and a move appends samples. Up or cancel clears the
 * flag and computes the features. The points and fv fields are static and shared, and each swipe
 * overwrites them.
 */
package ca.galdanex.crysp.datacollector;

import android.view.MotionEvent;

import java.util.ArrayList;

public class TouchFeatures
{
	/**
	 * populateFeatureVector writes indices 0 to 10, so this must stay at least 11.
	 */
	public static int featureSetSize=11;
	
	static double[] fv = new double[featureSetSize];
	static ArrayList<TouchPoint> points = new ArrayList<TouchPoint>();
	
	public static ArrayList<TouchPoint> getTouchPoints()
	{
		return points;
	}
	/**
	 * Returns a copy so that a caller keeps its vector after the next swipe overwrites fv.
	 */
	public static double[] getFV()
	{
		 double[] _fv = new double[featureSetSize];
		 for(int i=0;i<fv.length;i++)
			 _fv[i] = fv[i];
		 
		 return _fv;
	}
	private static void populateFeatureVector()
	{
		// Displacement is first minus last. Start x=300 and end x=100 gives xDisp=200>0, so class
		// 2. Equal magnitudes fall to the vertical branch.
		float xDisp = points.get(0).x - points.get(points.size() - 1).x;
		float yDisp = points.get(0).y - points.get(points.size() - 1).y;
		if(Math.abs(xDisp)>Math.abs(yDisp))
			fv[0] = xDisp > 0 ? 2 : 3;		//Left or Right
		else
			fv[0] = yDisp > 0 ? 0 : 1;		//Up or Down
		
		fv[1] = points.get(0).x;		//Starting X
		fv[2] = points.get(0).y;		//Starting Y
		fv[3] = points.get(0).area;		//Starting Area
		fv[4] = movingDirection(points.get(0),points.get(1));
		fv[6] = points.get(points.size()-1).tstamp - points.get(0).tstamp;		//Total time taken
		
		// fv is reused across swipes, so the accumulators must be zeroed first.
		fv[10] = fv[9] = fv[8] = fv[7] = fv[5] = 0;
				
		float maxArea=0.0f;
		for(int i=0;i<points.size();i++)
		{
			if(i<points.size()-1)
			{
				fv[5] += Math.sqrt(Math.pow(points.get(i+1).y-points.get(i).y,2)+Math.pow(points.get(i+1).x - points.get(i).x,2));
				fv[7] += movingDirection(points.get(i),points.get(i+1));
			}
			if(i<points.size()-2)
			{
				fv[8] += movingCurvature(points.get(i),points.get(i+1),points.get(i+2));
			}
			
			fv[9] += points.get(i).area;
			// Because of >=, the last of several equal maximum areas wins.
			if(points.get(i).area >= maxArea)
			{
				fv[10] = i;
				maxArea = points.get(i).area;
			}
		}
		// More than five points keeps both divisors positive. fv[10] becomes a relative position:
		// with 10 points and the maximum at index 4, it is 0.4.
		fv[7] /= points.size()-1;
		fv[8] /= points.size()-2;
		fv[9] /= points.size();
		fv[10] /= points.size();
	}
	/**
	 * User event should always be passed to this function. Touch events are stored here to
	 * later populate a feature vector
	 * @param ev: The touch event
	 * @return: true if a swipe ended and a new feature vector was populated
	 */
	public static boolean procEvent(MotionEvent ev)
	{
		boolean result=false;
		switch(ev.getActionMasked())
		{
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			// A second finger going down also clears the points and starts a new swipe.
			points.clear();
			WebActivity.setSwiping(true);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			WebActivity.setSwiping(false);
			// Five or fewer samples return false, and fv keeps the previous swipe's values.
			if(points.size()>5)
			{
				populateFeatureVector();
				result=true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Batched historical samples come before the current one. Each sample adds one point
			// per pointer, so points from several fingers interleave.
			for(int hIndx=0;hIndx < ev.getHistorySize();hIndx++)
			{
				for(int pIndex=0;pIndex < ev.getPointerCount();pIndex++)
				{
					TouchPoint tp = new TouchPoint();
					tp.x = ev.getHistoricalX(pIndex,hIndx);
					tp.y = ev.getHistoricalY(pIndex,hIndx);
					tp.area = ev.getHistoricalSize(pIndex,hIndx);
					tp.tstamp = ev.getHistoricalEventTime(hIndx);
					// The one-argument pressure getters read only the first pointer.
					tp.pressure = ev.getHistoricalPressure(hIndx);
					points.add(tp);
				}
			}
			for(int pIndex=0;pIndex < ev.getPointerCount();pIndex++)
			{
				TouchPoint tp = new TouchPoint();
				tp.x = ev.getX(pIndex);
				tp.y = ev.getY(pIndex);
				tp.area = ev.getSize(pIndex);
				tp.tstamp = ev.getEventTime();
				tp.pressure = ev.getPressure();
				points.add(tp);
			}
			break;
		}
		
		return result;
	}
	private static double movingDirection(TouchPoint pt1,TouchPoint pt2)
	{
		// atan2(0, dx) is 0 for dx>0 and π for dx<0. For pt1 (0,0) and pt2 (10,0), both angles are
		// π, so the result is 0.
		double angleSelf = Math.atan2(pt1.y-pt2.y,pt1.x-pt2.x);
		double angleHorizontal = Math.atan2(0,pt1.x-pt2.x);
		return angleSelf - angleHorizontal;
	}
	private static double movingCurvature(TouchPoint pt1,TouchPoint pt2,TouchPoint pt3)
	{
		// The difference is not wrapped, so it can lie anywhere in (-2π, 2π).
		double anglePt1Pt2 = Math.atan2(pt1.y-pt2.y,pt1.x-pt2.x);
		double anglePt2Pt3 = Math.atan2(pt2.y-pt3.y,pt2.x-pt3.x);
		return anglePt1Pt2-anglePt2Pt3;
	}
}
