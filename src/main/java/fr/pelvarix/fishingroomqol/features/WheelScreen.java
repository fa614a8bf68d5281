/*
 * Shows a radial menu of up to eight inventory-button shortcuts that stays open only while the
 * bound key is held. Each render frame recomputes the hovered slot from the mouse angle around the
 * screen centre, animates slots outward from the centre, and closes the screen once the key is no
 * longer down. Releasing the key or clicking goes through one guarded release step, which closes
 * the screen and then runs the hovered button, if any. Only the first eight entries of the shared
 * button list are used, and the list is re-read on each call.
 */
package fr.pelvarix.fishingroomqol.features;

import com.mojang.blaze3d.platform.InputConstants;

import fr.pelvarix.fishingroomqol.Keys;
import fr.pelvarix.fishingroomqol.core.Panel;
import fr.pelvarix.fishingroomqol.core.QolConfig;
import fr.pelvarix.fishingroomqol.core.Small;
import fr.pelvarix.fishingroomqol.fishing.Inventaire;

import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Roue circulaire de raccourcis, tenue ouverte tant que le keybind {@code Keys.wheel} est enfoncé.
 *  Les entrées viennent de la liste "Boutons d'inventaire" ({@link Inventaire#buttons()}). */
public class WheelScreen extends Screen {
    /**
     * Maximum number of wheel entries; later entries of the button list are ignored.
     */
    private static final int SLOTS = 8;
    private static final int BOX = 26;

    /**
     * Index of the hovered entry, or -1 when the cursor is in the dead zone or there are no
     * entries; rewritten every frame and on click.
     */
    private int selected = -1;
    private long openedAt;
    /**
     * Set by the first release so the screen closes and runs a command only once, even if a frame
     * and a click both trigger release.
     */
    private boolean done;

    public WheelScreen() {
        super(Component.literal("Raccourcis"));
    }

    private List<QolConfig.InvButton> buttons() {
        List<QolConfig.InvButton> all = Inventaire.buttons();
        return all.subList(0, Math.min(SLOTS, all.size()));
    }

    private int centerW() {
        // Width of the centre box: the widest of the idle label, each entry's title and each
        // entry's command text, plus 16 pixels of padding, so any hovered entry fits.
        int w = font.width(Small.caps("raccourcis")) + 16;
        for (QolConfig.InvButton b : buttons()) {
            String title = b.name.isBlank() ? b.command : b.name;
            w = Math.max(w, Math.max(font.width(Small.caps(title)), font.width(cmdOf(b))) + 16);
        }
        return w;
    }

    private int radius() {
        // Keeps slots clear of the centre box (half its width plus half a slot plus 10), otherwise
        // uses a third of the screen height capped at 90; e.g. a centre width of 100 gives 73, and
        // a height of 240 gives 80, so the radius is 80.
        return Math.max(centerW() / 2 + BOX / 2 + 10, Math.min(90, height / 3));
    }

    private static String cmdOf(QolConfig.InvButton b) {
        // One internal command is shown as a readable label instead of its raw text; every other
        // command is shown as typed.
        return b.command.equalsIgnoreCase("frq:amis") ? "liste d'amis" : b.command;
    }

    @Override
    protected void init() {
        // Start time of the 120 ms fade-in and slide-out animation used by both render methods.
        openedAt = System.currentTimeMillis();
    }

    private int[] slot(int i, int n) {
        // Slot 0 sits straight above the centre and the others follow clockwise in screen
        // coordinates at equal angles; with 8 entries, slot 2 is directly to the right.
        double ang = -Math.PI / 2 + i * 2 * Math.PI / n;
        int radius = radius();
        return new int[]{width / 2 + (int) Math.round(Math.cos(ang) * radius),
                height / 2 + (int) Math.round(Math.sin(ang) * radius)};
    }

    private int pick(double mx, double my, int n) {
        double dx = mx - width / 2.0;
        double dy = my - height / 2.0;
        // Within 14 pixels of the centre nothing is hovered, so the wheel can be closed without
        // running anything.
        if (dx * dx + dy * dy < 14 * 14 || n == 0) return -1;
        // Shifts the angle by a quarter turn so that zero points up, matching slot 0, then wraps
        // it into the range 0 to 2π.
        double a = Math.atan2(dy, dx) + Math.PI / 2;
        if (a < 0) a += 2 * Math.PI;
        // Rounds to the nearest slot so each slot owns a sector centred on it; the modulo maps
        // angles just below a full turn back to slot 0. Example with 8 entries: cursor to the
        // right gives atan2 0, shifted π/2, divided by π/4 gives 2.
        return (int) Math.round(a / (2 * Math.PI / n)) % n;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // Animation progress from 0 to 1 over 120 ms; the backdrop darkens to an alpha of 112.
        float k = Math.min(1f, (System.currentTimeMillis() - openedAt) / 120f);
        g.fill(0, 0, width, height, ((int) (112 * k)) << 24);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractRenderState(g, mx, my, pt);
        List<QolConfig.InvButton> list = buttons();
        int n = list.size();
        selected = pick(mx, my, n);
        float k = Math.min(1f, (System.currentTimeMillis() - openedAt) / 120f);
        int cx = width / 2;
        int cy = height / 2;
        for (int i = 0; i < n; i++) {
            int[] p = slot(i, n);
            // Each slot is drawn at k times its full offset from the centre, so slots slide
            // outward from the middle while the wheel opens.
            int x = cx + Math.round((p[0] - cx) * k) - BOX / 2;
            int y = cy + Math.round((p[1] - cy) * k) - BOX / 2;
            boolean sel = i == selected;
            // The hovered slot grows by 2 pixels on each side, is drawn fully opaque, and gets a
            // gold underline.
            Panel.box(g, x - (sel ? 2 : 0), y - (sel ? 2 : 0), BOX + (sel ? 4 : 0), BOX + (sel ? 4 : 0), sel ? 255 : 200);
            if (sel) g.fill(x, y + BOX - 1, x + BOX, y + BOX, 0xFFFFCC55);
            g.item(Inventaire.item(list.get(i).icon), x + (BOX - 16) / 2, y + (BOX - 16) / 2);
        }
        int cw = centerW();
        int ch = 26;
        Panel.box(g, cx - cw / 2, cy - ch / 2, cw, ch, 235);
        if (selected >= 0) {
            QolConfig.InvButton b = list.get(selected);
            String title = b.name.isBlank() ? b.command : b.name;
            g.centeredText(font, Component.literal(Small.caps(title)).withColor(0xFFCC55), cx, cy - 9, 0xFFFFFFFF);
            g.centeredText(font, Component.literal(cmdOf(b)).withColor(0x8A7F76), cx, cy + 1, 0xFFFFFFFF);
        } else {
            g.centeredText(font, Component.literal(Small.caps("raccourcis")).withColor(0xA59A92), cx, cy - 4, 0xFFFFFFFF);
        }
        // Checked every frame because the screen may consume key events; once the key is up, the
        // currently hovered entry is run.
        if (!keyDown()) release();
    }

    private boolean keyDown() {
        InputConstants.Key bound = KeyMappingHelper.getBoundKeyOf(Keys.wheel);
        // If the wheel is bound to something other than a keyboard key, it is reported as held, so
        // only a mouse click closes the wheel.
        if (bound.getType() != InputConstants.Type.KEYSYM) return true;
        return InputConstants.isKeyDown(minecraft.getWindow(), bound.getValue());
    }

    private void release() {
        if (done) return;
        done = true;
        List<QolConfig.InvButton> list = buttons();
        // The list and the selection are captured before the screen is closed, and the command
        // runs only after closing; the bounds check guards against an index left over from a
        // longer list.
        int sel = selected;
        minecraft.gui.setScreen(null);
        if (sel >= 0 && sel < list.size()) Inventaire.run(minecraft, list.get(sel), false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        // A click picks from the click position rather than from the last rendered frame, then
        // releases just as letting go of the key would.
        selected = pick(e.x(), e.y(), buttons().size());
        release();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
