/*
 * Checks the inventory screen additions and the static hooks that mixins call, with the mixins
 * themselves not applied. Buttons, the slot lock and the sell-all guard work through real clicks.
 * Stats scrolling is measured from the "screen" dump. Search, hidden menus, crafting, auction
 * clicks and tooltip-layer drawing are checked by calling the hook methods directly on real
 * screens. Marks.query and the player's open menu are shared state, so the tests put them back.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;


import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Small;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 10, job 14 : l'écran d'inventaire et les méthodes qu'appellent les mixins (non appliqués ici). */
class InventaireEcranTest {

    private static final String BROCHET = "cod §9Brochet | §7Longueur : 52,3 cm | §7Poids : 3,2 kg | §7Valeur : 180";
    /**
     * Each test runs on the same client instance, so screens and the player are read from this one
     * field.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void arrivee() {
        Jeu.rejoindre();
        Jeu.jouer("board §bLa Fishing Room", "line Lac Paisible Nv.3", "tick");
    }

    /** Touche E du jeu. */
    private static InventoryScreen inventaire() {
        Jeu.jouer("open inventory");
        return (InventoryScreen) MC.gui.screen();
    }

    /**
     * The menu can hold several slots over the player inventory, so the slot is matched by its
     * container and its container index.
     */
    private static Slot slotDeLInventaire(AbstractContainerScreen<?> s, int index) {
        return s.getMenu().slots.stream().filter(sl -> sl.container == MC.player.getInventory()
                && sl.getContainerSlot() == index).findFirst().orElseThrow();
    }

    @Test
    void boutonsVendreToutEtVerrous() {
        // The fish goes into slot 3 of the hotbar, which the lock tests below use by the same
        // index.
        Jeu.jouer("chat §b[Shark] Steve » salut", "inv 3 " + BROCHET, "tick");
        // The panel starts closed so that the first click is shown to open it.
        Qol.CONFIG.invButtonsOpen = false;
        InventoryScreen s = inventaire();
        Jeu.jouer("click 213 205");      // languette ⏷ sous l'inventaire
        assertTrue(Qol.CONFIG.invButtonsOpen);
        // A plain click sends "vendre", and with shift the same button sends "vendre tout".
        assertTrue(Jeu.jouer("click 140 210").contains("[sent command] vendre"));
        assertTrue(Jeu.jouer("click 140 210 shift").contains("[sent command] vendre tout"));

        // Alt + clic (SlotLockMixin) verrouille la case du poisson ; /vendre tout est alors refusé.
        Slot poisson = slotDeLInventaire(s, 3);
        MC.altDown = true;
        // With Alt down the click toggles the lock and returns true, so the normal click never
        // reaches the game.
        assertTrue(Marks.onSlotClick(poisson));
        MC.altDown = false;
        // Without Alt, a click on a locked slot is still swallowed.
        assertTrue(Marks.onSlotClick(poisson));   // clic consommé sur une case verrouillée
        // Index 3 is a hotbar slot, so dropping it or swapping it with a number key is blocked
        // too.
        assertTrue(Marks.hotbarLocked(3));        // DropLockMixin, échange par touche numérique
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(s.width, s.height);
        Marks.drawLock(g, poisson);               // cadenas dessiné par SlotLockMixin
        // Only the presence of drawn shapes is checked, not their geometry.
        assertFalse(g.shapes().isEmpty());
        List<String> vu = Jeu.jouer("click 140 210 shift");
        assertFalse(vu.contains("[sent command] vendre tout"), vu.toString());
        // The refusal message must be the first output line, sent in place of the command.
        assertTrue(vu.get(0).startsWith("[chat] [FishingRoom QoL] Tu as un poisson verrouillé"), vu.toString());
        MC.altDown = true;
        // A second Alt click unlocks, so later tests start with no locked slot.
        Marks.onSlotClick(poisson);
        MC.altDown = false;
        assertFalse(Marks.hotbarLocked(3));
        Jeu.jouer("close");
    }

    @Test
    void statistiquesQuiDefilent() {
        // Fixed profile numbers give the stats panel enough lines to scroll.
        Profile.DATA.fishTotal = 1200;
        Profile.DATA.species = 14;
        Profile.DATA.speciesTotal = 40;
        Profile.DATA.grands = 30;
        Profile.DATA.gigantesques = 2;
        Profile.DATA.recordKg = 41.5;
        Profile.DATA.contestsWon = 3;
        Profile.DATA.tournamentsWon = 1;
        inventaire();
        String total = Small.caps("Total");
        String avant = Jeu.jouer("screen").stream().filter(l -> l.endsWith(" " + total)).findFirst().orElseThrow();
        // One wheel notch down at the panel position moves the "Total" line.
        String apres = Jeu.jouer("scroll 320 100 -1", "screen").stream().filter(l -> l.endsWith(" " + total)).findFirst().orElseThrow();
        // The regex pulls y out of "[screen] x,y text"; substring(9, …) skips the 9 characters of
        // "[screen] " to take x.
        int y = Integer.parseInt(avant.replaceAll("^\\[screen] \\d+,(\\d+) .*$", "$1"));
        // The line keeps its x and rises by 10 pixels per notch.
        assertEquals("[screen] " + avant.substring(9, avant.indexOf(',')) + "," + (y - 10) + " " + total, apres);
        Jeu.jouer("close");
    }

