/* Stand-in for the Facebook SDK (not the real SDK): the stand-in LoginManager answers without an
 * activity result, so no result is ever pending here. */
package com.facebook;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    class Factory {

        @NonNull
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
