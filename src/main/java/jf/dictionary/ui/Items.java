/*
 * Holds one menu entry: a title, an icon int and an optional list of child entries. It also keeps
 * flags for whether the entry can expand and whether it is currently expanded. The child list is
 * kept by reference, so changes made through getSubItems affect this item.
 */
package jf.dictionary.ui;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class Items {
    private int icon;
    private boolean isExpandable;
    private boolean isExpanded;
    private ArrayList<Items> subItems;
    private String title;

    public Items(String title, int icon) {
        this.title = title;
        this.icon = icon;
        this.isExpandable = false;
        this.isExpanded = false;
        this.subItems = null;
    }

    /**
     * Marks the item expandable even when subItems is null or empty. setSubItems differs: it
     * derives the flag from the list's contents.
     */
    public Items(String title, int icon, @Nullable ArrayList<Items> subItems) {
        this.title = title;
        this.icon = icon;
        this.isExpandable = true;
        this.isExpanded = false;
        this.subItems = subItems;
    }

    @Nullable
    public ArrayList<Items> getSubItems() {
        return this.subItems;
    }

    public int getIcon() {
        return this.icon;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isExpandable() {
        return this.isExpandable;
    }

    public boolean isExpanded() {
        return this.isExpanded;
    }

    public void setExpandable(boolean expandable) {
        this.isExpandable = expandable;
    }

    public void setExpanded(boolean expanded) {
        this.isExpanded = expanded;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setSubItems(@Nullable ArrayList<Items> subItems) {
        this.subItems = subItems;
        // Expandable only with at least one child, so null or an empty list clears the flag.
        // isExpanded is left as it was.
        this.isExpandable = (subItems != null && !subItems.isEmpty());
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
