/*
 * Shows a scrolling list of news cards. Each card's HTML body becomes plain text with bold runs,
 * is collapsed to three lines with a read-more toggle when long, and can carry an image that opens
 * fullscreen on tap. The adapter owns the item list and hands each item to a holder. The holder
 * records which item it last bound, so delayed layout checks and clicks left over from a recycled
 * view are ignored. Expanded state lives on each item, so it survives recycling, and adding or
 * replacing items resets it to collapsed.
 */
package jf.dictionary.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jf.dictionary.R;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.NewsItem;
import jf.dictionary.ui.ThemeManager;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

	private static final String TAG = "NewsAdapter";
	private final Context context;
	private final boolean isDarkTheme;
	private final ThemeManager themeManager;
	/**
	 * Not final: updateNewsItems swaps in the caller's list, and null is allowed, in which case
	 * getItemCount reports zero.
	 */
	private List<NewsItem> newsItems;

	/**
	 * The list is kept as given, not copied, so addNewsItems and clearNewsItems change the
	 * caller's list too, and it must accept additions.
	 */
	public NewsAdapter(List<NewsItem> newsItems, Context context, ThemeManager themeManager, boolean isDarkTheme) {
		this.newsItems = newsItems;
		this.context = context;
		this.themeManager = themeManager;
		this.isDarkTheme = isDarkTheme;
	}

	/**
	 * Appends to the end and reports only the new range, so existing rows keep their views; with
	 * 10 items present and 5 added, an insert is notified at position 10 with count 5. Null or
	 * empty input changes nothing.
	 */
	public void addNewsItems(List<NewsItem> newItems) {
		if (newItems == null || newItems.isEmpty()) return;
		if (newsItems == null) newsItems = new ArrayList<>();
		for (NewsItem item : newItems) item.setExpanded(false);
		int insertPos = newsItems.size();
		newsItems.addAll(newItems);
		notifyItemRangeInserted(insertPos, newItems.size());
	}

	public void clearNewsItems() {
		if (newsItems != null) {
			newsItems.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return newsItems != null ? newsItems.size() : 0;
	}

	/**
	 * Replaces the whole list and redraws every row; passing null leaves the adapter empty.
	 */
	public void updateNewsItems(List<NewsItem> newItems) {
		if (newItems != null) for (NewsItem item : newItems) {
			item.setExpanded(false);
		}
		this.newsItems = newItems;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
		// The adapter's own context is passed in, and bind uses it for the dark-theme gradient.
		holder.bind(newsItems.get(position), isDarkTheme, themeManager, context);
	}

	@NonNull
	@Override
	public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.news_item, parent, false);
		return new NewsViewHolder(view);
	}

	/**
	 * Static, so it holds no adapter reference; everything it needs arrives through bind.
	 */
	public static class NewsViewHolder extends RecyclerView.ViewHolder {
		// === CONSTANTS ===
		private static final int MAX_LINES_COLLAPSED = 3;

		// === UI ===
		private final TextView newsTitleTextView;
		private final TextView newsDateTextView;
		private final TextView newsContentTextView;
		private final TextView readMoreToggle;
		private final CardView newsImageContainer;
		private final ImageView newsImage;
		private final FrameLayout contentContainer;
		private final View fadeOverlay;
		private final Context context;

		// === STATE ===
		private boolean isDarkTheme;
		private ThemeManager themeManager;
		/**
		 * Compared by identity in toggleExpanded and in the posted layout check, so work meant for
		 * an earlier item is dropped once the view is rebound.
		 */
		private NewsItem boundNewsItem;

		// === CONSTRUCTOR ===
		public NewsViewHolder(@NonNull View view) {
			super(view);
			// Taken from the inflated view and used for image loading and the fullscreen dialog,
			// while bind receives a separate context for the gradient.
			this.context = view.getContext();
			newsTitleTextView = view.findViewById(R.id.newsTitleTextView);
			newsDateTextView = view.findViewById(R.id.newsDateTextView);
			newsContentTextView = view.findViewById(R.id.newsContentTextView);
			contentContainer = view.findViewById(R.id.contentContainer);
			fadeOverlay = view.findViewById(R.id.fadeOverlay);
			readMoreToggle = view.findViewById(R.id.readMoreToggle);
			newsImageContainer = view.findViewById(R.id.newsImageContainer);
			newsImage = view.findViewById(R.id.newsImage);
		}

		private static void dismissDialogAction(Dialog dialog, View v) {
			dialog.dismiss();
		}

		private static void dismissFullscreenAction(Dialog dialog, View v) {
			dialog.dismiss();
		}

		// === PUBLIC BIND METHOD ===
		public void bind(NewsItem item, boolean isDarkTheme, ThemeManager themeManager, Context context) {
			// Stored because collapseContent and the posted layout check run later, outside bind.
			this.isDarkTheme = isDarkTheme;
			this.themeManager = themeManager;
			this.boundNewsItem = item;

			// Apply gradient to card background
			if (isDarkTheme) {
				float cornerRadius = context.getResources().getDimension(R.dimen.card_corner_radius);
				// The context is cast to Activity, so bind needs an Activity context whenever the
				// dark theme is on.
				GradientHelper.applyCardGradientToView((android.app.Activity) context, (CardView) itemView, themeManager, cornerRadius);
			}

			// 1. Title
			newsTitleTextView.setText(item.getTitle());

			// 2. Date
			String formattedDate = formatDate(item.getCreatedAt());
			newsDateTextView.setText(formattedDate);

			// 3. HTML Content
			SpannableString spannedContent = processHtmlContent(item.getContent());

			// The text is set before setupExpandCollapse, since its posted check measures the
			// layout of this text.
			newsContentTextView.setText(spannedContent);

			// 4. Expand/Collapse Logic
			setupExpandCollapse(item);

			// 5. Image
			setupImage(item);
		}

		// === FORMAT DATE ===
		private String formatDate(String dateStr) {
			// Reads the "yyyy-MM-dd HH:mm:ss" form and reprints it as day, short month name and
			// year, so a month field of 03 becomes "Mar"; Locale.US keeps month names fixed
			// whatever the device language. A string that doesn't fit the pattern is shown
			// unchanged.
			try {
				SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy", Locale.US);
				return output.format(input.parse(dateStr));
			} catch (ParseException e) {
				return dateStr;
			}
		}

		/**
		 * Used when a tap collapses an expanded card; a freshly bound card gets the same state
		 * directly in setupExpandCollapse.
		 */
		private void collapseContent() {
			newsContentTextView.setMaxLines(MAX_LINES_COLLAPSED);
			fadeOverlay.setVisibility(View.VISIBLE);
			setupFadeOverlay(isDarkTheme, themeManager);
			readMoreToggle.setText("[ Read More ]");
		}

		private void expandContent() {
			newsContentTextView.setMaxLines(Integer.MAX_VALUE);
			fadeOverlay.setVisibility(View.GONE);
			readMoreToggle.setText("[ Read Less ]");
		}

		// === CLICK HELPERS ===
		private void toggleExpanded(NewsItem item, View v) {
			// Ignores a click whose listener was made for an item this holder no longer shows. The
			// flag is flipped on the item itself, so the next bind of that item restores the same
			// state.
			if (boundNewsItem != item) return;
			item.setExpanded(!item.isExpanded());
			if (item.isExpanded()) {
				expandContent();
			} else {
				collapseContent();
			}
		}

		private void handleImageClick(String imageUrl, View v) {
			showFullscreenImage(imageUrl);
		}

		/**
		 * Each match's inner text, stripped of nested tags, is looked up in the already cleaned
		 * text and bolded at its first occurrence. For "<p>Hi <b>there</b></p>" the cleaned text
		 * is "Hi there", so "there" is found at index 3 and spans 3 to 8. The backreference makes
		 * the closing tag match the opening one, DOTALL lets a run cross line breaks, and the lazy
		 * group stops at the first matching close. Runs not found in the cleaned text are skipped.
		 */
		private void applyBoldFormatting(String html, SpannableString spannable) {
			// Find <strong> or <b> tags
			Pattern pattern = Pattern.compile("<(strong|b)>(.*?)</\\1>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);

			while (matcher.find()) {
				String boldText = matcher.group(2).replaceAll("<[^>]*>", ""); // Remove any HTML inside
				int start = spannable.toString().indexOf(boldText);
				if (start >= 0) {
					int end = start + boldText.length();
					spannable.setSpan(
							new StyleSpan(Typeface.BOLD),
							start,
							end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
					);
				}
			}
		}

		/**
		 * Null content gives empty text. Break and paragraph tags become newlines before the
		 * general tag strip, or they would vanish with it. Tags are stripped before entities are
		 * decoded, so a decoded < or > is never taken for a tag. Bold spans are then placed by
		 * matching against the original HTML.
		 */
		private SpannableString processHtmlContent(String html) {
			if (html == null) return new SpannableString("");

			// Convert HTML to plain text with better tag handling
			String cleanText = html
					.replaceAll("<br\\s*/?>", "\n")           // <br> -> newline
					.replaceAll("<p>", "\n")                  // <p> -> newline
					.replaceAll("</p>", "\n")                 // </p> -> newline
					.replaceAll("<[^>]*>", "")                // Remove all HTML tags
					.replaceAll("&nbsp;", " ")                // Non-breaking space
					.replaceAll("&amp;", "&")                 // Ampersand
					.replaceAll("&lt;", "<")                  // Less than
					.replaceAll("&gt;", ">")                  // Greater than
					.replaceAll("&quot;", "\"")               // Quote
					.replaceAll("&apos;", "'")                // Apostrophe
					.replaceAll("&#39;", "'")                 // Apostrophe (numeric)
					.replaceAll("&ndash;", "–")               // En dash
					.replaceAll("&#8211;", "–")               // En dash (numeric)
					.replaceAll("&mdash;", "—")               // Em dash
					.replaceAll("&#8212;", "—")               // Em dash (numeric)
					.replaceAll("&hellip;", "…")              // Ellipsis
					.replaceAll("&#8230;", "…")               // Ellipsis (numeric)
					.replaceAll("&copy;", "©")                // Copyright
					.replaceAll("&#169;", "©")                // Copyright (numeric)
					.replaceAll("&reg;", "®")                 // Registered
					.replaceAll("&#174;", "®")                // Registered (numeric)
					.replaceAll("&trade;", "™")               // Trademark
					.replaceAll("&#8482;", "™")               // Trademark (numeric)
					.replaceAll("&bull;", "•")                // Bullet
					.replaceAll("&#8226;", "•")               // Bullet (numeric)
					.replaceAll("&times;", "×")               // Multiplication
					.replaceAll("&#215;", "×")                // Multiplication (numeric)
					.replaceAll("&divide;", "÷")              // Division
					.replaceAll("&#247;", "÷")                // Division (numeric)
					.replaceAll("&plusmn;", "±")              // Plus-minus
					.replaceAll("&#177;", "±")                // Plus-minus (numeric)
					.replaceAll("&laquo;", "«")               // Left angle quote
					.replaceAll("&#171;", "«")                // Left angle quote (numeric)
					.replaceAll("&raquo;", "»")               // Right angle quote
					.replaceAll("&#187;", "»")                // Right angle quote (numeric)
					.replaceAll("&ldquo;", "“")               // Left double quote
					.replaceAll("&#8220;", "“")               // Left double quote (numeric)
					.replaceAll("&rdquo;", "”")               // Right double quote
					.replaceAll("&#8221;", "”")               // Right double quote (numeric)
					.replaceAll("&lsquo;", "‘")               // Left single quote
					.replaceAll("&#8216;", "‘")               // Left single quote (numeric)
					.replaceAll("&rsquo;", "’")               // Right single quote
					.replaceAll("&#8217;", "’");              // Right single quote (numeric)

			// Trimming drops the newline that a leading <p> or trailing </p> leaves behind.
			SpannableString spannable = new SpannableString(cleanText.trim());

			// Apply bold formatting for <strong> and <b> tags
			applyBoldFormatting(html, spannable);

			return spannable;
		}

		/**
		 * Listeners are cleared first because a recycled view may still carry the previous item's
		 * listener. The toggle starts INVISIBLE, keeping its space but hidden, until the line
		 * count is known after layout.
		 */
		private void setupExpandCollapse(NewsItem item) {
			// === 1. Clear old listeners ===
			itemView.setOnClickListener(null);
			readMoreToggle.setOnClickListener(null);

			// === 2. Apply current state ===
			if (item.isExpanded()) {
				newsContentTextView.setMaxLines(Integer.MAX_VALUE);
				fadeOverlay.setVisibility(View.GONE);
				readMoreToggle.setText("[ Read Less ]");
				readMoreToggle.setVisibility(View.INVISIBLE);
			} else {
				newsContentTextView.setMaxLines(MAX_LINES_COLLAPSED);
				fadeOverlay.setVisibility(View.VISIBLE);
				setupFadeOverlay(isDarkTheme, themeManager);
				readMoreToggle.setText("[ Read More ]");
				readMoreToggle.setVisibility(View.INVISIBLE);
			}
			// === 3. Check if content is long ===
			newsContentTextView.post(() -> {
				// The post runs after layout. By then the holder may have been rebound, so work
				// for another item is dropped, and a view not yet laid out has no Layout to
				// measure.
				if (boundNewsItem != item) return;
				Layout layout = newsContentTextView.getLayout();
				if (layout == null) return;

				// Expanded text has no line limit, so more than three lines means long. Collapsed
				// text is capped at three, so either a count above three or an ellipsis on the
				// last laid-out line marks it long; a five-line body counts as long, a two-line
				// body does not.
				int lineCount = layout.getLineCount();
				boolean isLong = item.isExpanded() ? lineCount > MAX_LINES_COLLAPSED :
						lineCount > 0 && (lineCount > MAX_LINES_COLLAPSED || layout.getEllipsisCount(lineCount - 1) > 0);

				if (isLong) {
					readMoreToggle.setVisibility(View.VISIBLE);
					// The card and the toggle text get the same listener instance.
					View.OnClickListener toggle = new ClickDispatcher(1, this, item);
					itemView.setOnClickListener(toggle);
					readMoreToggle.setOnClickListener(toggle);
				} else {
					// Short bodies show in full with no toggle, overlay or card click, whatever
					// their stored expanded flag.
					readMoreToggle.setVisibility(View.GONE);
					fadeOverlay.setVisibility(View.GONE);
					newsContentTextView.setMaxLines(Integer.MAX_VALUE); // Full height when short
				}
			});
		}

		private void setupFadeOverlay(boolean isDarkTheme, ThemeManager themeManager) {
			fadeOverlay.setBackgroundColor(Color.TRANSPARENT);
		}

		// === IMAGE LOADING & CLICK ===
		private void setupImage(NewsItem item) {
			if (item.hasImage()) {
				newsImageContainer.setVisibility(View.VISIBLE);

				String fullUrl = item.getFullImageUrl();
				item.getImagePath();

				// Loads the full URL with a cross-fade and centre crop; the same URL goes to the
				// click listener, so the fullscreen view shows the same picture.
				RequestBuilder<Drawable> request = Glide.with(context)
						.load(fullUrl)
						.transition(new DrawableTransitionOptions().crossFade())
						.centerCrop();

				request.into(newsImage);

				// === FULLSCREEN CLICK ===
				newsImage.setOnClickListener(new ClickDispatcher(0, this, fullUrl));
			} else {
				// Hiding the container stops a recycled card from keeping the previous item's
				// picture area.
				newsImageContainer.setVisibility(View.GONE);
			}
		}

		private void showFullscreenImage(String imageUrl) {
			// A new fullscreen dialog is built on every tap, with its window sized to fill the
			// screen.
			Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.fullscreen_image_dialog);

			Window window = dialog.getWindow();
			// getWindow can return null, so size and flags are applied only when a window exists.
			if (window != null) {
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT);
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			ImageView fullscreenImage = dialog.findViewById(R.id.fullscreenImage);
			ImageView closeButton = dialog.findViewById(R.id.closeButton);

			Glide.with(context)
					.load(imageUrl)
					.transition(new DrawableTransitionOptions().crossFade())
					.into(fullscreenImage);

			// === CLICK TO DISMISS (image + button) ===
			closeButton.setOnClickListener(new DialogDismissListener(dialog, 0));
			fullscreenImage.setOnClickListener(new DialogDismissListener(dialog, 1));

			dialog.show();
		}

		public static void dismissDialog(Dialog dialog, View v) {
			dismissDialogAction(dialog, v);
		}

		public static void dismissFullscreenDialog(Dialog dialog, View v) {
			dismissFullscreenAction(dialog, v);
		}

		/**
		 * Forwards to toggleExpanded, which ignores the call if vh has since been bound to another
		 * item.
		 */
		public static void onExpandToggleClick(NewsViewHolder vh, NewsItem item, View v) {
			vh.toggleExpanded(item, v);
		}

		public static void onImageClick(NewsViewHolder vh, String url, View v) {
			vh.handleImageClick(url, v);
		}
	}
}
