package jf.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import jf.dictionary.R;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.adapter.LookupAdapter;
import jf.dictionary.ui.Lookup;
import jf.dictionary.ui.TTSHelper;

public class JFlookUp extends AppCompatActivity {
	ArrayList<Lookup> arrayList = new ArrayList<>();
	private SQLiteDatabase sqliteDB = null;
	TTSHelper ttsHelper;
	LookupAdapter lookupAdapter;
	private OnBackPressedCallback callback;

	/**
	 * Extract singular form from a word by removing common plural suffixes
	 * Examples: cows -> cow, pencils -> pencil, boxes -> box
	 */
	private String getSingularForm(String word) {
		// The ies rule must run before the plain s rule, otherwise "cities" would become "citie"
		// instead of "city".
		if (word.endsWith("ies") && word.length() > 3) {
			return word.substring(0, word.length() - 3) + "y"; // cities -> city
		} else if (word.endsWith("ches") || word.endsWith("shes") || word.endsWith("xes")) {
			return word.substring(0, word.length() - 2); // boxes -> box, dishes -> dish
		} else if (word.endsWith("es")) {
			// Handle cases like "glasses" -> "glass"
			if (word.endsWith("sses") || word.endsWith("shes") || word.endsWith("ches") || word.endsWith("xes")) {
				return word.substring(0, word.length() - 2);
			} else {
				return word.substring(0, word.length() - 2);
			}
		} else if (word.endsWith("s") && !word.endsWith("ss")) {
			// A word ending in "ss", such as "boss" or "glass", is left unchanged by this branch.
			return word.substring(0, word.length() - 1); // cats -> cat (but not "boss")
		} else if (word.endsWith("ed")) {
			// Handle common verb forms
			if (word.endsWith("ied")) {
				return word.substring(0, word.length() - 3) + "y"; // studied -> study
			} else if (word.matches(".*[aeiou]([bdgkmnprt])\\1ed")) {
				return word.substring(0, word.length() - 3); // stopped -> stop
			} else {
				return word.substring(0, word.length() - 2); // walked -> walk
			}
		}
		// A word with none of these endings, including the empty string, comes back unchanged.
		return word; // No change needed
	}

	/**
	 * Lets a listener object send the close button down the same path as system back.
	 */
	public static void handleBackClick(JFlookUp activity, View view) {
		activity.onBackClick(view);
	}

	private void onBackClick(View view) {
		// Reuses the back callback, so the close button also finishes with the slide-out
		// animation.
		callback.handleOnBackPressed();
	}

