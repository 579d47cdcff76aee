package jf.dictionary.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import task.callbacks.FailureCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Gestor central para detectar la presencia que una sesión tiene de un usuario nombrado.
 */
public class PresenceManager {
    /**
     * One instance per process tracks this device's single presence session under
     * "presence/<sessionId>".
     */
    private static final String TAG = "PresenceManager";
    private static final String PRESENCE_NODE = "presence";
    /**
     * Special client-side path that reports true or false as the connection to the server changes.
     */
    private static final String INFO_CONNECTED = ".info/connected";
    /**
     * 5 * 60 * 1000 = 300000 ms, the same value HeartbeatTask reschedules with.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 5 * 60 * 1000; // 5 minutos
    /**
     * With 3, attempts 0 and 1 are retried after 1 s and 2 s; a failure at attempt 2 writes
     * presence anyway.
     */
    private static final int MAX_RETRY_ATTEMPTS = 3;
    // Singleton instance
    private static PresenceManager instance;
    private final DatabaseReference presenceRef;
    private final DatabaseReference connectedRef;
    private String mySessionId;
    private Handler heartbeatHandler;
    private Runnable heartbeatRunnable;
    private ValueEventListener connectionListener;
    private ValueEventListener onlineUsersListener;
    private String userId;
    private String deviceInfo;
    private boolean isInitialized = false;

