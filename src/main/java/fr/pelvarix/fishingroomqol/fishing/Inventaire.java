/*
 * Draws an overlay on the player inventory screen, only while the fishing room is active and the
 * feature is switched on: a collapsible grid of configurable command buttons under the inventory,
 * an edit button, and a scrollable statistics panel to its right. It also adds a search box above
 * other container screens. `init` registers screen events. When an inventory screen initialises,
 * it attaches a draw hook, a left-click handler and a wheel handler. `draw` stores the hovered
 * tooltip in the shared `tip` field and the stats height in `statMax`. The draw hook and the wheel
 * handler read those values back, so the click and scroll code depends on the geometry that `draw`
 * last used.
 */
package fr.pelvarix.fishingroomqol.fishing;

import fr.pelvarix.fishingroomqol.chat.FriendsScreen;
import fr.pelvarix.fishingroomqol.core.Panel;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.QolConfig.InvButton;
import fr.pelvarix.fishingroomqol.core.Small;
import fr.pelvarix.fishingroomqol.features.InvButtonsScreen;
import fr.pelvarix.fishingroomqol.mixin.ContainerScreenAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/**
 * Boutons de commande dans l'inventaire : barre escamotable de raccourcis configurables (8 par rangée),
 * badge HDV « N à récupérer », panneau de statistiques basé sur la commande /stats, et barre de recherche
 * dans les conteneurs.
 */
public final class Inventaire {

    private Inventaire() {}
    /**
     * Buttons are SIZE pixels square and spaced STEP pixels apart, which leaves a 2-pixel gap.
     * Each row holds PER_ROW buttons.
     */
    private static final int PER_ROW = 8, SIZE = 18, STEP = 20;
    /**
     * Offsets from the screen centre. `cy + INV_TOP` is the bottom edge of the inventory, and the
     * stats panel runs from `cy - INV_TOP` down for INV_H pixels, so it spans the same 166 pixels
     * as the inventory.
     */
    private static final int INV_H = 166, INV_TOP = 83, STAT_X = 94, STAT_W = 147;
    /**
     * `statScroll` is the pixel offset into the stats list and is reset whenever an inventory
     * screen initialises. `statMax` is recomputed on every `drawStats`, and the wheel handler
     * clamps against the value from the last frame drawn.
     */
    private static int statScroll, statMax;

    /** Commande spéciale du bouton « Mes amis » : ouvre l'écran d'amis intégré. */
    public static final String FRIENDS = "frq:amis";

    /**
     * Dessine les boutons avant les infobulles d'items, pour que celles-ci passent par-dessus ; le dessin
     * d'après rendu est alors sauté pour cette image.
     */
    public static void beforeTooltip(Screen screen, GuiGraphicsExtractor g, int mx, int my) {
        if (!active(screen)) return;
        draw(screen, g, mx, my);
        // Setting the flag tells the after-render hook to skip its own draw for this frame, so the
        // buttons are drawn once and stay underneath item tooltips.
        drawnUnder = true;
    }

    /**
     * Set by `beforeTooltip` and cleared by the after-render hook each frame.
     */
    private static boolean drawnUnder;

    /** Infobulle capturée pendant le dessin, dessinée à la main après le rendu de l'écran. */
    private static void drawTip(GuiGraphicsExtractor g, Font font, List<Component> lines, int mx, int my) {
        int w = 0;
        for (Component l : lines) w = Math.max(w, font.width(l));
        // Each line is 10 pixels tall, plus 8 pixels of padding. Two lines give h = 28, so the box
        // sits at my - 32, above the cursor.
        int h = lines.size() * 10 + 8;
        int x = mx + 10, y = my - h - 4;
        // If the box would cross the right edge of the window, it flips to the left of the cursor.
        // If it would go above y = 2, it moves below the cursor.
        if (x + w + 12 > Minecraft.getInstance().getWindow().getGuiScaledWidth()) x = mx - w - 22;
        if (y < 2) y = my + 12;
        Panel.box(g, x, y, w + 12, h, 0xFF);
        int ly = y + 5;
        for (Component l : lines) {
            g.text(font, l, x + 6, ly, 0xFFFFFFFF, true);
            ly += 10;
        }
    }

