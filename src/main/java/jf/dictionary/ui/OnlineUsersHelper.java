package jf.dictionary.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Herramienta de apoyo para todo lo relacionado con ver qué usuarios están conectados
 * y mostrar información de ellos en los textos.
 */
public class OnlineUsersHelper {
    private static final String TAG = "OnlineUsersHelper";
    /**
     * Keyed by TextView resource id, so starting a second live count for the same id overwrites
     * the entry without detaching the earlier listener; call stopListening first.
     */
    private static final Map<Integer, Object> activeListeners = new HashMap<>();
    /**
     * Holds the same Set the live listener mutates for each id; the entry is dropped together with
     * the listener in stopListening.
     */
    private static final Map<Integer, Set<String>> cachedOnlineUsers = new HashMap<>();

    public interface OnlineCountCallback {
        void onCountReceived(int onlineCount, int totalRecords);

        void onError(String error);
    }

    public interface OnlineUsersCallback {
        void onUsersReceived(Set<String> userIds);

        void onError(String error);
    }

    /**
     * Public entry for the plain count text; must be called on the UI thread because it touches
     * the TextView directly.
     */
    public static void applyOnlineCountText(int count, TextView textView) {
        setOnlineCountText(textView, count);
    }

    /**
     * Public entry for a caller-supplied format; the format must accept one integer argument, such
     * as "%d".
     */
    public static void applyFormattedOnlineCountText(TextView textView, String format, int count) {
        setFormattedOnlineCountText(textView, format, count);
    }

    /**
     * Counts the set on the calling thread and posts only the resulting number to the UI thread.
     */
    public static void postOnlineCount(HashSet<String> onlineUsers, Activity activity, TextView textView) {
        showOnlineCountOnUiThread(onlineUsers, activity, textView);
    }

    public static void postFormattedOnlineCount(HashSet<String> onlineUsers, Activity activity, TextView textView, String format) {
        showFormattedCountOnUiThread(onlineUsers, activity, textView, format);
    }

