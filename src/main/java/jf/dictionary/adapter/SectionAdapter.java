/*
 * Shows titled sections as cards in an accordion where at most one body is open, tracked by a
 * single position field. Bodies are HTML rendered with Html.fromHtml, and the body list must be at
 * least as long as the titles, since the count comes from titles alone. A header tap toggles its
 * section and redraws only the rows whose open state changed.
 */
package jf.dictionary.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jf.dictionary.R;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.ThemeManager;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.VH> {
	private final List<String> titles, bodies;
	private final Context context;
	private final ThemeManager themeManager;
	private final boolean isDarkTheme;
	/**
	 * Starts at 0, so the first section is open on first display; -1 means all are closed.
	 */
	private int expandedPosition = 0;

	public SectionAdapter(List<String> titles, List<String> bodies, Context context, ThemeManager themeManager, boolean isDarkTheme) {
		this.titles = titles;
		this.bodies = bodies;
		this.context = context;
		this.themeManager = themeManager;
		this.isDarkTheme = isDarkTheme;
	}

	@Override
	public int getItemCount() {
		return titles.size();
	}

	@Override
	public void onBindViewHolder(@NonNull VH holder, int pos) {
		holder.title.setText(titles.get(pos));
		holder.body.setText(Html.fromHtml(bodies.get(pos)));

		// Apply gradient to card background
		if (isDarkTheme) {
			// 16 dp converted to pixels by screen density, so a density of 2.0 gives 32 px; the
			// context must be an Activity because of the cast below.
			float cornerRadius = context.getResources().getDisplayMetrics().density * 16; // 16dp
			GradientHelper.applyCardGradientToView((android.app.Activity) context, holder.cardView, themeManager, cornerRadius);
		}

		boolean isExpanded = (pos == expandedPosition);
		holder.body.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		holder.ivChevron.setRotation(isExpanded ? 180f : 0f);

		holder.header.setOnClickListener(new ClickDispatcher(3, this, holder));
	}

	@NonNull
	@Override
	public VH onCreateViewHolder(@NonNull ViewGroup p, int v) {
		View view = LayoutInflater.from(p.getContext()).inflate(R.layout.item_info_section, p, false);
		return new VH(view);
	}

	private void handleHeaderClick(VH h, View v) {
		// The position is read at click time, not bind time, so it stays right after inserts or
		// moves; NO_POSITION means the holder is no longer tied to a row. With 0 open, tapping 2
		// notifies 0 and 2; tapping 2 again sets -1 and notifies 2 alone.
		int pos = h.getAdapterPosition();
		if (pos == RecyclerView.NO_POSITION) return;

		int prev = expandedPosition;
		expandedPosition = (pos == expandedPosition) ? -1 : pos;

		if (prev != -1 && prev != pos) notifyItemChanged(prev);
		if (expandedPosition != -1) notifyItemChanged(expandedPosition);
		else if (prev == pos) notifyItemChanged(pos);
	}

	public static class VH extends RecyclerView.ViewHolder {
		TextView title, body;
		ImageView ivChevron;
		View header;
		CardView cardView;

		public VH(@NonNull View itemView) {
			super(itemView);
			cardView = (CardView) itemView;
			title = itemView.findViewById(R.id.tvSectionTitle);
			body = itemView.findViewById(R.id.tvSectionBody);
			ivChevron = itemView.findViewById(R.id.ivChevron);
			header = itemView.findViewById(R.id.llSectionHeader);
		}
	}

	public static void onHeaderClick(SectionAdapter a, VH h, View v) {
		a.handleHeaderClick(h, v);
	}
}