    public static List<InvButton> defaults() {
        // Returned as a mutable ArrayList because the migration in `buttons()` inserts and removes
        // entries in place.
        return new ArrayList<>(List.of(
            new InvButton("gold_ingot", "Vendre", "/vendre"),
            new InvButton("fishing_rod", "Ma canne", "/canne"),
            new InvButton("bundle", "Saccoche", "/saccoche"),
            new InvButton("writable_book", "Quêtes", "/quetes"),
            new InvButton("smithing_table", "Artisan", "/artisan"),
            new InvButton("lead", "Familiers", "/pet"),
            new InvButton("emerald", "Hôtel des ventes", "/hdv"),
            new InvButton("book", "Statistiques", "/stats"),
            new InvButton("player_head", "Mes amis", FRIENDS)));
    }

    /** Liste des boutons actuelle (la liste par défaut si jamais initialisée), migrée : le dernier /zones
     * est remplacé par « Artisan » s'il manque, puis « Mes amis » est ajouté s'il manque. */
    public static List<InvButton> buttons() {
        if (Qol.CONFIG.invButtons == null) Qol.CONFIG.invButtons = defaults();
        // `invDefaults` works as a migration version. Each step raises it, so each step runs once
        // per config. The steps run in order, and step 3 always runs in the same call as step 2,
        // so its `save` also persists step 2.
        if (Qol.CONFIG.invDefaults < 2) {
            Qol.CONFIG.invDefaults = 2;
            List<InvButton> b = Qol.CONFIG.invButtons;
            if (b.stream().noneMatch(x -> x.command.trim().equalsIgnoreCase("/artisan"))) {
                int zones = -1;
                // Keeps the last matching index, so only the last `/zones` entry is removed.
                for (int i = 0; i < b.size(); i++)
                    if (b.get(i).command.trim().equalsIgnoreCase("/zones")) zones = i;
                InvButton art = new InvButton("smithing_table", "Artisan", "/artisan");
                if (zones >= 0) b.remove(zones); // l'ancien /zones disparaît
                // Index 4 is the fifth slot. A list of 3 buttons gives min(4, 3) = 3, which
                // appends the button at the end.
                b.add(Math.min(4, b.size()), art); // Artisan inséré en 5e position (ou en fin de liste)
            }
        }
        if (Qol.CONFIG.invDefaults < 3) {
            Qol.CONFIG.invDefaults = 3;
            if (Qol.CONFIG.invButtons.stream().noneMatch(x -> x.command.trim().equalsIgnoreCase(FRIENDS)))
                Qol.CONFIG.invButtons.add(new InvButton("player_head", "Mes amis", FRIENDS));
            Qol.CONFIG.save();
        }
        return Qol.CONFIG.invButtons;
    }

    /** Icône d'un bouton : identifiant d'item libre (« gold_ingot » ou « minecraft:gold_ingot ») via le
     * registre — n'importe quel item du jeu marche, sans mapping codé en dur. Inconnu → feuille de papier. */
    public static ItemStack item(String icon) {
        try {
            // A bare name gets the `minecraft:` namespace. An identifier that already has a
            // namespace is only trimmed.
            String id = icon.contains(":") ? icon.trim() : "minecraft:" + icon.trim();
            Item it = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
            // A lookup that yields null or air falls back to paper, so a button always shows
            // something.
            return it != null && it != Items.AIR ? new ItemStack(it) : new ItemStack(Items.PAPER);
        } catch (Exception e) {
            return new ItemStack(Items.PAPER);
        }
    }

    private static boolean active(Screen screen) {
        Minecraft mc = Minecraft.getInstance();
        // Every hook checks this condition on each call, so switching the feature off or leaving
        // the fishing room hides the overlay without re-registering anything.
        return screen instanceof InventoryScreen && Qol.on("inventaire") && Fishing.onFishingRoom(mc);
    }

    private static int rows() {
        // Ceiling division. For example, 9 buttons give (9 + 7) / 8 = 2 rows, and 0 buttons give 0
        // rows.
        return (buttons().size() + PER_ROW - 1) / PER_ROW;
    }

