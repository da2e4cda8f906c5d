/*
 * Checks the text format that ModelStorage appends to a per-user file, one line per swipe, along
 * with the parsers that read each field back. It also checks the per-direction counts and how
 * users are listed and deleted. A line has four "|"-separated fields: the user, the comma-joined
 * feature values, the ";"-joined points written as tstamp,x,y,area,pressure, and the ";"-joined
 * extra strings. Files sit in the external storage directory under model_v1_ plus the user name,
 * which is how the corrupt-line case reaches the file directly.
 */
package ca.galdanex.crysp.datacollector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModelStorageTest
{
	/**
	 * Each call appends one line with the same two points and strings. Only the first feature
	 * value changes, and the stats treat it as the direction code.
	 */
	private static void write(String user, double direction)
	{
		ArrayList<TouchPoint> points = new ArrayList<TouchPoint>();
		points.add(new TouchPoint(10, 1.0f, 2.0f, 0.5f, 0.3f));
		points.add(new TouchPoint(20, 3.0f, 4.0f, 0.25f, 0.75f));
		ModelStorage.writeModel(user, new double[] {direction, 1.5}, points, new ArrayList<String>(Arrays.asList("s1", "s2")));
	}

	@Test
	public void writtenLineReadsBackFieldByField()
	{
		write("jane", 3);
		write("jane", 1);

		// Lines come back in write order, so index 0 is the one written with direction 3.
		ArrayList<String> lines = ModelStorage.readModel("jane");
		assertEquals(2, lines.size());
		String line = lines.get(0);
		assertEquals("jane|3.0,1.5|10,1.0,2.0,0.5,0.3;20,3.0,4.0,0.25,0.75|s1;s2", line);
		assertEquals("jane", ModelStorage.getUserFromString(line));
		assertArrayEquals(new double[] {3, 1.5}, ModelStorage.getFVFromString(line), 0);
		ArrayList<TouchPoint> points = ModelStorage.getTouchPointsFromString(line);
		assertEquals(2, points.size());
		TouchPoint second = points.get(1);
		assertEquals(20, second.tstamp);
		assertEquals(3.0f, second.x, 0);
		assertEquals(4.0f, second.y, 0);
		assertEquals(0.25f, second.area, 0);
		assertEquals(0.75f, second.pressure, 0);
	}

	@Test
	public void statsCountStoredAndBatchLinesAndStopAtUnparsedLine() throws IOException
	{
		// A user with no file gives four zero counts rather than an error.
		assertArrayEquals(new int[4], ModelStorage.readModelStats("kate"));
		write("kate", 0);
		write("kate", 3);
		write("kate", 3);
		ArrayList<double[]> batch = new ArrayList<double[]>();
		batch.add(new double[] {2, 0.5});
		batch.add(new double[] {1});
		ModelStorage.writeModelBatch("kate", batch);
		write("kate", 2);
		// Batch lines carry only feature values and leave the points and strings fields empty;
		// index 3 is the first of the two batch lines.
		assertEquals("kate|2.0,0.5||", ModelStorage.readModel("kate").get(3));
		// The directions written are 0, 3, 3, 2, 1, 2, which gives one each for codes 0 and 1 and
		// two each for codes 2 and 3.
		assertArrayEquals(new int[] {1, 1, 2, 2}, ModelStorage.readModelStats("kate"));

		FileWriter out = new FileWriter(new File(Environment.getExternalStorageDirectory(), "model_v1_kate"), true);
		out.write("broken\n");
		out.close();
		write("kate", 0);
		// The line written after the unparsable one is not counted, so counting stops at the first
		// bad line instead of skipping it.
		assertArrayEquals(new int[] {1, 1, 2, 2}, ModelStorage.readModelStats("kate"));
	}

	@Test
	public void modelsAreListedByFileAndDeleted()
	{
		write("liam", 0);
		write("mona", 0);
		ArrayList<String> users = ModelStorage.getModels();
		assertEquals(2, users.size());
		assertTrue(users.containsAll(Arrays.asList("liam", "mona")));

		ModelStorage.deleteModel("liam");
		// Deleting a user who has no file leaves the other users in place and throws nothing.
		ModelStorage.deleteModel("nobody");
		assertEquals(Arrays.asList("mona"), ModelStorage.getModels());
		assertTrue(ModelStorage.readModel("liam").isEmpty());

		// When the storage directory is missing, the listing is empty.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/nonexistent/storage"));
		assertTrue(ModelStorage.getModels().isEmpty());
	}
}
