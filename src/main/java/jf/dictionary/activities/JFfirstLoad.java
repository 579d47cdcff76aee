/*
 * Routes each launch either to the splash screen or straight to the main screen, based on a
 * version marker kept in the private "jf_settings" preferences. A missing marker wipes the
 * preferences and writes defaults, while a different marker only replaces the marker. In both
 * cases a DatabaseHelper is created and its database opened and closed before the splash starts.
 * onPause closes that helper.
 */
package jf.dictionary.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.parse.ParseAnalytics;

import jf.dictionary.database.DatabaseHelper;

public class JFfirstLoad extends Activity{

	/**
	 * Stays null on an ordinary launch, which is why onPause checks it.
	 */
	DatabaseHelper databaseHelper;



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        ParseAnalytics.trackAppOpenedInBackground(getIntent());
		final String PREF_VERSION_CODE_KEY = "jf_version_code";
		final String NEW_VERSION_CODE = "25";
		SharedPreferences sharedPreferences = getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
		String PREF_NOW_CODE = sharedPreferences.getString(PREF_VERSION_CODE_KEY, null);
		boolean toLoad;
		if (PREF_NOW_CODE == null) {			
			// clear() drops any old keys so only these defaults and the new marker remain.
			sharedPreferences.edit()
			.clear()
			.putInt("font_size", 22)
			.putString("font_name", "VNT Times")
			.putInt("theme", 0)
			.putBoolean("random_word", true)
			.putBoolean("shake_detect", true)
			.putString(PREF_VERSION_CODE_KEY, NEW_VERSION_CODE)
			.apply();
			toLoad = true;
		} else if (!PREF_NOW_CODE.equals(NEW_VERSION_CODE)) {			
			// Only the marker changes here, so the user's saved settings survive an update.
			sharedPreferences.edit().putString(PREF_VERSION_CODE_KEY, NEW_VERSION_CODE).apply();
			toLoad = true;
		} else {
			toLoad = false;
		}
		if (toLoad){
			databaseHelper = new DatabaseHelper(this);
			// Opened and closed at once, so whatever the helper does on open runs now, before the
			// splash.
			databaseHelper.getReadableDatabase().close();
			Intent firstload = new Intent(this, JFsplash.class);
			startActivity(firstload);
			// Finishing means Back from the next screen does not return to this routing activity.
			finish();
		} else {
		Intent normalload = new Intent(this, JFactivity.class);
	    startActivity(normalload);
	    finish();
		}

	}

    @Override
	protected void onPause() {
    	super.onPause();
        // The helper is only created on first load or after an update
        if (databaseHelper != null) {
            databaseHelper.close();
        }
	}

	
}
