/*
 * Profile with a fixed name, player id and creation time; only lastActive is mutable, and both
 * times are taken at construction.
 */
package jf.dictionary.sync.models;

public class UserProfile {
    public final String name;
    public final String playerId;
    public final long   createdAt;
    public long         lastActive;

    public UserProfile(String name, String playerId) {
        this.name       = name;
        this.playerId   = playerId;
        this.createdAt  = System.currentTimeMillis();
        this.lastActive = System.currentTimeMillis();
    }
}
