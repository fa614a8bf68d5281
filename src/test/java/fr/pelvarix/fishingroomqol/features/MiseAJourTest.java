package fr.pelvarix.fishingroomqol.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.Qol;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** La vérification de mise à jour contre un petit site local (fishingroomqol.site) ; une seule par session, via la connexion. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class MiseAJourTest {
	private static HttpServer site;
	private static volatile String version;
	private static final AtomicInteger requetes = new AtomicInteger();

	@BeforeAll
	static void demarrer() throws Exception {
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/versions.json", x -> {
			requetes.incrementAndGet();
			byte[] corps = ("{\"fishingroom-qol\":{\"version\":\"" + version + "\",\"url\":\"http://127.0.0.1/dl\"}}")
				.getBytes(StandardCharsets.UTF_8);
			if (version == null) {
				x.sendResponseHeaders(404, -1);
			} else {
				x.sendResponseHeaders(200, corps.length);
				x.getResponseBody().write(corps);
			}
			x.close();
		});
		site.start();
		System.setProperty("fishingroomqol.site", "http://127.0.0.1:" + site.getAddress().getPort());
		Jeu.demarrer();
	}

	@AfterAll
	static void arreter() {
		site.stop(0);
	}

	@Test
	void nouvelleVersionAnnoncee() {
		version = "9.0.0";
		Jeu.rejoindre();
		List<String> vu = new ArrayList<>(); // la requête part 8 s après la connexion
		for (int i = 0; i < 40 && vu.stream().noneMatch(l -> l.contains("est disponible")); i++) vu.addAll(Jeu.jouer("wait 0.5"));
		vu.addAll(Jeu.jouer("hud"));
		assertTrue(vu.contains("[sound] minecraft:entity.player.levelup"), vu::toString);
		assertTrue(vu.stream().anyMatch(l -> l.equals("[chat] \ue000 FishingRoom QoL 9.0.0 est disponible (tu as la 1.0.1). "
			+ "[Télécharger sur qolmods.example]")), vu::toString);
		assertTrue(vu.stream().anyMatch(l -> l.startsWith("[hud] ") && l.endsWith(" Mise à jour disponible")), vu::toString);
	}

	/** Même version, plus ancienne, sautée ou page absente : rien. */
	@ParameterizedTest
	@ValueSource(strings = {"1.0.1", "0.9", "sautée", "404"})
	void rienSinon(String cas) throws Exception {
		version = switch (cas) {
			case "sautée" -> "9.1.0";
			case "404" -> null;
			default -> cas;
		};
		Qol.CONFIG.skippedVersion = "9.1.0";
		int avant = requetes.get();
		Method fetch = UpdateCheck.class.getDeclaredMethod("fetch");
		fetch.setAccessible(true);
		fetch.invoke(null);
		assertEquals(avant + 1, requetes.get());
		List<String> vu = Jeu.jouer("tick");
		assertTrue(vu.stream().noneMatch(l -> l.contains("disponible") || l.contains("levelup")), vu::toString);
	}
}
