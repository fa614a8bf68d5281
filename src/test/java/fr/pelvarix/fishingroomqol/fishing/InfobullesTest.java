/*
 * Checks the extra tooltip lines on a caught fish: personal record, price per kg, the showcase
 * verdict and the date of the first catch. Two sturgeons are caught, and the smaller one is
 * inspected.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.pelvarix.fishingroomqol.Jeu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 10, job 13 : record perso, prix au kg, verdict vitrine et première prise dans l'infobulle (prix HDV : HdvPrixTest). */
class InfobullesTest {

    @BeforeAll
    static void arrivee() {
        Jeu.rejoindre();
        Jeu.jouer("board §bLa Fishing Room", "line Lac Paisible Nv.3", "tick");
    }

    @Test
    void lignesAjoutees() {
        Jeu.jouer("chat §7Tu as attrapé : §6Esturgeon §7(150 cm · 40 kg)",
                "inv 5 cod §6Esturgeon | §7Longueur : 150 cm | §7Poids : 40 kg | §7Valeur : 2000", "tick",
                "inv 6 cod §6Esturgeon | §7Longueur : 120 cm | §7Poids : 30 kg | §7Valeur : 1500", "tick");
        // Slot 6 holds the 30 kg fish, so the record line reads 30 / 40 = 75 %.
        List<String> bulle = Jeu.jouer("tooltip 6");
        assertTrue(bulle.contains("[tooltip] Record perso : 40,00 kg  · 75 %"), bulle.toString());
        // Price per kg is 1500 / 30 = 50 coins.
        assertTrue(bulle.contains("[tooltip] Prix au kg : ≈ 50 pièces"), bulle.toString());
        assertTrue(bulle.contains("[tooltip] 🏆 Digne d'une vitrine"), bulle.toString());
        // Only the shape of the date is checked, since it depends on when the test runs.
        assertTrue(bulle.stream().anyMatch(l -> l.matches("\\[tooltip] 1re prise : \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d")), bulle.toString());
    }
}
