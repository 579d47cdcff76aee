/*
 * Contract for each synced data type: upload, download or merge one user's data, reporting via
 * SyncCallback.
 */
package jf.dictionary.sync;

public interface SyncHandler {

    void upload(String uid, SyncCallback callback);

    void download(String uid, SyncCallback callback);

    void sync(String uid, SyncCallback callback);

    String getName();

    interface SyncCallback {
        void onResult(String message, boolean isSucceeded);
    }
}
