/*
 * Joins, sets a goal, backdates the session start by half an hour, plays a catch and a coin rise
 * on the board, and checks the session panel; then fills the inventory and checks the nearly-full
 * notice.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.Qol;

import org.junit.jupiter.api.Test;

/** Issue 10, 2 : le panneau Ma session et l'avis d'inventaire plein. */
class SessionTest {

    @Test
    void panneauSessionEtInventairePlein() {
        Jeu.rejoindre();
        Qol.CONFIG.sessionGoal = 1; // 1 000 pièces
        Jeu.jouer(Salle.TABLEAU);
        Jeu.jouer("tick");
        // Une demi-heure de pêche, une prise, puis les pièces du tableau passent de 1 176 à 1 476.
        Fishing.sessionStart = System.currentTimeMillis() - 1_800_000L;
        Jeu.jouer("chat §fTu as attrapé : §aGardon §7(20.1 cm · 0.3 kg)",
            "inv 0 cod §aGardon | §7Longueur : 20.1 cm | §7Poids : 0.3 kg | §7Valeur : 100", "tick");
        Jeu.jouer(Salle.tableau("1 476"));
        List<String> vu = Jeu.jouer("tick", "hud");
        assertTrue(Salle.vu(vu, "Ma session · 30 min"), vu.toString());
        assertTrue(Salle.vu(vu, "1 · 2/h"));
        assertTrue(Salle.vu(vu, "+400 · 800/h")); // 300 pièces + le gardon de 100 gardé
        assertTrue(Salle.vu(vu, "Objectif 1k"));
        // 400 of the 1 000 goal is 40 %.
        assertTrue(Salle.vu(vu, "40 %"));

        List<String> plein = new ArrayList<>();
        // Slots 1 to 34 get paper; with slot 0 holding the gardon, the notice expects exactly one
        // free slot.
        for (int i = 1; i < 35; i++) plein.add("inv " + i + " paper*64 Papier");
        plein.add("tick");
        plein.add("hud");
        vu = Jeu.jouer(plein.toArray(String[]::new));
        assertTrue(Salle.vu(vu, "Inventaire presque plein"), vu.toString());
        assertTrue(Salle.vu(vu, "1 case libre"));
    }
}
