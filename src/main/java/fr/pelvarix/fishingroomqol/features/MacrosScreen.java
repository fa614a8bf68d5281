/*
 * Edits keyboard macros as rows, each with a key button, a text box and a delete button. The rows
 * are built with `copy()` from `Macros.cfg().list`. Clicking a key button puts that row in capture
 * mode. The next non-modifier `keyPressed` then stores the key and its Ctrl/Shift/Alt mask.
 * `clash` colours a key gold with a tooltip when another row or a bound game key uses it. Every
 * change calls `rebuildWidgets` so `init` lays out the visible rows from `rows`, `scroll` and
 * `capturing`. "Enregistrer" filters the rows and writes them through `save`.
 */
package fr.pelvarix.fishingroomqol.features;

import com.mojang.blaze3d.platform.InputConstants;

import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.lwjgl.glfw.GLFW;

/**
 * Éditeur de macros : choisir la touche, écrire la commande ou le message.
 */
public class MacrosScreen extends Screen {
	/**
	 * This is the vertical pitch of one row: a 20 px widget plus a 4 px gap.
	 */
	private static final int ROW = 24;

	private final Screen parent;
	private final List<Macros.Entry> rows = new ArrayList<>();
	/**
	 * Index into `rows` of the row waiting for a key, or −1 when none is. Deleting rows must shift
	 * it to keep it on the same entry.
	 */
	private int capturing = -1;
	private int scroll;

	public MacrosScreen(Screen parent) {
		super(Component.literal("Macros"));
		this.parent = parent;
		for (Macros.Entry e : Macros.cfg().list) rows.add(e.copy());
		// An empty configuration still opens with one blank row ready to fill.
		if (rows.isEmpty()) rows.add(new Macros.Entry());
	}

	/** Lignes visibles dans l'espace libre. */
	private int visible() { return Math.max(1, (this.height - 44 - 60) / ROW); }

