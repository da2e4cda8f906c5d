/*
 * Shows a start screen where the user either types a name or picks one from a spinner, then opens
 * WebActivity. The spinner lists each user that ModelStorage.getModels() finds as a stored model
 * file. The chosen name is kept in the static user field, and the activity in the static activity
 * field, which the click listener uses as the Intent context.
 */
package ca.galdanex.crysp.datacollector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends Activity
{
	/**
	 * Set on each Begin click. Typed text wins, and the spinner selection is used only when the
	 * text box is empty.
	 */
	public static String user="user";	// User Name
	public static Activity activity;		// Reference to the activity
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_config);
		// Must be set before the button can be clicked, since onClick builds its Intent from this
		// reference.
		activity=this;
		populateExistingUsersSpinner();
		
		Button button=(Button)findViewById(R.id.begin_button);
		button.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				TextView tv=(TextView)findViewById(R.id.info_text);
				tv.setText("");
				
				EditText edTxt=(EditText)findViewById(R.id.user_name);
				user = edTxt.getText().toString();
				// Only a truly empty field falls back to the spinner, so a name of just spaces is
				// accepted as typed.
				if(user.length()==0)
				{
					// No user name given as a string. Check if the user was selected from the spinner
					Spinner spinner = (Spinner)findViewById(R.id.existing_users_spinner);
					user = String.valueOf(spinner.getSelectedItem());
					// The placeholder is the spinner's first entry, so matching it means no real
					// user was picked; the message is shown and WebActivity is not started.
					if(user.equals("Choose an existing user")==true)
					{
						// Request the user to enter a name or select one first
						tv.setText("Please choose a user first");
						return;
					}
				}
				Intent intent = new Intent(activity,WebActivity.class);
			    startActivity(intent);
			}
		});
	}
	private void populateExistingUsersSpinner()
	{
		Spinner spinner = (Spinner)findViewById(R.id.existing_users_spinner);
		List<String> list = new ArrayList<String>();
		// This text must stay identical to the string compared in onClick, or the placeholder
		// would be accepted as a user name.
		list.add("Choose an existing user");
		// These are file names with the "model_v1_" prefix removed. The list is empty when storage
		// cannot be listed.
		list.addAll(ModelStorage.getModels());
		
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(dataAdapter);
	    
	}
}
