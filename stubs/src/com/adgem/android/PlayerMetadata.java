/* Stand-in for the AdGem SDK (not the real SDK): the player the offer wall credits. */
package com.adgem.android;

import androidx.annotation.NonNull;

public class PlayerMetadata {

    final String id;

    private PlayerMetadata(String id) {
        this.id = id;
    }

    public static class Builder {

        private String id;

        @NonNull
        public Builder id(@NonNull String id) {
            this.id = id;
            return this;
        }

        @NonNull
        public PlayerMetadata build() {
            return new PlayerMetadata(id);
        }
    }
}