	@Override
	protected void init() {
		// The panel is at most 380 wide and centred, leaving at least 15 px on each side.
		int bw = Math.min(380, this.width - 30);
		int left = (this.width - bw) / 2;
		int top = 44;

		// Clamps `scroll` after a resize or deletion so the window never starts past the last full
		// page.
		scroll = Math.clamp(scroll, 0, Math.max(0, rows.size() - visible()));
		int last = Math.min(rows.size(), scroll + visible());
		for (int i = scroll; i < last; i++) {
			int idx = i;
			Macros.Entry e = rows.get(i);
			int y = top + (i - scroll) * ROW;

			Tooltip msg = null;
			MutableComponent keyLabel;
			// The label has three states: waiting for a key, no key yet, or the key name with its
			// modifiers.
			if (capturing == i) keyLabel = Component.literal("> Appuie… <").withStyle(ChatFormatting.YELLOW);
			else if (e.key < 0) keyLabel = Component.literal("Choisir la touche").withStyle(ChatFormatting.GRAY);
			else {
				String clash = clash(i);
				keyLabel = Component.literal(Macros.keyName(e))
					.withStyle(clash != null ? ChatFormatting.GOLD : ChatFormatting.WHITE);
				if (clash != null) msg = Tooltip.create(Component.literal(clash));
			}
			var key = Button.builder(keyLabel, b -> {
				// Clicking the capturing row again cancels capture. Clicking another row moves
				// capture to that row.
				capturing = capturing == idx ? -1 : idx;
				rebuildWidgets();
			}).bounds(left, y, 110, 20);
			if (msg != null) key.tooltip(msg);
			addRenderableWidget(key.build());

			// The text box fills the space between the 110 px key button and the 20 px delete
			// button.
			EditBox text = new EditBox(font, left + 114, y, bw - 114 - 24, 20, Component.literal("Commande ou message"));
			text.setMaxLength(256);
			text.setValue(e.text == null ? "" : e.text);
			text.setHint(Component.literal("/commande ou message").withStyle(ChatFormatting.DARK_GRAY));
			// The responder writes into the row, so text survives each rebuild.
			text.setResponder(s -> e.text = s);
			addRenderableWidget(text);

			addRenderableWidget(Button.builder(Component.literal("✕").withStyle(ChatFormatting.RED), b -> {
				rows.remove(idx);
				// Keeps `capturing` on the same entry. For example, if row 3 is capturing and row
				// 1 is deleted, `capturing` becomes 2. Deleting the capturing row itself ends
				// capture.
				if (capturing == idx) capturing = -1; else if (capturing > idx) capturing--;
				rebuildWidgets();
			}).bounds(left + bw - 20, y, 20, 20).tooltip(Tooltip.create(Component.literal("Supprimer"))).build());
		}

		int footY = top + (last - scroll) * ROW + 2;
		// Once `Macros.MAX` (10) rows exist, the add button is hidden.
		if (rows.size() < Macros.MAX) {
			addRenderableWidget(Button.builder(Component.literal("+ Ajouter").withStyle(ChatFormatting.GREEN), b -> {
				rows.add(new Macros.Entry());
				// Jumps to the last page so the new row is in view.
				scroll = Math.max(0, rows.size() - visible());
				rebuildWidgets();
			}).bounds(left, footY, 110, 20).build());
		}

		int by = this.height - 28;
		addRenderableWidget(Button.builder(Component.literal("Enregistrer").withStyle(ChatFormatting.GREEN), b -> {
			save();
			onClose();
		}).bounds(this.width / 2 - 102, by, 100, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Annuler"), b -> onClose())
			.bounds(this.width / 2 + 2, by, 100, 20).build());
	}

	/** Indique une collision de la touche avec une autre macro ou une touche du jeu. */
	private String clash(int i) {
		Macros.Entry e = rows.get(i);
		for (int j = 0; j < rows.size(); j++) {
			// A duplicate key-and-modifier pair among the other rows is reported first and ends
			// the check.
			if (j != i && rows.get(j).key == e.key && rows.get(j).mods == e.mods) return "Déjà prise par une autre macro.";
		}
		if (e.mods != 0) return null; // les combinaisons échappent aux touches du jeu
		List<String> hit = new ArrayList<>();
		InputConstants.Key k = InputConstants.Type.KEYSYM.getOrCreate(e.key);
		// For a bare key, collects the translated name of every bound game key mapping that
		// matches it. These keys get swallowed by `Macros.onKey` while no screen is open.
		for (KeyMapping km : minecraft.options.keyMappings) {
			if (!km.isUnbound() && km.matches(k))
				hit.add(Component.translatable(km.getName()).getString());
		}
		return hit.isEmpty() ? null : "Remplace en jeu : " + String.join(", ", hit);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Capture handles keys before the superclass, so Escape cancels capture instead of closing
		// the screen. The bounds check guards against a stale index.
		if (capturing >= 0 && capturing < rows.size()) {
			int key = event.key();
			// A modifier alone is ignored, so holding Ctrl and then pressing a key records that
			// key with Ctrl in `mods`.
			if (Macros.isModifier(key)) return true; // Ctrl/Maj/Alt se pressent avec la touche
			Macros.Entry e = rows.get(capturing);
			if (key == GLFW.GLFW_KEY_ESCAPE) {
				capturing = -1; // Échap annule
			} else if (key == GLFW.GLFW_KEY_BACKSPACE || key == GLFW.GLFW_KEY_DELETE) {
				e.key = -1;
				e.mods = 0;
				capturing = -1;
			} else {
				e.key = key;
				// Only Ctrl/Shift/Alt are kept, the same mask `Macros.onKey` uses when matching.
				e.mods = event.modifiers() & Macros.MODS;
				capturing = -1;
			}
			rebuildWidgets();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double sx, double sy) {
		int max = Math.max(0, rows.size() - visible());
		// Each wheel event moves exactly one row, and a positive `sy` scrolls up. An unchanged
		// `scroll` passes the event on.
		int ns = Math.clamp(scroll + (sy > 0 ? -1 : sy < 0 ? 1 : 0), 0, max);
		if (ns != scroll) {
			scroll = ns;
			rebuildWidgets();
			return true;
		}
		return super.mouseScrolled(mx, my, sx, sy);
	}

	/**
	 * Strips each text and drops rows that have neither a key nor text. A row with only a key or
	 * only text is kept, though `onKey` never fires it. At most `Macros.MAX` rows are kept before
	 * the list replaces the configuration and is saved.
	 */
	private void save() {
		List<Macros.Entry> out = new ArrayList<>();
		for (Macros.Entry e : rows) {
			if (e.text == null) e.text = "";
			e.text = e.text.strip();
			if (e.key < 0 && e.text.isEmpty()) continue;
			out.add(e);
			if (out.size() >= Macros.MAX) break;
		}
		Macros.cfg().list = out;
		Qol.CONFIG.save();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
		super.extractRenderState(g, mx, my, pt);
		g.centeredText(this.font, Component.literal("Macros").withStyle(ChatFormatting.BOLD),
			this.width / 2, 14, Theme.accent());
		g.centeredText(this.font, Component.literal("Commence par « / » pour une commande · Retour arrière = aucune touche")
			.withStyle(ChatFormatting.GRAY), this.width / 2, 27, -1);
		// The scroll hint appears only when some rows are out of view.
		if (rows.size() > visible()) {
			g.centeredText(this.font, Component.literal("Molette : voir les autres (" + rows.size() + "/" + Macros.MAX + ")")
				.withStyle(ChatFormatting.DARK_GRAY), this.width / 2, this.height - 40, -1);
		}
	}

	@Override
	public void onClose() {
		// Both "Enregistrer" and "Annuler" end here and return to the opening screen.
		minecraft.gui.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running while the editor is open.
		return false;
	}
}
