/* Stand-in for Twitter Kit (not the real SDK): it must be initialised before its clients are made. */
package com.twitter.sdk.android.core;

import android.content.Context;

import androidx.annotation.NonNull;

import standin.StandInData;

public class Twitter {

    private static Twitter instance;

    static {
        StandInData.onReset(() -> instance = null);
    }

    private Twitter() {
    }

    public static void initialize(@NonNull Context context) {
        instance = new Twitter();
    }

    @NonNull
    public static Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }
}
