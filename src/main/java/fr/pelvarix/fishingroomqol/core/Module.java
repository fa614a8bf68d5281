package fr.pelvarix.fishingroomqol.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A self-contained block of functionality with its own settings, wiki and HUD panels. */
public final class Module {
    public final String id;
    public final String name;
    public final String description;
    /** Short text shown on the module card instead of {@link #description}. */
    public String summary;
    public final Category category;
    public final Supplier<Item> icon;
    public final boolean defaultOn;
    /**
     * A supplier, so the list is built again each time it is asked for and can follow current
     * state. The default is empty.
     */
    public Supplier<List<Setting>> settings = List::of;
    public List<String> wiki = List.of();
    /**
     * commands and panels are appended to by the builder methods; wiki is replaced.
     */
    public List<Command> commands = new ArrayList<>();
    public Consumer<Boolean> onToggle = enabled -> {};
    public List<String> panels = new ArrayList<>();

    /** Optional stack to draw as the module's icon; {@link #icon} is the fallback. */
    public Supplier<ItemStack> iconStack;

    public Identifier iconTex;

    /** A credit line for the module. */
    public String byline;

    public Module(String id, String name, String description, Category category, Supplier<Item> icon, boolean defaultOn) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.icon = icon;
        this.defaultOn = defaultOn;
    }

    /**
     * Builder-style setters return this so they can be chained after the constructor.
     */
    public Module iconStack(Supplier<ItemStack> icon) {
        this.iconStack = icon;
        return this;
    }

    public Module iconTex(Identifier icon) {
        this.iconTex = icon;
        return this;
    }

    public Module byline(String by) {
        this.byline = by;
        return this;
    }

    /** What to actually draw: the real stack when one exists, the sidebar item otherwise. */
    public ItemStack iconToDraw() {
        // A null or empty stack, or an exception from the supplier, falls back to icon. Exceptions
        // are logged with throttling, so a broken supplier is not reported every frame. icon.get()
        // itself is not guarded.
        try {
            if (iconStack != null) {
                ItemStack s = iconStack.get();
                if (s != null && !s.isEmpty()) return s;
            }
        } catch (Exception e) {
            Log.warn("Module.iconToDraw", e);
        }
        return new ItemStack(icon.get());
    }

    public Module settings(Supplier<List<Setting>> settings) {
        this.settings = settings;
        return this;
    }

    public Module wiki(String... lines) {
        // Replaces any earlier lines. List.of throws on a null line.
        wiki = List.of(lines);
        return this;
    }

    public Module command(String usage, String help) {
        commands.add(new Command(usage, help, false));
        return this;
    }

    public Module serverCommand(String usage, String help) {
        commands.add(new Command(usage, help, true));
        return this;
    }

    public Module onToggle(Consumer<Boolean> onToggle) {
        this.onToggle = onToggle;
        return this;
    }

    public Module panels(String... ids) {
        // Appends, so repeated calls add up and duplicates are kept.
        panels.addAll(List.of(ids));
        return this;
    }

    /** A command the module adds; {@code server} marks commands handled by the server. */
    public record Command(String usage, String help, boolean server) {}

    /** A configurable setting, rendered generically by the settings panel. */
    public sealed interface Setting permits Toggle, Slider, Cycle, Action, Info, Header, NumberBox, ModePicker, Fold {
    }

    /** A free-typed number field. */
    public record NumberBox(String label, int min, int max, IntSupplier get, IntConsumer set, String unit) implements Setting {
    }

    public static NumberBox number(String label, int min, int max, IntSupplier get, IntConsumer set, String unit) {
        return new NumberBox(label, min, max, get, set, unit);
    }

    public record Toggle(String label, String help, BooleanSupplier get, Consumer<Boolean> set) implements Setting {
    }

    public record Slider(String label, int min, int max, int step, IntSupplier get, IntConsumer set, IntFunction<String> format)
            implements Setting {
    }

    public record Cycle(String label, List<String> options, IntSupplier get, IntConsumer set) implements Setting {
    }

    /** A choice between named modes, with descriptions and icons, optionally shown as cards. */
    public record ModePicker(List<String> names, List<String> descs, List<String> icons,
                             IntSupplier get, IntConsumer set, BooleanSupplier cards) implements Setting {
    }

    public static ModePicker modes(List<String> names, List<String> descs, List<String> icons,
                                   IntSupplier get, IntConsumer set, BooleanSupplier cards) {
        return new ModePicker(names, descs, icons, get, set, cards);
    }

    /** A group of settings that can be opened and closed. */
    public record Fold(String label, BooleanSupplier open, Runnable toggle) implements Setting {
    }

    public static Fold fold(String title, BooleanSupplier open, Runnable toggle) {
        return new Fold(title, open, toggle);
    }

    /**
     * confirm is null when no confirmation is asked for.
     */
    public record Action(String label, Runnable run, String confirm) implements Setting {
    }

    /** A read-only line of live text. */
    public record Info(Supplier<String> text) implements Setting {
    }

    public record Header(String text) implements Setting {
    }

    public static Toggle toggle(String label, BooleanSupplier get, Consumer<Boolean> set) {
        // help is null for a toggle without help text.
        return new Toggle(label, null, get, set);
    }

    public static Toggle toggle(String label, String help, BooleanSupplier get, Consumer<Boolean> set) {
        return new Toggle(label, help, get, set);
    }

    public static Slider slider(String label, int min, int max, int step, IntSupplier get, IntConsumer set,
                                IntFunction<String> format) {
        return new Slider(label, min, max, step, get, set, format);
    }

    public static Cycle cycle(String label, List<String> options, IntSupplier get, IntConsumer set) {
        return new Cycle(label, options, get, set);
    }

    public static Action action(String label, Runnable run) {
        return new Action(label, run, null);
    }

    /** An action carrying a confirmation text. */
    public static Action action(String label, String confirm, Runnable run) {
        return new Action(label, run, confirm);
    }

    public static Info info(Supplier<String> text) {
        return new Info(text);
    }

    public static Header header(String label) {
        return new Header(label);
    }

    /** {@code summary} when the module has one — what the card shows — else the full description. */
    public String cardText() {
        return summary != null ? summary : description;
    }

    public boolean on() {
        // The enabled state is looked up by id through Qol, not held on the module.
        return Qol.on(id);
    }

    public enum Category {
        PECHE("Pêche"),
        OBJECTIFS("Objectifs"),
        CHAT("Chat"),
        AFFICHAGE("Affichage"),
        OUTILS("Outils");

        /**
         * Display text of the category.
         */
        public final String label;

        Category(String label) {
            this.label = label;
        }
    }
}