    public static void init() {
        // Barre de recherche unifiée : tape une rareté, zone, variante, « première », etc.
        ScreenEvents.AFTER_INIT.register((c, screen, w, h) -> {
            if (!(screen instanceof AbstractContainerScreen<?> cs)) return;
            // The player inventory and creative screens are excluded, so the search box only
            // appears on other containers such as chests.
            if (screen instanceof InventoryScreen || screen instanceof CreativeModeInventoryScreen) return;
            if (Qol.on("inventaire") && Qol.CONFIG.invSearch && Fishing.onFishingRoom(c)) search(cs);
        });
        ScreenEvents.AFTER_INIT.register((c, screen, w, h) -> {
            if (!(screen instanceof InventoryScreen)) return;
            // Each time the inventory opens, the stats view starts at the top.
            statScroll = 0;

            // These hooks are attached to this screen instance only, so they go away with it.
            ScreenEvents.afterExtract(screen).register((s, g, mx, my, tick) -> {
                if (!active(s)) return;
                if (!drawnUnder) draw(s, g, mx, my);
                drawnUnder = false;
                // The tooltip is drawn last so it lies on top of everything, including the item
                // icons.
                if (tip != null) drawTip(g, Minecraft.getInstance().font, tip, mx, my);
            });

            // Returning false cancels the normal click. Only left clicks that land on one of the
            // overlay's controls are swallowed. Every other click reaches the inventory.
            ScreenMouseEvents.allowMouseClick(screen).register((s, event) ->
                !active(s)
                    || event.button() != 0
                    || !click(s, event.x(), event.y(), event.hasShiftDown()));
            // Molette sur le panneau → défile les stats (le fond de l'inventaire ne bouge pas)
            ScreenMouseEvents.allowMouseScroll(screen).register((s, mx, my, dh, v) -> {
                if (!active(s) || !Qol.CONFIG.invStats) return true;
                int px = s.width / 2 + STAT_X, py = s.height / 2 - INV_TOP;
                // This is the same rectangle `drawStats` fills. A scroll outside it is passed
                // through unchanged.
                if (mx < px || mx >= px + STAT_W || my < py || my >= py + INV_H) return true;
                // Each wheel notch moves 10 pixels, whatever its magnitude. Scrolling up (v > 0)
                // lowers the offset, and the result is clamped to 0..statMax.
                statScroll = Math.clamp(statScroll - (int) Math.signum(v) * 10, 0, statMax);
                return false; // on consomme le défilement
            });
        });
    }

    /** Barre de recherche au-dessus du conteneur : la saisie alimente Marks.query. */
    private static void search(AbstractContainerScreen<?> cs) {
        ContainerScreenAccessor acc = (ContainerScreenAccessor) cs;
        Font font = Minecraft.getInstance().font;
        // The box is at most 120 pixels wide and shrinks on narrow containers so it keeps a
        // 4-pixel margin.
        int w = Math.min(120, acc.qol$width() - 8);
        // Right-aligned 4 pixels inside the container's right edge and drawn 15 pixels above its
        // top, so it sits clear of the slots.
        EditBox box = new EditBox(font, acc.qol$left() + acc.qol$width() - w - 4, acc.qol$top() - 15, w, 13,
            Component.literal("Recherche"));
        box.setMaxLength(60);
        // Pre-filling with the stored query keeps the search active when moving between
        // containers.
        box.setValue(Marks.query);
        box.setHint(Component.literal("Rechercher").withStyle(ChatFormatting.DARK_GRAY));
        box.setTooltip(Tooltip.create(Component.literal(
            "Nom, zone, rare, variante, première, poids>2, cm>50, valeur>500")));
        // Every edit is written straight to `Marks.query`, so other code reading it sees the
        // filter as it is typed.
        box.setResponder(s -> Marks.query = s);
        Screens.getWidgets(cs).add(box);
        // Tant que la barre a le focus, les touches lui reviennent ; Échap lui retire le focus.
        ScreenKeyboardEvents.allowKeyPress(cs).register((s, event) -> {
            // While the box has focus, every key goes to it and normal handling is cancelled. This
            // stops keys like the inventory key from closing the screen mid-typing.
            if (!box.isFocused()) return true;
            if (event.key() == GLFW.GLFW_KEY_ESCAPE) { box.setFocused(false); return false; }
            box.keyPressed(event);
            return false;
        });
    }

