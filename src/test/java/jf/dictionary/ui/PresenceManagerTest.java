/*
 * Checks that PresenceManager sends online-user updates only to the listener registered last: two
 * labelled listeners register on the shared instance, one presence node is written, and the test
 * checks which labels were recorded.
 */
package jf.dictionary.ui;

import static org.junit.Assert.assertEquals;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PresenceManagerTest {

    /**
     * Each callback appends the screen label followed by the user keys or the error text, so the
     * test can tell which listener fired.
     */
    private static PresenceManager.OnlineUsersListener recordingAs(String screen, List<String> calls) {
        return new PresenceManager.OnlineUsersListener() {
            @Override
            public void onUsersUpdated(Map<String, PresenceManager.PresenceData> onlineUsers) {
                calls.add(screen + " " + onlineUsers.keySet());
            }

            @Override
            public void onError(String error) {
                calls.add(screen + " " + error);
            }
        };
    }

    @Test
    public void aScreenListeningAgainAfterItIsRecreatedIsTheOnlyOneToHearOfOnlineUsers() {
        List<String> calls = new ArrayList<>();
        // getInstance gives one shared manager, so the second registration stands for the same
        // screen listening again after it is recreated.
        PresenceManager presence = PresenceManager.getInstance();
        presence.listenForOnlineUsers(recordingAs("first", calls));
        presence.listenForOnlineUsers(recordingAs("recreated", calls));
        ShadowLooper.idleMainLooper();
        // Idling delivers any initial callbacks, which are cleared so that only the reaction to
        // the write below is checked.
        calls.clear();

        FirebaseDatabase.getInstance().getReference("presence/s1")
                .setValue(new PresenceManager.PresenceData(true, 1L, "u1", "phone"));
        ShadowLooper.idleMainLooper();
        // Only the recreated listener reports s1; the first one records nothing.
        assertEquals(List.of("recreated [s1]"), calls);
    }
}
