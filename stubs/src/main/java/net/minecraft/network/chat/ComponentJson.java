// Stand-in (not Minecraft): components to and from JSON (text or translate, colour, flags, extra) for ItemStack.CODEC.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ComponentJson {
    private ComponentJson() {}

    /** Every component here is a MutableComponent. */
    public static JsonElement toJson(Component component) {
        MutableComponent c = (MutableComponent) component;
        JsonObject o = new JsonObject();
        if (c.key != null) o.addProperty("translate", c.key);
        else o.addProperty("text", c.text);
        Style s = c.style;
        // The colour is always written as "#RRGGBB", whereas the game's text codec writes a named
        // colour such as red by its name.
        if (s.color != null) o.addProperty("color", String.format("#%06X", s.color.getValue()));
        if (s.bold != null) o.addProperty("bold", s.bold);
        if (s.italic != null) o.addProperty("italic", s.italic);
        if (s.underlined != null) o.addProperty("underlined", s.underlined);
        if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
        if (!c.siblings.isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : c.siblings) extra.add(toJson(sibling));
            o.add("extra", extra);
        }
        return o;
    }

    /** Throws a RuntimeException on JSON of another shape. */
    public static MutableComponent fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject o = json.getAsJsonObject();
        MutableComponent c = o.has("translate") ? Component.translatable(o.get("translate").getAsString())
                : Component.literal(o.get("text").getAsString());
        // Only "#RRGGBB" parses here, so a named colour, which the game accepts, makes parseInt
        // throw.
        TextColor color = o.has("color") ? new TextColor(Integer.parseInt(o.get("color").getAsString().substring(1), 16)) : null;
        c.style = new Style(color, flag(o, "bold"), flag(o, "italic"), flag(o, "underlined"), flag(o, "strikethrough"),
                null, null, null);
        if (o.has("extra")) {
            for (JsonElement sibling : o.getAsJsonArray("extra")) c.append(fromJson(sibling));
        }
        return c;
    }

    private static Boolean flag(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsBoolean() : null;
    }
}
