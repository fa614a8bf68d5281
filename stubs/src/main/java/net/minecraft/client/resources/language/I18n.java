// Stand-in for Minecraft's translations: the en_us.json of each mod found on the class path, else the key (no real game here).
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public final class I18n {
    private static Map<String, String> table;

    private I18n() {}

    public static String get(String key, Object... args) {
        String text = table().getOrDefault(key, key);
        // Unlike the game, which always formats, a text with no arguments comes back as is, so a
        // "%%" stays doubled.
        if (args.length == 0) return text;
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            // Falls back to the raw text, where the game returns it prefixed with a format-error
            // note.
            return text;
        }
    }

    /** assets/<id>/lang/en_us.json for the id of every fabric.mod.json on the class path. */
    private static synchronized Map<String, String> table() {
        if (table != null) return table;
        table = new HashMap<>();
        ClassLoader loader = I18n.class.getClassLoader();
        try {
            Enumeration<URL> mods = loader.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                JsonObject mod = read(mods.nextElement().openStream());
                if (mod == null || !mod.has("id")) continue;
                InputStream lang = loader.getResourceAsStream("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
                JsonObject entries = lang == null ? null : read(lang);
                if (entries == null) continue;
                for (Map.Entry<String, JsonElement> e : entries.entrySet()) table.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            // a broken file leaves the keys untranslated
        }
        return table;
    }

    private static JsonObject read(InputStream in) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(reader);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        }
    }
}
