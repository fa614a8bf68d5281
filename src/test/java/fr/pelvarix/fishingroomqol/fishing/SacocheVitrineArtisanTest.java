/*
 * Feeds the sack, showcase and craftsman menus through Salle.joue and checks what Sacoche, Vitrine
 * and Artisan learned and what the HUD shows. All three tests share one arrival in the Lac
 * Paisible zone, made once before them.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.pelvarix.fishingroomqol.core.Small;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 10, job 12 : valeur de la saccoche, vitrine, artisan (recettes, fabrications, carte « prête »). */
class SacocheVitrineArtisanTest {

    @BeforeAll
    static void arrivee() {
        Salle.arrivee();
    }

    @Test
    void saccocheLuePuisEstimee() {
        Salle.joue("menu Ma saccoche (1/2)",
                "item 10 cod §9Brochet | §7Longueur : 40 cm | §7Poids : 2 kg | §7Valeur : 120",
                "item 11 cod §aCarpe | §7Longueur : 30 cm | §7Poids : 1,5 kg | §7Valeur : 45", "tick", "close");
        // Prise vue seulement au chat : 3 kg au taux appris du Brochet (60 / kg).
        String hud = Salle.joue("chat §7Tu as attrapé : §9Brochet §7(50 cm · 3 kg)", "wait 3", "hud");
        // 120 + 45 from the menu, plus 3 kg × 60 = 180 for the chat-only catch, gives 345.
        assertEquals(345, Sacoche.value());
        // The HUD text is in small capitals, so the expected text goes through Small.caps.
        assertTrue(hud.contains(Small.caps("345 · saccoche 345")), hud);
    }

    @Test
    void vitrineLue() {
        Salle.joue("menu Ma vitrine", "item 10 cod §6Esturgeon | §7Longueur : 150 cm | §7Poids : 40 kg | §7Trophée de Steve",
                "item 11 paper §7Emplacement libre", "tick", "close");
        // One Emplacement libre item gives one free slot.
        assertEquals(1, Vitrine.data().free);
        // With a single trophy shown, it is also the weakest.
        assertEquals("Esturgeon", Vitrine.weakest().name);
    }

    @Test
    void artisanRecettesEtFabrications() {
        String hud = Salle.joue("menu Artisan",
                "item 10 crafting_table §fFilet renforcé | §7Durée : 10 min | §7Coût : 500 pièces · 3 éclats"
                        + " | §eClic pour lancer la fabrication", "tick", "close",
                "menu Artisan · Fabrications en cours", "item 10 crafting_table §fAtelier 1 : Filet renforcé | §7Reste : 5 min",
                "item 11 crafting_table §fAtelier 2 : Appât doré | §aPrête ! Clic pour récupérer", "item 12 paper §7Atelier libre",
                "tick", "close", "tick", "hud");
        // Durée : 10 min reads as 600 seconds.
        assertEquals(600, Artisan.DATA.recipes.get("Filet renforcé").seconds);
        assertEquals(List.of("Filet renforcé", "Appât doré"), Artisan.DATA.crafts.stream().map(c -> c.name).toList());
        // The ready workshop gives a Fabrication prête line naming Appât doré.
        assertTrue(hud.contains(Small.caps("Fabrication prête") + "\n") && hud.contains(Small.caps("Appât doré")), hud);
    }
}
