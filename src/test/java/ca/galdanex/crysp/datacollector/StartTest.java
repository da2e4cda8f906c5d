/*
 * Only the existence of a model file decides which users the config screen lists, so an empty file
 * for alice is enough. The typed name bob has no file, and the web screen opened for him starts
 * with the full up count of 150.
 */
package ca.galdanex.crysp.datacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app as a launcher would: from the manifest's launch intent to ConfigActivity, then
 * Begin to WebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherOpensConfigThenBeginOpensWeb() throws Exception
	{
		new File(Environment.getExternalStorageDirectory(), "model_v1_alice").createNewFile();
		Context context = RuntimeEnvironment.getApplication();
		// The package manager resolves the activity that the manifest declares as the launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(ConfigActivity.class.getName(), launch.getComponent().getClassName());

		Activity config = Robolectric.buildActivity(ConfigActivity.class, launch).setup().get();
		Spinner spinner = (Spinner)config.findViewById(R.id.existing_users_spinner);
		// There are two entries: the placeholder prompt at 0, then one per model file.
		assertEquals(2, spinner.getCount());
		assertEquals("Choose an existing user", spinner.getItemAtPosition(0));
		assertEquals("alice", spinner.getItemAtPosition(1));

		((EditText)config.findViewById(R.id.user_name)).setText("bob");
		config.findViewById(R.id.begin_button).performClick();
		Intent next = shadowOf(config).getNextStartedActivity();
		// Begin with a typed name starts WebActivity. That intent is built into a real activity
		// below so its layout is checked too.
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());

		Activity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
		assertEquals("[Up: 150] ", ((TextView)web.findViewById(R.id.up_swipe_count)).getText().toString());
		assertNotNull(web.findViewById(R.id.webView));
	}
}
