/*
 * Fills the inventory with script lines and checks the titles and sounds the invfull module emits,
 * finding its settings by label through Qol.module. The module is enabled once for the class, and
 * each test sets the sound toggle itself.
 */
package fr.pelvarix.fishingroomqol.invfull;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.Module;
import fr.pelvarix.fishingroomqol.core.Qol;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** L'alerte « Inventaire plein » : une fois par remplissage, son au choix, et « Tester ». */
class InventairePleinTest {
	private static final List<String> ALERTE = List.of("[title] Inventaire plein", "[title] Plus qu'une case libre");

	@BeforeAll
	static void demarrer() {
		Jeu.rejoindre();
		Qol.set("invfull", true);
	}

	private static List<String> titresEtSons(String... lignes) {
		// Only titles and sounds are kept, so other seen lines do not affect the comparisons.
		return Jeu.jouer(lignes).stream().filter(l -> l.startsWith("[title]") || l.startsWith("[sound]")).toList();
	}

	private static Module.Setting reglage(String nom) {
		return Qol.module("invfull").settings.get().stream()
			.filter(s -> s instanceof Module.Toggle t && t.label().equals(nom) || s instanceof Module.Action a && a.label().equals(nom))
			.findFirst().orElseThrow();
	}

	@Test
	void uneCaseLibreUneSeuleFois() {
		((Module.Toggle) reglage("Son d'alerte")).set().accept(true);
		// Thirty-five cods go into slots 0 to 34; the next tick is expected to give both titles
		// and the pling.
		Jeu.jouer(IntStream.range(0, 35).mapToObj(i -> "inv " + i + " cod").toArray(String[]::new));
		assertEquals(List.of(ALERTE.get(0), ALERTE.get(1), "[sound] minecraft:block.note_block.pling"), titresEtSons("tick"));
		// A further tick 5 with nothing changed gives nothing, so the alert fires once per fill.
		assertEquals(List.of(), titresEtSons("tick 5"));
	}

	@Test
	void testerSansSon() {
		((Module.Toggle) reglage("Son d'alerte")).set().accept(false);
		((Module.Action) reglage("Tester")).run().run();
		assertEquals(ALERTE, titresEtSons("tick"));
	}
}
