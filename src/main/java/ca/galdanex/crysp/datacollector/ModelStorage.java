package ca.galdanex.crysp.datacollector;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Each user's samples are kept in a file named "model_v1_" plus the user name at the external
 * storage root. Each line holds user|features|touch points|sensor data.
 */
public class ModelStorage {
	
	
	/**
	 * Counts stored swipes per direction, using fv[0] (0 to 3) as the index. A missing file gives
	 * all zeros. A line that fails to parse ends reading and returns the counts so far.
	 */
	public static int[] readModelStats(String user)
	{
		int[] arr=new int[4]; // up, down, left, right
		String logFileName = "model_v1_" + user;
		File diskPath = Environment.getExternalStorageDirectory();
		
		File f = new File(diskPath + "/" + logFileName);
		
		if (!f.exists()) return arr;
		
		BufferedReader reader = null;
		
		try
		{
			reader = new BufferedReader(new FileReader(f));
			String line = "";
			while((line=reader.readLine())!=null)
			{
				double[] v = getFVFromString(line);
				arr[(int)v[0]]++;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			if (reader != null)
			{
				try
				{
					reader.close();
				}catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return arr;
	}
	/**
	 * Read a model for a user from the sd card
	 * @param user: User name
	 * @return Lines of deflated feature vectors stored for this user
	 */
	
	public static ArrayList<String> readModel(String user)
	{
		ArrayList<String> arr = new ArrayList<String>();
		String logFileName = "model_v1_" + user;
		File diskPath = Environment.getExternalStorageDirectory();
		
		File f = new File(diskPath + "/" + logFileName);
		
		if (!f.exists()) return arr;
		
		BufferedReader reader = null;
		
		try
		{
			reader = new BufferedReader(new FileReader(f));
			String line = "";
			while((line=reader.readLine())!=null)
			{
				arr.add(line);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			if (reader != null)
			{
				try
				{
					reader.close();
				}catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return arr;
	}
	/**
	 * Store a feature vector data for a user onto the sdcard
	 * @param user: User Name
	 * @param fv: The feature vector
	 */
	public static void writeModel(String user,double[] fv,ArrayList<TouchPoint> tps,ArrayList<String> sensorData)
	{
		String logFileName = "model_v1_" + user;
		File diskPath = Environment.getExternalStorageDirectory();
		File f = new File(diskPath + "/" + logFileName);
		
        // Opened in append mode, so each call adds one line to the user's file.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(f, true)))
        {	
        	out.write(deflateData(user,fv,tps,sensorData));
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	/**
	 * Extract the user name from a stored line
	 * @param line: String line read from file.
	 * @return User name
	 */
	
	public static String getUserFromString(String line)
	{
		// A line with no '|' throws, because indexOf returns -1.
		return line.substring(0,line.indexOf("|"));
	}
	
	/**
	 * Convert a string to double[]
	 * @param line: String line read from file.
	 * @return Extracted feature vector
	 */
	public static double[] getFVFromString(String line)
	{
		// Field 1 holds the comma-separated feature values.
		String[] toks = line.split("\\|");
		String[] fvStrs = toks[1].split(",");
		double fv[] = new double[fvStrs.length];
		for(int i=0;i<fvStrs.length;i++)
		{
			fv[i] = Double.parseDouble(fvStrs[i]);
		}
		
		return fv;
	}
	
	public static ArrayList<TouchPoint> getTouchPointsFromString(String line)
	{
		String[] toks = line.split("\\|");
		ArrayList<TouchPoint> tps = new ArrayList<TouchPoint>();
		// Points are separated by ';' and each point is "tstamp,x,y,area,pressure", the order
		// deflateData writes.
		String[] pointsStr = toks[2].split(";");
		for(int i=0;i<pointsStr.length;i++)
		{
			String[] comps = pointsStr[i].split(",");
			long tstamp = Long.parseLong(comps[0]);
			float x = Float.parseFloat(comps[1]);
			float y = Float.parseFloat(comps[2]);
			float area = Float.parseFloat(comps[3]);
			float pressure = Float.parseFloat(comps[4]);
			TouchPoint tp = new TouchPoint(tstamp,x,y,area,pressure);
			tps.add(tp);
		}
		
		return tps;
	}
	/**
	 * Builds one stored line. For user "a", fv {0.0,1.5}, one point (10,1.0,2.0,0.5,0.3) and
	 * sensor data {"s1","s2"}, it gives "a|0.0,1.5|10,1.0,2.0,0.5,0.3|s1;s2\n". Empty lists leave
	 * empty fields.
	 */
	public static String deflateData(String userName,double[] fv,ArrayList<TouchPoint> tps,ArrayList<String> sensorData)
	{
		StringBuilder str = new StringBuilder();
		str.append(userName);
		str.append('|');
		for(int i=0;i<fv.length;i++)
		{
			str.append(fv[i]);
			if (i<fv.length-1) str.append(',');
		}
		str.append("|");
		for(int i=0;i<tps.size();i++)
		{
			str.append(tps.get(i).tstamp);
			str.append(',');
			str.append(tps.get(i).x);
			str.append(',');
			str.append(tps.get(i).y);
			str.append(',');
			str.append(tps.get(i).area);
			str.append(',');
			str.append(tps.get(i).pressure);
			if (i<tps.size()-1) str.append(';');
		}
		str.append("|");
		for(int i=0;i<sensorData.size();i++)
		{
			str.append(sensorData.get(i));
			if (i<sensorData.size()-1) str.append(';');
		}
		str.append("\n");
		
		return str.toString();
	}
	
	/**
	 * Each vector is stored as "user|features||", through deflateData with no touch points or
	 * sensor data.
	 */
	public static void writeModelBatch(String user, ArrayList<double[]> vectors)
	{
		String logFileName = "model_v1_" + user;
		File diskPath = Environment.getExternalStorageDirectory();
		File f = new File(diskPath + "/" + logFileName);
		
        try (BufferedWriter out = new BufferedWriter(new FileWriter(f, true)))
        {	
        	for(int i=0;i<vectors.size();i++)
        	{
        		String str = deflateData(user,vectors.get(i),new ArrayList<TouchPoint>(),new ArrayList<String>());
        		out.write(str);
        		Log.e("Store",str);
        		
        	}
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	/**
	 * A missing file is a no-op. A failed delete is only logged.
	 */
	public static void deleteModel(String user)
	{
		String logFileName = "model_v1_" + user;
		File diskPath = Environment.getExternalStorageDirectory();
		String path = diskPath + "/" + logFileName;
		File f = new File(path);
		
		if(f.exists())
		{
			if(f.delete()==false)
			{
				Log.e("Storage","Unable to delete the log file");
			}
		}
	}
	/**
	 * Get the complete list of users
	 * @return List of users who have a stored model file
	 */
	public static ArrayList<String> getModels()
	{
		File diskPath = Environment.getExternalStorageDirectory();
		String files[] = diskPath.list();
		ArrayList<String> outFiles = new ArrayList<String>();
		// list() gives null when the storage cannot be read, which leaves no users.
		if (files == null) return outFiles;
		for(int i=0;i<files.length;i++)
		{
			// Only files with the prefix count, and the prefix is stripped off to give the user
			// name.
			if (files[i].startsWith("model_v1_"))
			{
				outFiles.add(files[i].substring(9));		//9 characters in model_v1_
			}
		}
		return outFiles;
	}
}
