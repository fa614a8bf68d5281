/*
 * Reads event sources into Events and the HUD: boost bars, the tab header countdown, fabulous fish
 * chat lines, the arrival summary, the vote reminder and the sell-all command. Events.clock can be
 * swapped out so that times tied to the hour are predictable, and it must be put back afterwards.
 * Arrival happens once for the class, while resumeRappelEtVote leaves and rejoins to restart its
 * own timers.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.pelvarix.fishingroomqol.core.Small;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 10, job 8 : boosts, vote, cartes d'événements, résumé d'arrivée, /vendre tout. */
class EvenementsTest {

    @BeforeAll
    static void arrivee() {
        Salle.arrivee();
    }

    @Test
    void boostConcoursEtFabuleux() {
        // 13 h 55 min 30 s à Paris : le Fabuleux de 14 h s'annonce avec le concours, chaque carte une fois.
        java.time.ZoneId paris = java.time.ZoneId.of("Europe/Paris");
        // Fixing the clock at 13:55:30 puts the 14:00 fabulous fish 4 min 30 s away, which the HUD
        // rounds up to 5 min.
        Events.clock = java.time.Clock.fixed(java.time.LocalDateTime.of(2025, 6, 2, 13, 55, 30).atZone(paris).toInstant(), paris);
        String hud = Salle.joue("bossbar §6Boost x1.5 Pêche · par la Mairie 10:00",
                "tabheader §eProchain concours dans 4 min 30 s",
                "chat §d✦ Bob a pêché le poisson Fabuleux : Carpe dorée ! Le poisson fabuleux est terminé.",
                "tick 101", "hud");
        // The clock is restored right after the script, before any assertion can fail, so other
        // tests never see a frozen time.
        Events.clock = java.time.Clock.system(paris);
        // Splitting with limit -1 keeps trailing empty parts, so parts − 1 counts every
        // occurrence, including one at the very end.
        assertEquals(1, hud.split(Small.caps("Poisson fabuleux dans 5 min"), -1).length - 1, hud);
        // The booster is rewritten: x1.5 becomes ×1,5, "par la" is dropped, and the timer is kept
        // as a separate field.
        assertEquals(List.of(new Events.Booster("×1,5 Pêche · Mairie", "10:00")), Events.BOOSTERS);
        assertTrue(hud.contains(Small.caps("Concours dans 5 min")), hud);
        assertTrue(hud.contains(Small.caps("Carpe dorée pêché par Bob")), hud);
    }

    @Test
    void resumeRappelEtVote() {
        // Le résumé tombe 15 s après l'arrivée, le rappel de vote 1 min après.
        Salle.joue("leave");
        Salle.arrivee();
        // Waiting 61 s covers both the summary at 15 s and the vote reminder at 60 s.
        String vu = Salle.joue("wait 61", "hud");
        assertTrue(vu.contains("[chat] [FishingRoom QoL] Aujourd'hui sur La Fishing Room"), vu);
        assertTrue(vu.contains("Vote du jour : à faire (/vote)"), vu);
        assertTrue(vu.contains("Pense à voter aujourd'hui"), vu);
        Salle.joue("chat §aSteve a voté pour le serveur ! Merci !");
        assertTrue(Events.votedToday());
    }

    @Test
    void vendreToutVideLaSaccoche() {
        Salle.joue("menu Ma saccoche (1/1)", "item 10 cod §9Brochet | §7Longueur : 40 cm | §7Poids : 2 kg | §7Valeur : 120",
                "tick", "close");
        assertEquals(120, Sacoche.value());
        Salle.joue("say /vendre tout");
        // The sent command alone empties the bag value, with no server reply needed.
        assertEquals(0, Sacoche.value());
    }
}
