// Stand-in for Play In-App Update (AppUpdateType): a plain stand-in, the real Play service can't be reached here.
package com.google.android.play.core.install.model;

public @interface AppUpdateType {
    int FLEXIBLE = 0;
    int IMMEDIATE = 1;
}
