/*
 * Sends the standard board from Salle and checks the fields BoardData reads from it and the lines
 * shown in the Mon pêcheur panel.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.pelvarix.fishingroomqol.Jeu;

import org.junit.jupiter.api.Test;

/** Issue 10, 3 : l'encart latéral lu par BoardData et montré dans Mon pêcheur. */
class TableauTest {

    @Test
    void encartLuEtMontre() {
        Jeu.rejoindre();
        Jeu.jouer(Salle.TABLEAU);
        List<String> vu = Jeu.jouer("tick", "hud");
        // The grade keeps its accents and case, without the § codes.
        assertEquals("PÊCHEUR", BoardData.grade);
        assertEquals(2, BoardData.missionsDone);
        assertEquals(5, BoardData.missionsTotal);
        assertEquals(14, BoardData.species);
        assertEquals(60, BoardData.speciesTotal);
        assertEquals("Pêcher des carpes", BoardData.objectifs.get(0).label());
        assertTrue(Salle.vu(vu, "Niveau 12 · 45 %"), vu.toString());
        // The coin text 1 176, with a space, reads as 1176.
        assertEquals(1176, BoardData.coins);
        assertEquals(35, BoardData.shells);
        assertTrue(Salle.vu(vu, "1 176"));
        assertTrue(Salle.vu(vu, "Shells"));
        assertTrue(Salle.vu(vu, "Valsureau Nv.2"));
        assertTrue(Salle.vu(vu, "2 675"));
        // 14 species of 60 is shown with 23 %, 14/60 being about 23.3 %.
        assertTrue(Salle.vu(vu, "14/60 · 23 %"));
    }
}
