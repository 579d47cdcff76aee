package jf.dictionary.sync.models;

/**
 * Records a migrated key and the time it was recorded.
 */
public class MigrationRecord {
    public String key;
    public long   timestamp;
    /**
     * The no-argument constructor leaves key null and timestamp 0, so the object can be filled
     * field by field.
     */
    public MigrationRecord() {}
    public MigrationRecord(String key) {
        this.key       = key;
        // The timestamp is wall-clock milliseconds taken at construction.
        this.timestamp = System.currentTimeMillis();
    }
}
