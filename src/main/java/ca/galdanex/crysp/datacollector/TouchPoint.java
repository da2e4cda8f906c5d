/*
 * One touch sample with time, position, contact size and pressure, filled by TouchFeatures and
 * rebuilt by ModelStorage.
 */
package ca.galdanex.crysp.datacollector;

public class TouchPoint
{
	long tstamp;
	float pressure;
	float x;
	float y;
	float area;
	
	public TouchPoint()
	{
		
	}
	public TouchPoint(long _tstamp,float _x,float _y,float _area,float _pressure)
	{
		x=_x;
		y=_y;
		area = _area;
		tstamp = _tstamp;
		pressure = _pressure;
	}
}
