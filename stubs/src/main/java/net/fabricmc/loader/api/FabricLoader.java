// Stand-in for the mod loader: folders and the fabric.mod.json files found on the class path (no real loader here).
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.fabricmc.loader.api.metadata.ModMetadata;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return LoaderHost.INSTANCE;
    }

    Optional<ModContainer> getModContainer(String id);

    /** System property fabric.gameDir, else "run" under the working folder; created if missing. */
    Path getGameDir();

    /** The game folder's config/; created if missing. */
    Path getConfigDir();

    /** Host-side: the "client" entrypoint class names of every fabric.mod.json on the class path, in order. */
    List<String> clientEntrypoints();
}

final class LoaderHost implements FabricLoader {
    static final LoaderHost INSTANCE = new LoaderHost();

    private List<JsonObject> mods;

    private synchronized List<JsonObject> mods() {
        if (mods == null) {
            List<JsonObject> found = new ArrayList<>();
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null) loader = LoaderHost.class.getClassLoader();
                for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        found.add(JsonParser.parseReader(r).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            mods = found;
        }
        return mods;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        for (JsonObject mod : mods()) {
            if (!id.equals(string(mod, "id"))) continue;
            String name = string(mod, "name") != null ? string(mod, "name") : id;
            // A missing version gives a null string here; the real loader refuses a
            // fabric.mod.json without a version.
            Version version = () -> string(mod, "version");
            ModMetadata meta = new ModMetadata() {
                public String getId() { return id; }
                public String getName() { return name; }
                public Version getVersion() { return version; }
            };
            return Optional.of(() -> meta);
        }
        // Built-in ids such as minecraft or java give empty here unless a fabric.mod.json names
        // them; the real loader always has them.
        return Optional.empty();
    }

    @Override
    public Path getGameDir() {
        return dir(Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath().normalize());
    }

    @Override
    public Path getConfigDir() {
        return dir(getGameDir().resolve("config"));
    }

    private static Path dir(Path p) {
        try {
            return Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public List<String> clientEntrypoints() {
        List<String> out = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonObject entry = mod.getAsJsonObject("entrypoints");
            if (entry == null || !entry.has("client")) continue;
            for (JsonElement e : entry.getAsJsonArray("client")) {
                // An object entry's adapter is ignored and only its value is kept; the real loader
                // loads the entry through the named language adapter.
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return out;
    }
}
