package jf.dictionary.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jf.dictionary.auth.AuthManager;

/**
 * Background worker that performs cloud backup via {@link SyncManager}.
 *
 * <h3>Lifecycle</h3>
 * <ol>
 *   <li>WorkManager starts the worker</li>
 *   <li>Check {@link AuthManager#isSignedIn()} — succeed silently if not</li>
 *   <li>Call {@link SyncManager#performFullSync} on all {@link jf.dictionary.sync.SyncHandler}s</li>
 *   <li>Return Result.SUCCESS or Result.RETRY on failure</li>
 * </ol>
 */
public class SyncWorker extends Worker {

    public SyncWorker(@NonNull Context context,
                      @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Only sync if authenticated
        AuthManager authManager = AuthManager.getInstance(getApplicationContext());
        if (!authManager.isSignedIn()) {
            return Result.success(); // Silently skip if not authenticated
        }

        SyncManager syncManager = SyncManager.getInstance(getApplicationContext());

        // This read is not synchronized with performFullSync, so the check only lowers the chance
        // of overlap; performFullSync also rejects a second run, and that would end as a retry
        // below.
        if (syncManager.syncInProgress) {
            // Another sync is running (e.g., manual sync) — retry later
            return Result.retry();
        }

        // Run sync synchronously (WorkManager provides background thread)
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean success = new AtomicBoolean(false);

        // performFullSync reports through callbacks that may run on another thread; the latch
        // blocks this worker thread until onSyncComplete fires.
        syncManager.performFullSync(new SyncManager.SyncProgressListener() {
            @Override
            public void onSyncStarted(int totalSteps) {
                // No-op — background sync, no UI to update
            }

            @Override
            public void onProgress(int step, int totalSteps, String handlerName) {
                // No-op
            }

            @Override
            public void onSyncComplete(boolean syncSuccess, String summary) {
                success.set(syncSuccess);
                latch.countDown();
            }
        });

        try {
            // Wait up to 2 minutes for sync to complete
            boolean completed = latch.await(2, TimeUnit.MINUTES);
            if (!completed) {
                return Result.retry(); // Timed out
            }
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets WorkManager see that the worker was interrupted.
            Thread.currentThread().interrupt();
            return Result.retry();
        }

        // Any handler failure, or a rejected start such as not being signed in at that moment,
        // leads to a retry rather than a failure.
        return success.get() ? Result.success() : Result.retry();
    }
}
