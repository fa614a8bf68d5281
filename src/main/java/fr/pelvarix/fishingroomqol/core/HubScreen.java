package fr.pelvarix.fishingroomqol.core;

import com.mojang.blaze3d.platform.InputConstants;

import fr.pelvarix.fishingroomqol.Keys;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

/** Écran principal du mod : barre latérale, en-tête, pages et éditeur inline. */
public class HubScreen extends HubPages {
	// Recherche posée par un autre écran, appliquée au prochain init().
	static String pendingSearch;
	/**
	 * Null when the hub is opened through open or openModule.
	 */
	final Screen parent;


	@Override
	public boolean keyPressed(KeyEvent e) {
		// While a key binding is being captured, every key is consumed here: Escape cancels,
		// Delete or Backspace unbinds, and any other key becomes the new binding.
		if (rebinding != null) {
			int k = e.key();

			if (k == GLFW.GLFW_KEY_ESCAPE) rebinding = null;

			else {
				rebinding.setKey(k == GLFW.GLFW_KEY_DELETE || k == GLFW.GLFW_KEY_BACKSPACE
						? InputConstants.UNKNOWN : InputConstants.getKey(e));
				// Rebuilds the key lookup so the new binding acts at once, then saves the options
				// so it persists.
				KeyMapping.resetMapping();
				minecraft.options.save();
				rebinding = null;
			}

			return true;
		}

		/* Échap ferme d'abord le panneau réglages du module, plutôt que l'hub entier. */
		if (drawerFor != null && e.key() == GLFW.GLFW_KEY_ESCAPE && editing == null) {
			drawerFor = null;
			return true;
		}

		/* Ctrl+F ouvre la recherche globale. */
		if (editing == null && e.key() == GLFW.GLFW_KEY_F && (e.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0) {
			minecraft.gui.setScreen(new SearchScreen(this));
			return true;
		}

		// La touche du hub le referme, sauf pendant une saisie.
		if (editing == null && (search == null || !search.isFocused()) && Keys.hub.matches(e)) {
			onClose();
			return true;
		}

		if (editing != null) {
			int k = e.key();

			// Enter, keypad Enter and Tab commit the value; every other key is swallowed while
			// editing, so shortcuts cannot fire mid-entry. Digits arrive through charTyped.
			if (k == GLFW.GLFW_KEY_ENTER || k == GLFW.GLFW_KEY_KP_ENTER || k == GLFW.GLFW_KEY_TAB)
				commitNumber();

			else if (k == GLFW.GLFW_KEY_ESCAPE) {
				editing = null;
				editText = "";
			}

			else if (k == GLFW.GLFW_KEY_BACKSPACE && !editText.isEmpty())
				editText = editText.substring(0, editText.length() - 1);

			return true;
		}

		return super.keyPressed(e);
	}

	@Override
	public boolean charTyped(CharacterEvent e) {
		if (editing != null) {
			int cp = e.codepoint();

			// Only digits are accepted, up to the digit count of the maximum but never fewer than
			// 5; max 100 allows 5 digits, max 1000000 allows 7.
			if (cp >= '0' && cp <= '9' && editText.length() < Math.max(5, String.valueOf(editing.max()).length()))
				editText += (char) cp;

			return true;
		}

		return super.charTyped(e);
	}


	public HubScreen(Screen parent) {
		super(Component.literal("FishingRoom QoL"));

		this.parent = parent;
	}

	/** Ouvre directement un module, sur sa fiche détaillée. */
	public static HubScreen openModule(String id) {
		// Page and selection are static, so they are set before construction and survive across
		// hub instances.
		page = Page.MODULES;
		category = null;
		selected = id;
		detail = true; // on a cliqué un module précis, donc on veut voir son détail
		return new HubScreen(null);
	}

	/** Crée un hub sur une page donnée. */
	public static HubScreen open(Page target) {
		// Only the page changes; category and selection keep their last values.
		page = target;
		return new HubScreen(null);
	}

	/** Son d'ouverture joué une seule fois, et seulement pour un thème animé. */
	static boolean eventSoundDone;

	@Override
	protected void init() {
		openedAt = System.currentTimeMillis();

		// slideAt is set only while it is 0, so a re-init such as a resize does not restart the
		// opening slide.
		if (fromTab && slideAt == 0) slideAt = openedAt;

		// The flag is static and set even when the theme is not animated, so the sound is tried
		// only on the first init of the session, across all hub instances.
		if (!eventSoundDone) {
			eventSoundDone = true;
			Theme t = Theme.current();
			if (t.animated()) ZoneFx.openSound(t);
		}

		Hud.hideJoinHint();

		// The panel keeps an 8 px margin on each side, capped at 660x400; a 500 px window gives fw
		// 484, which is compact.
		fw = Math.min(width - 16, 660);
		fh = Math.min(height - 16, 400);
		fx = (width - fw) / 2;
		fy = (height - fh) / 2;
		compact = fw < 520;
		// Largeur de la barre latérale d'après le libellé le plus long.
		int labelW = 0;

		for (Page tb : Page.values()) labelW = Math.max(labelW, font.width(tb.label));

		for (Module.Category c : Module.Category.values()) labelW = Math.max(labelW, font.width(c.label));

		sideW = compact ? 92 : Math.clamp(labelW + 36, 104, 140);
		// La colonne de droite ne s'affiche que sur la page Modules (hors mode compact).
		rightW = page == Page.MODULES && !compact ? Math.min(190, fw / 4) : 0;
		// Zone de contenu entre la barre latérale et la colonne de droite.
		contentX = fx + sideW + 8;
		// Example: fw 660, sideW 120, rightW 165 gives 660 - 120 - 16 - 173 = 351.
		contentW = fw - sideW - 16 - (rightW > 0 ? rightW + 8 : 0);
		// The query survives the rebuild of the box, so a resize or page change keeps it.
		String keep = search != null ? search.getValue() : "";
		search = new EditBox(font, contentX, fy + headerH + 6, contentW, 16, Component.literal("Rechercher"));
		search.setHint(Component.literal("Rechercher un module…").withStyle(ChatFormatting.DARK_GRAY));
		search.setValue(keep);
		search.setResponder(s -> scrollMain = 0);
		search.setMaxLength(40);

		// Le wiki a sa propre barre de recherche, dans l'en-tête, qui filtre les articles.
		if (page == Page.WIKI) {
			search = new EditBox(font, contentX, fy + headerH + 7, WIKI_LIST_W, 14, Component.literal("Rechercher"));
			search.setHint(Component.literal("Rechercher…").withStyle(ChatFormatting.DARK_GRAY));
			search.setValue(keep);
			search.setResponder(s -> scrollMain = 0);
			search.setMaxLength(40);
			addRenderableWidget(search); // sinon le widget n'accepte pas la frappe
		}

		/* Le journal a un filtre (espèce, zone, variante, rare, poids>2…), placé à droite
		 * de la zone principale, sous l'en-tête. */
		if (page == Page.JOURNAL) {
			search = new EditBox(font, contentX + 190, fy + headerH + 7, contentW - 190, 14,
					Component.literal("Rechercher"));
			search.setHint(Component.literal("espèce, zone, rare, variante, poids>2…").withStyle(ChatFormatting.DARK_GRAY));
			search.setValue(keep);
			search.setResponder(s -> scrollMain = 0);
			search.setMaxLength(60);
			addRenderableWidget(search);
		}

		// On other pages the box is built but never added as a widget, so it neither draws nor
		// takes input.
		if (page == Page.MODULES) addRenderableWidget(search);

		// Recherche posée par un autre écran.
		if (pendingSearch != null) {
			search.setValue(pendingSearch);
			pendingSearch = null;
		}

		if (selected == null && !Qol.modules().isEmpty()) selected = Qol.modules().get(0).id;
	}


	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		g.fill(0, 0, width, height, 0x88000000);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		// Hit lists are rebuilt every frame; clicks act on what the last frame drew.
		hits.clear();
		rightHits.clear();
		rclickHits.clear();
		Theme theme = t();
		// Petite descente à l'ouverture (sauf ouverture par onglet).
		float slide = Qol.CONFIG.animations ? Math.min(1f, (System.currentTimeMillis() - openedAt) / 160f) : 1f;
		int dy = fromTab ? 0 : Math.round((1f - slide) * 10);
		// Glissement horizontal gauche->droite : à l'ouverture (onglet) et à la fermeture.
		// 0 = hub en place, width-fx+20 = hors écran. Translation appliquée au pose ci-dessous.

		long now = System.currentTimeMillis();
		slideDx = 0;

		// Closing slide over 220 ms with a cubic ease-in; the offset grows to width - fx + 20,
		// which puts the panel fully past the right edge.
		if (fromTab && closeAt > 0) {
			float p = Math.min(1f, (now - closeAt) / 220f); // fermeture un peu plus rapide
			float e = p * p * p; // easeInCubic pour accélérer
			slideDx = Math.round(e * (width - fx + 20));

			if (p >= 1f) {
				closeAt = 0;
				fromTab = false;
				onClose();
				// Nothing is drawn on the frame that closes the screen.
				return;
			}
		}

		else if (fromTab && slideAt > 0 && Qol.CONFIG.animations) {
			// Opening slide over 280 ms, cubic ease-out: at p = 0.5, e = 0.875, so 12.5% of the
			// distance remains.
			float p = Math.min(1f, (now - slideAt) / 280f);
			float e = 1f - (1f - p) * (1f - p) * (1f - p);
			slideDx = Math.round((1f - e) * (width - fx + 20));
		}

		boolean animated = theme.animated();

		/* L'effet de fond se peint sur le monde, derrière le hub ; la couche de devant est
		 * peinte plus bas, après le panneau et les widgets. */
		if (animated) ZoneFx.hubBehind(theme, g, width, height);

		g.pose().pushMatrix();
		g.pose().translate(slideDx, dy);

		/* Onglet qui dépasse à gauche du panneau : un clic referme avec la même glissade. */
		if (fromTab) {
			int ty = fy + fh / 2 - MenuTab.H / 2;
			// The tab counts as hovered only once the panel is at rest.
			boolean th = slideDx == 0 && mouseX >= fx - MenuTab.W && mouseX < fx && mouseY >= ty && mouseY < ty + MenuTab.H;
			MenuTab.draw(g, fx, ty, th, false);

			if (th) MenuTab.bubble(g, fx - MenuTab.W - 4, ty + MenuTab.H / 2, "Fermer");

			// The click only starts the closing slide; the screen closes when that slide ends.
			hits.add(new Hit(fx - MenuTab.W, ty, MenuTab.W, MenuTab.H, () -> closeAt = System.currentTimeMillis()));
		}

		box(g, fx, fy, fw, fh, theme.background);
		g.outline(fx, fy, fw, fh, theme.border);
		// Barre d'en-tête et son liseré.
		g.fill(fx + 1, fy + 1, fx + fw - 1, fy + headerH, theme.sidebar);
		g.fill(fx + 1, fy + headerH, fx + fw - 1, fy + headerH + 1, theme.border);

		icon(g, Items.FISHING_ROD, fx + 6, fy + 6);
		text(g, Component.literal("FishingRoom QoL").withStyle(ChatFormatting.BOLD), fx + 26, fy + 6, theme.text);
		// Effet animé du thème à côté du titre.
		if (animated) ZoneFx.title(theme, g,
				fx + 26 + font.width(Component.literal("FishingRoom QoL").withStyle(ChatFormatting.BOLD)) + 5, fy + 5);

		/* Badge streamer */
		if (Streamer.on()) {
			int bx = fx + 26 + font.width(Component.literal("FishingRoom QoL").withStyle(ChatFormatting.BOLD)) + 6;
			int by = fy + 7;
			g.fill(bx, by, bx + 5, by + 5, 0xFFE03C3C);
			text(g, "Streamer", bx + 8, by - 1, 0xFFE07A7A);
		}

		// Page active + catégorie sélectionnée
		text(g, page.label + (page == Page.MODULES ? " · " + (category != null ? category.label : "Favoris") : ""), fx + 26, fy + 16, theme.subtext);

		int rx = fx + fw - 6 - 56;
		button(g, rx, fy + 5, 52, 18, "Fermer", hover(mouseX, mouseY, rx, fy + 5, 52, 18), false, this::onClose, hits);
		String don = compact ? "❤" : "❤ Soutenir"; // compact = colonne étroite
		int donW = compact ? 22 : font.width(don) + 14;
		rx -= donW + 4;
		boolean donH = hover(mouseX, mouseY, rx, fy + 5, donW, 18);
		// Le bouton pulse doucement selon sin(temps) ; au survol il prend la couleur vive.
		float heart = (float) Math.max(0.0, Math.sin(System.currentTimeMillis() / 260.0));
		int donFill = donH ? 0xFFFF7AB8 : Theme.mix(0xFFE8508F, 0xFFFF7AB8, heart * 0.5f);
		box(g, rx, fy + 5, donW, 18, donFill);
		g.outline(rx, fy + 5, donW, 18, 0xFFFFB0D8);
		g.text(font, don, rx + (donW - font.width(don)) / 2, fy + 10, 0xFFFFFFFF, true);
		hits.add(new Hit(rx, fy + 5, donW, 18, () -> ConfirmLinkScreen.confirmLinkNow(this, "https://ko-fi.com/example")));

		if (donH) tip(g, Component.literal("Soutenir le projet sur Ko-fi")
				.withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
				.append(Component.literal("\nLe mod reste gratuit pour tout le monde. Un don ne donne aucun avantage en jeu : c'est juste un merci qui m'aide à continuer.").withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
		rx -= 24;
		// Loupe : recherche globale.
		button(g, rx, fy + 5, 20, 18, "⌕", hover(mouseX, mouseY, rx, fy + 5, 20, 18), false, () -> minecraft.gui.setScreen(new SearchScreen(this)), hits);
		if (hover(mouseX, mouseY, rx, fy + 5, 20, 18))
			tip(g, Component.literal("Chercher partout (Ctrl+F) : modules, réglages, wiki, carnet, espèces, commandes"), mouseX, mouseY);
		rx -= 92;
		button(g, rx, fy + 5, 88, 18, "Modifier le HUD", hover(mouseX, mouseY, rx, fy + 5, 88, 18), true, () -> minecraft.gui.setScreen(new HudEditorScreen(this)), hits);
		rx -= 92;
		String lbl = "Profil : " + Qol.CONFIG.activeProfile;
		button(g, rx, fy + 5, 88, 18, lbl, hover(mouseX, mouseY, rx, fy + 5, 88, 18), false, Hud::nextProfile, hits); // clic = profil suivant

		// Page liée à un module : bouton de réglages et toggle, à gauche du bouton profil
		String tid = tabModule(page);
		Module tm = tid != null ? Qol.module(tid) : null;

		if (tm != null) {
			rx -= 74;
			boolean drawerOpen = tid.equals(drawerFor);
			button(g, rx, fy + 5, 70, 18, "⚙ Réglages", hover(mouseX, mouseY, rx, fy + 5, 70, 18), drawerOpen, () -> {
				drawerFor = tid.equals(drawerFor) ? null : tid; // clic ouvre le panneau latéral
				scrollRight = 0;
			}, hits);

			// Toggle du module, géré comme les autres toggles du mod
			rx -= 28;
			toggle(g, rx + 2, fy + 9, tm.on(), "tab:" + tid);
			hits.add(new Hit(rx, fy + 5, 24, 18, () -> {
				Qol.set(tid, !tm.on());
				// Reads the state after the change, so the sound matches the new state.
				toggleSound(tm.on());
			}));
		}

		drawSidebar(g, mouseX, mouseY);
		// Marks how many hits the header and sidebar added before the page adds its own; passed to
		// the drawer.
		int rightTop = hits.size();
		/* Module désactivé : la page affiche seulement son état éteint. */
		Module off = tm != null && !tm.on() ? tm : null;
		// Tiroir de réglages : on neutralise le survol du contenu tant qu'il est ouvert.
		boolean dOpen = tm != null && tid.equals(drawerFor);
		// Moving the pointer far off-screen keeps page hover effects off under the drawer, while
		// the drawer gets the real position.
		int cmx = dOpen ? -10000 : mouseX, cmy = dOpen ? -10000 : mouseY;

		if (off != null) drawTabOff(g, cmx, cmy, off);

		else switch (page) {
			case MODULES -> {
				/* Mode compact : le détail d'un module prend toute la zone de contenu, sans le champ de recherche. */
				search.visible = !(compact && detail);
				if (compact && detail) drawRight(g, cmx, cmy, contentX - 4, fy + headerH + 1,
						contentW + 8, fh - headerH - 2, true);
				else {
					drawModules(g, cmx, cmy);
					/* Colonne de droite : détail du module sélectionné */
					if (!compact) drawRight(g, cmx, cmy, fx + fw - rightW - 1, fy + headerH + 1, rightW, fh - headerH - 2, false);
				}
			}

			case NEWS -> drawNews(g, cmx, cmy);

			case MUSIC -> drawMusic(g, cmx, cmy);

			case KEYS -> drawKeys(g, cmx, cmy);

			case SETTINGS -> drawSettings(g, cmx, cmy);

			case JOURNAL -> drawJournal(g, cmx, cmy);

			case WIKI -> drawWiki(g, cmx, cmy);
		}

		// Tiroir dessiné par-dessus la page, dans la même translation

		if (dOpen) drawTabDrawer(g, mouseX, mouseY, tm, rightTop);

		g.pose().popMatrix();
		// Registered widgets are drawn after the pop, so they do not follow the slide offset.
		super.extractRenderState(g, mouseX, mouseY, partialTick);

		/* Couche d'effet au-dessus du panneau et des widgets. */
		if (animated) ZoneFx.hubFront(theme, g, font, width, height, fx + slideDx, fy + dy, fw, fh);

		if (confirmText != null) drawConfirm(g, mouseX, mouseY);
	}


	@Override
	public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
		// Pendant une glissade, les clics sont ignorés.
		if (slideDx != 0 || closeAt > 0) return true;

		// Confirmation ouverte : seul le clic gauche agit, et seulement sur un bouton.
		if (confirmText != null) {
			if (e.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return true;

			// Walking backwards lets the last-drawn hit win. With a confirmation open, every click
			// is consumed even when it misses.
			for (int i = hits.size() - 1; i >= 0; i--) {
				if (hits.get(i).contains(e.x(), e.y())) {
					hits.get(i).run().run();
					saveAll();
					break;
				}
			}

			return true;
		}

		// Any click commits a pending number edit first.
		if (editing != null) commitNumber();

		// On passe d'abord par la hiérarchie standard (widgets, dont le champ de recherche).
		if (super.mouseClicked(e, dbl)) return true;
		/* Clic droit = action secondaire sur la ligne. */
		if (e.button() == 1) {
			// Button 1 is the right mouse button in GLFW.
			for (int i = rclickHits.size() - 1; i >= 0; i--)
				if (rclickHits.get(i).contains(e.x(), e.y())) {
					rclickHits.get(i).run().run();
					saveAll();
					return true;
				}

			return false;
		}

		if (e.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;

		double mx = e.x(), my = e.y();

		// Couche droite après (dessinée par-dessus), donc ses widgets reçoivent le clic en premier.
		for (int i = rightHits.size() - 1; i >= 0; i--) {
			if (rightHits.get(i).contains(mx, my)) {
				rightHits.get(i).run().run();
				saveAll();
				return true;
			}
		}

		// Checked after rightHits, also in reverse draw order.
		for (int i = hits.size() - 1; i >= 0; i--) {
			if (hits.get(i).contains(mx, my)) {
				hits.get(i).run().run();
				saveAll();
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
		if (drag != null) {
			applyDrag(e.x());
			return true;
		}

		return super.mouseDragged(e, dx, dy);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent e) {
		if (drag != null) {
			drag = null;
			// Saves once on release rather than on every drag step.
			saveAll();
		}

		return super.mouseReleased(e);
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double sx, double sy) {
		/* La molette défile le panneau de droite s'il est sous le curseur, sinon la page. */
		int scroll = (int) Math.round(-sy * 24);

		// Panneau de réglages ouvert sur un module : la molette défile ses options, pas la page.
		if (drawerFor != null && drawerFor.equals(tabModule(page)) && mx >= detailX && mx < detailX + detailW) {
			// The maximum comes from the last draw, so the offset stays within the content.
			scrollRight = Math.clamp(scrollRight + scroll, 0, maxScrollRight);
			return true;
		}

		boolean rightScrolls = page == Page.MODULES
				&& (compact ? detail : mx >= detailX && mx < detailX + detailW);

		if (rightScrolls) scrollRight = Math.clamp(scrollRight + scroll, 0, maxScrollRight);

		else scrollMain = Math.clamp(scrollMain + scroll, 0, maxScrollMain);

		return true;
	}


	@Override
	public void onClose() {
		// The drawer is cleared even when this call only dismisses the confirmation.
		drawerFor = null;

		// Échap/clic extérieur annule la confirmation ; elle ne ferme pas la page.
		if (confirmText != null) {
			confirmText = null;
			confirmRun = null;
			return;
		}

		saveAll();
		minecraft.gui.setScreen(parent); // revient à l'écran d'avant
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
