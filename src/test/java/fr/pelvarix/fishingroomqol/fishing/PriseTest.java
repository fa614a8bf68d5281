package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import fr.pelvarix.fishingroomqol.Jeu;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.projectile.FishingHook;

import org.junit.jupiter.api.Test;

/** Issue 10, 1 : une prise lue au chat, puis une prise vue dans l'inventaire. */
class PriseTest {

    @Test
    void priseDuChatPuisDeLInventaire() throws Exception {
        // Plays a catch announced only in chat, then a catch found in the inventory after a cast,
        // and checks the counters, the best catch, the HUD lines and the files written.
        // Jeu.demarrer returns the folder under which config/fishingroomqol is resolved,
        // Jeu.rejoindre joins, and each Jeu.jouer call returns what was seen.
        Path dossier = Jeu.demarrer().resolve("config/fishingroomqol");
        Jeu.rejoindre();
        // Partie dans la saccoche : jamais vue dans l'inventaire, comptée après 2,5 s.
        List<String> vu = Jeu.jouer("chat §fTu as attrapé : §9Saumon §7(52.3 cm · 2.1 kg)",
            "chat §bNouvelle espèce découverte ! §fSaumon", "wait 2.7", "hud");
        assertTrue(vu.contains("[sound] minecraft:entity.player.levelup"), vu.toString());
        assertTrue(Salle.vu(vu, "Nouvelle espèce !"));
        assertEquals(1, Fishing.catches);
        assertTrue(Fishing.notes.peekLast().newSpecies);

        // Ligne lancée puis remontée : le poisson neuf de l'inventaire est une prise.
        Minecraft mc = Minecraft.getInstance();
        // A hook set on the player and cleared over one tick acts as a cast reeled back in, which
        // makes the next new inventory fish count.
        mc.player.fishing = new FishingHook();
        Jeu.jouer("tick");
        mc.player.fishing = null;
        vu = Jeu.jouer("inv 5 cod §6Brochet | §7Longueur : 80.5 cm | §7Poids : 4.0 kg | §7Valeur : 120", "tick", "hud");
        assertEquals(2, Fishing.catches);
        // Only the inventory catch carries a Valeur line, so the total value is its 120.
        assertEquals(120, Fishing.catchValue);
        assertEquals("Brochet", Fishing.best.name);
        assertTrue(Salle.vu(vu, "Légendaire · Brochet"), vu.toString());
        assertTrue(Salle.vu(vu, "Prise légendaire"));

        assertTrue(Files.readString(dossier.resolve("records.properties")).contains("Brochet=80.5;4.0"));
        List<String> carnet = Files.readAllLines(dossier.resolve("carnet.jsonl"));
        // One journal line per catch, oldest first, so the Brochet is the second.
        assertEquals(2, carnet.size());
        assertTrue(carnet.get(1).contains("\"name\":\"Brochet\""), carnet.get(1));
    }
}
