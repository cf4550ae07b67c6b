/* Stand-in only, not part of the Realtime Database SDK: lets the local stand-in server
 * (standin.LocalServer) read a database's current in-memory tree from its own thread, and order
 * values by the database's rules. */
package com.google.firebase.database;

import standin.StandInData;

public final class StandInTrees {

    private StandInTrees() {
    }

    /** A copy of the node at path ("a/b") of the database named or located by database (its name
     * in the data file, or its URL): a Map with the children in key order, a leaf, or null. */
    public static Object value(String database, String path) {
        String name = database;
        for (String known : StandInData.section("database").keySet()) {
            if (trim(FirebaseDatabase.url(known)).equals(trim(database))) name = known;
        }
        Repo repo = Repo.of(name);
        synchronized (repo) {
            return new Query(name, path).evaluate(repo.get(path));
        }
    }

    private static String trim(String url) {
        return url.replaceAll("/+$", "");
    }

    public static int compareKeys(String a, String b) {
        return Query.compareKeys(a, b);
    }

    public static int compareValues(Object a, Object b) {
        return Query.compareValues(a, b);
    }
}
