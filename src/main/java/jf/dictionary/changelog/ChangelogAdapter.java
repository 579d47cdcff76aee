/*
 * Renders a changelog as one RecyclerView list in which header items show a title and subtitle,
 * and row items show text with a colored tag. Each item's type decides the view type, which in
 * turn decides the layout inflated and the holder class that binds it. Colors are read from the
 * current theme at bind time, so headers and tags follow night mode and the theme palette. The
 * constructor keeps the given list reference, so later changes to that list need the usual
 * RecyclerView notify calls.
 */
package jf.dictionary.changelog;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jf.dictionary.R;
import jf.dictionary.ui.ThemeManager;
import jf.dictionary.ui.Utils;

public class ChangelogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ROW = 1;

    public final List<ChangelogItem> items;

    public ChangelogAdapter(List<ChangelogItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        ChangelogItem item = items.get(position);
        // Only HEADER items use the header layout; every other item type is drawn as a row.
        return item.type == ChangelogItem.ItemType.HEADER ? VIEW_TYPE_HEADER : VIEW_TYPE_ROW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_changelog_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_changelog_row, parent, false);
            return new RowViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChangelogItem item = items.get(position);

        // The holder's class, not the item type, picks the bind path. Each holder reads only the
        // fields its ChangelogItem factory sets.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.bind(item);
        } else if (holder instanceof RowViewHolder) {
            RowViewHolder r = (RowViewHolder) holder;
            r.bind(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // ── ViewHolders ──────────────────────────────────────────────

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.changelog_version_text);
            subtitleView = itemView.findViewById(R.id.changelog_date_text);
        }

        public void bind(ChangelogItem item) {
            titleView.setText(item.title);
            subtitleView.setText(item.subtitle);

            // A ThemeManager is built on every bind. In night mode the title is plain white;
            // otherwise it takes the theme's primary color.
            ThemeManager tm = new ThemeManager(itemView.getContext());
            titleView.setTextColor(
                    Utils.isNightModeActive(itemView.getContext()) ? Color.WHITE : tm.getPrimaryColor()
            );
        }
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public final TextView labelView;
        public final TextView textView;

        public RowViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.changelog_tag);
            textView = itemView.findViewById(R.id.changelog_text);
        }

        public void bind(ChangelogItem item) {
            textView.setText(item.text);

            // A null change type leaves the tag view as it is, and only the row text is set.
            if (item.changeType != null) {
                int colorAttr;
                String label;

                // NEW maps to the primary color and the label New, BUGFIX to the error color and
                // Fix. INFO, or any other value, gets the on-surface-variant color and Info.
                switch (item.changeType) {
                    case NEW:
                        colorAttr = androidx.appcompat.R.attr.colorPrimary;
                        label = "New";
                        break;
                    case BUGFIX:
                        colorAttr = androidx.appcompat.R.attr.colorError;
                        label = "Fix";
                        break;
                    default:
                        colorAttr = com.google.android.material.R.attr.colorOnSurfaceVariant;
                        label = "Info";
                        break;
                }

                labelView.setText(label);

                int color;
                TypedValue tv = new TypedValue();
                // The attribute is resolved against the current theme with references followed, so
                // tv.data holds the final color value.
                itemView.getContext()
                        .getTheme()
                        .resolveAttribute(colorAttr, tv, true);
                color = tv.data;

                GradientDrawable bg = new GradientDrawable();
                bg.setShape(GradientDrawable.RECTANGLE);
                // Four density-independent pixels are converted to pixels, e.g. 4 × 2.0 = 8 px
                // corners on a density 2.0 screen.
                bg.setCornerRadius(
                        4 * itemView.getContext().getResources().getDisplayMetrics().density
                );
                bg.setColor(color);
                labelView.setBackground(bg);
                // The label's text color is derived from the tag color by
                // ThemeManager.getContrastColor.
                labelView.setTextColor(ThemeManager.getContrastColor(color));
            }
        }
    }
}
