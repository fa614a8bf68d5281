/*
 * Edits a working copy of the config's notes as a scrolling column of text boxes with delete
 * buttons, plus add, save and cancel buttons. Every change rebuilds all widgets through init from
 * rows and scroll, so those two fields are the only state that carries across. Enregistrer copies
 * rows back into Qol.CONFIG.notes and saves the file.
 */
package fr.pelvarix.fishingroomqol.features;

import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Éditeur du pense-bête : une ligne par note, affichées telles quelles dans le panneau
 * « notes ».
 */
public class NotesScreen extends Screen {
	private static final int ROW = 24;

	private final Screen parent;
	/** Copie des notes : Annuler laisse la config intacte, seul Enregistrer la remplace. */
	private final List<String> rows;
	private int scroll;

	public NotesScreen(Screen parent) {
		super(Component.literal("Pense-bête"));
		this.parent = parent;
		this.rows = new ArrayList<>(Qol.CONFIG.notes);
	}

	/** Lignes visibles dans l'espace libre. */
	private int visible() { return Math.max(1, (this.height - 44 - 60) / ROW); }

	@Override
	protected void init() {
		int bw = Math.min(380, this.width - 30);
		int left = (this.width - bw) / 2;
		int top = 44;

		// Clamped again on every rebuild, since a delete or a resize can leave scroll past the end
		// of the list.
		scroll = Math.clamp(scroll, 0, Math.max(0, rows.size() - visible()));
		int last = Math.min(rows.size(), scroll + visible());
		for (int i = scroll; i < last; i++) {
			// A per-row copy of i that the lambdas below capture, because i itself changes.
			int idx = i;
			int y = top + (i - scroll) * ROW;

			EditBox note = new EditBox(font, left, y, bw - 24, 20, Component.literal("Note"));
			note.setMaxLength(100);
			note.setValue(rows.get(i));
			note.setHint(Component.literal("note").withStyle(ChatFormatting.DARK_GRAY));
			// Le texte tapé va droit dans la ligne, il survit au défilement.
			note.setResponder(s -> rows.set(idx, s));
			addRenderableWidget(note);

			addRenderableWidget(Button.builder(Component.literal("✕").withStyle(ChatFormatting.RED), b -> {
				// The rebuild that follows re-indexes the rows, so the boxes after the removed one
				// get their new idx values.
				rows.remove(idx);
				rebuildWidgets();
			}).bounds(left + bw - 20, y, 20, 20).tooltip(Tooltip.create(Component.literal("Supprimer"))).build());
		}

		// The add button sits just under the last visible row.
		int footY = top + (last - scroll) * ROW + 2;
		addRenderableWidget(Button.builder(Component.literal("+ Ajouter").withStyle(ChatFormatting.GREEN), b -> {
			rows.add("");
			// Jumps to the bottom so the new empty row is in view.
			scroll = Math.max(0, rows.size() - visible());
			rebuildWidgets();
		}).bounds(left, footY, 110, 20).build());

		int by = this.height - 28;
		addRenderableWidget(Button.builder(Component.literal("Enregistrer").withStyle(ChatFormatting.GREEN), b -> {
			Qol.CONFIG.notes = new ArrayList<>(rows);
			Qol.CONFIG.save();
			onClose();
		}).bounds(this.width / 2 - 102, by, 100, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Annuler"), b -> onClose())
			.bounds(this.width / 2 + 2, by, 100, 20).build());
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double sx, double sy) {
		int max = Math.max(0, rows.size() - visible());
		// For example, scrolling up (sy > 0) moves one row back; the result is clamped to [0,
		// max], and an unchanged value passes the event on to the parent.
		int ns = Math.clamp(scroll + (sy > 0 ? -1 : sy < 0 ? 1 : 0), 0, max);
		if (ns != scroll) {
			scroll = ns;
			rebuildWidgets();
			return true;
		}
		return super.mouseScrolled(mx, my, sx, sy);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
		super.extractRenderState(g, mx, my, pt);
		g.centeredText(this.font, Component.literal("Pense-bête").withStyle(ChatFormatting.BOLD),
			this.width / 2, 14, Theme.accent());
		g.centeredText(this.font, Component.literal("Une ligne par note, affichée dans le panneau du HUD")
			.withStyle(ChatFormatting.GRAY), this.width / 2, 27, -1);
	}

	@Override
	public void onClose() {
		// Returns to the parent without saving; Enregistrer also ends here, after it has saved.
		minecraft.gui.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
