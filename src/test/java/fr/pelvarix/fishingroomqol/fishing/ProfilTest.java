/*
 * Drives the tab list and the profile and pet menus through scripted lines and checks what Profile
 * reads: the /stats reminder, the next contest time, each stat line of the profile items and the
 * pet.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import fr.pelvarix.fishingroomqol.Jeu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Codes;

import org.junit.jupiter.api.Test;

/** Issue 10, 7 : le rappel /stats, le rang du tab, le prochain concours, les fiches du profil et le familier. */
class ProfilTest {

    @Test
    void rappelRangProfilEtFamilier() {
        Jeu.rejoindre();
        Minecraft mc = Minecraft.getInstance();
        mc.getConnection().getPlayerInfo(mc.player.getUUID()).setTabListDisplayName(Codes.parse("\uea47 §fSteve"));
        // Twenty seconds of waiting is what the test gives for the /stats reminder to show.
        List<String> vu = Jeu.jouer("tabheader §bLa Fishing Room\n§7Prochain concours dans §e12 min", "wait 20.2", "hud");
        assertTrue(Salle.vu(vu, "Clique ici pour ouvrir /stats"), vu.toString());
        assertTrue(Salle.vu(vu, "Ouvre /stats une fois"));
        assertTrue(Profile.shark());
        long dans = Profile.nextContestAt - System.currentTimeMillis();
        // The header says 12 min and a little time passes before the check, so the deadline lies
        // in (11, 12] minutes from now.
        assertTrue(dans > 11 * 60_000 && dans <= 12 * 60_000, String.valueOf(dans));

        Jeu.jouer("menu Profil de Steve",
            "item 4 paper §bSteve | §7Niveau : 18 · Pêcheur confirmé | §7Poissons pêchés : 1 234 | §7Espèces : 44/347"
                + " | §7Grands : 40 · Gigantesques : 3 | §7Record de poids : 12,5 kg"
                + " | §7Concours gagnés : 2 · Tournois gagnés : 1 | §dGarantie de variante : 12/50 ×1.5",
            "item 20 paper §dVariantes | §7Fabuleux : 2 | §7Albinos : 1",
            "item 21 map §aZones | §7Valsureau niv. 2 | §7Havres de Glace niv. 1 | §8Grotte des Abysses (verrouillée)",
            "item 22 fishing_rod §6Équipement | §7Familier : Rex Nv.4 Rare",
            "item 23 nether_star §eSuccès | §7Débloqués : 23 / 80", "tick", "close");
        Profile.Data d = Profile.DATA;
        assertEquals(18, d.level);
        assertEquals("Pêcheur confirmé", d.grade);
        assertEquals(1234, d.fishTotal);
        assertEquals(347, d.speciesTotal);
        assertEquals(3, d.gigantesques);
        // A comma decimal, 12,5 kg, reads as 12.5.
        assertEquals(12.5, d.recordKg);
        assertEquals(1, d.tournamentsWon);
        // The multiplier ×1.5 is kept as text with a comma, 1,5.
        assertEquals("1,5", d.pityChance);
        assertEquals(Map.of("Fabuleux", 2, "Albinos", 1), d.variants);
        assertEquals(Map.of("Valsureau", 2, "Havres de Glace", 1), d.zones);
        // The grey locked zone keeps its full text and gets no level, unlike the two unlocked
        // zones.
        assertEquals(List.of("Grotte des Abysses (verrouillée)"), d.lockedZones);
        assertEquals(23, d.achievements);

        Jeu.jouer("menu Mes familiers", "item 13 lead §9Rex | §9Rare | §7Niveau 4 §6━━§8━━━━━━━━", "tick", "close");
        assertEquals("Rex Nv.4 Rare", d.pet);
        // The bar has 2 gold and 8 grey segments, so the pet XP reads 2 out of 10.
        assertEquals(2, d.petXp);
        assertEquals(10, d.petXpMax);
    }

    @Test
    void familierEquipeNommeAvecSonNiveau() {
        Jeu.rejoindre();
        Jeu.jouer("menu Familiers", "item 13 lead §9Pillard stylé Nv.11 | §9Rare | §aÉquipé", "tick", "close");
        // When the item name already ends in Nv.11, the level is not added again.
        assertEquals("Pillard stylé Nv.11 Rare", Profile.DATA.pet);
    }
}