    /**
     * Constructor privado del PresenceManager.
     * <p>
     * Inicializa las referencias a los nodos de Firebase Realtime Database necesarios
     * para gestionar la presencia y el estado de conexión del usuario.
     */
    private PresenceManager() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Referencia al nodo donde se almacena la información de las sesiones de usuario.
        presenceRef = database.getReference(PRESENCE_NODE);
        // Referencia al nodo especial '.info/connected' para detectar el estado de conexión.
        connectedRef = database.getReference(INFO_CONNECTED);
    }

    /**
     * Obtiene la instancia única del {@link PresenceManager} (implementación Singleton).
     * Si la instancia no existe, la crea.
     * <p>
     * Este método es seguro para hilos.
     *
     * @return La instancia singleton de {@link PresenceManager}.
     */
    public static synchronized PresenceManager getInstance() {
        if (instance == null) {
            instance = new PresenceManager();
        }
        return instance;
    }

    /**
     * El callback se ejecuta si setValue() fue exitoso.
     * El parámetro es Void porque la operación setValue() no devuelve datos específicos en la tarea.
     * */
    public static void onPresenceDataSet(Void value) {
    }

    /**
     * El callback se ejecuta si setValue() falló.
     * */
    public static void onPresenceDataFailed(@NonNull Exception e) {
        e.getMessage();
    }

    /**
     * El callback se ejecuta si removeValue() fue exitoso.
     */
    public static void onPresenceRemoved(Void unused) {
    }

    /**
     * El callback se ejecuta si removeValue() falló.
     */
    public static void onPresenceRemoveFailed(@NonNull Exception e) {
        e.getMessage();
    }

    /**
     * The next attempt number is passed on so the retry limit is enforced.
     */
    public static void retryDisconnectRegistration(PresenceManager addr, int attempt) {
        addr.registerOnDisconnectWithRetry(attempt + 1);
    }

    public static void onDisconnectRegistered(PresenceManager addr, DatabaseReference sessionRef, Void unused) {
        addr.finishDisconnectRegistration(sessionRef, unused);
    }

    public static void onDisconnectRetryFailed(PresenceManager addr, int attempt, DatabaseReference sessionRef, Exception e) {
        addr.handleDisconnectRetryFailure(attempt, sessionRef, e);
    }

    public static Handler getHeartbeatHandler(PresenceManager addr) {
        return addr.heartbeatHandler;
    }

    public static boolean checkInitialized(PresenceManager addr) {
        return addr.isInitialized;
    }

    public static String getMySessionId(PresenceManager addr) {
        return addr.mySessionId;
    }

    public static DatabaseReference getPresenceRef(PresenceManager addr) {
        return addr.presenceRef;
    }

    public static void handleConnected(PresenceManager addr) {
        addr.registerOnDisconnectWithRetry(0);
    }

    /**
     * Continúa el proceso de registro de presencia luego de una conexión exitosa.
     * <p>
     * Este paso activa la presencia del usuario en Firebase (setPresenceData)
     * y luego inicia el ciclo de heartbeat para mantener la sesión activa.
     *
     * @param sessionRef La referencia de la base de datos a la sesión.
     * @param unused     El valor de retorno (no utilizado).
     */
    private void finishDisconnectRegistration(DatabaseReference sessionRef, Void unused) {
        // Presence is written only after onDisconnect is registered, so an abrupt drop removes the
        // node instead of leaving a stale online entry.
        setPresenceData(sessionRef, true);
        startHeartbeat();
    }

    /**
     * Gestiona el fallo de un intento de registro onDisconnect.
     * <p>
     * Implementa la lógica de reintento con retraso exponencial si el número de intentos
     * es bajo, o marca al usuario como online si el fallo es definitivo.
     *
     * @param attempt    El número de intento fallido (empezando desde 0).
     * @param sessionRef La referencia de la base de datos de la sesión.
     * @param e          La excepción que causó el fallo.
     */
    private void handleDisconnectRetryFailure(int attempt, DatabaseReference sessionRef, Exception e) {
        e.getMessage();
        // Delay is 2^attempt seconds: attempt 0 waits 1000 ms, attempt 1 waits 2000 ms.
        if (attempt < MAX_RETRY_ATTEMPTS - 1) {
            long delay = (long) Math.pow(2, attempt) * 1000L;
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> retryDisconnectRegistration(this, attempt), delay);
        } else {
            // Establecer como online de todas formas
            setPresenceData(sessionRef, true);
        }
    }

    public static void handleDisconnected(PresenceManager addr) {
        addr.stopHeartbeat();
    }

    /**
     * Intenta registrar la tarea onDisconnect con reintentos y retraso exponencial.
     * <p>
     * Esta tarea se encarga de eliminar el nodo de la sesión en Firebase si el cliente
     * se desconecta inesperadamente.
     *
     * @param attempt El número de intento de registro.
     */
    private void registerOnDisconnectWithRetry(int attempt) {
        // Requires mySessionId to be set; it is only reached after initialize has set it.
        DatabaseReference sessionRef = presenceRef.child(mySessionId);

        // The onDisconnect removal is registered again on every reconnect because the server drops
        // the registration once it fires.
        sessionRef.onDisconnect().removeValue()
                .addOnSuccessListener(new TaskCallbackAdapter(this, sessionRef))
                .addOnFailureListener(
                        new FailureCallback(this, attempt, sessionRef));
    }

    /**
     * Establece o actualiza la información de presencia de la sesión actual en Firebase.
     * <p>
     * Incluye el estado (online/offline), marca de tiempo, ID de usuario y detalles del dispositivo.
     *
     * @param sessionRef Referencia a la base de datos para la sesión actual.
     * @param isOnline   El nuevo estado de presencia.
     */
    private void setPresenceData(DatabaseReference sessionRef, boolean isOnline) {
        // setValue replaces the whole node, so fields not written here, such as an unset userId,
        // disappear from the session.
        Map<String, Object> updates = new HashMap<>();
        updates.put("status", isOnline);
        // The server fills in its own time, which avoids client clock skew.
        updates.put("timestamp", ServerValue.TIMESTAMP);

        // Solo incluir userId si no está vacío
        if (userId != null && !userId.isEmpty()) {
            updates.put("userId", userId);
        }

        // Incluir información del dispositivo
        if (deviceInfo != null && !deviceInfo.isEmpty()) {
            updates.put("deviceInfo", deviceInfo);
        }

        sessionRef.setValue(updates)
                .addOnSuccessListener(new TaskResultListener(7))
                .addOnFailureListener(new TaskResultListener(8));
    }

    /**
     * Configura un listener para monitorear el estado de conexión con los servidores de Firebase.
     * <p>
     * Cuando se detecta un cambio de estado (`true` para conectado, `false` para desconectado),
     * se llaman los métodos correspondientes para manejar la presencia.
     */
    private void setupConnectionMonitoring() {
        connectionListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Boolean connected = snapshot.getValue(Boolean.class);

                // A null value is treated as disconnected.
                if (connected != null && connected) {
                    // Conectado a Firebase
                    handleConnected(PresenceManager.this);
                } else {
                    // Desconectado de Firebase
                    handleDisconnected(PresenceManager.this);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                databaseError.getMessage();
            }
        };

        connectedRef.addValueEventListener(connectionListener);
    }

    /**
     * Inicia el ciclo de heartbeat para actualizar periódicamente el timestamp de presencia.
     */
    private void startHeartbeat() {
        // Detener heartbeat existente
        stopHeartbeat();

        // Heartbeats run on the main looper; the first one fires one interval after connecting,
        // not immediately.
        heartbeatHandler = new Handler(Looper.getMainLooper());
        heartbeatRunnable = new HeartbeatTask(this);

        heartbeatHandler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL_MS);
    }

    /**
     * Detiene el ciclo de heartbeat y elimina las referencias asociadas.
     */
    private void stopHeartbeat() {
        // Both references are cleared so a later stop does nothing and HeartbeatTask can tell the
        // loop has ended.
        if (heartbeatHandler != null && heartbeatRunnable != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
            heartbeatHandler = null;
            heartbeatRunnable = null;
        }
    }

    /**
     * Detiene el heartbeat, elimina el listener de conexión y marca la sesión como offline.
     */
    public void cleanup() {
        // Before initialize there is no session or listener to release.
        if (!isInitialized) {
            return;
        }

        // Detener heartbeat
        stopHeartbeat();

        // Remover listener de conexión
        if (connectionListener != null) {
            connectedRef.removeEventListener(connectionListener);
            connectionListener = null;
        }

        // Marcar como offline
        setOffline();

        isInitialized = false;
    }

    /**
     * Obtiene el ID de la sesión de presencia actual asociada a esta conexión de Firebase.
     *
     * @return La clave de la sesión (String), o `null` si no se ha inicializado o registrado.
     */
    public String getSessionId() {
        return mySessionId;
    }

    /**
     * Inicializa la presencia y genera un ID de sesión de Firebase.
     * <p>
     * Recolecta además información del dispositivo para el registro.
     */
    public void initialize(Context context) {
        // Repeat calls keep the first session id and do not add a second connection listener.
        if (isInitialized) {
            return;
        }

        // Generar un ID único para esta sesión
        mySessionId = presenceRef.push().getKey();

        if (mySessionId == null) {
            return;
        }

        // Recolectar información del dispositivo
        StringBuilder deviceInfoBuilder = new StringBuilder();
        deviceInfoBuilder.append(Build.VERSION.RELEASE)
                .append(" (").append(Build.MODEL).append(")");
        deviceInfo = deviceInfoBuilder.toString();

        // Set before monitoring starts, because the connection callback can fire and reach code
        // that checks this flag.
        isInitialized = true;

        //Configurar monitoreo de conexión
        setupConnectionMonitoring();
    }

    /**
     * Verifica si el {@link PresenceManager} ha sido inicializado correctamente.
     *
     * @return `true` si se ha inicializado, `false` de lo contrario.
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    public interface OnlineUsersListener {
        void onUsersUpdated(Map<String, PresenceData> onlineUsers);

        void onError(String error);
    }

    /**
     * Public fields and the empty constructor let DataSnapshot.getValue map node fields by name.
     */
    public static class PresenceData {
        public String userId;
        public String deviceInfo;
        public boolean status;
        public long timestamp;

        public PresenceData() {
        }

        public PresenceData(boolean isOnline, long timestamp, String userId, String deviceInfo) {
            this.status = isOnline;
            this.timestamp = timestamp;
            this.userId = userId;
            this.deviceInfo = deviceInfo;
        }
    }

    /**
     * Establece el estado de presencia de la sesión actual a 'online'.
     */
    public void setOnline() {
        if (!isInitialized) {
            return;
        }

        // Overwrites the entire session node; see setPresenceData.
        setPresenceData(presenceRef.child(mySessionId), true);
    }

    /**
     * Establece el estado de presencia de la sesión actual a 'offline'.
     */
    public void setOffline() {
        if (!isInitialized) {
            return;
        }

        setPresenceData(presenceRef.child(mySessionId), false);
    }

    /**
     * Establece o actualiza el ID de usuario asociado con la presencia del usuario.
     *
     * @param id El identificador único del usuario.
     */
    public void setUserId(String id) {
        userId = id;
    }

    /**
     * Escucha en tiempo real el nodo de presencia de Firebase para obtener todas las sesiones marcadas como online.
     *
     * @param listener El callback para recibir el Map de usuarios online o notificar un error.
     */
    public void listenForOnlineUsers(OnlineUsersListener listener) {
        // One screen listens at a time: a screen created again replaces the listener it left.
        if (onlineUsersListener != null) {
            presenceRef.removeEventListener(onlineUsersListener);
        }
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Map<String, PresenceData> onlineUsers = new HashMap<>();

                for (DataSnapshot sessionSnapshot : dataSnapshot.getChildren()) {
                    PresenceData presenceData = sessionSnapshot.getValue(PresenceData.class);

                    // The map is keyed by session id, so one user with several online sessions
                    // appears several times.
                    if (presenceData != null && presenceData.status) {
                        String sessionId = sessionSnapshot.getKey();
                        onlineUsers.put(sessionId, presenceData);
                    }
                }

                listener.onUsersUpdated(onlineUsers);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                listener.onError(databaseError.getMessage());
            }
        };

        onlineUsersListener = presenceRef.addValueEventListener(eventListener);
    }

    /**
     * Remueve el registro de presencia de la sesión actual de la base de datos.
     */
    public void removePresence() {
        if (!isInitialized || mySessionId == null) {
            return;
        }

        // Removes the node outright; the onDisconnect removal registered earlier is left in place.
        presenceRef.child(mySessionId)
                .removeValue()
                .addOnSuccessListener(new TaskResultListener(9))
                .addOnFailureListener(new TaskResultListener(10));
    }
}
