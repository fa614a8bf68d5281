// Stand-in for Minecraft's item stack: an item, a count and data components (custom name, lore, glint) (no real game here).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentJson;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    private static final String NAME = "minecraft:custom_name";
    private static final String LORE = "minecraft:lore";
    private static final String GLINT = "minecraft:enchantment_glint_override";

    /** JSON {"id", "count", "components": {custom name, lore lines, glint}}; an empty stack does not encode. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            try {
                JsonObject o = ops.toJson(input).getAsJsonObject();
                // An unknown id parses into a fresh item here (see the registry stub), whereas the
                // game's codec fails on it.
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(o.get("id").getAsString()));
                // There is no 1-99 count range check as in the game's codec; a count of 0 or less
                // fails only through isEmpty below.
                ItemStack stack = new ItemStack(item, o.has("count") ? o.get("count").getAsInt() : 1);
                JsonObject components = o.has("components") ? o.getAsJsonObject("components") : new JsonObject();
                if (components.has(NAME)) stack.set(DataComponents.CUSTOM_NAME, ComponentJson.fromJson(components.get(NAME)));
                if (components.has(LORE)) {
                    List<Component> lines = new ArrayList<>();
                    for (JsonElement line : components.getAsJsonArray(LORE)) lines.add(ComponentJson.fromJson(line));
                    stack.set(DataComponents.LORE, new ItemLore(lines));
                }
                if (components.has(GLINT)) stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, components.get(GLINT).getAsBoolean());
                return stack.isEmpty() ? DataResult.error() : DataResult.success(stack);
            } catch (RuntimeException e) {
                return DataResult.error();
            }
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) return DataResult.error();
            JsonObject o = new JsonObject();
            o.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
            o.addProperty("count", stack.count);
            JsonObject components = new JsonObject();
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            if (name != null) components.add(NAME, ComponentJson.toJson(name));
            ItemLore lore = stack.get(DataComponents.LORE);
            if (lore != null) {
                JsonArray lines = new JsonArray();
                for (Component line : lore.lines()) lines.add(ComponentJson.toJson(line));
                components.add(LORE, lines);
            }
            Boolean glint = stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
            if (glint != null) components.addProperty(GLINT, glint);
            if (!components.isEmpty()) o.add("components", components);
            return DataResult.success(ops.fromJson(o));
        }
    };

    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    /** Host-side. */
    public ItemStack(ItemLike item, int count) {
        this.item = (Item) item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    /** Null when the stack has no such component. */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    /** Host-side. */
    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** The custom name, else the item's name made from its id ("minecraft:fishing_rod" -> "Fishing Rod"). */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) return name;
        // The game uses the item's translated name; here the id's path is split on "_" and each
        // word is capitalised instead.
        StringBuilder out = new StringBuilder();
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        for (String word : id.substring(id.indexOf(':') + 1).split("_")) {
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(out.toString());
    }

    public boolean hasFoil() {
        // Without an override the game asks the item, so enchanted stacks glint, while here such a
        // stack never does.
        return Boolean.TRUE.equals(get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
    }
}
