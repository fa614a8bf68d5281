/*
 * Shows a full-screen editor over the HUD where the player drags, rescales, fades and hides panels
 * and switches layout profiles. items() rebuilds the list of on-screen boxes on every call, from
 * Hud panels placed by Hud.placed and from externals that report their own box, skipping modules
 * that are off. Hit-testing, snapping and drawing all read that fresh list. Buttons and mouse
 * handlers change the shared selected id and the Hud layouts, then call refresh, which rewrites
 * the label buttons and saves the config. Every profile is captured as JSON when the screen is
 * built, and removed() compares against that capture to mark changed profiles in customProfiles.
 */
package fr.pelvarix.fishingroomqol.core;

import com.google.gson.Gson;

import fr.pelvarix.fishingroomqol.features.MusicHud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * HUD layout editor: drag panels, resize them with the wheel, change their opacity, hide them with a
 * right click, snap them to guides and switch between layout profiles.
 */
public class HudEditorScreen extends Screen {
    /**
     * Snap reach in pixels: snap() starts its best distance at SNAP + 1 and takes only strictly
     * smaller ones, so a guide snaps when it is 0 to 6 pixels away.
     */
    private static final int SNAP = 6;

    private final Screen parent;
    /**
     * Id of the chosen item, or null when nothing is chosen; the alpha, scale and reset buttons,
     * the labels and dragging all act on it.
     */
    private String selected;
    private boolean dragging;
    /**
     * offX and offY hold the gap from the item's top-left corner to the press point, so the
     * grabbed spot stays under the cursor while dragging.
     */
    private int offX;
    private int offY;
    private Button profileLabel;
    private Button snapButton;
    private Button alphaLabel;
    private Button scaleLabel;

    public HudEditorScreen(Screen parent) {
        super(Component.literal("Modifier le HUD"));
        this.parent = parent;
    }

    /**
     * Screen box of one panel or external item. placed is null for externals, so only Hud panels
     * get their background drawn here.
     */
    private record Item(String id, String label, int x, int y, int w, int h, boolean visible, Hud.Placed placed) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Panels come first and externals after. at() scans from the end, so where boxes overlap the
     * later item wins the hit.
     */
    private List<Item> items() {
        List<Item> out = new ArrayList<>();
        for (Panel p : Hud.panels()) {
            if (!Qol.on(p.module)) continue;
            Hud.Placed pl = Hud.placed(p, true, width, height);
            if (pl == null) continue;
            out.add(new Item(p.id, p.label, pl.x(), pl.y(), pl.sw(), pl.sh(), Hud.layout(p.id).visible, pl));
        }
        for (var e : Hud.externals().entrySet()) {
            if (!Qol.on(e.getValue().module())) continue;
            int[] b = e.getValue().box(width, height);
            if (b == null) continue;
            out.add(new Item(e.getKey(), e.getValue().label(), b[0], b[1], b[2], b[3], e.getValue().visible(), null));
        }
        return out;
    }

