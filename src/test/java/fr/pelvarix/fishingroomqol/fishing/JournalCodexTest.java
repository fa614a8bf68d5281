/*
 * Builds up a journal from one catch and the quest, Codex and zone menus, then checks what was
 * stored and the pages opened through /frqol. The script rejoins before the assertions, so stored
 * data must survive a new session. The cliquer helper clicks labels found in the "screen" dump.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.pelvarix.fishingroomqol.Jeu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 10, job 10 : sessions, premières prises, espèces par zone, menus du Codex, page Journal et recherche. */
class JournalCodexTest {

    @BeforeAll
    static void arrivee() {
        Jeu.rejoindre();
        Jeu.jouer("board §bLa Fishing Room", "line Lac Paisible Nv.3", "tick");
    }

    /** Clique au début du texte affiché, comme le joueur sur le libellé. */
    private static List<String> cliquer(List<String> ecran, String texte) {
        // reduce((a, b) -> b) keeps the last matching line, which is the one drawn on top when a
        // label repeats.
        String ligne = ecran.stream().filter(l -> l.startsWith("[screen] ") && l.endsWith(" " + texte))
                .reduce((a, b) -> b).orElseThrow(() -> new AssertionError(texte + " absent : " + ecran));
        // The coordinates sit between "[screen] " (9 characters) and the next space, as "x,y".
        String[] xy = ligne.substring(9, ligne.indexOf(' ', 9)).split(",");
        // Clicking 2 px inside the label's origin hits the text, and 0.4 s lets the page open
        // before the dump.
        return Jeu.jouer("click " + (Integer.parseInt(xy[0]) + 2) + " " + (Integer.parseInt(xy[1]) + 2), "wait 0.4", "screen");
    }

    @Test
    void carnetCodexEtPageJournal() {
        Jeu.jouer("chat §7Tu as attrapé : §9Brochet §7(52,3 cm · 3,2 kg)",
                "inv 5 cod §9Brochet | §7Longueur : 52,3 cm | §7Poids : 3,2 kg | §7Valeur : 180", "tick",
                "menu Quêtes au Lac Paisible", "item 10 cod §9Brochet | §7Se pêche au Lac Paisible et à la Rivière Claire.",
                "tick", "close",
                "menu Codex (1/2)", "item 10 map §bLac Paisible | §7Eau douce | §7Niveau de zone : 3/10 | §7Espèces : 4/12",
                "tick", "close",
                "menu Lac Paisible (1/3)", "item 10 cod §9Brochet | §7Rare · Carnassier · Eau douce | §7Moment : Toute la journée"
                        + " | §7Pêchés : 1 | §7Maîtrise : ★☆☆", "tick", "close",
                "leave", "join play.lafishingroom.fr Steve", "board §bLa Fishing Room", "line Lac Paisible Nv.3", "tick");
        // The catch before the quest menu gave the pike a first-catch date.
        assertNotNull(Journal.firstDate("Brochet"));
        // Zones are split from the lore sentence on "et", keeping their order.
        assertEquals(List.of("Lac Paisible", "Rivière Claire"), Journal.hints().get("Brochet"));
        // Done species come from "Espèces : 4/12" in the Codex menu.
        assertEquals(4, Codex.zone("Lac Paisible").done);
        // One filled star out of three gives a mastery of 1.
        assertEquals(1, Codex.data().species.get("Brochet").mastery);
        // The session from before the rejoin is first in the list and counts the one catch.
        assertEquals(1, Journal.sessions().get(0).catches);

        List<String> ecran = cliquer(Jeu.jouer("say /frqol", "wait 0.4", "screen"), "Journal");
        assertTrue(ecran.stream().anyMatch(l -> l.endsWith("Meilleure : Brochet  ·  Lac Paisible")), ecran.toString());
        ecran = cliquer(ecran, "Espèces");
        assertTrue(ecran.stream().anyMatch(l -> l.contains("Carnassier  ·  Toute la journée")), ecran.toString());
        // The ⌕ label opens the search field, so the text typed next goes into it.
        cliquer(ecran, "⌕");
        ecran = Jeu.jouer("type brochet", "screen");
        // Only the pike line in the journal matches, giving one result.
        assertTrue(ecran.stream().anyMatch(l -> l.endsWith(" 1 ligne dans ton carnet")), ecran.toString());
    }
}
