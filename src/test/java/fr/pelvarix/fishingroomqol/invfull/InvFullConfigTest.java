/*
 * Checks that InvFullConfig loads from fishingroomqol_invfull.json in the Fabric config folder,
 * writes missing keys back into the file, saves a changed value, and replaces an unreadable file
 * with defaults.
 */
package fr.pelvarix.fishingroomqol.invfull;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InvFullConfigTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void gameDir() {
		// Both tests rely on this property pointing the game directory, and so the config file,
		// into the temporary folder.
		System.setProperty("fabric.gameDir", dir.toString());
	}

	private static Path file() {
		return FabricLoader.getInstance().getConfigDir().resolve("fishingroomqol_invfull.json");
	}

	@Test
	void sauveEtRelitLeSon() throws Exception {
		// The config folder may not exist yet in a fresh temporary directory.
		Files.createDirectories(file().getParent());
		Files.writeString(file(), "{}");
		InvFullConfig c = InvFullConfig.load();
		assertTrue(Files.readString(file()).contains("\"alertSound\": true"), "clé manquante ajoutée au fichier");
		c.alertSound = false;
		c.save();
		assertFalse(InvFullConfig.load().alertSound);
	}

	@Test
	void fichierIllisibleRemplace() throws Exception {
		Files.createDirectories(file().getParent());
		Files.writeString(file(), "alertSound = non");
		assertTrue(InvFullConfig.load().alertSound);
		assertTrue(Files.readString(file()).contains("\"alertSound\": true"));
	}
}
