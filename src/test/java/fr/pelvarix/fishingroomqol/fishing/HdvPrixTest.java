/*
 * Tracks the auction house from the player's side. A chat confirmation records the held fish as a
 * listing in Qol.CONFIG.hdvListings. The "Mes ventes" title then reveals sales and items waiting
 * to be collected, and the listings menu feeds the lowest price seen into the tooltip. Both tests
 * share the arrival and the fish held in slot 0.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Small;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 10, job 11 : mise en vente, « Mes ventes » et ventes trouvées, objets à récupérer, prix relevés à l'HDV. */
class HdvPrixTest {

    private static final String BROCHET = "cod §9Brochet | §7Longueur : 52,3 cm | §7Poids : 3,2 kg | §7Valeur : 180";

    @BeforeAll
    static void arrivee() {
        Jeu.rejoindre();
        // Slot 0 holds the pike and is selected, so the listing confirmation can be tied to that
        // fish.
        Jeu.jouer("board §bLa Fishing Room", "line Lac Paisible Nv.3", "inv 0 " + BROCHET, "hold 0", "tick");
    }

    private static String vu(String... lignes) {
        return String.join("\n", Jeu.jouer(lignes));
    }

    @Test
    void miseEnVenteVendueEtARecuperer() {
        vu("chat §a[HDV] Objet mis en vente pour 1 250 pièces pendant 12 h.", "tick");
        assertEquals("Brochet", Qol.CONFIG.hdvListings.get(0).name);
        // "1 250" is read as 1250, with the space removed.
        assertEquals(1250, Qol.CONFIG.hdvListings.get(0).price);

        String vu = vu("menu Mes ventes · en vente 0/5 · à récupérer 1", "tick", "close", "tick", "hud");
        // The listing recorded above is absent from a title that shows 0 items on sale, so it is
        // reported as sold.
        assertTrue(vu.contains("[chat] [FishingRoom QoL] Vendu à l'HDV depuis ta dernière visite : Brochet ("), vu);
        assertTrue(vu.contains(Small.caps("À récupérer à l'HDV")), vu);

        vu("chat §a[HDV] Vente expirée : Carpe est à récupérer");
        // The expired sale adds to the 1 from the title, giving 2 items to collect.
        assertEquals(2, Hdv.pending());
    }

    @Test
    void prixReleveDansLInfobulle() {
        vu("menu Hôtel des ventes (1/3)",
                "item 10 cod*5 §9Brochet | §7Longueur : 40 cm | §7Poids : 2 kg | §7Vendeur : Bob | §7Prix : 1\u202f250",
                "item 11 cod §9Brochet | §7Longueur : 41 cm | §7Poids : 2,1 kg | §7Vendeur : Steve | §7Prix : 100",
                "tick", "close", "tick");
        // The expected 250 matches 1 250 divided by the stack of 5; the age reads 0 min because it
        // was seen during this test.
        assertTrue(Jeu.jouer("tooltip 0").contains("[tooltip] HDV : dès 250 pièces · vu il y a 0 min"));
    }
}
