package jf.dictionary.auth;

/**
 * LOADING lets the UI tell "not known yet" apart from signed out.
 */
public enum AuthState {
    SIGNED_IN,      // User is signed in
    SIGNED_OUT,     // User is not authenticated
    LOADING         // Auth state is being determined
}
