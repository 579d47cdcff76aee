/*
 * Backs a navigation drawer list that shows top-level Items, plus the sub-items of any expandable
 * parent whose expanded flag is set. buildDisplayList flattens navDrawerItems into displayItems,
 * and every position-based method reads displayItems, so positions shift whenever a parent opens
 * or closes. toggleExpand flips the flag stored on the Items object itself, rebuilds the flat list
 * and notifies the ListView. getView inflates a separate layout for sub-items, colours text and
 * icons from the theme preference, rotates the chevron on expandable parents and shows a
 * time-limited badge on chosen entries.
 */
package jf.dictionary.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jf.dictionary.R;
import jf.dictionary.ui.Items;

public class DrawerAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference and read on each rebuild, so outside changes appear
     * only after the next rebuild, which happens in the constructor and in toggleExpand.
     */
    private final ArrayList<Items> navDrawerItems;
    /**
     * Flattened rows in display order: each parent is followed directly by its children when it is
     * expandable, expanded and has a non-null sub-item list.
     */
    private final ArrayList<Items> displayItems;
    private final Context context;

    public DrawerAdapter(Context context, ArrayList<Items> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        this.displayItems = new ArrayList<>();
        buildDisplayList();
    }

    private void buildDisplayList() {
        // Clearing first matters because toggleExpand calls this again; without it every toggle
        // would append a second copy of all rows.
        displayItems.clear();
        for (Items item : navDrawerItems) {
            displayItems.add(item);
            if (item.isExpandable() && item.isExpanded() && item.getSubItems() != null) {
                displayItems.addAll(item.getSubItems());
            }
        }
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayItems.get(position);
    }

    /** Get the Items object at a display position. */
    public Items getDisplayItem(int position) {
        return displayItems.get(position);
    }

    /** Get the original nav drawer index for a display position. Returns -1 for sub-items. */
    public int getOriginalPosition(int displayPos) {
        // A top-level item's index comes from indexOf, which uses equals and returns the first
        // match, so duplicate entries map to the earliest index. Example: with parent A expanded
        // into two children, the rows are A, c1, c2, B, and display position 3 gives original
        // index 1.
        Items item = displayItems.get(displayPos);
        if (isSubItem(displayPos)) return -1;
        return navDrawerItems.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        // Ids are display positions, so an item's id changes when a parent above it expands or
        // collapses.
        return position;
    }

    /** Returns true if the display item at this position is a sub-item (indented child). */
    public boolean isSubItem(int displayPos) {
        // Scans every parent's sub-item list, expanded or not, using equals through contains;
        // getView pays this cost once per row it binds.
        Items item = displayItems.get(displayPos);
        for (Items parent : navDrawerItems) {
            if (parent.getSubItems() != null && parent.getSubItems().contains(item)) {
                return true;
            }
        }
        return false;
    }

    /** Toggle expand/collapse of a parent item at the given display position. */
    public void toggleExpand(int displayPos) {
        Items item = displayItems.get(displayPos);
        // Items that are not expandable are ignored, so tapping a plain entry neither rebuilds nor
        // refreshes the list.
        if (item.isExpandable()) {
            item.setExpanded(!item.isExpanded());
            buildDisplayList();
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Items items = displayItems.get(position);
        boolean isSubItem = isSubItem(position);
        int layoutRes = isSubItem ? R.layout.drawable_custom_list_item_sub : R.layout.drawable_custom_list_item;

        ViewHolder holder;
        View view = convertView;
        // A recycled view is reused only if it was built for the same kind of row; sub-items and
        // top-level rows use different layouts, so a mismatch forces a fresh inflation.
        if (view == null || (view.getTag() instanceof ViewHolder && ((ViewHolder) view.getTag()).isSubItem != isSubItem)) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.image = view.findViewById(R.id.drawer_icon);
            holder.text = view.findViewById(R.id.drawer_text);
            holder.badge = view.findViewById(R.id.new_badge);
            holder.expandIndicator = view.findViewById(R.id.expand_indicator);
            holder.isSubItem = isSubItem;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.image.setImageResource(items.getIcon());
        holder.text.setText(items.getTitle());

        // Theme-aware drawer item coloring (theme 1 is the dark theme)
        SharedPreferences prefs = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        // The preference is read on every bind, so a theme change shows on the next redraw without
        // rebuilding the adapter.
        int theme = prefs.getInt("theme", 0);
        int textColor = theme == 1 ? Color.WHITE : Color.parseColor("#666666");
        holder.text.setTextColor(textColor);
        if (theme == 1) {
            holder.image.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            holder.image.setColorFilter(Color.parseColor("#444444"), PorterDuff.Mode.SRC_IN);
        }

        // Chevron indicator for expandable items
        if (holder.expandIndicator != null) {
            if (items.isExpandable()) {
                holder.expandIndicator.setVisibility(View.VISIBLE);
                // Expanded parents turn the chevron by -90 degrees and collapsed ones reset it to
                // 0; the reset matters because a recycled view keeps its previous rotation.
                holder.expandIndicator.setRotation(items.isExpanded() ? -90f : 0f);
                int indicColor = theme == 1 ? Color.WHITE : Color.parseColor("#666666");
                holder.expandIndicator.setColorFilter(indicColor, PorterDuff.Mode.SRC_IN);
            } else {
                holder.expandIndicator.setVisibility(View.GONE);
            }
        }

        // "NEW" badge: show for recently-added items (positions 3 and 9, and the Word Hunt sub-item)
        int[] newItemPositions = {3, 9};
        // Defaults to 0 when the key was never written, which makes the elapsed time far larger
        // than two days and keeps the badge hidden.
        long addTimestamp = prefs.getLong("new_item_timestamp", 0);
        long twoDaysMs = 2L * 24 * 60 * 60 * 1000;
        // twoDaysMs is 2×24×60×60×1000 = 172,800,000 ms; a stored timestamp in the future gives a
        // negative difference and also counts as recent.
        boolean isRecent = (System.currentTimeMillis() - addTimestamp) <= twoDaysMs;
        boolean showBadge = false;
        // Sub-items give -1, so they never match the fixed top-level positions and can only get
        // the badge through the title check below.
        int originalPos = getOriginalPosition(position);
        for (int np : newItemPositions) {
            if (originalPos == np) { showBadge = true; break; }
        }
        // Show NEW badge for the Word Hunt sub-item
        if (!showBadge && isSubItem) {
            String wordHuntTitle = context.getString(R.string.nav_drawer_word_hunt);
            if (items.getTitle() != null && items.getTitle().equals(wordHuntTitle)) {
                showBadge = true;
            }
        }
        if (holder.badge != null) {
            // Both conditions must hold; the else branch is needed to hide a badge left visible on
            // a recycled view.
            if (showBadge && isRecent) {
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Caches a row's child views and records which layout kind it came from, which getView
     * compares before reusing the view.
     */
    public static class ViewHolder {
        ImageView image;
        TextView text;
        TextView badge;
        ImageView expandIndicator;
        boolean isSubItem;
    }
}
