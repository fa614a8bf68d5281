/*
 * Edits the inventory shortcut buttons as a scrollable page of rows. Each row holds an icon box, a
 * name box, a command box, and up, down and delete buttons. The rows are built with `copy()` from
 * `Inventaire.buttons()`. Every add, delete, move, reset and scroll changes `rows` or `scroll` and
 * then calls `rebuildWidgets`, which runs `init` again to lay out only the rows in view.
 * `Qol.CONFIG.invButtons` is replaced and saved only by "Enregistrer". `extractRenderState` draws
 * an item preview for each visible row from its icon text.
 */
package fr.pelvarix.fishingroomqol.features;

import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.QolConfig;
import fr.pelvarix.fishingroomqol.core.Theme;
import fr.pelvarix.fishingroomqol.fishing.Inventaire;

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
 * Éditeur des boutons de l'inventaire : une liste scrollable de lignes
 * icône + nom + commande, avec un aperçu de l'item pour chaque ligne.
 */
public class InvButtonsScreen extends Screen {
	/**
	 * This is the vertical pitch of one row: a 20 px widget plus a 4 px gap.
	 */
	private static final int ROW = 24;
	/**
	 * The "+ Ajouter" button disappears once 24 rows exist.
	 */
	private static final int MAX = 24;

	private final Screen parent;
	private final List<QolConfig.InvButton> rows = new ArrayList<>();
	private int scroll;

	public InvButtonsScreen(Screen parent) {
		super(Component.literal("Boutons de l'inventaire"));
		this.parent = parent;
		for (QolConfig.InvButton b : Inventaire.buttons()) rows.add(b.copy());
	}

	/**
	 * Takes the space between the 44 px header and 60 px kept for the footer and bottom buttons,
	 * divided by `ROW`, and keeps at least 1. For example, a height of 300 gives (300 − 104) / 24
	 * = 8 rows.
	 */
	private int visible() { return Math.max(1, (this.height - 44 - 60) / ROW); }
	/**
	 * Centres a panel at most 440 wide with at least 15 px on each side. It matches `bw` in
	 * `init`, so the previews line up with the boxes.
	 */
	private int left() { return (this.width - Math.min(440, this.width - 30)) / 2; }

