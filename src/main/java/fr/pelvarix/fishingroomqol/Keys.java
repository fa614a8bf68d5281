package fr.pelvarix.fishingroomqol;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

/** Raccourcis clavier du mod, modifiables dans Options > Controles. */
public final class Keys {

	public static KeyMapping hub, hudEditor, hudToggle, zoom, streamer, profile,
		sprintLock, sneakLock,
		musicToggle, musicNext, musicPrev, swapClicks, wheel;

	public static KeyMapping.Category cat;

	private Keys() {}

	public static void register() {
		// The category must exist before any key() call, which reads cat.
		cat = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("fishingroomqol", "main"));
		hub         = key("key.fishingroomqol.hub", GLFW.GLFW_KEY_RIGHT_SHIFT);
		hudEditor   = key("key.fishingroomqol.hud_editor", GLFW.GLFW_KEY_J);   //panneaux : deplacer au clic
		hudToggle   = key("key.fishingroomqol.hud_toggle", GLFW.GLFW_KEY_K);   //afficher/masquer tous les panneaux du mod
		zoom        = key("key.fishingroomqol.zoom", GLFW.GLFW_KEY_C);
		//aucune touche par defaut, on choisit dans Options > Controles
		streamer    = key("key.fishingroomqol.streamer", InputConstants.UNKNOWN.getValue());
		profile     = key("key.fishingroomqol.profile", InputConstants.UNKNOWN.getValue());
		musicToggle = key("key.fishingroomqol.music_toggle", InputConstants.UNKNOWN.getValue());
		musicNext   = key("key.fishingroomqol.music_next", InputConstants.UNKNOWN.getValue());
		musicPrev   = key("key.fishingroomqol.music_prev", InputConstants.UNKNOWN.getValue());
		swapClicks  = key("key.fishingroomqol.swap_clicks", InputConstants.UNKNOWN.getValue());
		wheel       = key("key.fishingroomqol.wheel", GLFW.GLFW_KEY_V);   //roue radiale d'items
	}

	private static KeyMapping key(String name, int code) {
		return KeyMappingHelper.registerKeyMapping(
			new KeyMapping(name, InputConstants.Type.KEYSYM, code, cat));
	}

	/** Nom d'affichage FR d'une touche. */
	public static String name(KeyMapping key) {
		if (key == null) return "—";
		// Unbound gives "aucune", a missing mapping "—".
		return key.isUnbound() ? "aucune" : fr(key.getTranslatedKeyMessage().getString());
	}

	//traductions de noms de touches anglais
	private static final Map<String, String> FR = Map.ofEntries(
		Map.entry("right shift", "Maj droite"), Map.entry("left shift", "Maj gauche"),
		Map.entry("right control", "Ctrl droit"), Map.entry("left control", "Ctrl gauche"),
		Map.entry("right alt", "Alt Gr"), Map.entry("left alt", "Alt"),
		Map.entry("space", "Espace"), Map.entry("enter", "Entrée"),
		Map.entry("backspace", "Retour arrière"), Map.entry("tab", "Tab"),
		Map.entry("caps lock", "Verr. Maj"), Map.entry("escape", "Échap"),
		Map.entry("insert", "Inser"), Map.entry("delete", "Suppr"),
		Map.entry("home", "Début"), Map.entry("end", "Fin"),
		Map.entry("page up", "Page préc."), Map.entry("page down", "Page suiv."),
		Map.entry("up", "Flèche haut"), Map.entry("down", "Flèche bas"),
		Map.entry("left", "Flèche gauche"), Map.entry("right", "Flèche droite"),
		Map.entry("left button", "Clic gauche"), Map.entry("right button", "Clic droit"),
		Map.entry("middle button", "Clic molette"),
		Map.entry("print screen", "Impr. écran"), Map.entry("pause", "Pause"),
		Map.entry("scroll lock", "Arrêt défil."), Map.entry("num lock", "Verr. Num"),
		Map.entry("menu", "Menu"));

	/** Traduit un nom de touche restant en anglais ("KEYPAD 5" -> "Pavé num. 5", "Button 4", ...). */
	public static String fr(String name) {
		if (name == null) return "—";
		// Lookup is case-insensitive and ignores surrounding spaces, e.g. " Right Shift" finds
		// "Maj droite".
		String key = name.toLowerCase(Locale.ROOT).strip();
		String known = FR.get(key);
		if (known != null) return known;
		// 7 is the length of both "keypad " and "button "; the suffix keeps its original case,
		// e.g. "Keypad 5" -> "Pavé num. 5".
		if (key.startsWith("keypad ")) return "Pavé num. " + name.substring(7);
		if (key.startsWith("button ")) return "Bouton souris " + name.substring(7);
		// Names with no translation, like single letters, are returned as they are.
		return name;
	}

	/** Nom de la touche PAR DEFAUT ("aucune" si elle n'en a pas). */
	public static String defaultName(KeyMapping key) {
		if (key == null) return "—";
		InputConstants.Key def = key.getDefaultKey();
		// A null or UNKNOWN default both count as no default key.
		if (def == null || def.equals(InputConstants.UNKNOWN)) return "aucune";
		return fr(def.getDisplayName().getString());
	}

	/**
	 * Description complete d'un raccourci pour les textes d'aide :
	 * la touche actuelle + la touche par defaut si elle a ete changee.
	 */
	public static String describe(KeyMapping key) {
		if (key == null) return "—";
		if (key.isUnbound()) return "aucune (à choisir dans Raccourcis)";
		// The default is only named when the player has rebound the key.
		return name(key) + (key.isDefault()
			? " (touche par défaut, modifiable dans Raccourcis)"
			: " (par défaut : " + defaultName(key) + ")");
	}

	/** Pareil par nom d'option ("key.fishingroomqol.hub"), resolu dans les Controles. */
	public static String describe(String keyOptionName) {
		// Linear scan of every registered mapping; the first exact name match wins, "—" if none.
		for (KeyMapping key : Minecraft.getInstance().options.keyMappings) {
			if (key.getName().equals(keyOptionName)) return describe(key);
		}
		return "—";
	}

	/** "K", "Ctrl droit", ..., "aucune" si la touche n'est pas assignee, "—" si introuvable. */
	public static String name(String keyOptionName) {
		for (KeyMapping key : Minecraft.getInstance().options.keyMappings) {
			if (key.getName().equals(keyOptionName)) return name(key);
		}
		return "—";
	}
}
