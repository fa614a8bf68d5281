package fr.pelvarix.fishingroomqol.fishing;

import fr.pelvarix.fishingroomqol.core.Qol;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

// Marques visuelles sur les poissons dans le salon de pêche : un cadre de couleur selon
// la rareté, une pastille ★ sur les poissons lucratifs en vitrine, le surlignage des
// résultats de recherche et le verrou des emplacements d'inventaire.
public final class Marks {
    private Marks() {}

    private static final Identifier RARITY =
            Identifier.fromNamespaceAndPath("fishingroomqol", "textures/gui/hud/rarity.png");

    /**
     * The Optional records "not a fish" too, so non-fish stacks are not re-read on every frame.
     * Weak keys let an entry go once its stack is no longer referenced elsewhere.
     */
    private static final Map<ItemStack, Optional<Fish>> CACHE = new WeakHashMap<>();

    // Recherche du journal : ce qui est tapé dans sa barre surligne en rouge les piles
    // correspondantes.
    public static String query = "";

    /** Décodage (et cache) de l'identité du poisson d'une pile, ou null si ce n'en est
     * pas un. */
    public static Fish fish(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;

        Optional<Fish> fish = CACHE.get(stack);
        // A null lookup means this stack was never decoded. An empty Optional means it was decoded
        // and is not a fish.
        if (fish == null) {
            fish = Optional.ofNullable(Fish.read(stack));
            CACHE.put(stack, fish);
        }

        return fish.orElse(null);
    }

    // Les marques n'existent que dans le salon de pêche ; ailleurs, le jeu s'affiche tel quel
    private static boolean on() {
        Minecraft mc = Minecraft.getInstance();
        return Qol.on("inventaire") && mc.player != null && Fishing.onFishingRoom(mc);
    }

    public static void decorate(GuiGraphicsExtractor g, ItemStack stack, int x, int y) {
        if (!on()) return;
        // L'identité du poisson (lecture de pile) n'est calculée que si l'une ou l'autre marque est active.
        Fish fish = Qol.CONFIG.rarityMarker || !query.isBlank() ? fish(stack) : null;

        // Cadre de rareté : couleur propre aux variantes.
        if (Qol.CONFIG.rarityMarker && fish != null && fish.rarityRank >= 0 && fish.rarityRank < 5) {
            // Variants get a fixed pink whatever their rank. Other fish index RARITY_COLORS, which
            // the 0..4 rank check above keeps in bounds.
            int rgb = fish.variant.isEmpty() ? Fish.RARITY_COLORS[fish.rarityRank] : 0xFFFF77EE;

            // The 16x16 texture covers the whole slot. The tint ORs in full alpha, so an RGB
            // colour without alpha still draws opaque.
            g.blit(RenderPipelines.GUI_TEXTURED, RARITY, x, y,
                    0, 0, 16, 16, 16, 16, 16, 16, 0xFF000000 | rgb);

            if (Vitrine.worth(fish)) {
                // Pastille ★ réduite dans le coin haut droit
                g.pose().pushMatrix();

                // Translate, then scale, so the star drawn at (0,0) lands at (x+10, y) at 60 %
                // size. The push/pop keeps this transform from leaking into later slots.
                g.pose().translate(x + 10, y);
                g.pose().scale(0.6F, 0.6F);

                g.text(Minecraft.getInstance().font, Component.literal("★"),
                                        0, 0, 0xFFFFCC33, true);

                g.pose().popMatrix();
            }
        }

        // Recherche du journal : cadre quand une pile correspond à la recherche.
        if (!query.isBlank() && searching() && matches(stack, fish)) {
            int c = 0xFFFF5555;
            // Four 1 px strips frame the 16x16 item from x-1 to x+16, an 18 px square drawn
            // outside the icon.
            g.fill(x - 1, y - 1, x + 17, y, c);
            g.fill(x - 1, y + 16, x + 17, y + 17, c);
            g.fill(x - 1, y, x, y + 16, c);
            g.fill(x + 16, y, x + 17, y + 16, c);
        }
    }

    /** Vrai quand l'écran ouvert est un conteneur, hors inventaire créatif. */
    static boolean searching() {
        Screen screen = Minecraft.getInstance().gui.screen();
        // The creative inventory is left out, so its own search tab is not highlighted.
        return screen instanceof AbstractContainerScreen<?> && !(screen instanceof CreativeModeInventoryScreen);
    }