    @Override
    protected void init() {
        // Two button rows sit at height - 48 and height - 24, with the reset-all button above the
        // first row.
        int cx = width / 2;
        int row = height - 48;
        addRenderableWidget(Button.builder(Component.literal("<"), b -> {
            List<String> n = Hud.profileNames();
            // Steps back one profile with wrap-around: with 3 profiles and the active one at index
            // 0, (0 - 1 + 3) % 3 = 2 selects the last.
            Hud.switchProfile(n.get(((n.indexOf(Qol.CONFIG.activeProfile) - 1) + n.size()) % n.size()));
            refresh();
        }).bounds(cx - 160, row, 20, 20).build());
        // Disabled button used only as a text label; refresh fills its message.
        profileLabel = addRenderableWidget(Button.builder(Component.empty(), b -> {})
                .bounds(cx - 138, row, 116, 20).build());
        profileLabel.active = false;
        addRenderableWidget(Button.builder(Component.literal(">"), b -> {
            Hud.nextProfile();
            refresh();
        }).bounds(cx - 20, row, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal("+ Profil"), b -> {
            // Starts from the profile count plus one and counts up until the name is free: with
            // "Profil 1" and "Profil 3" existing, n = 3 is taken, so "Profil 4" is used.
            int n = Hud.profileNames().size() + 1;
            String name = "Profil " + n;
            while (Qol.CONFIG.profiles.containsKey(name)) name = "Profil " + (++n);
            Hud.newProfile(name);
            refresh();
        }).bounds(cx + 4, row, 60, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Supprimer"), b -> {
            Hud.deleteProfile(Qol.CONFIG.activeProfile);
            refresh();
        }).bounds(cx + 68, row, 60, 20).build());
        snapButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
            Qol.CONFIG.snap = !Qol.CONFIG.snap;
            refresh();
        }).bounds(cx + 132, row, 90, 20).build());
        int row2 = row + 24;
        // Opacity moves in steps of 20 on the 0–255 scale.
        addRenderableWidget(Button.builder(Component.literal("−"), b -> alpha(-20)).bounds(cx - 160, row2, 20, 20).build());
        alphaLabel = addRenderableWidget(Button.builder(Component.empty(), b -> {})
                .bounds(cx - 138, row2, 116, 20).build());
        alphaLabel.active = false;
        addRenderableWidget(Button.builder(Component.literal("+"), b -> alpha(20)).bounds(cx - 20, row2, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal("−"), b -> scale(-0.1f)).bounds(cx + 4, row2, 20, 20).build());
        scaleLabel = addRenderableWidget(Button.builder(Component.empty(), b -> {})
                .bounds(cx + 26, row2, 76, 20).build());
        scaleLabel.active = false;
        addRenderableWidget(Button.builder(Component.literal("+"), b -> scale(0.1f)).bounds(cx + 104, row2, 20, 20).build());
        // Resets only the selected item; with nothing selected it just refreshes.
        addRenderableWidget(Button.builder(Component.literal("Réinit."), b -> {
            if (selected != null) Hud.reset(selected);
            refresh();
        }).bounds(cx + 128, row2, 44, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Terminé").withStyle(ChatFormatting.GREEN), b -> onClose())
                .bounds(cx + 176, row2, 56, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Tout réinitialiser"), b -> {
            Hud.resetAll();
            refresh();
        }).bounds(cx + 132, row - 24, 100, 20).build());
        // The labels are built empty, so they need this first fill.
        refresh();
    }

    private void alpha(int delta) {
        // Ids for which Hud.panel gives null are ignored, and so is an empty selection.
        if (selected == null || Hud.panel(selected) == null) return;
        var l = Hud.layout(selected);
        // Clamped to 0–255: 250 + 20 = 270 becomes 255.
        l.alpha = Math.clamp(l.alpha + delta, 0, 255);
        refresh();
    }

    private void scale(float delta) {
        if (selected == null || Hud.panel(selected) == null) return;
        var l = Hud.layout(selected);
        // Rounds to one decimal so float error does not pile up over repeated presses, then
        // clamps: 2.5 + 0.1 = 2.6 is held at 2.5.
        l.scale = Math.clamp(Math.round((l.scale + delta) * 10f) / 10f, 0.3f, 2.5f);
        refresh();
    }

    /**
     * Runs after every change and saves the config each time, so button edits persist at once.
     */
    private void refresh() {
        profileLabel.setMessage(Component.literal("Profil : " + Qol.CONFIG.activeProfile));
        snapButton.setMessage(Component.literal("Aimantage : " + (Qol.CONFIG.snap ? "oui" : "non")));
        if (selected != null && Hud.panel(selected) != null) {
            // Shows alpha as a percentage: 255 gives 100 %, 128 gives round(50.2) = 50 %.
            alphaLabel.setMessage(Component.literal("Opacité : " + Math.round(Hud.layout(selected).alpha * 100f / 255f) + " %"));
            scaleLabel.setMessage(Component.literal("Taille : " + Math.round(Hud.layout(selected).scale * 100f) + " %"));
        } else {
            alphaLabel.setMessage(Component.literal("Opacité : choisis un panneau").withStyle(ChatFormatting.GRAY));
            scaleLabel.setMessage(Component.literal("Taille : —").withStyle(ChatFormatting.GRAY));
        }
        Qol.CONFIG.save();
    }

    private Item at(double mx, double my) {
        List<Item> items = items();
        // Scans backwards so the item drawn last, on top, is found first.
        for (int i = items.size() - 1; i >= 0; i--) if (items.get(i).contains(mx, my)) return items.get(i);
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        // Widgets get the click first, so buttons lying over a panel still work.
        if (super.mouseClicked(e, dbl)) return true;
        Item hit = at(e.x(), e.y());
        // A click on empty space clears the selection and leaves the event unconsumed.
        if (hit == null) {
            selected = null;
            refresh();
            return false;
        }
        selected = hit.id();
        // Right button toggles visibility, left button starts a drag; any other button only
        // selects.
        if (e.button() == 1) {
            Hud.toggleVisible(hit.id());
        } else if (e.button() == 0) {
            dragging = true;
            offX = (int) Math.round(e.x()) - hit.x();
            offY = (int) Math.round(e.y()) - hit.y();
        }
        refresh();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        if (dragging && selected != null) {
            Item self = null;
            List<Item> items = items();
            // Looks up the selected item in the fresh list; if its module was turned off or it
            // lost its placement, it is missing and the drag does nothing.
            for (Item it : items) if (it.id().equals(selected)) self = it;
            if (self == null) return true;
            int nx = (int) Math.round(e.x()) - offX;
            int ny = (int) Math.round(e.y()) - offY;
            // Snapping runs before the clamp, so a snapped position is still pulled back inside
            // the screen.
            if (Qol.CONFIG.snap) {
                int[] s = snap(nx, ny, self.w(), self.h(), items);
                nx = s[0];
                ny = s[1];
            }
            // Math.max keeps the upper bound at least 0, because Math.clamp throws when min
            // exceeds max, as happens for an item wider than the screen.
            nx = Math.clamp(nx, 0, Math.max(0, width - self.w()));
            ny = Math.clamp(ny, 0, Math.max(0, height - self.h()));
            // Externals move themselves; Hud panels are moved through their layout entry.
            var ext = Hud.externals().get(selected);
            if (ext != null) ext.moveTo(nx, ny, width, height);
            else Hud.moveTo(Hud.layout(selected), nx, ny, self.w(), self.h(), width, height);
            return true;
        }
        return super.mouseDragged(e, dx, dy);
    }

    /**
     * Each candidate is {coordinate, kind}: kind 0 puts the item's left or top edge on it, kind 1
     * its right or bottom edge, kind 2 its centre. Guides are 4-pixel screen margins, screen
     * centre lines and the edges of every other item. Each axis is solved on its own, and on ties
     * the first candidate wins.
     */
    private int[] snap(int nx, int ny, int w, int h, List<Item> items) {
        int bx = nx;
        int by = ny;
        int bestX = SNAP + 1, bestY = SNAP + 1;
        List<int[]> xs = new ArrayList<>(List.of(new int[]{4, 0}, new int[]{width - 4, 1}, new int[]{width / 2, 2}));
        List<int[]> ys = new ArrayList<>(List.of(new int[]{4, 0}, new int[]{height - 4, 1}, new int[]{height / 2, 2}));
        for (Item it : items) {
            if (it.id().equals(selected)) continue;
            xs.add(new int[]{it.x(), 0});
            xs.add(new int[]{it.x() + it.w(), 1});
            // These two place the item 2 pixels clear of the other item's right side or left side.
            xs.add(new int[]{it.x() + it.w() + 2, 0});
            xs.add(new int[]{it.x() - 2, 1});
            ys.add(new int[]{it.y(), 0});
            ys.add(new int[]{it.y() + it.h(), 1});
            ys.add(new int[]{it.y() + it.h() + 2, 0});
            ys.add(new int[]{it.y() - 2, 1});
        }
        for (int[] s : xs) {
            // With width 320, w 50 and nx 133, the centre guide 160 (kind 2) gives edge 160 - 25 =
            // 135 at distance 2, so the item snaps to x = 135.
            int edge = s[1] == 0 ? s[0] : s[1] == 1 ? s[0] - w : s[0] - w / 2;
            int d = Math.abs(edge - nx);
            if (d < bestX) {
                bestX = d;
                bx = edge;
            }
        }
        for (int[] s : ys) {
            int edge = s[1] == 0 ? s[0] : s[1] == 1 ? s[0] - h : s[0] - h / 2;
            int d = Math.abs(edge - ny);
            if (d < bestY) {
                bestY = d;
                by = edge;
            }
        }
        return new int[]{bx, by};
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        // Dragging moves layouts without saving, so the save happens here when the button is let
        // go.
        dragging = false;
        Qol.CONFIG.save();
        return super.mouseReleased(e);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        Item hit = at(mx, my);
        // The wheel rescales only Hud panels under the cursor; upward scroll grows by 0.1, with
        // the same rounding and 0.3–2.5 range as scale(). It also selects the panel.
        if (hit != null && sy != 0 && Hud.panel(hit.id()) != null) {
            var l = Hud.layout(hit.id());
            l.scale = Math.clamp(Math.round((l.scale + (sy > 0 ? 0.1f : -0.1f)) * 10f) / 10f, 0.3f, 2.5f);
            selected = hit.id();
            refresh();
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // Dims the game view and draws faint lines on the screen centre, where the centre snap
        // guides lie.
        g.fill(0, 0, width, height, 0x30000000);
        g.fill(width / 2, 0, width / 2 + 1, height, 0x18FFFFFF);
        g.fill(0, height / 2, width, height / 2 + 1, 0x18FFFFFF);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractRenderState(g, mx, my, pt);
        int accent = Theme.accent();
        Item hover = at(mx, my);
        for (Item it : items()) {
            if (it.placed() != null) {
                var l = Hud.layout(it.id());
                // Hidden panels are still drawn, with opacity capped at 60 and a dark overlay, so
                // they can be found and shown again.
                Hud.drawPanel(g, it.placed(), it.visible() ? l.alpha : Math.min(l.alpha, 60), it.placed().scale());
                if ("music".equals(it.id())) MusicHud.drawArt(g, it.placed(), it.placed().scale());
                if (!it.visible()) g.fill(it.x(), it.y(), it.x() + it.w(), it.y() + it.h(), 0x90101010);
            }
            // Outline colour: accent for the selection, solid white for the hovered item, matched
            // by id as well, and translucent white otherwise.
            int color = it.id().equals(selected) ? accent : (it == hover || (hover != null && hover.id().equals(it.id()))) ? 0xFFFFFFFF : 0x80FFFFFF;
            g.outline(it.x() - 1, it.y() - 1, it.w() + 2, it.h() + 2, color);
            if (!it.visible()) {
                g.centeredText(font, Component.literal("masqué · clic droit").withStyle(ChatFormatting.RED),
                        it.x() + it.w() / 2, it.y() + it.h() / 2 - 4, 0xFFFFFFFF);
            }
        }
        if (hover != null) g.setTooltipForNextFrame(font, Component.literal(hover.label()), mx, my);
        g.centeredText(font,
                Component.literal("Clique un panneau : taille et opacité en bas · Glisser : déplacer · Molette : taille · Clic droit : masquer")
                        .withStyle(ChatFormatting.YELLOW),
                width / 2, height - 86, 0xFFFFFFFF);
    }

    /**
     * Set at construction, before any edit, so it holds every profile as it was when the editor
     * opened.
     */
    private final Map<String, String> before = snapshot();

    private static Map<String, String> snapshot() {
        Map<String, String> m = new HashMap<>();
        Gson g = new Gson();
        // Each profile is turned into a Gson JSON string, so plain string equality detects any
        // change.
        for (var e : Qol.CONFIG.profiles.entrySet()) m.put(e.getKey(), g.toJson(e.getValue()));
        return m;
    }

    /** Leaving the editor records which profiles were changed. */
    @Override
    public void removed() {
        // A profile that is new, with no earlier entry, or whose JSON differs is added to
        // customProfiles; profiles deleted in the editor do not show up here.
        for (var e : snapshot().entrySet()) {
            if (!e.getValue().equals(before.get(e.getKey()))) Qol.CONFIG.customProfiles.add(e.getKey());
        }
        Qol.CONFIG.save();
        super.removed();
    }

    @Override
    public void onClose() {
        Qol.CONFIG.save();
        // Goes back to the screen that opened the editor, after saving.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while the editor is open.
        return false;
    }
}
