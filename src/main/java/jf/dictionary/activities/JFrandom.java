package jf.dictionary.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.text.HtmlCompat;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.google.android.material.button.MaterialButton;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jf.dictionary.R;
import jf.dictionary.adapter.Favorite;
import jf.dictionary.adapter.FavoritesHandler;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.ui.FontCache;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.TTSHelper;
import jf.dictionary.ui.ThemeManager;
import jf.dictionary.ui.Utils;

/**
 * Dialog-style screen showing one random dictionary entry, with favorite, copy, share and speak
 * buttons.
 */
public class JFrandom extends AppCompatActivity {
	private int sTheme;
	private int currentFontSize;
	private String fontName;
	private AudioManager audio;
	TTSHelper ttsHelper;

	/**
	 * These static entry points let listener objects reach the private click handlers.
	 */
	public static void speakClick(JFrandom activity, String wordData, View view) {
		activity.onSpeakClick(wordData, view);
	}

	public static void copyClick(JFrandom activity, String textToCopy, View view) {
		activity.onCopyClick(textToCopy, view);
	}

	public static void shareClick(JFrandom activity, String textToShare, View view) {
		activity.onShareClick(textToShare, view);
	}

	public static void favoriteClick(JFrandom activity, String word, String definition, MaterialFavoriteButton button, View view) {
		activity.onFavoriteClick(word, definition, button, view);
    }

	private void onFavoriteClick(String word, String definition, MaterialFavoriteButton button, View view) {
		// Add this to favorites table
		final FavoritesHandler db = new FavoritesHandler(this);
		String title = word.trim();
		String body = definition;
		// The stored favorite, not the button state, decides the action, so an entry already in
		// the table is removed.
		boolean exist = db.checkExist(title, body);

		// 'animated' parameter is true here since there is animation that we want to see
		if (exist) {
			button.setFavorite(false, true);
			db.deleteFavorite(new Favorite(title, body));
			Toast.makeText(JFrandom.this, getString(R.string.word_removed_from_favorites, title), Toast.LENGTH_SHORT).show();
		} else {
			button.setFavorite(true, true);
			db.addFavorite(new Favorite(title, body));
			Toast.makeText(JFrandom.this, getString(R.string.word_added, title), Toast.LENGTH_SHORT).show();
		}
		// A new handler is opened for each click and closed once the toggle is done.
		db.close();
	}

