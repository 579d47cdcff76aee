/*
 * Binds a list of SearchResults to list rows showing the word, an optional meaning in the chosen
 * VNT font and an optional lookup date. getView inflates a row only when no recycled view is given
 * and keeps its three TextViews in a ViewHolder tag for reuse. filter rebuilds the visible list
 * from a copy taken at construction, then tells the list to redraw.
 */
package jf.dictionary.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jf.dictionary.R;
import jf.dictionary.ui.FontCache;

/**
 * Rows of looked-up words (history and the words of one letter): the word, its meaning and the
 * lookup date, each shown only when set. filter narrows the rows to words containing the text.
 */
public class MyCustomBaseAdapter extends BaseAdapter {
	/**
	 * This is the caller's own list, not a copy. filter clears and refills it, so the caller sees
	 * the filtered rows too. getCount, getItem and getView all read it.
	 */
	private final ArrayList<SearchResults> searchArrayList;
	/**
	 * Snapshot taken once here. filter always rebuilds from it, so rows added to the caller's list
	 * later never come back after a filter.
	 */
	private final ArrayList<SearchResults> allResults;
	private final LayoutInflater mInflater;
	private final String fontName;

	public MyCustomBaseAdapter(Context context, ArrayList<SearchResults> results) {
		searchArrayList = results;
		allResults = new ArrayList<>(results);
		mInflater = LayoutInflater.from(context);
		// The font choice is read once, so a change in settings shows only in a new adapter.
		SharedPreferences prefs = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
		fontName = prefs.getString("font_name", "VNT Times");
	}

	@Override
	public int getCount() {
		return searchArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The font is applied only when a row is inflated. Recycled rows keep the holder and font
		// from their first use.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search_result, parent, false);
			holder = new ViewHolder();
			holder.txtWord = convertView.findViewById(R.id.search_result_word);
			holder.txtDescription = convertView.findViewById(R.id.search_result_desc);
			holder.txtLookupDate = convertView.findViewById(R.id.search_result_date);
			if ("VNT Times".equalsIgnoreCase(fontName)) {
				FontCache.applyVNTtimes(holder.txtDescription, convertView.getContext());
			} else {
				FontCache.applyVNTarial(holder.txtDescription, convertView.getContext());
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SearchResults result = searchArrayList.get(position);
		holder.txtWord.setText(result.getWord());
		setOptionalText(holder.txtDescription, result.getDescription());
		setOptionalText(holder.txtLookupDate, result.getLookupDate());
		return convertView;
	}

	private static void setOptionalText(TextView view, String text) {
		view.setText(text);
		// Null and empty both hide the view, so a row without a meaning or date takes no space.
		view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Keeps the rows whose word contains charText (already lowercased by the caller); empty text
	 * shows every row again.
	 */
	public void filter(String charText) {
		// The text is lowercased here with the device locale, the same way as each word below, so
		// matching ignores case.
		charText = charText.toLowerCase(Locale.getDefault());
		searchArrayList.clear();
		if (charText.isEmpty()) {
			searchArrayList.addAll(allResults);
		} else {
			for (SearchResults result : allResults) {
				// A row with a null word comes back for empty text but never matches a non-empty
				// one.
				if (result.getWord() != null
						&& result.getWord().toLowerCase(Locale.getDefault()).contains(charText)) {
					searchArrayList.add(result);
				}
			}
		}
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView txtWord;
		TextView txtDescription;
		TextView txtLookupDate;
	}
}