    /** Compare la pile à la recherche : via l'entrée du journal pour un poisson, sinon
     * chaque mot cherché doit figurer dans le nom ou le lore. */
    public static boolean matches(ItemStack stack, Fish fish) {
        if (stack == null || stack.isEmpty()) return false;

        if (fish != null) {
            // A fish is matched through its journal entry, not through the stack's text.
            return Journal.match(Journal.entry(fish), Menus.norm(query));
        }

        StringBuilder hay = new StringBuilder(stack.getHoverName().getString());
        for (String line : Menus.lore(stack)) hay.append(' ').append(line);

        String n = Menus.norm(hay.toString());
        // Every word must appear. Empty parts are skipped, so a blank query matches everything;
        // decorate checks isBlank first.
        for (String part : Menus.norm(query).split("\\s+"))
            if (!part.isEmpty() && !n.contains(part)) return false;

        return true;
    }

    // Verrou de l'inventaire : Alt + clic sur un emplacement le verrouille ou le déverrouille (sauvegardé).

    /** Vrai si cet emplacement de l'inventaire du joueur est verrouillé. */
    public static boolean locked(Slot slot) {
        // Only player-inventory slots count. The key is the container slot, so a lock follows the
        // same inventory index in any screen.
        return slot != null && slot.container instanceof Inventory && Qol.CONFIG.lockedSlots.contains(slot.getContainerSlot());
    }

    /** Au clic sur un slot : verrouille/déverrouille avec Alt, et renvoie true
     * (consommer le clic) sur un slot verrouillé. Hors salon / hors inventaire le jeu
     * garde la main.*/
    public static boolean onSlotClick(Slot slot) {
        Minecraft mc = Minecraft.getInstance();
        // Off the room, or outside the player inventory, this returns false and the game handles
        // the click as usual.
        if (!on() || slot == null || !(slot.container instanceof Inventory)) return false;
        
        int idx = slot.getContainerSlot();

        if (mc.hasAltDown() && Qol.CONFIG.lockSlots) {
            // remove returns false when the index was absent, which turns this into a toggle. The
            // config is saved on every toggle.
            if (!Qol.CONFIG.lockedSlots.remove(idx)) Qol.CONFIG.lockedSlots.add(idx);
            Qol.CONFIG.save();
            // The Alt-click is consumed so it does not also pick up the item.
            return true; // verrou géré par le mod
        }

        return Qol.CONFIG.lockSlots && Qol.CONFIG.lockedSlots.contains(idx);
    }

    /** Slot verrouillé de la barre rapide.
     * @param hotbar index sur la barre.
     * @return true si ce slot est verrouillé.*/
    public static boolean hotbarLocked(int hotbar) {
        // Hotbar positions 0..8 are the same numbers as inventory slots 0..8, so they look up the
        // same set.
        return on() && Qol.CONFIG.lockSlots && Qol.CONFIG.lockedSlots.contains(hotbar);
    }

    public static void drawLock(GuiGraphicsExtractor g, Slot slot) {
        if (!on() || !Qol.CONFIG.lockSlots || !locked(slot)) return;
        // An empty locked slot shows its lock only in the player's own inventory screen.
        if (slot.getItem().isEmpty() && !(Minecraft.getInstance().gui.screen() instanceof InventoryScreen)) return;

        // The lock is 5 px wide, so x+11 puts it flush with the right edge of the 16 px slot.
        int x = slot.x + 11;
        int y = slot.y;

        int gold = 0xFFFFCC55;

        int shadow = 0xFF3A2A10;

        // Dark 5x4 pad with a 3x2 gold face, then a bar and two legs above it for the shackle.
        g.fill(x, y + 3, x + 5, y + 7, shadow);     // lock pad
        g.fill(x + 1, y + 4, x + 4, y + 6, gold);   
        g.fill(x + 1, y, x + 4, y + 1, shadow);     // lock hook
        g.fill(x + 1, y + 1, x + 2, y + 3, shadow); 
        g.fill(x + 3, y + 1, x + 4, y + 3, shadow);
    }

    /** Un poisson occupe-t-il un slot verrouillé de l'inventaire ?
     * @param mc le client.
     * @return true si un poisson est dans un slot verrouillé.*/
    public static boolean lockedFish(Minecraft mc) {
        if (!Qol.CONFIG.lockSlots || mc.player == null) return false;

        Inventory inv = mc.player.getInventory();
        // Only indices 0..35, the main inventory and hotbar, are read. Other stored indices are
        // ignored.
        for (int s : Qol.CONFIG.lockedSlots) if (s >= 0 && s < 36 && fish(inv.getItem(s)) != null) return true;

        return false;
    }
}