	private void onCopyClick(String textToCopy, View view) {
		// Backslashes become U+1E6D here too, so copied text matches shared text.
		textToCopy = textToCopy.replace("\\", "\u1E6D");
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("Copy", textToCopy));
		Toast.makeText(JFrandom.this, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT).show();
	}

	private void onShareClick(String textToShare, View view) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		textToShare = textToShare.replace("\\", "\u1E6D"); // Replace every backslash with the letter t with dot below
		sharingIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
	}

	private void onSpeakClick(String wordData, View view) {
		speakNow(wordData);
	}


	private void readPreference() {
		// When a preference is unset, the defaults are font size 22, font "VNT Times" and theme 0,
		// which is light.
		SharedPreferences jfSharePref = getSharedPreferences("jf_settings", Context.MODE_PRIVATE);

		currentFontSize = jfSharePref.getInt("font_size", 22);
		fontName = jfSharePref.getString("font_name", "VNT Times");
		sTheme = jfSharePref.getInt("theme", 0);
	}

	private void speakNow(String text) {
		// Initialize TTSHelper
		if (ttsHelper == null) {
			ttsHelper = TTSHelper.getInstance(this);
		}

		// audio is set in onCreate, and this method depends on that having run.
		if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			// We are silent
			Toast.makeText(this, R.string.sound_off_no_readout, Toast.LENGTH_SHORT).show();
		} else {
			final int myVol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			final int maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// The readout needs 30% of the maximum media volume, rounded up. With a maximum of 15,
			// that is 5.
			final int minVol = (int) Math.max(1, Math.ceil(maxVol * 0.3f)); // Ensure minVol is at least 1 if maxVol is 0

			if (myVol == 0) {
				// Volume is at 0, make no sound but toast a message
				Toast.makeText(this, R.string.sound_off_no_readout, Toast.LENGTH_SHORT).show();
			} else if (myVol < minVol) {
				// The stream volume is less than our threshold
				Toast.makeText(this, R.string.sound_low_no_readout, Toast.LENGTH_SHORT).show();
			} else {
				// All things should be complete now, read out, all the necessary checks have passed.
				try {
					ttsHelper.speak(text);
				} catch (NullPointerException e) {
					Toast.makeText(this, R.string.no_tts, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are read and setTheme is called before super.onCreate, so the chosen theme
		// is in place when the window is built.
		readPreference();
		if (sTheme == 1) {
			setTheme(R.style.Theme_Dialog_DarkActionBar);
		} else {
			setTheme(R.style.Theme_Dialog_LightActionBar);
		}

		super.onCreate(savedInstanceState);
		// Window attributes
		getWindow().setDimAmount(0.6f);
		// The 0.6 dim amount only takes effect with FLAG_DIM_BEHIND set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.activity_random);
		if (sTheme == 1) {
			// Apply dynamic gradient to dark theme
			ThemeManager themeManager = new ThemeManager(this);
			float radius = getResources().getDimension(R.dimen.random_card_corner_radius);
			CardView cardView = findViewById(R.id.content_card);
			// Only the dark theme gets the gradient card background.
			GradientHelper.applyCardGradientToView(this, cardView, themeManager, radius);
		}

		String word, definition;
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Let get some database query ready
		final JFdb dbHandler = JFdb.getInstance(this);
		final FavoritesHandler db = new FavoritesHandler(this);

		// Get random meaning from database
		String getWord = dbHandler.getRandomEntry();
		// Split to get the word and definition from single string (delimiter is :)
		StringTokenizer st = new StringTokenizer(getWord, ":");
		// The entry is expected in the form "word:definition": the first token is the word, the
		// definition is everything after the first colon (it may hold colons itself).
		word = st.nextToken();
		definition = getWord.substring(getWord.indexOf(':') + 1);
		// Append the title and definition into Textview
		final TextView entry = findViewById(R.id.entry);

		// Apply custom font
		if (fontName.equalsIgnoreCase("VNT Times")) {
			FontCache.applyVNTtimes(entry, this);
		} else {
			FontCache.applyVNTarial(entry, this);
		}
		// Scale font size
		Utils.updateFontSize(entry, currentFontSize);
		entry.setVerticalScrollBarEnabled(true);
		entry.setMovementMethod(new ScrollingMovementMethod());

		// Apply theme-appropriate text color
		if (sTheme == 1) {
			// Dark theme
			entry.setTextColor(getResources().getColor(R.color.tertiary_text_light, getTheme()));
		} else {
			// Light theme
			entry.setTextColor(getResources().getColor(R.color.off_black, getTheme()));
		}

		setBoldWordInDefinition(entry, word, definition);

		// Favorite button
		MaterialFavoriteButton favButton = findViewById(R.id.favButton);
		// Check if this entry already exist in Favorites table or not?
		boolean exist = db.checkExist(word, definition);
		// The initial state is set without animation, unlike a click.
		favButton.setFavorite(exist, false);
		// Register onClick input
		favButton.setOnClickListener(new FavoriteButtonClickListener(this, word, definition, favButton, 0));

		MaterialButton copy_btn = findViewById(R.id.copy_btn);
		// Copy and share get the full "word:definition" string, while speak gets only the
		// headword.
		copy_btn.setOnClickListener(new RandomClickListener(this, getWord, 2));
		MaterialButton share_btn = findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new RandomClickListener(this, getWord, 1));
		MaterialButton speak_btn = findViewById(R.id.speak_btn);
		speak_btn.setOnClickListener(new RandomClickListener(this, word, 0));

		// Apply dynamic colors to buttons
		ThemeManager themeManager = new ThemeManager(this);
		int primaryColor = themeManager.getPrimaryColor();
		// The text and icon colour is picked to contrast with the primary background colour.
		int contrastColor = ThemeManager.getContrastingTextColor(primaryColor);

		ColorStateList primaryColorStateList = ColorStateList.valueOf(primaryColor);
		ColorStateList contrastColorStateList = ColorStateList.valueOf(contrastColor);

		// Apply primary color as button background
		speak_btn.setBackgroundTintList(primaryColorStateList);
		copy_btn.setBackgroundTintList(primaryColorStateList);
		share_btn.setBackgroundTintList(primaryColorStateList);

		// Apply contrasting text and icon colors
		speak_btn.setTextColor(contrastColorStateList);
		copy_btn.setTextColor(contrastColorStateList);
		share_btn.setTextColor(contrastColorStateList);

		// Apply contrasting icon tints
		speak_btn.setIconTint(contrastColorStateList);
		copy_btn.setIconTint(contrastColorStateList);
		share_btn.setIconTint(contrastColorStateList);

		// Release some variables
		db.close();

		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				finish();
				overridePendingTransition(0, android.R.anim.slide_out_right);
			}
		});
	}

	@Override
	public void onDestroy() {
		if (ttsHelper != null) {
			ttsHelper.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Change the media volume with the volume hard button
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Raise the volume in media stream
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// Lower the volume in media stream
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Close the activity on any touch not handled by a view
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Any touch-down that no view handles, such as a tap outside the card, closes the
			// dialog.
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Wraps each whole-word, case-insensitive occurrence of the title in bold, then adds a header
	 * and the bold title in front.
	 */
	public void setBoldWordInDefinition(TextView entry, String title, String definition) {
		// Handle potential null or empty values
		if (title == null || definition == null || title.isEmpty() || definition.isEmpty()) {
			entry.setText(definition); // Show original text if no title/definition
			return;
		}

		// Escape special regex characters in the title to avoid patterns errors
		String escapedTitle = Pattern.quote(title);

		// Define the regex pattern
		Pattern pattern = Pattern.compile("\\b" + escapedTitle + "\\b", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(definition);

		StringBuffer updatedText = new StringBuffer();
		while (matcher.find()) {
			// Replace the matched word with its bold version
			matcher.appendReplacement(updatedText, Matcher.quoteReplacement("<b>" + matcher.group() + "</b>"));
		}
		matcher.appendTail(updatedText);

		// Create a final string with formatted text
		String formattedText = "<b>Random Word</b><br><br><b>" + title + "</b> : " + updatedText.toString();

		// Set the formatted text into the TextView
		entry.setText(HtmlCompat.fromHtml(formattedText, HtmlCompat.FROM_HTML_MODE_LEGACY));
	}
}
