/*
 * Routes a view click to one of four static handlers on the news, palette and section adapters, so
 * one listener class can serve all of them. kind picks the handler, and target and argument are
 * cast to the types that handler expects.
 */
package jf.dictionary.adapter;

import android.view.View;

import jf.dictionary.ui.NewsItem;
import jf.dictionary.ui.ThemePalette;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ClickDispatcher(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 to 2 are matched exactly, and any other value goes to the section header
        // handler. A target or argument of the wrong type therefore fails with a
        // ClassCastException only when the view is clicked.
        switch (this.kind) {
            case 0:
                NewsAdapter.NewsViewHolder.onImageClick((NewsAdapter.NewsViewHolder) this.target, (String) this.argument, v);
                return;
            case 1:
                NewsAdapter.NewsViewHolder.onExpandToggleClick((NewsAdapter.NewsViewHolder) this.target, (NewsItem) this.argument, v);
                return;
            case 2:
                PaletteAdapter.PaletteViewHolder.onPaletteClick((PaletteAdapter.PaletteViewHolder) this.target, (ThemePalette) this.argument, v);
                return;
            default:
                SectionAdapter.onHeaderClick((SectionAdapter) this.target, (SectionAdapter.VH) this.argument, v);
                return;
        }
    }
}
