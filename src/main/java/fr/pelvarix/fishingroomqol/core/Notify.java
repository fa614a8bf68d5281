/*
 * Shows in-game notifications in one of two modes, picked by Panel.clean() at the moment of each
 * call. When it is true, posts become timed cards that fade in and out below any pinned sticky
 * entries, and the cards come back as panel lines. Otherwise posts wait in a short queue and play
 * one at a time as a large centered banner: lines() supplies its text rows, and draw() paints the
 * icon, halo, sparkles and progress bar over them. All state is static and shared, and lines()
 * must run first each frame, because it advances the queue and sets the fields that slideY(),
 * fade() and draw() read.
 */
package fr.pelvarix.fishingroomqol.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class Notify {

    private Notify() {
    }

    public enum Kind { PRISE, OBJECTIF, INVENTAIRE, AUTRE }

    public static final int GREEN = 0x55DD66;
    public static final int GOLD = 0xFFCC33;
    public static final int ORANGE = 0xFFAA3C;

    private static final int ICON_H = 38;
    private static final int SEG_H = 8;
    private static final int SEG_W = 18;
    private static final int SEG_GAP = 3;
    /**
     * Banner and card lifetime in milliseconds; cards also get an extra 400 ms to fade out.
     */
    private static final long DURATION = 4000;
    private static final long LONG_DURATION = 5_000;

    /**
     * done and total drive the segmented progress bar, shown only when total > 0; duration is in
     * milliseconds and is 0 for sticky entries, which never expire.
     */
    private record Entry(Supplier<ItemStack> item, Identifier tex,
                         Component title, int color, Component sub, boolean sparkle,
                         boolean halo, int done, int total, long duration) {
    }

    /**
     * Banner backlog, capped at three in push(); the oldest waiting entry is dropped first.
     */
    private static final ArrayDeque<Entry> QUEUE = new ArrayDeque<>();

    private record Card(Entry e, long at) {
    }

    /**
     * Live cards with their start time, capped at four in push().
     */
    private static final List<Card> CARDS = new ArrayList<>();
    /**
     * Insertion order fixes the display order, and re-sticking an existing key replaces the entry
     * without moving it.
     */
    private static final LinkedHashMap<String, Entry> STICKY = new LinkedHashMap<>();

    public static void stick(String key, Supplier<ItemStack> item, Identifier tex,
                             String title, int color, String sub) {
        STICKY.put(key, new Entry(item, tex, Component.literal(title).withColor(color), color,
                Component.literal(sub == null ? "" : sub), false, false, 0, 0, 0));
    }

    public static void unstick(String key) {
        STICKY.remove(key);
    }

    /**
     * Removes every key with the prefix unless it is listed in keep, so callers can pass the full
     * set still valid.
     */
    public static void unstickAll(String prefix, Set<String> keep) {
        STICKY.keySet().removeIf(k -> k.startsWith(prefix) && !keep.contains(k));
    }

    private static List<Panel.Line> cards(boolean example) {
        List<Panel.Line> out = new ArrayList<>();
        if (!Qol.on("notify")) return out;
        long now = System.currentTimeMillis();
        // A card lives for its duration plus 400 ms; with DURATION that is 4400 ms.
        CARDS.removeIf(c -> now - c.at() > c.e().duration + 400);
        for (Entry e : STICKY.values()) out.add(card(e, 255));
        for (Card c : CARDS) {
            long age = now - c.at();
            // Fades in over 200 ms and out over the last 400 ms. At age 100, in = 0.5 and alpha is
            // 128; at age 4200, out2 = (4400 - 4200) / 400 = 0.5, also 128.
            float in = Math.min(1f, age / 200f);
            float out2 = Math.min(1f, (c.e().duration + 400 - age) / 400f);
            int ga = Math.round(255f * Math.clamp(Math.min(in, out2), 0f, 1f));
            out.add(card(c.e(), ga));
        }
        // The sample card appears only when nothing real is showing.
        if (out.isEmpty() && example) out.add(card(EXAMPLE, 255));
        return out;
    }

    /**
     * An item supplier takes priority over the texture, and an empty subtitle is passed as null.
     */
    private static Panel.Line card(Entry e, int a) {
        return Panel.Line.notif(
                e.item != null ? e.item : e.tex,
                e.title,
                e.sub.getString().isEmpty() ? null : e.sub,
                a);
    }

    public static Identifier icon(String name) {
        return Identifier.fromNamespaceAndPath(Qol.MOD_ID,
                "textures/gui/icons/" + name + ".png");
    }

    /**
     * Pulls the readable cause out of a message. For example, "⏸ Pause: inventaire plein !" loses
     * the symbol and the text up to the first ": ", then the trailing " !", and becomes
     * "Inventaire plein". Null gives an empty string.
     */
    public static String reason(String message) {
        if (message == null) return "";
        String s = message.replace("⏸", "").strip();
        int colon = s.indexOf(": ");
        if (colon >= 0) s = s.substring(colon + 2);
        s = s.replaceAll("[ .!]+$", "").strip();
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * AUTRE is always enabled by enabled(), and this entry has no sparkle, so it also chimes.
     */
    public static void post(String text) {
        big(Kind.AUTRE, null, icon("notify"), "Notification", GOLD, text, false);
    }

    public static void post(Kind kind, Component message) {
        push(kind, new Entry(null, icon("notify"), message, GOLD, Component.empty(),
                false, false, 0, 0, DURATION), true);
    }

    /**
     * Sparkling entries skip the chime. Returns false when the notification was refused.
     */
    public static boolean big(Kind kind, Supplier<ItemStack> item, Identifier tex,
                              String title, int color, String sub, boolean sparkle) {
        return push(kind, new Entry(item, tex, Component.literal(title).withColor(color), color,
                Component.literal(sub == null ? "" : sub).withColor(0xE6E6EB),
                sparkle, false, 0, 0, DURATION), !sparkle);
    }

    private static boolean push(Kind kind, Entry entry, boolean chime) {
        // A disabled module or kind drops the entry before it is queued and before any sound
        // plays.
        if (!Qol.on("notify") || !enabled(kind)) return false;
        if (Panel.clean()) {
            CARDS.add(new Card(entry, System.currentTimeMillis()));
            while (CARDS.size() > 4) CARDS.remove(0);
        } else {
            QUEUE.addLast(entry);
            while (QUEUE.size() > 3) QUEUE.pollFirst();
        }
        // The chime plays in both modes.
        if (chime && Qol.CONFIG.notifySound) {
            Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BELL, 1.3f));
        }
        return true;
    }

    public static boolean enabled(Kind k) {
        return switch (k) {
            case PRISE -> Qol.CONFIG.notifyRare;
            case OBJECTIF -> Qol.CONFIG.notifyQuest;
            case INVENTAIRE -> Qol.CONFIG.notifyInventory;
            case AUTRE -> true;
        };
    }

    /**
     * Sample shown in the banner or the card list when nothing is active; lines() recognises it by
     * identity.
     */
    private static final Entry EXAMPLE = new Entry(
            () -> new ItemStack(Items.TROPICAL_FISH), null,
            Component.literal("Prise légendaire").withColor(GOLD), GOLD,
            Component.literal("Brochet géant · 81,2 cm · 4,10 kg").withColor(0xE6E6EB),
            true, false, 0, 0, DURATION);

    private static Entry shown;
    private static long shownAt;
    /**
     * Non-null only while the sample is displayed, so the animations freeze at a settled pose.
     */
    private static Entry editing;

    /**
     * A queued entry's clock starts only when it is pulled here, so time spent waiting in the
     * queue does not count against its duration.
     */
    private static Entry current() {
        long now = System.currentTimeMillis();
        if (shown != null && now - shownAt > shown.duration) {
            shown = null;
        }
        if (shown == null && !QUEUE.isEmpty()) {
            shown = QUEUE.pollFirst();
            shownAt = now;
        }
        return shown;
    }

    public static List<Panel.Line> lines(boolean example) {
        if (Panel.clean()) {
            // Clearing the banner state makes slideY(), fade() and draw() fall back to their
            // neutral values in card mode.
            editing = null;
            shown = null;
            return cards(example);
        }
        Entry e = current();
        if (e == null && example) e = EXAMPLE;
        editing = e == EXAMPLE ? EXAMPLE : null;
        List<Panel.Line> out = new ArrayList<>();
        if (e == null) return out;
        // Blank space reserved for the icon that draw() paints above the title.
        out.add(Panel.Line.gap(ICON_H));
        out.add(Panel.Line.bigCentered(e.title));
        if (!e.sub.getString().isEmpty()) {
            out.add(Panel.Line.centered(e.sub));
        }
        if (e.total > 0) {
            // Room for the bar, which draw() paints near the bottom of the screen.
            out.add(Panel.Line.gap(SEG_GAP));
            out.add(Panel.Line.gap(SEG_H));
        }
        return out;
    }

    private static long age() {
        // A fixed age of 1000 ms is past every intro animation, so the sample renders fully
        // settled.
        return editing != null ? 1000 : System.currentTimeMillis() - shownAt;
    }

    public static int slideY() {
        if (shown == null || Panel.clean()) return 0;
        long age = age();
        // Quadratic ease from -14 to 0 over 250 ms; at age 125, t = 0.5 gives -3.5, which rounds
        // to -3.
        if (age >= 250) return 0;
        float t = 1f - age / 250f;
        return Math.round(-14f * t * t);
    }

    public static int fade() {
        if (shown == null || Panel.clean()) return 255;
        long age = age();
        float in = Math.min(1f, age / 200f);
        // Fades out over the last 500 ms. At age 3750 of 4000, out = 0.5 and the result is 128;
        // the result never goes below 8.
        float out = Math.min(1f, (shown.duration - age) / 500f);
        return Math.max(8, Math.round(255f * Math.clamp(Math.min(in, out), 0f, 1f)));
    }

    public static void draw(GuiGraphicsExtractor g, int sw, int sh) {
        if (Panel.clean()) return;
        Entry e = editing != null ? editing : shown;
        if (e == null) return;
        // Alpha comes from the panel, and values under 8 are raised to 8.
        int a = Math.clamp(Panel.textAlpha, 8, 255);
        int cx = sw / 2;
        int cy = 22;
        long age = age();

        if (e.halo) {
            float pulse = 0.75f + 0.25f * (float) Math.sin(age / 220.0);
            // Eight stacked squares with radius 20 down to 6, so the centre is covered most and
            // looks brightest; pulse swings between 0.5 and 1.0.
            for (int r = 20; r >= 6; r -= 2) {
                float falloff = 1f - (r - 6) / 16f;
                int ia = Math.round(a * pulse * 0.1f * falloff + a * 0.03f);
                g.fill(cx - r, cy - r, cx + r, cy + r,
                        (Math.clamp(ia, 0, 255) << 24) | GOLD);
            }
        }
        // The icon grows from 0.6 to full size over 250 ms; the 16 px sprite is doubled to 32 px.
        float scale = age < 250 ? 0.6f + 0.4f * (age / 250f) : 1f;

        if (e.item != null) {
            // Item rendering has no alpha, so the item is hidden until the panel is mostly opaque.
            // A supplier that throws or returns an empty stack is logged or replaced with a
            // pickaxe.
            if (a > 60) {
                ItemStack st = null;
                try {
                    st = e.item.get();
                } catch (Exception ex) {
                    Log.warn("Notify.draw", ex);
                }
                if (st == null || st.isEmpty()) {
                    st = new ItemStack(Items.NETHERITE_PICKAXE);
                }
                g.pose().pushMatrix();
                g.pose().translate(cx, cy);
                g.pose().scale(2f * scale, 2f * scale);
                g.item(st, -8, -8);
                g.pose().popMatrix();
            }
        } else if (e.tex != null) {
            g.pose().pushMatrix();
            g.pose().translate(cx, cy);
            g.pose().scale(2f * scale, 2f * scale);
            g.blit(RenderPipelines.GUI_TEXTURED, e.tex, -8, -8, 0f, 0f, 16, 16, 16, 16,
                    (a << 24) | 0xFFFFFF);
            g.pose().popMatrix();
        }

        if (e.sparkle) {
            // Fixed offsets around the icon. Each dot twinkles with its own phase, i * 1.7, and
            // grows into a larger plus shape when bright.
            int[][] dots = {{-26, -10}, {24, -13}, {-20, 12}, {27, 9}, {-8, -18}, {12, 17}};
            for (int i = 0; i < dots.length; i++) {
                float tw = (float) (0.5 + 0.5 * Math.sin(age / 300.0 + i * 1.7));
                int sa = Math.clamp(Math.round(a * (0.3f + 0.7f * tw)), 0, 255);
                int col = (sa << 24) | (i % 2 == 0 ? GOLD : 0xFFF2B0);
                int dx = cx + dots[i][0], dy = cy + dots[i][1];
                int s = tw > 0.6f ? 2 : 1;
                g.fill(dx - s, dy, dx + s + 1, dy + 1, col);
                g.fill(dx, dy - s, dx + 1, dy + s + 1, col);
            }
        }

        if (e.total > 0) {
            int total = e.total;
            // Up to six segments use SEG_W; with more, the segments stretch across the screen
            // width minus 8, with a minimum of 6. For sw = 320 and total = 10, (320 - 8 - 27) / 10
            // = 28.
            int segW = total > 6 ? Math.max(6, (sw - 8 - (total - 1) * SEG_GAP) / total) : SEG_W;
            int width = total * segW + (total - 1) * SEG_GAP;
            int x = cx - width / 2;
            // Resolves to sh - 10, and each segment is SEG_H - 4 = 4 px tall.
            int y = sh - 4 - SEG_H + 2;
            for (int i = 0; i < total; i++) {
                int sx = x + i * (segW + SEG_GAP);
                boolean on = i < e.done;
                // The most recently completed segment blinks every 150 ms during the first 900 ms.
                boolean blink = i == e.done - 1 && age < 900 && (age / 150) % 2 == 0;
                if (on && !blink) {
                    g.fill(sx, y, sx + segW, y + SEG_H - 4,
                            (a << 24) | e.color);
                } else {
                    g.fill(sx, y, sx + segW, y + SEG_H - 4,
                            (Math.round(a * 0.35f) << 24) | 0x303030);
                }
                if (on && !blink) {
                    g.fill(sx, y, sx + segW, y + 1, (Math.round(a * 0.6f) << 24) | 0xFFFFFF);
                }
            }
        }
    }
}
