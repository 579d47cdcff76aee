/*
 * Plain data holder for one looked-up word, its definition and its lookup time, with public fields
 * and a no-argument constructor alongside a full one.
 */
package jf.dictionary.sync.models;

public class SyncedHistory {
    public String word;
    public String definition;
    /**
     * Stored exactly as given; no unit or range is checked here.
     */
    public long   lookupDate;

    /**
     * Leaves every field at its default: null strings and a lookupDate of 0.
     */
    public SyncedHistory() {}

    public SyncedHistory(String word, String definition, long lookupDate) {
        this.word       = word;
        this.definition = definition;
        this.lookupDate = lookupDate;
    }
}
