/*
 * Checks that numbers using a no-break or narrow no-break space as thousands separator are read
 * whole by Menus and kept whole by Journal.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Slip 1 of issue 8: a thousands separator U+00A0 / U+202F no longer cuts a number. */
class NombresInsecablesTest {

    @BeforeAll
    static void dossier(@TempDir Path dir) {
        System.setProperty("fabric.gameDir", dir.toString());
    }

    @Test
    void montantsDureesEtJournal() {
        assertEquals(1250, Menus.amount("Récompense : 1\u202f250 pièces", "pieces"));
        assertEquals(300, Menus.seconds("5\u202fmin"));
        Journal.onChat("+1\u00a0250 Puissance (Canne)");
        // The entry keeps the no-break space but lowers the word after the number.
        assertEquals("+1\u00a0250 puissance (Canne)", Journal.recent().peekFirst().text);
        Journal.onChat("Jet de bonus : Perle\u202f(x2) (dans cette zone)");
        // Here the narrow space becomes a plain space and the trailing zone note is dropped.
        assertEquals("Jet de bonus : Perle (x2)", Journal.recent().peekFirst().text);
    }
}