    /**
     * Actualiza un TextView con el formato de usuarios online.
     * Si el contador es positivo muestra "X user(s) online".
     * Si es cero muestra "0 online".
     *
     * @param textView El TextView que se actualizará.
     * @param count    El número de usuarios conectados.
     */
    private static void setOnlineCountText(TextView textView, int count) {
        // Zero and negative counts both fall to the "0 online" branch, so a negative count never
        // shows.
        if (count > 0) {
            String suffix = "";
            // The plural suffix applies to every count above one: 1 gives "1 user online", 3 gives
            // "3 users online".
            if (count != 1) {
                suffix = "s";
            }
            String text = count + " user" + suffix + " online";
            textView.setText(text);
        } else {
            textView.setText("0 online");
        }
        // The view is made visible on every update, so callers can keep it hidden until the first
        // value arrives.
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Actualiza un TextView aplicando un formato personalizado cuando se lee un contador.
     *
     * @param textView El TextView a actualizar.
     * @param format   El formato del mensaje.
     * @param count    Contador el cual se usará para llenar el mensaje.
     */
    private static void setFormattedOnlineCountText(TextView textView, String format, int count) {
        // String.format throws if the format expects a different argument type than an int.
        textView.setText(String.format(format, count));
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Actualiza un TextView y lo muestra.
     *
     * @param onlineUsers El registro de los usuarios conectados.
     * @param activity    La actividad en cuyo hilo de UI se actualiza el texto.
     * @param textView    El objeto para mostrar el texto.
     */
    private static void showOnlineCountOnUiThread(HashSet<String> onlineUsers, Activity activity, TextView textView) {
        // Se obtiene el conteo.
        int uniqueUsersCount = onlineUsers.size();
        // Se actualiza el texto en el hilo de UI.
        activity.runOnUiThread(() -> applyOnlineCountText(uniqueUsersCount, textView));
    }

    /**
     * Actualiza la interfaz de usuario en el hilo principal con un contador de usuarios en línea formateado.
     * <p>
     * Es un wrapper que simplifica la actualización de una vista de texto simple con el conteo
     * de usuarios online, utilizando un formato personalizado.
     *
     * @param onlineUsers El conjunto de IDs de usuarios online.
     * @param activity    La actividad actual, necesaria para ejecutar runOnUiThread.
     * @param textView    El TextView que se actualizará.
     * @param format      El String de formato (ej. "Jugadores online: %d").
     */
    private static void showFormattedCountOnUiThread(HashSet<String> onlineUsers, Activity activity, TextView textView, String format) {
        // The size is read before posting, so later changes to the set do not alter this update.
        int uniqueUsersCount = onlineUsers.size();

        // Se actualiza el texto en el hilo de UI.
        activity.runOnUiThread(new DeferredCall(textView, format, uniqueUsersCount));
    }

    /**
     * One-shot read of the whole presence node; the callback fires once with unique users and the
     * raw count of online sessions.
     */
    public static void getOnlineCount(OnlineCountCallback callback) {
        DatabaseReference presenceRef = FirebaseDatabase.getInstance().getReference("presence");

        presenceRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                HashSet<String> onlineUsers = new HashSet<>();
                int totalOnlineUsers = 0;

                // One user with two online sessions adds 2 to totalOnlineUsers but 1 to the unique
                // set.
                for (DataSnapshot sessionSnapshot : dataSnapshot.getChildren()) {
                    PresenceManager.PresenceData presenceData = sessionSnapshot.getValue(PresenceManager.PresenceData.class);

                    // Sessions with no userId still count toward the session total but not toward
                    // unique users.
                    if (presenceData != null && presenceData.status) {
                        totalOnlineUsers++;
                        if (presenceData.userId != null) {
                            onlineUsers.add(presenceData.userId);
                        }
                    }
                }

                int uniqueUsersCount = onlineUsers.size();
                callback.onCountReceived(uniqueUsersCount, totalOnlineUsers);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                callback.onError(databaseError.getMessage());
            }
        });
    }

    /**
     * One-shot read returning only the distinct userIds of sessions whose status is true.
     */
    public static void getOnlineUserIds(OnlineUsersCallback callback) {
        DatabaseReference presenceRef = FirebaseDatabase.getInstance().getReference("presence");

        presenceRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                HashSet<String> onlineUsers = new HashSet<>();

                for (DataSnapshot sessionSnapshot : dataSnapshot.getChildren()) {
                    PresenceManager.PresenceData presenceData = sessionSnapshot.getValue(PresenceManager.PresenceData.class);

                    if (presenceData != null && presenceData.status && presenceData.userId != null) {
                        onlineUsers.add(presenceData.userId);
                    }
                }

                // An empty presence node yields an empty set rather than an error.
                callback.onUsersReceived(onlineUsers);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                callback.onError(databaseError.getMessage());
            }
        });
    }

    /**
     * Inicia un listener en tiempo real para observar los cambios en la presencia de usuarios
     * y actualizar un TextView con el conteo de usuarios online únicos.
     * <p>
     * Maneja la lógica de PresenceData, asegurando que solo cuenten los usuarios activos
     * y que el conteo esté garantizado por IDs únicos (Set<String>).
     *
     * @param activity La actividad que contiene el TextView.
     * @param textViewId El ID del TextView donde se mostrará el conteo.
     */
    public static void showOnlineCount(Activity activity, int textViewId) {
        // Returns silently when the id is not in this activity's layout, so no listener is
        // attached.
        final TextView textView = activity.findViewById(textViewId);
        if (textView == null) {
            return;
        }

        DatabaseReference presenceRef = FirebaseDatabase.getInstance().getReference("presence");

        // --- 1. Estado Persistente (para el Conteo) ---
        final Set<String> onlineUsers = new HashSet<>();
        // The set starts empty and is filled by onChildAdded, which the database fires for every
        // existing child before later changes.
        cachedOnlineUsers.put(textViewId, onlineUsers);

        // --- 2. Helper de UI (Contiene la lógica de actualización) ---
        // Este Runnable muestra el conteo actual.
        final Runnable updateUI = new DispatchRunnable(1, activity, onlineUsers, textView);

        // --- 3. Listener de Cambios Granulares ---
        ChildEventListener newListener = new PresenceChildListener(onlineUsers, updateUI, activity, textView);

        // The listener stays attached until stopListening is called with the same id; it holds the
        // activity and view until then.
        presenceRef.addChildEventListener(newListener);
        activeListeners.put(textViewId, newListener); // Guardamos el nuevo listener
    }

    public static void showOnlineCountWithFormat(Activity activity,  int textViewId, String format) {
        final TextView textView = activity.findViewById(textViewId);
        if (textView == null) {
            return;
        }

        DatabaseReference presenceRef = FirebaseDatabase.getInstance().getReference("presence");

        // --- 1. Estado Persistente (para el Conteo) ---
        final Set<String> onlineUsers = new HashSet<>();
        // Online session keys mapped to their userId, so a user stays counted while any session is online.
        final Map<String, String> onlineSessions = new HashMap<>();
        // Same lifecycle as showOnlineCount, with the text built from the caller's format.
        cachedOnlineUsers.put(textViewId, onlineUsers);

        // --- 2. Helper de UI (Contiene la lógica de actualización) ---
        // Este Runnable muestra el conteo actual.
        final Runnable updateUI = new DispatchRunnable2(2, onlineUsers, activity, textView, format);

        // --- 3. Listener de Cambios Granulares ---
        ChildEventListener newListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                PresenceManager.PresenceData data = snapshot.getValue(PresenceManager.PresenceData.class);
                // Offline sessions and sessions without userId are ignored when they first appear.
                if (data != null && data.status && data.userId != null) {
                    onlineSessions.put(snapshot.getKey(), data.userId);
                    onlineUsers.add(data.userId);
                    updateUI.run();
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {
                PresenceManager.PresenceData data = snapshot.getValue(PresenceManager.PresenceData.class);
                if (data == null) {
                    return;
                }
                // A userId is removed only when none of its sessions remains online.
                if (data.status && data.userId != null) {
                    onlineSessions.put(snapshot.getKey(), data.userId);
                    onlineUsers.add(data.userId);
                } else if (data.userId != null) {
                    onlineSessions.remove(snapshot.getKey());
                    if (!onlineSessions.containsValue(data.userId)) {
                        onlineUsers.remove(data.userId);
                    }
                }
                updateUI.run();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                PresenceManager.PresenceData data = snapshot.getValue(PresenceManager.PresenceData.class);
                // The userId leaves the set only when no other online session of that user remains.
                if (data != null && data.userId != null) {
                    onlineSessions.remove(snapshot.getKey());
                    if (!onlineSessions.containsValue(data.userId)) {
                        onlineUsers.remove(data.userId);
                    }
                    updateUI.run();
                }
            }

            // onChildMoved no afecta el conteo
            @Override public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {}
            // Errors here only read the message; the view keeps its last count.
            @Override public void onCancelled(@NonNull DatabaseError databaseError) { databaseError.getMessage(); }
        };

        presenceRef.addChildEventListener(newListener);
        activeListeners.put(textViewId, newListener); // Guardamos el nuevo listener
    }

    /**
     * Detiene el listener asociado a un TextView específico.
     *
     * @param textViewId El ID del TextView cuyo listener debe ser removido.
     */
    public static void stopListening(int textViewId) {
        // Removing first makes a repeated call with the same id a no-op.
        Object listener = activeListeners.remove(textViewId);
        if (listener != null) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference presenceRef = database.getReference("presence");

            // Both listener types are checked because the map stores them as Object.
            if (listener instanceof ChildEventListener) {
                presenceRef.removeEventListener((ChildEventListener) listener);
            } else if (listener instanceof ValueEventListener) {
                presenceRef.removeEventListener((ValueEventListener) listener);
            }
            cachedOnlineUsers.remove(textViewId);
        }
    }
}
