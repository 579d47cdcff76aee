/*
 * Plain record of a favorite word, its meaning and save time; the three-argument constructor
 * always starts it as not deleted.
 */
package jf.dictionary.sync.models;

public class SyncedFavorite {
    public String  word;
    public String  meaning;
    public long    savedAt;
    public boolean deleted;

    public SyncedFavorite() {}

    public SyncedFavorite(String word, String meaning, long savedAt) {
        this.word    = word;
        this.meaning = meaning;
        this.savedAt = savedAt;
        this.deleted = false;
    }
}
