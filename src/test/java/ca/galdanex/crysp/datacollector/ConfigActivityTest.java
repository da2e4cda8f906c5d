/*
 * Drives the config screen's Begin button through three cases and checks which user it picks. It
 * reads that user's remaining up swipes from the WebActivity that Begin starts. The static
 * ConfigActivity.user carries the chosen name from one screen to the next, so it is checked right
 * after each click. Stored models decide the starting counts, so alice's record must exist before
 * the config screen is built and fills its spinner.
 */
package ca.galdanex.crysp.datacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest
{
	/**
	 * Clicks Begin and opens the WebActivity it starts; gives that screen's up count, or null when
	 * none starts.
	 */
	private static String beginAndReadUpCount(Activity config)
	{
		config.findViewById(R.id.begin_button).performClick();
		// Robolectric queues started activities instead of launching them, so an empty queue means
		// Begin did not move on.
		Intent next = shadowOf(config).getNextStartedActivity();
		if(next == null)
			return null;
		Activity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
		return ((TextView)web.findViewById(R.id.up_swipe_count)).getText().toString();
	}

	@Test
	public void typedNameWinsThenSpinnerUserThenNeitherAsksForUser()
	{
		// alice has one stored up swipe, so a WebActivity opened for her shows 149 left.
		ModelStorage.writeModel("alice", new double[] {0}, new ArrayList<TouchPoint>(), new ArrayList<String>());
		Activity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		Spinner spinner = (Spinner)config.findViewById(R.id.existing_users_spinner);
		EditText name = (EditText)config.findViewById(R.id.user_name);
		TextView info = (TextView)config.findViewById(R.id.info_text);

		// Position 0 is the "Choose an existing user" placeholder, so position 1 selects alice.
		spinner.setSelection(1);
		name.setText("bob");
		assertEquals("[Up: 150] ", beginAndReadUpCount(config));
		assertEquals("bob", ConfigActivity.user);

		name.setText("");
		assertEquals("[Up: 149] ", beginAndReadUpCount(config));
		assertEquals("alice", ConfigActivity.user);

		// With no typed name and the placeholder selected, Begin starts nothing and shows a prompt
		// instead.
		spinner.setSelection(0);
		assertNull(beginAndReadUpCount(config));
		assertEquals("Please choose a user first", info.getText().toString());
	}
}
