/*
 * Loads and saves the inventory-full alert settings as pretty-printed JSON in the Fabric config
 * directory. load() parses the file if it exists and writes it straight back, so fields added
 * since the file was written are stored with their defaults. A read or parse error moves the old
 * file aside through SafeFile.keep and starts from defaults. save() creates the directory and
 * writes through SafeFile.write, logging any failure instead of throwing, so neither method ever
 * fails its caller.
 */
package fr.pelvarix.fishingroomqol.invfull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.pelvarix.fishingroomqol.core.SafeFile;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Réglages de l'alerte d'inventaire plein (JSON), même schéma que {@code chat/ChatConfig}. */
public class InvFullConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private static Path file() {
		// Resolved again on every call, so the path always follows the loader's current config
		// directory.
		return FabricLoader.getInstance().getConfigDir().resolve("fishingroomqol_invfull.json");
	}

	/** Son joué avec le titre d'alerte. */
	public boolean alertSound = true;

	/** Un fichier lisible est complété et réécrit ; absent ou illisible, il est remplacé (l'illisible
	 *  est d'abord mis de côté). */
	public static InvFullConfig load() {
		try {
			if (Files.exists(file())) {
				try (Reader r = Files.newBufferedReader(file(), StandardCharsets.UTF_8)) {
					InvFullConfig c = GSON.fromJson(r, InvFullConfig.class);
					// Gson returns null for an empty file; that case skips the error log and falls
					// through to fresh defaults below.
					if (c != null) {
						c.save(); // persiste les clés ajoutées
						return c;
					}
				}
			}
		} catch (Exception e) {
			System.err.println("[FishingRoom QoL] Config de l'alerte illisible, valeurs par défaut utilisées (ancien fichier : "
					+ SafeFile.keep(file()) + ") : " + e);
		}
		// Reached when the file is missing, empty or unreadable; saving here means the next start
		// finds a complete file.
		InvFullConfig c = new InvFullConfig();
		c.save();
		return c;
	}

	public void save() {
		try {
			Files.createDirectories(file().getParent());
			SafeFile.write(file(), GSON.toJson(this));
		} catch (Exception e) {
			System.err.println("[FishingRoom QoL] Impossible de sauvegarder la config de l'alerte : " + e);
		}
	}
}
