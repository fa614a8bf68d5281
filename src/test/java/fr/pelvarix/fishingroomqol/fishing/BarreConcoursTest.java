package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.Qol;

import org.junit.jupiter.api.Test;

/** Issue 7 : la barre de boss du concours n'est sautée que si l'option la cache (condition du mixin). */
class BarreConcoursTest {

    @Test
    void barreCacheeSeulementAvecOption() {
        Jeu.rejoindre();
        String barre = "Carpe à Océan | 12min | 1er : Personne";
        assertTrue(Contest.hideBar() && Contest.isBar(barre));
        assertFalse(Contest.hideBar() && Contest.isBar("Boost x1.5 Pêche 10:00"));
        Qol.CONFIG.contestHideBar = false;
        assertFalse(Contest.hideBar() && Contest.isBar(barre));
    }
}
