/*
 * Runs the game for the tests: demarrer starts it once per JVM in a new temporary directory, and
 * jouer feeds it event lines one at a time and returns everything recorded since the previous
 * drain. All tests share this single running game, so state carries over between tests and
 * classes.
 */
package fr.pelvarix.fishingroomqol;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.client.main.Seen;

/** Pour les tests : le jeu du stand-in démarré avec le mod (une fois par JVM), piloté par lignes d'événements. */
public final class Jeu {
	private static Path dossier;

	private Jeu() {}

	/** Démarre le jeu dans un dossier temporaire ; les appels suivants ne font rien. */
	public static synchronized Path demarrer() {
		// synchronized plus the null check means the game starts only once, even when several
		// callers arrive first at the same time.
		if (dossier == null) {
			try {
				dossier = Files.createTempDirectory("frqol");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// The game directory is set before start so config files land in the temporary folder.
			System.setProperty("fabric.gameDir", dossier.toString());
			Main.start();
			// Draining right after start discards startup output, so the first jouer returns only
			// its own lines.
			Seen.drain();
		}
		return dossier;
	}

	/** Joue les lignes (voir DESIGN.md) et rend ce que le joueur a vu ou envoyé. */
	public static List<String> jouer(String... lignes) {
		demarrer();
		for (String ligne : lignes) Main.run(ligne);
		return Seen.drain();
	}

	/** Connexion au serveur de pêche avec le joueur Steve. */
	public static List<String> rejoindre() {
		return jouer("join play.lafishingroom.fr Steve", "tick");
	}
}