    /**
     * Built by `draw` for the current frame and read by the after-render hook. A null value means
     * no tooltip.
     */
    private static List<Component> tip;

    /** Languette sous la barre de boutons (ouverte) ou juste sous l'inventaire (fermée). */
    private static int toggleY(Screen s) {
        int jy = s.height / 2 + INV_TOP; // bord bas du panneau
        // When open, the tab sits below the button rows. For example, 9 buttons give jy + 2×20 + 1
        // = jy + 41, and an empty list still reserves one row. When closed, it overlaps the
        // inventory's bottom edge by 3 pixels.
        return Qol.CONFIG.invButtonsOpen ? jy + Math.max(1, rows()) * STEP + 1 : jy - 3;
    }

    private static void draw(Screen s, GuiGraphicsExtractor g, int mx, int my) {
        Font font = Minecraft.getInstance().font;
        int cx = s.width / 2, cy = s.height / 2;
        // Cleared first so a tooltip from a previous frame never outlives the hover that created
        // it.
        tip = null;

        if (Qol.CONFIG.invButtonsOpen) {
            // The panel is 170 pixels wide and centred. Its height is 11 + rows × 20, with a
            // minimum of 27. For example, 9 buttons give 51.
            Panel.box(g, cx - 84, cy + INV_TOP - 5, 170, Math.max(11 + rows() * STEP, 27), 0xFF);
            List<InvButton> list = buttons();
            if (list.isEmpty())
                g.centeredText(font,
                    Component.literal("Aucun bouton").withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY),
                    cx, cy + INV_TOP + 8 - font.lineHeight / 2, 0xFFFFFFFF);
            for (int i = 0; i < list.size(); i++) {
                InvButton b = list.get(i);
                // Column and row come from i % 8 and i / 8. For example, i = 9 gives column 1, row
                // 1, so x = cx - 58 and y = cy + 104. `click` repeats this formula, so the two
                // must change together.
                int x = cx - 84 + 5 + (i % PER_ROW) * STEP + 1, y = cy + INV_TOP + (i / PER_ROW) * STEP + 1;
                boolean hover = mx >= x && mx < x + SIZE && my >= y && my < y + SIZE;
                button(g, x, y, SIZE, SIZE, hover);
                g.item(item(b.icon), x + 1, y + 1);
                // Badge HDV : combien d'objets à récupérer dans HDV > Mes ventes
                if (b.command.trim().toLowerCase().startsWith("/hdv") && Hdv.pending() > 0) {
                    String txt = String.valueOf(Hdv.pending());
                    int bw = font.width(txt) + 3;
                    g.fill(x + SIZE - bw, y - 2, x + SIZE + 1, y + 7, 0xFF2EA043);
                    g.text(font, Component.literal(txt), x + SIZE - bw + 2, y - 1, 0xFFFFFFFF, false);
                }
                if (hover) {
                    // A hovered button's tooltip shows its name, or the command if the name is
                    // empty, then the command, then any extra hints. The edit and toggle buttons
                    // are drawn afterwards, so a hover on them replaces this tooltip.
                    tip = new ArrayList<>();
                    tip.add(Component.literal(b.name.isEmpty() ? b.command : b.name).withStyle(ChatFormatting.WHITE));
                    tip.add(Component.literal(b.command).withStyle(ChatFormatting.DARK_GRAY));
                    if (sellAll(b)) tip.add(Component.literal("Maj + clic : /vendre tout").withStyle(ChatFormatting.GOLD));
                    if (b.command.trim().toLowerCase().startsWith("/hdv") && Hdv.pending() > 0)
                        tip.add(Component.literal(Hdv.pending() + " à récupérer dans Mes ventes").withStyle(ChatFormatting.GREEN));
                }
            }
            // Bouton d'édition
            int ex = cx - 20 - 12 - 2, ey = toggleY(s);
            boolean eh = mx >= ex && mx < ex + 12 && my >= ey && my < ey + 12;
            button(g, ex, ey, 12, 12, eh);
            g.text(font, Component.literal("✎"), ex + 6 - font.width("✎") / 2, ey + 2, 0xFFFFFFFF, true);
            if (eh) tip = List.of(Component.literal("Modifier les boutons"));
        }