	@Override
	protected void init() {
		int bw = Math.min(440, this.width - 30);
		int left = left();
		int top = 44;

		// Clamps `scroll` after a resize or deletion so the window never starts past the last full
		// page. For example, 10 rows with 8 visible allow a scroll of 0..2.
		scroll = Math.clamp(scroll, 0, Math.max(0, rows.size() - visible()));
		int last = Math.min(rows.size(), scroll + visible());
		for (int i = scroll; i < last; i++) {
			// This is an effectively final copy of the index for the button lambdas below.
			int idx = i;
			QolConfig.InvButton b = rows.get(i);
			int y = top + (i - scroll) * ROW;

			// The icon box starts at +22 to leave room for the item preview drawn at +2 during
			// rendering.
			EditBox icon = new EditBox(font, left + 22, y, 86, 20, Component.literal("Icône"));
			icon.setMaxLength(64);
			icon.setValue(b.icon);
			icon.setHint(Component.literal("objet").withStyle(ChatFormatting.DARK_GRAY));
			// Responders write straight into the row object, so typed text survives
			// `rebuildWidgets` recreating every box from `rows`.
			icon.setResponder(s -> b.icon = s);
			addRenderableWidget(icon);

			EditBox name = new EditBox(font, left + 112, y, 100, 20, Component.literal("Nom"));
			name.setMaxLength(40);
			name.setValue(b.name);
			name.setHint(Component.literal("nom").withStyle(ChatFormatting.DARK_GRAY));
			name.setResponder(s -> b.name = s);
			addRenderableWidget(name);
			int cmdX = left + 216;
			// The command box fills the width up to 66 px before the right edge, where the three
			// 20 px buttons sit at −64, −42 and −20.
			int cmdW = bw - 216 - 66;
			EditBox cmd = new EditBox(font, cmdX, y, cmdW, 20, Component.literal("Commande"));
			cmd.setMaxLength(128);
			cmd.setValue(b.command);
			cmd.setHint(Component.literal("/commande").withStyle(ChatFormatting.DARK_GRAY));
			cmd.setResponder(s -> b.command = s);
			addRenderableWidget(cmd);

			addRenderableWidget(Button.builder(Component.literal("▲"), b2 -> move(idx, -1))
				.bounds(left + bw - 64, y, 20, 20).build());
			addRenderableWidget(Button.builder(Component.literal("▼"), b2 -> move(idx, 1))
				.bounds(left + bw - 42, y, 20, 20).build());
			addRenderableWidget(Button.builder(Component.literal("✕").withStyle(ChatFormatting.RED), b2 -> {
				// Removes by position. Rebuilding then recreates the lambdas with fresh indices
				// for the rows that remain.
				rows.remove(idx);
				rebuildWidgets();
			}).bounds(left + bw - 20, y, 20, 20).tooltip(Tooltip.create(Component.literal("Supprimer"))).build());
		}

		// The footer buttons follow just below the last visible row rather than sitting at a fixed
		// height.
		int footY = top + (last - scroll) * ROW + 2;
		if (rows.size() < MAX) {
			addRenderableWidget(Button.builder(Component.literal("+ Ajouter").withStyle(ChatFormatting.GREEN), b -> {
				rows.add(new QolConfig.InvButton("paper", "", "/"));
				// Jumps to the last page so the new row is in view.
				scroll = Math.max(0, rows.size() - visible());
				rebuildWidgets();
			}).bounds(left, footY, 110, 20).build());
		}
		addRenderableWidget(Button.builder(Component.literal("Par défaut"), b -> {
			rows.clear();
			// Resets only the working list; the defaults still need "Enregistrer" to persist.
			rows.addAll(Inventaire.defaults());
			scroll = 0;
			rebuildWidgets();
		}).bounds(left + 114, footY, 90, 20).build());

		int by = this.height - 28;
		addRenderableWidget(Button.builder(Component.literal("Enregistrer").withStyle(ChatFormatting.GREEN), b -> {
			List<QolConfig.InvButton> out = new ArrayList<>();
			// Rows whose command is blank or is just "/" after stripping, such as " / ", are
			// dropped. Icon and name are not checked.
			for (QolConfig.InvButton q : rows)
				if (!q.command.isBlank() && !q.command.strip().equals("/")) out.add(q);
			Qol.CONFIG.invButtons = out;
			Qol.CONFIG.save();
			onClose();
		}).bounds(this.width / 2 - 102, by, 100, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Annuler"), b -> onClose())
			.bounds(this.width / 2 + 2, by, 100, 20).build());
	}

	/**
	 * Remove-then-insert at the neighbouring index is a swap. "▲" on the first row and "▼" on the
	 * last do nothing.
	 */
	private void move(int idx, int dir) {
		int to = idx + dir;
		if (to < 0 || to >= rows.size()) return;
		rows.add(to, rows.remove(idx));
		rebuildWidgets();
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double sx, double sy) {
		int max = Math.max(0, rows.size() - visible());
		// Each wheel event moves exactly one row, whatever its magnitude, and a positive `sy`
		// scrolls up. When clamping leaves `scroll` unchanged, the event goes to the superclass.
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
		g.centeredText(this.font, Component.literal("Boutons de l'inventaire").withStyle(ChatFormatting.BOLD),
			this.width / 2, 14, Theme.accent());
		g.centeredText(this.font, Component.literal(
			"Icône = nom d'un objet Minecraft (fishing_rod, gold_ingot…) · Commande commençant par « / »")
			.withStyle(ChatFormatting.GRAY), this.width / 2, 27, -1);
		int left = left();
		int last = Math.min(rows.size(), scroll + visible());
		for (int i = scroll; i < last; i++) {
			// The preview item is resolved from the current icon text every frame, so it follows
			// typing without a rebuild.
			g.item(Inventaire.item(rows.get(i).icon), left + 2, 44 + (i - scroll) * ROW + 2);
		}
	}

	@Override
	public void onClose() {
		// Both "Enregistrer" and "Annuler" end here and return to the screen that opened this one.
		minecraft.gui.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running while the editor is open.
		return false;
	}
}
