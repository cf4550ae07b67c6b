/*
 * Stand-in infrastructure, not part of any SDK: the data file that every stand-in in stubs/
 * reads. The setting "betsim.data" (a Java system property) names a JSON file; each
 * stand-in takes its own section of it (see stubs/README.md). Stand-ins keep what the app
 * writes in memory; reset() drops that state so that the next use reads the file again.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class StandInData {

    /** The system property that names the data file. */
    public static final String PROPERTY = "betsim.data";

    private static JsonObject root;
    private static final List<Runnable> resetListeners = new ArrayList<>();

    private StandInData() {
    }

    /** The whole data file, read on first use; an empty object when no file is named. */
    public static synchronized JsonObject root() {
        if (root == null) {
            String path = System.getProperty(PROPERTY);
            if (path == null || path.isEmpty()) {
                root = new JsonObject();
            } else {
                try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
                    root = JsonParser.parseReader(reader).getAsJsonObject();
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read the stand-ins' data file " + path, e);
                }
            }
        }
        return root;
    }

    /** A copy of one top-level section, or an empty object when the file has none. */
    public static JsonObject section(String name) {
        JsonElement element = root().get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject().deepCopy() : new JsonObject();
    }

    /** Forgets the file and all state kept by the stand-ins; the next use reads the file again. */
    public static void reset() {
        List<Runnable> listeners;
        synchronized (StandInData.class) {
            root = null;
            listeners = new ArrayList<>(resetListeners);
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    /** A stand-in registers here to drop its state on reset(). */
    public static synchronized void onReset(Runnable listener) {
        resetListeners.add(listener);
    }
}
