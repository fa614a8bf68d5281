/*
 * Follows one contest from start to results through chat lines, the boss bar, the contest menu and
 * the HUD panel. Every stage writes into the static fields of Contest, and the next stage reads
 * them. The arrival in arrivee happens once and is shared by the whole class.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.pelvarix.fishingroomqol.core.Small;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 10, job 9 : lignes de chat du concours, sa barre de boss, son menu et le panneau Concours. */
class ConcoursTest {

    @BeforeAll
    static void arrivee() {
        Salle.arrivee();
    }

    @Test
    void concoursDuDebutAuxResultats() {
        String hud = Salle.joue("chat §6[✦ Concours] §eCarpes à Lac Paisible · 20 min",
                "bossbar §eCarpes à Lac Paisible | 12min | 1er : Bob (55,2 cm)",
                "chat §6Concours : 42,5 cm — tu es 3e sur 12", "tick", "hud");
        assertEquals("Bob (55,2 cm)", Contest.leader);
        // The "12min" in the bar sets the end: 12 × 60 000 = 720 000 ms from now at most.
        assertTrue(Contest.endsAt - System.currentTimeMillis() <= 720_000);
        // The player's length is shown with two decimals, 42,5 → 42,50 cm, next to the rank and
        // the field size.
        assertTrue(hud.contains(Small.caps("Carpes")) && hud.contains(Small.caps("42,50 cm · 3e sur 12")), hud);

        Salle.joue("menu Concours", "item 13 clock §eCarpes à Lac Paisible | §7Fin dans 12 min | §7Participants : 15",
                "item 20 paper §71. Bob · 55,2 cm", "tick", "close");
        // Only the paper lines become ranking entries, while the clock item supplies the
        // participant count of 15.
        assertEquals(List.of("1. Bob · 55,2 cm"), Contest.ranking);
        assertEquals(15, Contest.participants);

        // Clearing the bar first shows that the results lines alone fill the panel.
        hud = Salle.joue("bossbar clear", "chat §6Concours (3e) : 500 pièces",
                "chat §6[Résultats] §eBob remporte le concours avec 55,2 cm ⓘ", "tick", "hud");
        assertTrue(hud.contains(Small.caps("Bob remporte le concours avec 55,2 cm")), hud);
        assertTrue(hud.contains(Small.caps("Ta récompense · 3e : 500 pièces")), hud);
    }
}
