/*
 * Follows the background read that starts about 8 s after joining. It sends each command the
 * script listed, hides the menus it opens, clicks through to sub-menus and closes them, and then
 * Canne, Profile and Quests hold the values read. A second test checks that a quest list without
 * an entry for the zone does not make the read ask for the list again.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.Qol;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Issue 10, 5 : la lecture en arrière-plan après la connexion (AutoRead). */
class LectureFondTest {

    @Test
    void commandesClicsPuisDonneesLues() {
        Jeu.rejoindre();
        Minecraft mc = Minecraft.getInstance();
        Jeu.jouer("commands canne pet quetes");
        // Setting questSlots to 4 lets the quests step run in this read.
        Qol.CONFIG.questSlots = 4;
        Jeu.jouer(Salle.TABLEAU);

        // The read starts after 8 s, so waiting 8.2 s catches its notice and the first command.
        List<String> vu = Jeu.jouer("wait 8.2");
        assertTrue(Salle.vu(vu, "Lecture de ta canne, de ta boîte à pêche, de ton familier et de tes quêtes en arrière-plan."), vu.toString());
        assertTrue(vu.contains("[sent command] canne"));

        Jeu.jouer("menu §8Ma canne", "item 10 fishing_rod §6Canne de maître", "item 13 chest §eBoîte à pêche");
        // Menus.hide returns true for a menu opened by the read, which keeps it invisible.
        assertTrue(Menus.hide(mc.gui.screen())); // ce que fait HiddenMenuMixin : le menu reste caché
        vu = Jeu.jouer("tick 4", "menu §8Boîte à pêche",
            "item 10 wheat_seeds*12 §aVer de terre | §7Commun · Appât | §7Quantité : 12 | §aActif", "tick 4");
        // The read clicks slot 13, the box item, with button 0 as a PICKUP to reach the bait menu.
        assertTrue(vu.stream().anyMatch(l -> l.startsWith("[click]") && l.endsWith(" 13 0 PICKUP")), vu.toString());
        assertTrue(vu.contains("[sent command] pet"));
        vu = Jeu.jouer("menu §8Mes familiers", "item 13 lead §9Rex | §9Rare | §7Niveau 4 §6━━━━━━§8━━━━ | §aÉquipé", "tick 4",
            "menu Quêtes de zone (2/4)", "item 11 map §aValsureau", "tick 4");
        assertTrue(vu.contains("[sent command] quetes"), vu.toString());
        // Slot 11 of the zone list is the first zone entry, which opens that zone's quests.
        assertTrue(vu.stream().anyMatch(l -> l.startsWith("[click]") && l.endsWith(" 11 0 PICKUP")));
        Jeu.jouer("menu Quêtes à Valsureau",
            "item 10 paper §aFacile · Pêche | §fPêcher des carpes | §73 / 10 | §cClic droit : Abandonner", "tick 8");
        // After the last menu the read closes it and reports it is no longer busy.
        assertNull(mc.gui.screen());
        assertFalse(AutoRead.busy());

        assertEquals("Canne de maître", Canne.data().rodName);
        assertEquals(12, Canne.activeBait().count);
        // The pet is summarised as name, Nv. and level, then rarity: "Rex | Rare | Niveau 4" gives
        // "Rex Nv.4 Rare".
        assertEquals("Rex Nv.4 Rare", Profile.DATA.pet);
        assertEquals("Pêcher des carpes", Quests.here().get(0).goal());
    }

    @Test
    void sansEntreePourLaZoneLaListeNEstPasRedemandee() {
        Jeu.rejoindre();
        Jeu.jouer("commands quetes");
        Qol.CONFIG.questSlots = 4;
        // The arrival read is turned off so that only the quest announcement can send quetes.
        Qol.CONFIG.autoReadGear = false; // pas de lecture d'arrivée
        Jeu.jouer(Salle.TABLEAU);
        // A new quest in chat asks for the quest list within the 4.3 s waited here.
        List<String> vu = Jeu.jouer("tick", "chat §eNouvelle quête Difficile à Valsureau : Attrape 3 brochets.", "wait 4.3");
        // The option is set back right away because Qol.CONFIG is shared with other tests.
        Qol.CONFIG.autoReadGear = true;
        assertTrue(vu.contains("[sent command] quetes"), vu.toString());
        // The list holds one other zone entry, and two rounds of 5 ticks give the read time to act
        // on it.
        vu = Jeu.jouer("menu Quêtes de zone (1/4)", "item 11 map §aHavres de Glace", "tick 5", "tick 5");
        assertNull(Minecraft.getInstance().gui.screen());
        // The menu is closed, and the list is not requested again.
        assertFalse(vu.contains("[sent command] quetes"), vu.toString());
    }
}