        // Bouton de toggle
        int tx = cx - 20, ty = toggleY(s);
        boolean th = mx >= tx && mx < tx + 40 && my >= ty && my < ty + 12;
        button(g, tx, ty, 40, 12, th);
        String arrow = Qol.CONFIG.invButtonsOpen ? "⏶" : "⏷";
        g.text(font, Component.literal(arrow), cx - font.width(arrow) / 2, ty + 2, 0xFFFFFFFF, true);
        if (th) tip = List.of(Component.literal(Qol.CONFIG.invButtonsOpen ? "Fermer les boutons" : "Ouvrir les boutons"));

        if (Qol.CONFIG.invStats) drawStats(g, font, cx, cy);
    }

    private static void button(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hover) {
        // The fill value is 0xFF when hovered and 0xC8 otherwise, so idle buttons are drawn
        // fainter. A hovered button also gets a translucent white highlight.
        Panel.box(g, x, y, w, h, hover ? 0xFF : 0xC8);
        if (hover) g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0x30FFFFFF);
    }

    /** /vendre tout : proposé uniquement sur un bouton /vendre d'un joueur Requin. */
    private static boolean sellAll(InvButton b) {
        // The shift-click option needs both conditions: the shark profile and a button whose
        // command is exactly `/vendre` (case-insensitive).
        return Profile.shark() && b.command.trim().equalsIgnoreCase("/vendre");
    }

    /**
     * Hit tests run in a fixed order: the toggle first, then the edit button and the command
     * buttons only while the bar is open. The coordinates repeat those in `draw`. It returns true
     * when a click was handled, which cancels the normal click.
     */
    private static boolean click(Screen s, double mx, double my, boolean shift) {
        Minecraft mc = Minecraft.getInstance();
        int cx = s.width / 2, cy = s.height / 2;
        int tx = cx - 20, ty = toggleY(s);
        if (mx >= tx && mx < tx + 40 && my >= ty && my < ty + 12) {
            Qol.CONFIG.invButtonsOpen = !Qol.CONFIG.invButtonsOpen;
            // The open/closed state is kept in the config and saved right away.
            Qol.CONFIG.save(); // mémorisé d'une session à l'autre
            return true;
        }
        if (!Qol.CONFIG.invButtonsOpen) return false;
        int ex = cx - 20 - 12 - 2, ey = toggleY(s);
        if (mx >= ex && mx < ex + 12 && my >= ey && my < ey + 12) {
            // The screen change is queued with `execute` rather than done inside the click
            // handler. The current screen is passed along as the one to return to.
            mc.execute(() -> mc.gui.setScreen(new InvButtonsScreen(s)));
            return true;
        }
        List<InvButton> list = buttons();
        for (int i = 0; i < list.size(); i++) {
            int x = cx - 84 + 5 + (i % PER_ROW) * STEP + 1, y = cy + INV_TOP + (i / PER_ROW) * STEP + 1;
            if (mx >= x && mx < x + SIZE && my >= y && my < y + SIZE) {
                run(mc, list.get(i), shift);
                return true;
            }
        }
        return false;
    }

    /** Exécute un bouton (commande ou message). */
    public static void run(Minecraft mc, InvButton b, boolean shift) {
        String cmd = b.command.trim();
        // A shift-click turns `/vendre` into `/vendre tout`, but only after the locked-fish check.
        if (sellAll(b) && shift) {
            // le serveur vendrait AUSSI le poisson verrouillé (Marks) : on refuse et on guide.
            if (Marks.lockedFish(mc)) {
                Qol.say(Component.literal("Tu as un poisson verrouillé : /vendre tout le vendrait aussi. "
                    + "Déverrouille-le (Alt + clic) ou vends à la main.").withStyle(ChatFormatting.GOLD));
                return;
            }
            cmd = "/vendre tout";
        }
        // Mes amis → notre écran d'amis intégré
        if (cmd.equalsIgnoreCase(FRIENDS)) {
            var cur = mc.gui.screen();
            // Any open container is closed first, except the player inventory, and the previous
            // screen is passed to the friends screen as its parent.
            if (cur instanceof AbstractContainerScreen<?> && !(cur instanceof InventoryScreen) && mc.player != null)
                mc.player.closeContainer(); // ferme le conteneur ouvert avant d'ouvrir la liste
            mc.gui.setScreen(new FriendsScreen(cur));
            return;
        }
        if (mc.player == null || cmd.isEmpty()) return;
        // A leading slash sends the rest as a command. Any other text is sent as a chat message.
        if (cmd.startsWith("/")) mc.player.connection.sendCommand(cmd.substring(1));
        else mc.player.connection.sendChat(cmd);
    }

    // ───── Panneau de statistiques (commande /stats) ─────────────────────────

    private record Row(Component label, Component value, Component value2, boolean head) {}

    /** Libellés petites-capitales (Small). */
    private static Component cap(String s, int color) {
        return Component.literal(Small.caps(s)).withColor(color);
    }

    private static List<Row> stats() {
        List<Row> rows = new ArrayList<>();
        Profile.Data d = Profile.DATA;
        final int GREY = 0xAAAAAA;
        rows.add(new Row(cap("Poissons", 0xFFFFFF), null, null, true));
        // A negative field means the value has not been read yet, so its row is left out.
        if (d.fishTotal >= 0) rows.add(row("Total", FishPanels.fmt(d.fishTotal), null));
        if (d.species >= 0) rows.add(row("Espèces", d.species + "/" + d.speciesTotal, null));
        if (d.grands >= 0) rows.add(row("Grands", FishPanels.fmt(d.grands), null));
        if (d.gigantesques >= 0) rows.add(row("Gigantesques", FishPanels.fmt(d.gigantesques), null));
        if (d.recordKg >= 0) rows.add(row("Record", Fishing.dec(d.recordKg) + " kg", null));

        // Raretés : prises et « depuis ». La couleur teinte le libellé, pas la valeur (lisibilité).
        int[] count = Journal.countByRarity();
        int[] since = Journal.sinceByRarity();
        rows.add(new Row(cap("Raretés", 0xFFFFFF), cap("prises", GREY), cap("depuis", GREY), true));
        // One row per rarity, for the first five entries of the count, "since" and colour arrays.
        // A negative "since" value is shown as "-".
        for (int r = 0; r < 5; r++) {
            // The alpha is masked off. Pure white is swapped for light grey so the label stands
            // apart from the heading colour.
            int col = Fish.RARITY_COLORS[r] & 0xFFFFFF;
            rows.add(new Row(cap(Fish.RARITIES[r], col == 0xFFFFFF ? 0xDDDDDD : col),
                Component.literal(FishPanels.fmt(count[r])),
                Component.literal(since[r] < 0 ? "-" : String.valueOf(since[r])).withColor(GREY), false));
        }

        rows.add(new Row(cap("Variantes", 0xFFFFFF), null, null, true));
        // The multiplier is shown in the second column only when `pityChance` is not empty.
        if (d.pity >= 0) rows.add(new Row(cap("Garantie", GREY),
            Component.literal(d.pity + "/" + d.pityMax).withColor(0xFF77EE),
            d.pityChance.isEmpty() ? null : Component.literal("×" + d.pityChance).withColor(0xFF77EE), false));
        for (Map.Entry<String, Integer> e : d.variants.entrySet())
            rows.add(row(e.getKey(), String.valueOf(e.getValue()), null));

        // The whole contests section depends on `contestsWon`. The tournaments row inside it also
        // needs its own value to be non-negative.
        if (d.contestsWon >= 0) {
            rows.add(new Row(cap("Concours", 0xFFFFFF), null, null, true));
            rows.add(row("Gagnés", String.valueOf(d.contestsWon), null));
            if (d.tournamentsWon >= 0) rows.add(row("Tournois", String.valueOf(d.tournamentsWon), null));
        }
        // A `readAt` of 0 means the profile has never been filled, so a hint row is shown instead.
        if (d.readAt == 0) rows.add(new Row(Component.literal("Ouvre /stats une fois").withColor(GREY), null, null, false));
        return rows;
    }

    private static Row row(String label, String value, String value2) {
        return new Row(cap(label, 0xAAAAAA), Component.literal(value).withColor(0xFFFFFF),
            value2 == null ? null : Component.literal(value2).withColor(0xAAAAAA), false);
    }

    private static void drawStats(GuiGraphicsExtractor g, Font font, int cx, int cy) {
        int px = cx + STAT_X, py = cy - INV_TOP;
        Component title = Component.literal(Small.caps("Statistiques de pêche"))
            .withStyle(ChatFormatting.BOLD);
        // The title box is at least 130 pixels wide and is centred over the panel, sitting 16
        // pixels above it.
        int tw = Math.max(130, font.width(title) + 16);
        int tx = px + STAT_W / 2 - tw / 2;
        Panel.box(g, tx, py - 16, tw, 20, 0xFF);
        Panel.box(g, px, py, STAT_W, INV_H, 0xFF);
        g.text(font, title, tx + tw / 2 - font.width(title) / 2, py - 16 + 6, 0xFFFFFFFF, true);

        List<Row> rows = stats();
        final int ROW = 11;
        // Rows are laid out between 7-pixel margins, so the viewport is 166 - 14 = 152 pixels.
        int top = py + 7, bottom = py + INV_H - 7, viewport = bottom - top;
        int height = 0;
        // Content height is 11 pixels per row, plus 4 before each heading except the first. For
        // example, 20 rows with 4 later headings give 236 pixels, so statMax = 84.
        for (int i = 0; i < rows.size(); i++) height += ROW + (rows.get(i).head() && i > 0 ? 4 : 0);
        statMax = Math.max(0, height - viewport);
        // Clamped again here in case the list got shorter since the last wheel event.
        statScroll = Math.min(statScroll, statMax);
        // When a scrollbar is shown, the values shift 5 pixels left to make room for it. The
        // second column sits 40 pixels further left.
        int valX = px + STAT_W - (statMax > 0 ? 12 : 7), value2X = valX - 40;
        // The scissor clips rows that are scrolled past either edge of the viewport.
        g.enableScissor(px + 2, top, px + STAT_W - 2, bottom);
        int y = top + 1 - statScroll;
        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i);
            if (r.head() && i > 0) y += 4;
            g.text(font, r.label(), px + 7, y, 0xFFFFFFFF, true);
            // When a second value is present, the main value moves to the inner column. A heading
            // with a value does the same, which lines the "taken"/"since" labels of the rarities
            // heading up with the columns below.
            int mainValueX = r.value2() != null || (r.head() && r.value() != null) ? value2X : valX;
            if (r.value2() != null)
                g.text(font, r.value2(), valX - font.width(r.value2()), y, 0xFFFFFFFF, true);
            if (r.value() != null)
                g.text(font, r.value(), mainValueX - font.width(r.value()), y, 0xFFFFFFFF, true);
            y += ROW;
        }
        g.disableScissor();
        if (statMax > 0) {
            int bx = px + STAT_W - 8;
            // The scrollbar thumb's length is proportional to the visible share, with a minimum of
            // 12. For example, 152 × 152 / (152 + 84) = 97.
            int h = Math.max(12, viewport * viewport / (viewport + statMax));
            // The thumb's position is the scroll fraction of the free track. At statScroll =
            // statMax it touches the bottom edge.
            int sy = top + (viewport - h) * statScroll / statMax;
            g.fill(bx, top, bx + 2, bottom, 0x40FFFFFF);
            g.fill(bx, sy, bx + 2, sy + h, 0xFFC8B48C);
        }
    }
}
