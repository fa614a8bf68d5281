package fr.pelvarix.fishingroomqol.fishing;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** Helpers génériques de menus conteneurs : dépouiller l'écran ouvert (titre + slots +
 * lore), cliquer, lire un montant ou une durée — partagés par quêtes et HDV. */
public final class Menus {
    private Menus() {}

    /** Un slot peuplé du menu courant. */
    public record Item(int slot, ItemStack stack, String name, List<String> lore) {
        public String loreText() { return String.join("\n", lore); }

        public boolean loreHas(String needle) { return norm(loreText()).contains(norm(needle)); }
    }

    // Menus fantômes : un coffre ouvert en coulisse par le QoL (lecture, quêtes)
    // reste invisible pour le joueur. Référencé, pas booléen :
    // on ne ferme ni n'avale que SON conteneur, jamais un menu qu'il a ouvert lui-même.
    private static AbstractContainerScreen<?> ghost;

    /** Un QoL est-il en train d'utiliser un menu en coulisse ? */
    public static boolean hidden() {
        // True while either background task is driving a menu.
        return AutoRead.busy() || AutoQuests.busy();
    }

    /** Vrai (et le conteneur est retenu comme fantôme) si cet écran doit être gardé
     * invisible. */
    public static boolean hide(Screen screen) {
        if (!(screen instanceof AbstractContainerScreen<?> box)) return false;
        if (box.getMenu().containerId == 0) return false; // l'inventaire joueur n'est jamais caché
        String t = norm(title(box));
        // AutoRead claims any container. AutoQuests claims only quest or proposal screens.
        boolean ours = AutoRead.busy()
                || (AutoQuests.busy() && (t.startsWith("quetes") || t.startsWith("propositions")));

        if (!ours) return false;
        // Remembered so close() and container() can still reach a menu that is never displayed.
        ghost = box;
        return true;
    }

    /** Ferme le conteneur affiché, ou à défaut le fantôme encore ouvert côté serveur. */
    public static void close(Minecraft mc) {
        if (mc.player == null) return;
        if (mc.gui.screen() instanceof AbstractContainerScreen<?>) {
            mc.player.closeContainer();
            return;
        }
        // The ghost was never shown, so the close packet is sent by hand. containerMenu goes back
        // to the inventory menu so the client stops writing into the closed menu. This is done
        // only if the player's menu is still the ghost.
        if (ghost != null && mc.player.containerMenu == ghost.getMenu()) {
            mc.player.connection.send(new ServerboundContainerClosePacket(ghost.getMenu().containerId));
            mc.player.containerMenu = mc.player.inventoryMenu;
        }
        ghost = null;
    }

    /** Le conteneur ouvert, qu'il soit affiché ou gardé invisible ; null sinon. Un
     * fantôme qui n'est plus le menu du joueur est oublié. */
    public static AbstractContainerScreen<?> container(Minecraft mc) {
        // A displayed container always wins over the ghost.
        if (mc.gui.screen() instanceof AbstractContainerScreen<?> s) return s;
        if (ghost != null && mc.player != null && mc.player.containerMenu == ghost.getMenu()) return ghost;
        ghost = null;
        return null;
    }

    public static String title(Screen screen) {
        // A null screen gives "" rather than throwing.
        return screen == null ? "" : BoardData.clean(screen.getTitle().getString());
    }

    public static List<Item> items(AbstractContainerScreen<?> box) {
        List<Item> out = new ArrayList<>();
        Iterator<Slot> iterator = box.getMenu().slots.iterator();
        while (iterator.hasNext()) {
            Slot slot = iterator.next();

            // The player's own slots are skipped, so only the container's contents are returned.
            if (slot.container instanceof Inventory) continue;

            ItemStack stack = slot.getItem();
            if (stack.isEmpty()) continue;
            // slot.index is the menu-wide index, which is what click() expects.
            out.add(new Item(slot.index, stack, BoardData.clean(stack.getHoverName().getString()), lore(stack)));
        }

        return out;
    }

