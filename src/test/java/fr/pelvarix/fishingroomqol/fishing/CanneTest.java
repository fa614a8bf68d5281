/*
 * Reads the rod and fishing box menus into Canne, then plays one catch. The catch must take
 * exactly one bait from the active stack, save the count to canne.json and raise the low-bait
 * notice.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import fr.pelvarix.fishingroomqol.Jeu;

import org.junit.jupiter.api.Test;

/** Issue 10, 6 : menus de la canne et de la boîte à pêche, un appât par prise, l'avis d'appâts bas. */
class CanneTest {

    @Test
    void canneBoiteEtAppats() throws Exception {
        Jeu.rejoindre();
        // Each menu is read on its tick and then closed; the box marks the earthworm stack of 11
        // as active through its §aActif line.
        Jeu.jouer("menu §8Ma canne", "item 10 fishing_rod §6Canne de maître",
            "item 11 string §9Tresse de soie | §9Rare · Tresse | §a+4 % solidité | §7Puissance requise : 1 200",
            "item 12 stick §aScion souple | §aPeu commun · Scion | §a+2 % vitesse", "tick", "close",
            "menu §8Boîte à pêche",
            "item 10 wheat_seeds*11 §aVer de terre | §7Commun · Appât | §a+5 % de chance | §7Quantité : 11 | §aActif",
            "item 11 wheat_seeds*30 §9Asticot | §9Rare · Appât | §7Quantité : 30", "tick", "close", "tick");
        // Parts keep the order of their slots, 11 then 12, and are keyed by the type word after
        // the rarity.
        assertEquals(List.of("Tresse", "Scion"), List.copyOf(Canne.data().parts.keySet()));
        // The spaced "1 200" is parsed as 1200.
        assertEquals(1200, Canne.data().parts.get("Tresse").power);
        assertEquals("Ver de terre", Canne.activeBait().name);

        List<String> vu = Jeu.jouer("chat §fTu as attrapé : §aGardon §7(20.1 cm · 0.3 kg)",
            "inv 0 cod §aGardon | §7Longueur : 20.1 cm | §7Poids : 0.3 kg", "tick", "hud");
        // The active stack goes 11 → 10 after one catch, while the inactive stack keeps its 30.
        assertEquals(10, Canne.activeBait().count);
        assertEquals(30, Canne.data().baits.get(1).count);
        // The path returned by Jeu.demarrer() locates the saved file, which must already hold the
        // new count.
        assertTrue(Files.readString(Jeu.demarrer().resolve("config/fishingroomqol/canne.json")).contains("\"count\": 10"));
        assertTrue(Salle.vu(vu, "Appâts presque vides"), vu.toString());
        assertTrue(Salle.vu(vu, "10 Ver de terre restants"));
        // The bait count is drawn on its own as a bare 10 at some x,y.
        assertTrue(vu.stream().anyMatch(l -> l.matches("\\[hud\\] \\d+,\\d+ 10"))); // EquipHud : l'appât près de la barre
    }
}
