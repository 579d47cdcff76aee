/*
 * Forwards list item clicks to a static per-screen handler picked by kind, passing all four
 * AdapterView arguments through. Kind 0 goes to JFHistory, 1 to JFalphabetsList, and anything else
 * to JFfavorites.
 */
package jf.dictionary.activities;

import android.view.View;
import android.widget.AdapterView;

public final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Must be the subclass named by the kind's branch; a mismatch surfaces as ClassCastException
     * on the first click, not at construction.
     */
    public final BaseDrawerActivity activity;
    public final int kind;

    public DrawerItemClickListener(BaseDrawerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        switch (kind) {
            case 0 -> JFHistory.onHistoryItemClick(
                    (JFHistory) activity,
                    parent,
                    convertView,
                    position,
                    id
            );
            case 1 -> JFalphabetsList.onWordItemClick(
                    (JFalphabetsList) activity,
                    parent,
                    convertView,
                    position,
                    id
            );
            default -> JFfavorites.onFavoriteItemClick(
                    (JFfavorites) activity,
                    parent,
                    convertView,
                    position,
                    id
            );
        }
    }
}
