/*
 * Deferred call that passes a target and two flags to one of two static methods, chosen by kind,
 * so the call can be handed off as a Runnable.
 */
package com.google.firebase.database.connection;

import jf.dictionary.activities.JFactivity;

public final class d implements Runnable {
    public final int a;
    public final Object d;
    public final boolean b;
    public final boolean c;

    public d(int kind, Object target, boolean firstFlag, boolean secondFlag) {
        this.a = kind;
        this.d = target;
        this.b = firstFlag;
        this.c = secondFlag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 needs a PersistentConnectionImpl target, and any other kind needs a JFactivity,
        // or the cast throws. Both flags are passed on in the same order.
        switch (a) {
            case 0:
                PersistentConnectionImpl persistentConnectionImpl = (PersistentConnectionImpl) this.d;
                PersistentConnectionImpl.d(persistentConnectionImpl, this.b, this.c);
                return;
            default:
                JFactivity jFactivity = (JFactivity) this.d;
                JFactivity.runUpdateCheck(jFactivity, this.b, this.c);
                return;
        }
    }
}
