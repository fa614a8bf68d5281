/*
 * Feeds a contest boss bar and a boost bar, then reads the HUD. With the option at its default,
 * only the contest bar is hidden; once contestHideBar is turned off it shows again.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.Qol;

import org.junit.jupiter.api.Test;

/** Issue 7 : la barre de boss du concours n'est cachée que si l'option la cache ; les autres barres restent. */
class BarreConcoursTest {

    @Test
    void barreCacheeSeulementAvecOption() {
        Jeu.rejoindre();
        String barre = "Carpe à Océan | 12min | 1er : Personne";
        // The hud dump is joined into one string so that a plain contains check works and the
        // failure message shows everything drawn.
        String hud = String.join("\n", Jeu.jouer("bossbar " + barre, "bossbar Boost x1.5 Pêche 10:00", "hud"));
        assertFalse(hud.contains(barre), hud);
        assertTrue(hud.contains("Boost x1.5 Pêche 10:00"), hud);
        // The config is read again on each render, since the next hud dump shows the bar without
        // any reload.
        Qol.CONFIG.contestHideBar = false;
        assertTrue(String.join("\n", Jeu.jouer("hud")).contains(barre));
    }
}
