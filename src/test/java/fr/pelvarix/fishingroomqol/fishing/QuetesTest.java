/*
 * Reads zone quests from the quest menus, then from chat and the side board, and checks the quest
 * list and the Mes objectifs panel.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.Qol;

import org.junit.jupiter.api.Test;

/** Issue 10, 4 : le menu des quêtes de zone, les lignes de chat des quêtes et le panneau Mes objectifs. */
class QuetesTest {

    @Test
    void menuChatEtPanneau() {
        Jeu.rejoindre();
        Jeu.jouer(Salle.TABLEAU);
        Jeu.jouer("tick", "menu Quêtes de zone (2/4)", "item 11 map §aValsureau", "tick",
            "menu Quêtes à Valsureau",
            "item 10 paper §aFacile · Pêche | §fPêcher des carpes | §79 / 10 | §eRécompenses : 765 pièces · 120 XP | §cClic droit : Abandonner",
            "item 12 paper §6Moyenne · Poids | §fBourriche de 13 kg | §70,6 / 13 kg | §eRécompenses : 1 950 pièces | §cClic droit : Abandonner",
            "tick", "close");
        // The menu title ends in (2/4), which is expected to set the quest slot count to 4.
        assertEquals(4, Qol.CONFIG.questSlots);
        // Two quest items in the Valsureau menu give two quests here.
        assertEquals(2, Quests.here().size());

        // Une quête prise au chat apparaît au tableau avec sa difficulté ; la facile s'achève.
        Jeu.jouer("chat §eNouvelle quête Difficile à Valsureau : Attrape 3 brochets.");
        Jeu.jouer(Salle.TABLEAU);
        List<String> vu = Jeu.jouer("line \uea94 §fAttrape 3 brochets 0/3", "chat §aQuête Facile accomplie !", "tick", "hud");
        // Facile finishing leaves Moyenne, so one; the quest taken in chat is not counted here yet
        // still shows on the panel below.
        assertEquals(1, Quests.here().size());
        assertTrue(Salle.vu(vu, "Quête Facile accomplie"), vu.toString());
        assertTrue(Salle.vu(vu, "Quêtes de zone"));
        assertTrue(Salle.vu(vu, "Moyenne"));
        // The progress 0,6 / 13 kg is shown compact as 0,6/13.
        assertTrue(Salle.vu(vu, "0,6/13"), vu.toString());
        assertTrue(Salle.vu(vu, "Difficile"));
        assertTrue(Salle.vu(vu, "Attrape 3 brochets"));
    }
}
