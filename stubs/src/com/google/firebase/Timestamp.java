/* Stand-in for com.google.firebase.Timestamp (not the real SDK): a point in time as seconds and
 * nanoseconds since the epoch, as Cloud Firestore's stand-in stores it. */
package com.google.firebase;

import androidx.annotation.NonNull;

public final class Timestamp implements Comparable<Timestamp> {

    private final long seconds;
    private final int nanoseconds;

    /**
     * No range check: the real Timestamp throws IllegalArgumentException for nanoseconds outside 0
     * to 999,999,999 or seconds outside years 1 to 9999.
     */
    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    @NonNull
    public static Timestamp now() {
        long millis = System.currentTimeMillis();
        return new Timestamp(Math.floorDiv(millis, 1000), (int) Math.floorMod(millis, 1000L) * 1_000_000);
    }

    public long getSeconds() {
        return seconds;
    }

    public int getNanoseconds() {
        return nanoseconds;
    }

    @Override
    public int compareTo(@NonNull Timestamp other) {
        int bySeconds = Long.compare(seconds, other.seconds);
        return bySeconds != 0 ? bySeconds : Integer.compare(nanoseconds, other.nanoseconds);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Timestamp && compareTo((Timestamp) other) == 0;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(seconds) * 31 + nanoseconds;
    }

    @NonNull
    @Override
    public String toString() {
        return "Timestamp(seconds=" + seconds + ", nanoseconds=" + nanoseconds + ")";
    }
}