	private void processIntent(Intent intent) {
		String action = intent.getAction();
		CharSequence charSequence = null;

		if (Intent.ACTION_PROCESS_TEXT.equals(action)) {
			charSequence = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
		}

		// Only a PROCESS_TEXT intent supplies text. Any other launch leaves the list empty and the
		// activity open.
		if (!TextUtils.isEmpty(charSequence)) {
			String text = charSequence.toString().trim();
			String query;
			try {
				// Only the first word is looked up: "apple, pear" gives "apple". Text made only of
				// separators, such as ",,,", splits to an empty array, which the catch turns into
				// an empty query.
				query = text.split("[ \\t\\n,?;.:!]")[0];
			} catch (ArrayIndexOutOfBoundsException e) {
				query = "";
			}
			// A query shorter than three characters shows a toast and closes the activity without
			// searching.
			if (query.length() >= 3) {
				processText(query);
			} else {
				Toast.makeText(this, R.string.noword, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private void processText(String query) {
		// Locale.US keeps lowercasing the same whatever the device locale is, so the Turkish
		// dotted i rule never applies.
		String queryLower = query.toLowerCase(Locale.US);

		// First try the original query
		String formattedQuery = "SELECT thu, hrilhfiahna FROM jfdictionary WHERE thu LIKE ? OR hrilhfiahna LIKE ? ORDER by thu ASC";
		// Both columns are matched as substrings, so "cow" becomes "%cow%" and also finds
		// "cowboy". The term is bound as an argument, not built into the SQL.
		Cursor mCursor = sqliteDB.rawQuery(formattedQuery, likeArgs(queryLower));

		// If no results found, try singular form
		if (mCursor != null && mCursor.getCount() == 0) {
			mCursor.close();
			String singularForm = getSingularForm(queryLower);

			if (!singularForm.equals(queryLower)) {
				mCursor = sqliteDB.rawQuery(formattedQuery, likeArgs(singularForm)); // Reassign mCursor
			} else {
				// Redo the original query if singular form is the same
				mCursor = sqliteDB.rawQuery(formattedQuery, likeArgs(queryLower)); // Reassign mCursor
			}
		}

		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				// Clear existing items from the list to prevent duplication
				arrayList.clear();

				if (mCursor.moveToFirst()) {
					do {
						Lookup mlookup = new Lookup();
						mlookup.setThu(mCursor.getString(0));
						mlookup.setHrilhfiahna(mCursor.getString(1));
						mlookup.setQuery(query); // Store the query as entered, not lowercased
						arrayList.add(mlookup);
					} while (mCursor.moveToNext());
				}
				lookupAdapter.notifyDataSetChanged();
			} else {
				// Display the message when no data is found
				String originalQueryDisplay = query; // Display original query as entered
				// The list is not cleared here. Only the no-word panel is shown, with the query as
				// typed in bold red.
				View noWordLayout = findViewById(R.id.noWordLayout);
				noWordLayout.setVisibility(View.VISIBLE);
				TextView nowordText = findViewById(R.id.nowordText);
				nowordText.setText(Html.fromHtml(getString(R.string.noword_is_found) + " <br><font color='red'><b>" + originalQueryDisplay + "</b></font>"));
			}
			mCursor.close(); // Close the cursor after processing
		}
	}

	private static String[] likeArgs(String term) {
		// The same pattern fills both placeholders. A % or _ inside the term also acts as a LIKE
		// wildcard.
		String pattern = "%" + term + "%";
		return new String[]{pattern, pattern};
	}

	private void speakNow(String text) {
		final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Initialize TTSHelper
		if (ttsHelper == null) {
			ttsHelper = TTSHelper.getInstance(this);
		}

		// Silent ringer mode blocks the readout whatever the media volume is.
		if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			// We are silent
			Toast.makeText(JFlookUp.this, R.string.sound_off_no_readout, Toast.LENGTH_SHORT).show();
		} else {
			final int myVol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			final int maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// The readout needs 30% of the maximum media volume, rounded up. With a maximum of 15,
			// 4.5 rounds up to 5.
			final int minVol = (int) Math.max(1, Math.ceil(maxVol * 0.3f)); // Ensure minVol is at least 1 if maxVol is 0

			if (myVol == 0) {
				// Volume is at 0, make no sound but toast a message
				Toast.makeText(JFlookUp.this, R.string.sound_off_no_readout, Toast.LENGTH_SHORT).show();
			} else if (myVol < minVol) {
				// The stream volume is less than our threshold
				Toast.makeText(JFlookUp.this, R.string.sound_low_no_readout, Toast.LENGTH_SHORT).show();
			} else {
				// All things should be complete now, read out, all the necessary checks have passed.
				try {
					// A NullPointerException from speak is reported as the no-TTS toast.
					ttsHelper.speak(text);
				} catch (NullPointerException e) {
					Toast.makeText(JFlookUp.this, R.string.no_tts, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookup);

		sqliteDB = JFdb.getInstance(this).getDatabase();

		final ListView listView = findViewById(R.id.listView);
		// The adapter holds the same list object that processText fills.
		lookupAdapter = new LookupAdapter(this, arrayList);
		listView.setAdapter(lookupAdapter);

		// Set the click listener for the back button programmatically
		View backButton = findViewById(R.id.close_btn);
		backButton.setOnClickListener(new LookUpClickListener(this, 0));

		listView.setClickable(true);
		listView.setOnItemClickListener((adapterView, view, position, id) -> {
			final Lookup data = (Lookup) listView.getItemAtPosition(position);
			String wordData = data.getThu();
			speakNow(wordData);

		});

		// Handle PROCESS_TEXT intent
		processIntent(getIntent());

		callback=new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				finish();
				// No enter animation; the exiting screen slides out to the right.
				overridePendingTransition(0, android.R.anim.slide_out_right);
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new shared text reaching a running instance is looked up again, and the list is
		// replaced only when it finds matches.
		processIntent(intent);
	}

	@Override
	public void onDestroy() {
		if (ttsHelper != null) {
			ttsHelper.shutdown();
		}
		super.onDestroy();
	}

}
