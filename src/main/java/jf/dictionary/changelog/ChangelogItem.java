/*
 * Holds one immutable changelog entry, which is either a header with a title and subtitle, or a
 * row with text and a change type.
 */
package jf.dictionary.changelog;

public class ChangelogItem {
    public enum ItemType {
        HEADER,
        ROW
    }

    public enum ChangeType {
        NEW,
        BUGFIX,
        INFO
    }

    public final ItemType type;
    public final String title;      // header title
    public final String subtitle;   // header subtitle
    public final String text;       // row text
    public final ChangeType changeType;

    /**
     * Private so the two factories are the only way to build an item. Each factory sets its own
     * fields and leaves the other kind's fields null.
     */
    private ChangelogItem(ItemType type, String title, String subtitle, String text, ChangeType changeType) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.changeType = changeType;
    }

    public static ChangelogItem createHeader(String title, String subtitle) {
        return new ChangelogItem(ItemType.HEADER, title, subtitle, null, null);
    }

    public static ChangelogItem createRow(String text, ChangeType changeType) {
        return new ChangelogItem(ItemType.ROW, null, null, text, changeType);
    }
}
