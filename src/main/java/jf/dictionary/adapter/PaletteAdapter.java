/*
 * Lists colour palettes as selectable cards, each showing three preview colours and a name, and
 * marks the one whose id equals the stored selected id. A tap notifies the registered listener and
 * then moves the selection, which redraws only the previously and newly selected rows. The holder
 * is an inner class so it can reach the adapter's listener and selection.
 */
package jf.dictionary.adapter;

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
import jf.dictionary.ui.ThemePalette;

public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.PaletteViewHolder> {

	private final List<ThemePalette> palettes;
	private final int textColor;
	private OnPaletteSelectedListener listener;
	/**
	 * Selection is held by id, not position; a null id matches no row, because each palette's
	 * getId() is compared with equals and so must not be null itself.
	 */
	private String selectedPaletteId;

	public PaletteAdapter(List<ThemePalette> palettes, String selectedPaletteId, int textColor) {
		this.palettes = palettes;
		this.selectedPaletteId = selectedPaletteId;
		this.textColor = textColor;
	}

	@NonNull
	@Override
	public PaletteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_palette, parent, false);
		return new PaletteViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull PaletteViewHolder holder, int position) {
		ThemePalette palette = palettes.get(position);
		holder.bind(palette, palette.getId().equals(selectedPaletteId));
	}

	@Override
	public int getItemCount() {
		return palettes.size();
	}

	public void setOnPaletteSelectedListener(OnPaletteSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Redraws only rows whose id matches the old or new id; with the old id at position 0 and the
	 * new at position 2, positions 0 and 2 are notified. Reselecting the same id notifies that row
	 * once.
	 */
	public void setSelectedPaletteId(String paletteId) {
		String oldId = this.selectedPaletteId;
		this.selectedPaletteId = paletteId;

		// Update UI for old and new selection
		for (int i = 0; i < palettes.size(); i++) {
			String id = palettes.get(i).getId();
			if (id.equals(oldId) || id.equals(paletteId)) {
				notifyItemChanged(i);
			}
		}
	}

	public String getSelectedPaletteId() {
		return selectedPaletteId;
	}

	public interface OnPaletteSelectedListener {
		void onPaletteSelected(ThemePalette palette);
	}

	public class PaletteViewHolder extends RecyclerView.ViewHolder {
		private final View primaryPreview;
		private final View secondaryPreview;
		private final View accentPreview;
		private final TextView paletteName;
		private final ImageView selectedIndicator;
		private final CardView paletteCard;

		public PaletteViewHolder(@NonNull View itemView) {
			super(itemView);
			primaryPreview = itemView.findViewById(R.id.primaryPreview);
			secondaryPreview = itemView.findViewById(R.id.secondaryPreview);
			accentPreview = itemView.findViewById(R.id.accentPreview);
			paletteName = itemView.findViewById(R.id.paletteName);
			selectedIndicator = itemView.findViewById(R.id.selectedIndicator);
			paletteCard = itemView.findViewById(R.id.paletteCard);
		}

		public void bind(ThemePalette palette, boolean isSelected) {
			// Set preview colors
			primaryPreview.setBackgroundColor(palette.getPrimaryColor());
			secondaryPreview.setBackgroundColor(palette.getSecondaryColor());
			accentPreview.setBackgroundColor(palette.getAccentColor());

			// Set palette name
			paletteName.setText(palette.getName());
			paletteName.setTextColor(textColor);

			// Show/hide selected indicator
			selectedIndicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);

			// Update card elevation for selected state
			if (isSelected) {
				// Selected cards get a raised elevation of 8 against 2 for the rest.
				paletteCard.setCardElevation(8f);
			} else {
				paletteCard.setCardElevation(2f);
			}

			// Set click listener
			itemView.setOnClickListener(new ClickDispatcher(2, this, palette));
		}

		/**
		 * The listener runs before the selection changes, so getSelectedPaletteId still returns
		 * the old id inside it; tapping the already selected card still calls the listener.
		 */
		private void selectPalette(ThemePalette palette, View v) {
			if (listener != null) {
				listener.onPaletteSelected(palette);
			}

			// Update selection
			setSelectedPaletteId(palette.getId());
		}

		public static void onPaletteClick(PaletteViewHolder vh, ThemePalette palette, View v) {
			vh.selectPalette(palette, v);
		}
	}
}
