/*
 * Holds the registry of feature modules and decides whether each one is on, with the choices
 * stored in QolConfig. on() checks, in order, a global lock, a saved value, an unknown id (treated
 * as on), and the built-in defaults. rememberStates() and set() write the results back to the
 * config, and set() also notifies the module. msg() and say() add the mod prefix to chat messages.
 */
package fr.pelvarix.fishingroomqol.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class Qol {

    public static final String MOD_ID = "fishingroomqol";
    public static final String DONATE = "https://ko-fi.com/exampleauthor";

    private Qol() {
    }

    /**
     * Loaded once, when this class is first used.
     */
    public static final QolConfig CONFIG = QolConfig.load();

    /**
     * Keeps registration order; registering an id again replaces the earlier module.
     */
    private static final Map<String, Module> MODULES = new LinkedHashMap<>();

    public static Module register(Module m) {
        MODULES.put(m.id, m);
        return m;
    }

    public static List<Module> modules() {
        return new ArrayList<>(MODULES.values());
    }

    public static Module module(String id) {
        return MODULES.get(id);
    }

    /**
     * Set with -Dfishingroomqol.allon=true so that every module marked defaultOn also starts
     * enabled.
     */
    private static final boolean ALL_ON = Boolean.getBoolean("fishingroomqol.allon");

    private static final Set<String> STARTS_ON = Set.of(
            "pecheur", "session", "objectifs", "prise", "scoreboard", "notify",
            "artisan", "evenements", "autosell", "autoquetes", "lieu", "familier",
            "equipement", "inventaire", "concours", "chat", "discord", "packserveur");

    /**
     * Overrides every other setting, making all modules report off; volatile so changes are
     * visible across threads.
     */
    public static volatile boolean locked;

    public static boolean on(String id) {
        if (locked) return false;
        Boolean saved = CONFIG.modules.get(id);
        if (saved != null) return saved;
        Module m = MODULES.get(id);
        if (m == null) return true;
        return (ALL_ON && m.defaultOn) || STARTS_ON.contains(id);
    }

    /**
     * Saves the current effective value for modules with no stored choice, so later changes to the
     * defaults don't flip them. Writes to disk once, and only if anything was added.
     */
    public static void rememberStates() {
        boolean dirty = false;
        for (Module m : MODULES.values()) {
            if (!CONFIG.modules.containsKey(m.id)) {
                CONFIG.modules.put(m.id, on(m.id));
                dirty = true;
            }
        }
        if (dirty) CONFIG.save();
    }

    public static void set(String id, boolean enabled) {
        // Does nothing when the state would not change, so neither the save nor onToggle runs.
        if (on(id) == enabled) return;
        CONFIG.modules.put(id, enabled);
        CONFIG.save();
        Module m = MODULES.get(id);
        if (m != null) m.onToggle.accept(enabled);
    }

    public static boolean favorite(String id) {
        return CONFIG.favorites.contains(id);
    }

    public static void toggleFavorite(String id) {
        // remove() returns false when the id was absent, so the id is added instead; the config is
        // saved in both cases.
        if (!CONFIG.favorites.remove(id)) CONFIG.favorites.add(id);
        CONFIG.save();
    }

    public static MutableComponent msg(Component text) {
        return Component.literal("[FishingRoom QoL] ").withStyle(ChatFormatting.AQUA).append(text);
    }

    public static void say(Component text) {
        Minecraft m = Minecraft.getInstance();
        // Without a player, for example before joining a world, the message is dropped.
        if (m.player != null) m.player.sendSystemMessage(msg(text));
    }

    public static void say(String text) {
        say(Component.literal(text).withStyle(ChatFormatting.GRAY));
    }
}
