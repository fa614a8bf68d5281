// Stand-in for the game's options: key mappings and resource-pack lists, kept in options.txt (no real game here).
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class Options {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final TypeToken<List<String>> LIST = new TypeToken<>() {};

    /** Every registered mapping (KeyMappingHelper appends to it). */
    public KeyMapping[] keyMappings = new KeyMapping[0];
    public List<String> resourcePacks = new ArrayList<>();
    public List<String> incompatibleResourcePacks = new ArrayList<>();
    private final Path file;

    /** Reads the pack lists back from options.txt in the game folder when it exists. */
    public Options(File gameDirectory) {
        file = gameDirectory.toPath().resolve("options.txt");
        try {
            if (!Files.exists(file)) return;
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.startsWith("resourcePacks:")) resourcePacks.addAll(GSON.fromJson(line.substring(14), LIST));
                if (line.startsWith("incompatibleResourcePacks:")) incompatibleResourcePacks.addAll(GSON.fromJson(line.substring(26), LIST));
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /** Writes the pack lists to options.txt as JSON arrays. */
    public void save() {
        try {
            Files.createDirectories(file.getParent());
            // Only the two pack lists are written, replacing the whole file; the game also saves
            // every other option, key bindings included.
            Files.write(file, List.of("resourcePacks:" + GSON.toJson(resourcePacks),
                    "incompatibleResourcePacks:" + GSON.toJson(incompatibleResourcePacks)), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }
}
