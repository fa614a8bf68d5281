/*
 * Calls Marks.decorate on real chest slots and compares the recorded shapes: a tinted rarity icon
 * for a rare fish and a red frame for a stack matching the search. It then checks that a size word
 * coloured differently from the name does not set the rarity.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import fr.pelvarix.fishingroomqol.Jeu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.inventory.Slot;

import org.junit.jupiter.api.Test;

/** Issue 7 : ce que le mixin des slots dessine par Marks.decorate, cadre de rareté et résultat de recherche. */
class MarquesSlotTest {

    @Test
    void poissonRareEtRecherche() {
        Jeu.rejoindre();
        Jeu.jouer("menu Coffre", "item 0 cod §9Saumon | §7Longueur : 52 cm | §7Poids : 3 kg", "item 1 emerald §aÉmeraude brute");
        // The query matches only the emerald's name, so only slot 1 gets a frame.
        Marks.query = "brute";
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(320, 240);
        // Each slot is drawn at its own x and y, the way the slot mixin calls the method.
        for (Slot s : Minecraft.getInstance().player.containerMenu.slots.subList(0, 2)) Marks.decorate(g, s.getItem(), s.x, s.y);
        // The blue fish gets one tinted blit, and the match gets four one-pixel fills around the
        // 18 × 18 area from 25,17 to 43,35.
        assertEquals(List.of("blit fishingroomqol:textures/gui/hud/rarity.png 8,18 #ff5599ff",
                "fill 25,17,43,18 #ffff5555", "fill 25,34,43,35 #ffff5555",
                "fill 25,18,26,34 #ffff5555", "fill 42,18,43,34 #ffff5555"), g.shapes());
        // Le mot de taille jaune, plus long que le nom, ne donne pas la rareté : le Bar vert reste Peu commun.
        Jeu.jouer("item 2 cod §eGigantesque §aBar | §7Longueur : 90 cm | §7Poids : 8 kg");
        // The rank follows the green colour of the name, giving 1, and ignores the yellow size
        // word before it.
        assertEquals(1, Marks.fish(Minecraft.getInstance().player.containerMenu.slots.get(2).getItem()).rarityRank);
    }
}