    @Test
    void rechercheDansUnConteneur() {
        Jeu.jouer("menu Coffre", "item 10 " + BROCHET);
        AbstractContainerScreen<?> s = (AbstractContainerScreen<?>) MC.gui.screen();
        EditBox box = (EditBox) s.widgets().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        // Clicking 2 px inside the box focuses it, then the typed text becomes Marks.query before
        // Escape.
        Jeu.jouer("click " + (box.getX() + 2) + " " + (box.getY() + 2), "type Brochet", "press escape");
        assertEquals("Brochet", Marks.query);
        assertSame(s, MC.gui.screen());       // Échap retire le focus sans fermer le coffre
        // The pike in slot 10 matches the query through the fish parsed from that same stack.
        assertTrue(Marks.matches(s.getMenu().slots.get(10).getItem(), Marks.fish(s.getMenu().slots.get(10).getItem())));
        Jeu.jouer("close");
        // Marks.query is static, so it is cleared to keep other tests from filtering.
        Marks.query = "";
    }

    @Test
    void menusCachesArtisanHdvEtInfobulle() {
        // Lecture en arrière-plan lancée 8 s après l'arrivée : « Ma canne », gardé invisible
        // (HiddenMenuMixin), reste le conteneur ouvert.
        Jeu.jouer("leave");
        // Leaving and rejoining restarts the 8 s arrival timer, which "wait 8.2" then passes.
        arrivee();
        Jeu.jouer("commands canne pet", "wait 8.2");
        // A 3-row chest menu with id 77 is built by hand to play the menu the server would open.
        ChestMenu menu = new ChestMenu(77, MC.player.getInventory(), 3);
        ContainerScreen canne = new ContainerScreen(menu, MC.player.getInventory(), Component.literal("Ma canne"));
        // Menus.container resolves the hidden screen through the player's open menu, so that menu
        // must be this one.
        MC.player.containerMenu = menu;
        Menus.hide(canne);
        assertSame(canne, Menus.container(MC));
        // The inventory menu is put back so that later script menus start from a normal state.
        MC.player.containerMenu = MC.player.inventoryMenu;

        // SlotClickMixin : lancer une fabrication, puis la carte quand elle est prête.
        Jeu.jouer("menu Artisan", "item 10 crafting_table §fAppât doré | §7Durée : 1 s | §eClic pour lancer la fabrication");
        AbstractContainerScreen<?> s = (AbstractContainerScreen<?>) MC.gui.screen();
        // The click starts a craft that the item lore says takes 1 s.
        Artisan.onSlotClick(s, s.getMenu().slots.get(10).getItem());
        // Waiting 1.5 s passes the 1 s duration, and the HUD then shows the finished craft.
        assertTrue(String.join("\n", Jeu.jouer("close", "wait 1.5", "hud")).contains(Small.caps("Fabrication prête")));

        // SlotClickMixin : un objet retiré de « Mes ventes » n'est pas annoncé vendu.
        Jeu.jouer("menu Mes ventes · en vente 1/5", "item 10 cod §fCarpe | §7Prix : 300 | §7Encore en vente : 5 h", "tick");
        s = (AbstractContainerScreen<?>) MC.gui.screen();
        // The listing comes from the "Encore en vente" lore read on the tick.
        assertEquals("Carpe", Qol.CONFIG.hdvListings.get(0).name);
        // Clicking the listing marks it as withdrawn, so the later title showing 0/5 does not
        // report it as sold.
        Hdv.onSlotClick(s, s.getMenu().slots.get(10).getItem());
        List<String> vu = Jeu.jouer("close", "menu Mes ventes · en vente 0/5", "tick", "close");
        assertFalse(String.join("\n", vu).contains("Vendu à l'HDV"), vu.toString());

        // ContainerTooltipMixin : boutons dessinés sous les infobulles, pas redessinés après le rendu.
        InventoryScreen inv = inventaire();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(inv.width, inv.height);
        // The hook draws into its own buffer at mouse 0,0, which is where the stats title is
        // expected.
        Inventaire.beforeTooltip(inv, g, 0, 0);
        String titre = Small.caps("Statistiques de pêche");
        assertTrue(g.drawn().stream().anyMatch(l -> l.endsWith(titre)), g.drawn().toString());
        // The normal screen dump must not hold the title again, so it is drawn once, under the
        // tooltips.
        assertFalse(Jeu.jouer("screen").stream().anyMatch(l -> l.endsWith(titre)));
        Jeu.jouer("close");
    }
}