    public static List<String> lore(ItemStack stack) {
        List<String> lines = new ArrayList<>();

        ItemLore loreComp = stack.get(DataComponents.LORE);
        if (loreComp != null) for (Component line : loreComp.lines()) lines.add(BoardData.clean(line.getString()));

        return lines;
    }

    public static void click(Minecraft mc, AbstractContainerScreen<?> box, int slot) {
        if (mc.gameMode == null || mc.player == null) return;
        // Button 0 with PICKUP is a plain left click.
        mc.gameMode.handleContainerInput(box.getMenu().containerId, slot, 0, ContainerInput.PICKUP, mc.player);
    }

    public static String norm(String text) {
        // NFD sépare les accents (é -> e + combinant), retirés ici : comparaison sans accents ni casse
        String n = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Locale.ROOT keeps lowercasing the same whatever the system locale.
        return n.toLowerCase(Locale.ROOT);
    }

    public static long seconds(String text) {
        String t = norm(text).replace('\u00a0', ' ').replace('\u202f', ' ').trim(); // espace insécable fines (milliers) -> espace
        // The clock form is used only when no unit was found: "1:02:03" gives 3723, and "02:03"
        // gives 123.
        Matcher hms = Pattern.compile("(?:(\\d+):)?(\\d{1,2}):(\\d{2})").matcher(t);
        long total = 0; boolean any = false;

        Matcher unit = Pattern
                .compile("(\\d+)\\s*(j|jours?|h|heures?|min|minutes?|m|s|sec|secondes?)\\b").matcher(t);

        while (unit.find()) {
            long n = Long.parseLong(unit.group(1));
            String u = unit.group(2);
            // Checked in order j, h, m. So "m", "min" and "minutes" are all minutes, and anything
            // left ("s", "sec", "secondes") is seconds.
            if (u.startsWith("j")) total += n * 86400;
            else if (u.startsWith("h")) total += n * 3600;
            else if (u.startsWith("m")) total += n * 60;
            else total += n;

            any = true;
        }

        // "2h09" — compte à rebours du serveur, pas "2 h" suivi de 09.
        Matcher hourMin = Pattern.compile("(\\d+)h(\\d{2})").matcher(t);
        if (hourMin.find()) {
            // This adds to the running total: "2h09" gives 7200 + 540 = 7740, "1j 2h09" 86400 more.
            total += Long.parseLong(hourMin.group(1)) * 3600 + Long.parseLong(hourMin.group(2)) * 60;
            any = true;
        }

        if (!any && hms.find())
            return (hms.group(1) == null ? 0 : Long.parseLong(hms.group(1))) * 3600
                    + Long.parseLong(hms.group(2)) * 60 + Long.parseLong(hms.group(3));

        // -1 means no duration was recognised.
        return any ? total : -1;
    }

    /** Formate un nombre de secondes en durée lisible ("2 h 13", "45 min", "3 j 2 h"). */
    public static String human(long seconds) {
        if (seconds < 0) return "?";
        // Examples: 59 gives "59 s", 3599 gives "59 min", 7980 gives "2 h 13", 93600 gives "1 j 2
        // h".
        if (seconds < 60) return seconds + " s";
        long m = seconds / 60;
        if (m < 60) return m + " min";
        long h = m / 60;
        if (h < 24) return h + " h " + String.format("%02d", m % 60);
        return (h / 24) + " j " + (h % 24) + " h";
    }

    /** Extrait le montant précédant un mot-clé dans le texte normalisé, ou -1. */
    public static long amount(String desc, String keyword) {
        // The keyword goes into the regex unescaped and is matched against normalised text. The
        // captured digits keep their separators and are passed to BoardData.digits.
        Matcher m = Pattern
                .compile("([\\d][\\d \u00a0\u202f.]*)\\s*" + keyword).matcher(norm(desc));

        return m.find() ? BoardData.digits(m.group(1)) : -1;
    }
}
