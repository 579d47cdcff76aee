// Stand-in for the Firebase Realtime Database: an in-memory replacement used because the real
// service can't be reached here. Transactions run at once against the current data.
package com.google.firebase.database;

public class Transaction {
    private Transaction() {}

    public static class Result {
        private final boolean success;
        final Object data;

        private Result(boolean success, Object data) {
            this.success = success;
            this.data = data;
        }

        public boolean isSuccess() { return success; }
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static Result success(MutableData resultData) { return new Result(true, resultData.holder[0]); }

    public static Result abort() { return new Result(false, null); }
}
