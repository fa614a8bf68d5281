/*
 * Runs the update check against a local HttpServer. A request for /<status>/<version> is recorded
 * in demandes and answered with that status and a JSON body naming that version. The site for the
 * in-process game is set to 200/9.0.0 before it starts. Because a session checks only once, the
 * negative cases each launch their own game process with their own game directory. That
 * directory's config skips version 9.1.0, and the process is driven through its standard input.
 */
package fr.pelvarix.fishingroomqol.features;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fr.pelvarix.fishingroomqol.Jeu;

import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** La vérification de mise à jour contre un petit site local (fishingroomqol.site) ; une seule par session, via la connexion. */
class MiseAJourTest {
	private static HttpServer site;
	/**
	 * A concurrent set, because the handler runs on the server's threads while the test thread
	 * reads it.
	 */
	private static final Set<String> demandes = ConcurrentHashMap.newKeySet();

	/** Le site sous /<statut>/<version> répond ce statut, avec cette version dans le corps. */
	@BeforeAll
	static void demarrer() throws Exception {
		// Port 0 lets the system pick a free port, which adresse reads back.
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", x -> {
			String[] p = x.getRequestURI().getPath().split("/");
			// The path starts with "/", so p[0] is empty; "/404/9.0.0" gives "404" and "9.0.0".
			demandes.add(p[1] + "/" + p[2]);
			byte[] corps = ("{\"fishingroom-qol\":{\"version\":\"" + p[2] + "\",\"url\":\"http://127.0.0.1/dl\"}}")
				.getBytes(StandardCharsets.UTF_8);
			// The body is sent even with 404, so only the status marks the page as absent.
			x.sendResponseHeaders(Integer.parseInt(p[1]), corps.length);
			x.getResponseBody().write(corps);
			x.close();
		});
		site.start();
		System.setProperty("fishingroomqol.site", adresse("200/9.0.0"));
		Jeu.demarrer();
	}

	private static String adresse(String cas) {
		return "http://127.0.0.1:" + site.getAddress().getPort() + "/" + cas;
	}

	@AfterAll
	static void arreter() {
		site.stop(0);
	}

	@Test
	void nouvelleVersionAnnoncee() {
		Jeu.rejoindre();
		List<String> vu = new ArrayList<>(); // la requête part 8 s après la connexion
		// Up to 40 waits of 0.5 s, that is 20 s, stopping once the announcement shows.
		for (int i = 0; i < 40 && vu.stream().noneMatch(l -> l.contains("est disponible")); i++) vu.addAll(Jeu.jouer("wait 0.5"));
		vu.addAll(Jeu.jouer("hud"));
		assertTrue(vu.contains("[sound] minecraft:entity.player.levelup"), vu::toString);
		assertTrue(vu.stream().anyMatch(l -> l.equals("[chat] \ue000 FishingRoom QoL 9.0.0 est disponible (tu as la 1.0.1). "
			+ "[Télécharger sur qolmods.example]")), vu::toString);
		assertTrue(vu.stream().anyMatch(l -> l.startsWith("[hud] ") && l.endsWith(" Mise à jour disponible")), vu::toString);
	}

	/** Même version, plus ancienne, sautée (9.1.0) ou page absente : rien. Une vérification par session,
	 *  donc un jeu lancé par cas, comme par exec:java. */
	@Test
	void rienSinon(@TempDir Path dir) throws Exception {
		// Same version, an older one, the version skipped in config, and a 404 page.
		List<String> cas = List.of("200/1.0.1", "200/0.9", "200/9.1.0", "404/9.0.0");
		List<Process> jeux = new ArrayList<>();
		for (String c : cas) {
			// Each case gets its own game directory, "/" replaced by "-", for example "200-1.0.1".
			Path config = Files.createDirectories(dir.resolve(c.replace('/', '-')).resolve("config"));
			Files.writeString(config.resolve("fishingroomqol.json"), "{\"skippedVersion\": \"9.1.0\"}");
			// Starts Main with this JVM and classpath, passing game directory and site as system
			// properties; errors are merged into the output read later.
			Process jeu = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dfabric.gameDir=" + config.getParent(),
				"-Dfishingroomqol.site=" + adresse(c), Main.class.getName()).redirectErrorStream(true).start();
			// The process reads commands from its standard input, one per line.
			jeu.outputWriter(StandardCharsets.UTF_8).write("join play.lafishingroom.fr Steve\n");
			jeu.outputWriter(StandardCharsets.UTF_8).flush();
			jeux.add(jeu);
		}
		for (int i = 0; i < cas.size(); i++) {
			// Waits up to 600 × 100 ms, 60 s, for this case's request to reach the site.
			for (int t = 0; t < 600 && !demandes.contains(cas.get(i)); t++) Thread.sleep(100);
			// Closing the writer ends the process's input; readAllBytes then blocks until the
			// process closes its output.
			try (Writer lignes = jeux.get(i).outputWriter(StandardCharsets.UTF_8)) {
				lignes.write("wait 2\n"); // la réponse lue, l'annonce éventuelle passe au tick
			}
			String vu = cas.get(i) + "\n" + new String(jeux.get(i).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(demandes.contains(cas.get(i)), vu);
			// Neither the announcement text nor the level-up sound may appear in the process
			// output.
			assertFalse(vu.contains("disponible") || vu.contains("levelup"), vu);
		}
	}
}
