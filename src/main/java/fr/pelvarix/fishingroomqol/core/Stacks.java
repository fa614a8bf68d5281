/*
 * Turns an ItemStack into a JSON string and back through the game's ItemStack codec, with
 * registry-aware ops built from the current client level. save and load are used as a pair: load
 * parses what save wrote, and both need a loaded level, falling back to their empty value
 * otherwise.
 */
package fr.pelvarix.fishingroomqol.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;

/** Sérialisation d'ItemStack en JSON via le codec du jeu. Vide si l'entrée est absente ou illisible. */
public final class Stacks {
    private Stacks() {
    }

    public static String save(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        // Registry access comes from the client level, so nothing can be encoded before a world is
        // loaded.
        if (stack == null || stack.isEmpty() || mc.level == null) {
            return "";
        }
        try {
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, mc.level.registryAccess());
            // The count is forced to 1, so the JSON records the item and its components but not
            // the stack size.
            return ItemStack.CODEC.encodeStart(ops, stack.copyWithCount(1))
                    .result().map(JsonElement::toString).orElse("");
        } catch (Throwable t) {
            return "";
        }
    }

    public static ItemStack load(String json) {
        Minecraft mc = Minecraft.getInstance();
        if (json == null || json.isEmpty() || mc.level == null) {
            return ItemStack.EMPTY;
        }
        try {
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, mc.level.registryAccess());
            // A parse or decode failure gives ItemStack.EMPTY rather than an exception.
            return ItemStack.CODEC.parse(ops, JsonParser.parseString(json))
                    .result().orElse(ItemStack.EMPTY);
        } catch (Throwable t) {
            return ItemStack.EMPTY;
        }
    }
}
