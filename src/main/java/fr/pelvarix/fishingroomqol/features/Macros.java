package fr.pelvarix.fishingroomqol.features;

import com.mojang.blaze3d.platform.InputConstants;

import fr.pelvarix.fishingroomqol.Keys;
import fr.pelvarix.fishingroomqol.core.Module;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Tex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

/**
 * Macros : une touche du clavier envoie une commande ou un message.
 * On choisit la touche dans la liste, on écrit ; tout se fait dans la
 * fenêtre graphique, rien à éditer à la main.
 */
public final class Macros {
	/**
	 * MAX bounds the entries onKey looks at and the size of last[]. A higher index would overflow
	 * last[].
	 */
	public static final int MAX = 10;
	/** Masque des modificateurs Ctrl/Maj/Alt. */
	static final int MODS = GLFW.GLFW_MOD_SHIFT | GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_ALT;

	private Macros() {}

	public static final class Entry {
		public int key = -1; // GLFW ; -1 = pas encore de touche
		public int mods; // Ctrl/Maj/Alt exigés pendant l'appui
		public String text = "";

		Entry copy() {
			Entry e = new Entry();
			e.key = key;
			e.mods = mods;
			e.text = text;
			return e;
		}
	}

	public static final class Cfg {
		public List<Entry> list = new ArrayList<>();
	}

	/** Dernier envoi par macro — anti-spam (une touche maintenue enfoncée). */
	private static final long[] last = new long[MAX];

	/**
	 * Fills in null fields so callers can read list without null checks.
	 */
	static Cfg cfg() {
		if (Qol.CONFIG.macros == null) Qol.CONFIG.macros = new Cfg();
		if (Qol.CONFIG.macros.list == null) Qol.CONFIG.macros.list = new ArrayList<>();
		return Qol.CONFIG.macros;
	}

	/**
	 * Super is included here although it is not in MODS, so pressing it alone during capture is
	 * ignored too.
	 */
	static boolean isModifier(int key) {
		return key == GLFW.GLFW_KEY_LEFT_SHIFT || key == GLFW.GLFW_KEY_RIGHT_SHIFT
			|| key == GLFW.GLFW_KEY_LEFT_CONTROL || key == GLFW.GLFW_KEY_RIGHT_CONTROL
			|| key == GLFW.GLFW_KEY_LEFT_ALT || key == GLFW.GLFW_KEY_RIGHT_ALT
			|| key == GLFW.GLFW_KEY_LEFT_SUPER || key == GLFW.GLFW_KEY_RIGHT_SUPER;
	}

	static String keyName(Entry e) {
		if (e.key < 0) return "aucune";
		StringBuilder s = new StringBuilder();
		if ((e.mods & GLFW.GLFW_MOD_CONTROL) != 0) s.append("Ctrl + ");
		if ((e.mods & GLFW.GLFW_MOD_SHIFT) != 0) s.append("Maj + ");
		if ((e.mods & GLFW.GLFW_MOD_ALT) != 0) s.append("Alt + ");
		String nom;
		try {
			// Any failure while resolving the key name falls back to "?" instead of breaking the
			// label.
			nom = Keys.fr(InputConstants.Type.KEYSYM.getOrCreate(e.key).getDisplayName().getString());
		} catch (Exception ex) {
			nom = "?";
		}
		return s.append(nom).toString();
	}

	/**
	 * Renvoie vrai si une macro correspond : la touche est alors avalée.
	 * Ignorée si un écran s'affiche.
	 */
	public static boolean onKey(KeyEvent event) {
		if (!Qol.on("macros")) return false;
		Minecraft c = Minecraft.getInstance();
		if (c.gui.screen() != null || c.player == null || c.getConnection() == null) return false;
		List<Entry> l = cfg().list;
		// Only Ctrl/Maj/Alt are compared, so lock-key flags such as Caps Lock never prevent a
		// match.
		int m = event.modifiers() & MODS;
		// An exact modifier match wins at once. Otherwise the first entry with no modifiers is
		// used, so Ctrl+F still triggers a plain F macro when no Ctrl+F macro exists.
		int i = -1; // on privilégie la touche avec les mêmes modificateurs
		for (int j = 0; j < l.size() && j < MAX; j++) {
			Entry e = l.get(j);
			if (e.key != event.key() || e.text == null || e.text.isBlank()) continue;
			if (e.mods == m) {
				i = j;
				break;
			}
			if (e.mods == 0 && i < 0) i = j;
		}
		if (i < 0) return false;
		long now = System.currentTimeMillis();
		// Repeats within one second are still swallowed (return true) but nothing is sent.
		if (now - last[i] < 1000) return true; // déjà envoyé il y a moins d'une seconde
		last[i] = now;
		send(l.get(i).text.strip());
		return true;
	}

	private static void send(String text) {
		ClientPacketListener conn = Minecraft.getInstance().getConnection();
		if (conn == null || text.isEmpty()) return;
		// « / » au début = commande exécutée comme si on la tapait ; sinon,
		// c'est un message de chat envoyé tel quel.
		if (text.startsWith("/")) {
			// A lone "/" or "/ " sends nothing.
			String cmd = text.substring(1).strip();
			if (!cmd.isEmpty()) conn.sendCommand(cmd);
		} else {
			conn.sendChat(text);
		}
	}

	private static String summary() {
		int n = 0;
		for (Entry e : cfg().list) {
			if (e.key >= 0 && e.text != null && !e.text.isBlank()) n++;
		}
		return n == 0 ? "Aucune macro pour l'instant." : n + (n > 1 ? " macros prêtes." : " macro prête.");
	}

	public static void init() {
		Qol.register(new Module("macros", "Macros",
				"Une touche du clavier envoie une commande ou un message. Idée de NightOwl17.",
				Module.Category.OUTILS, () -> Items.WRITABLE_BOOK, false).iconTex(Tex.tex("mod_macros"))
			.settings(() -> List.of(
				Module.action("Modifier les macros", () -> Minecraft.getInstance().gui.setScreen(
					new MacrosScreen(Minecraft.getInstance().gui.screen()))),
				Module.info(Macros::summary)))
			.wiki("Choisis une touche et écris la commande (avec « / ») ou le message. "
				+ "Marche en jeu, chat et menus fermés."));
	}
}
