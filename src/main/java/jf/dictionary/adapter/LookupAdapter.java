/*
 * Adapts Lookup items to item_lookup rows for a list view, reusing the row views the list hands
 * back. The font name is read once, when the adapter is created, so a settings change shows up
 * only in a new adapter. Only the meaning view gets the dictionary typeface; the headword keeps
 * the one from the layout.
 */
package jf.dictionary.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jf.dictionary.R;
import jf.dictionary.ui.FontCache;
import jf.dictionary.ui.Lookup;

/**
 * Rows of the look-up screen: each matching headword and its meaning, in the chosen dictionary
 * font (which draws the stored backslash as the letter U+1E6D, as on the other word screens).
 */
public class LookupAdapter extends ArrayAdapter<Lookup> {
	private final String fontName;

	public LookupAdapter(Context context, ArrayList<Lookup> lookups) {
		super(context, R.layout.item_lookup, lookups);
		SharedPreferences prefs = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
		fontName = prefs.getString("font_name", "VNT Times");
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.item_lookup, parent, false);
		TextView word = row.findViewById(R.id.lookup_word);
		TextView meaning = row.findViewById(R.id.lookup_meaning);
		// The typeface is applied only to newly inflated rows, because a recycled row already has
		// it.
		if (convertView == null) {
			if ("VNT Times".equalsIgnoreCase(fontName)) FontCache.applyVNTtimes(meaning, getContext());
			else FontCache.applyVNTarial(meaning, getContext());
		}
		Lookup lookup = getItem(position);
		if (lookup != null) {
			word.setText(lookup.getThu());
			meaning.setText(lookup.getHrilhfiahna());
		}
		return row;
	}
}
