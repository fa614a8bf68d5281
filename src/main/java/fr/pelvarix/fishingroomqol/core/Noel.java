/*
 * Provides a seasonal Christmas theme that is available only from November 1 to December 30 and
 * can be switched on and off from chat. On join, onJoin announces the theme once per season by
 * storing the season key in the config, and offers a clickable way back to the usual theme. The
 * drawing methods paint procedural pixel art with filled rectangles: character bitmaps, snow,
 * ornaments, garlands and sleighs. They keep no state of their own: every frame recomputes
 * positions from System.currentTimeMillis() and the deterministic noise hash, so the animations
 * stay consistent across frames.
 */
package fr.pelvarix.fishingroomqol.core;

import java.time.LocalDate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class Noel {

    private Noel() {
    }


    /**
     * December 31 is excluded, so the window runs from November 1 through December 30 inclusive.
     */
    public static boolean available() {
        LocalDate today = LocalDate.now();
        return today.getMonthValue() == 11
                || (today.getMonthValue() == 12 && today.getDayOfMonth() <= 30);
    }

    public static boolean autoNow() {
        return available();
    }

    /**
     * Yields a year-tagged key, "noel-" followed by the current year, so the announcement and the
     * opt-out check are tracked separately for each season.
     */
    public static String season() {
        return "noel-" + LocalDate.now().getYear();
    }


    public static void onJoin() {
        QolConfig c = Qol.CONFIG;
        if (!autoNow() || !c.eventThemes || Theme.optedOut(season())) {
            return;
        }
        if (season().equals(c.eventAnnounced)) {
            return;
        }
        // The key is stored and saved before the message is sent, so later joins in the same
        // season return at the previous check and the message appears once per season.
        c.eventAnnounced = season();
        c.save();
        Qol.say(Component.literal("❄ Le thème de Noël est activé jusqu'au 30 décembre. ")
                .withStyle(ChatFormatting.WHITE)
                .append(Component.literal("[Garder mon thème]").withStyle(s -> s.withColor(ChatFormatting.AQUA)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand("/frqol noel off"))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Revenir à ton thème habituel (rechangeable dans le hub > Réglages)"))))));
    }

    public static void set(boolean enable) {
        if (enable) {
            if (!available()) {
                Qol.say("Le thème de Noël n'est disponible qu'en novembre et jusqu'au 30 décembre.");
                return;
            }
            Theme.choose(Theme.NOEL);
            Qol.say(Component.literal("❄ Thème de Noël activé.").withStyle(ChatFormatting.WHITE));
        } else {
            // Prefers the current config theme unless it is null or "noel", and otherwise falls
            // back to themeBeforeEvent; if the chosen theme is itself an event theme, FISHING is
            // used instead.
            Theme t = Theme.byId((Qol.CONFIG.theme != null && !Qol.CONFIG.theme.equals("noel"))
                    ? Qol.CONFIG.theme : Qol.CONFIG.themeBeforeEvent);
            if (t.event()) {
                t = Theme.FISHING;
            }
            Theme.choose(t);
            Qol.say("Thème « " + t.label + " » remis.");
        }
    }


    /**
     * Sound event registered under the fishingroomqol namespace with path theme.noel.
     */
    private static final SoundEvent MUSIC_BOX = SoundEvent.createVariableRangeEvent(
            Identifier.fromNamespaceAndPath("fishingroomqol", "theme.noel"));

    public static void openSound() {
        if (!Qol.CONFIG.eventSound) {
            return;
        }
        try {
            // Plays as a UI sound at pitch 1.0 and volume 0.55; any exception is logged rather
            // than passed to the caller.
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(MUSIC_BOX, 1.0F, 0.55F));
        } catch (Exception e) {
            Log.warn("Noel.openSound", e);
        }
    }


    /**
     * Each character is one pixel, looked up by color(); '.' and any other unmapped character are
     * transparent.
     */
    private static final String[] TREE = {
            "....y....",
            "...yYy...",
            "....g....",
            "...ggg...",
            "..gGrGg..",
            "...ggg...",
            "..ggbgg..",
            ".gGgggGg.",
            "gggyggggg",
            "....t....",
            "...ttt..."
    };

    private static final String[] SLEIGH = {
            "..........................ss.....",
            ".bb....bb...............sRRs.....",
            "b..b..b..b.............sRwwRs....",
            ".bkkkkb.bkkkkb.........sRRRRs.RR.",
            "kkkkkkkkkkkkkkk..llllllRRRRRRRRR.",
            ".kkkkk..kkkkk....RRRRRRRRRRRRRRR.",
            ".k...k..k...k....RRRRRRRRRRRRRRR.",
            ".k...k..k...k.....yyyyyyyyyyyyyy.",
            "..................y............y."
    };

    private static final String[] GINGER = {
            ".bbb.",
            "bwbwb",
            ".bbb.",
            "bbwbb",
            ".bwb.",
            ".bbb.",
            "bb.bb"
    };

    /**
     * Maps a bitmap character to ARGB with the alpha clamped to 0..255, e.g. 'g' at alpha 230
     * gives 0xE62E8B3E. Unmapped characters return 0, which sprite treats as "skip"; no mapped
     * colour has rgb 0, so a mapped pixel is never skipped.
     */
    private static int color(char c, int alpha) {
        int rgb;
        switch (c) {
            case 'g':
                rgb = 0x2E8B3E;
                break;
            case 'G':
                rgb = 0x1E6A2C;
                break;
            case 'y':
                rgb = 0xFFD34A;
                break;
            case 'Y':
                rgb = 0xFFF2A0;
                break;
            case 'r':
            case 'R':
                rgb = c == 'R' ? 0xC8232C : 0xE8343C;
                break;
            case 'w':
                rgb = 0xFFFFFF;
                break;
            case 'k':
                rgb = 0x7A4E2A;
                break;
            case 'l':
                rgb = 0x5A3A1E;
                break;
            case 't':
                rgb = 0x6B4423;
                break;
            case 's':
                rgb = 0xFFE0C8;
                break;
            case 'b':
                rgb = 0xB0703A;
                break;
            default:
                rgb = -1;
                break;
        }
        return rgb < 0 ? 0 : (Math.clamp(alpha, 0, 255) << 24) | rgb;
    }

    /**
     * Draws each non-transparent character as a scale-by-scale square; flip mirrors a row within
     * that row's own width, so rows must be equally long for the mirror to stay aligned.
     */
    private static void sprite(GuiGraphicsExtractor g, String[] bitmap, int x, int y, int scale, int alpha, boolean flip) {
        for (int row = 0; row < bitmap.length; row++) {
            String line = bitmap[row];
            int width = line.length();
            for (int col = 0; col < width; col++) {
                int color = color(line.charAt(col), alpha);
                if (color == 0) {
                    continue;
                }
                int sx = flip ? width - 1 - col : col;
                g.fill(x + sx * scale, y + row * scale, x + sx * scale + scale, y + row * scale + scale, color);
            }
        }
    }

    /**
     * Integer hash of (i, salt) with wrapping multiplies, reduced to its low 16 bits and scaled
     * into 0..1. The same inputs always give the same value, so each snowflake or ornament keeps
     * its traits from frame to frame, and different salts give independent traits.
     */
    private static float noise(int i, int salt) {
        int h = i * 374761393 + salt * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        h = h ^ (h >>> 16);
        return ((h & 0xFFFF) / 65535f);
    }


    public static void hubBehind(GuiGraphicsExtractor g, int fw, int fh) {
        long now = System.currentTimeMillis();
        // Flake count grows with area but never drops below 40; a 400x300 frame gives 120000/5000
        // = 24, so 40 are drawn.
        snow(g, fw, fh, now, Math.max(40, fw * fh / 5000), 200);
        long cycle = now % 30_000L;
        // The sleigh appears only in the first 8 s of every 30 s, moving from fw+40 to -80 so its
        // 33 px width enters and leaves fully off-screen, and bobbing ±3 px over two sine periods.
        if (cycle < 8_000L) {
            float p = cycle / 8_000f;
            int x = Math.round(fw + 40 - p * (fw + 120));
            int y = 8 + Math.round((float) Math.sin(p * Math.PI * 4) * 3f);
            sprite(g, SLEIGH, x, y, 1, 230, false);
        }
    }

    private static void snow(GuiGraphicsExtractor g, int fw, int fh, long now, int count, int maxAlpha) {
        for (int i = 0; i < count; i++) {
            // Fall speed ranges from 12 to 34 px per second for each flake.
            float speed = 12 + noise(i, 1) * 22;
            // Wraps over fh+20 and then shifts up by 10, so flakes appear above the top edge and
            // vanish below the bottom instead of popping in.
            float y = (noise(i, 2) * (fh + 20) + (now / 1000f) * speed) % (fh + 20) - 10;
            float sway = (float) Math.sin(now / 1400.0 + i) * 6 + noise(i, 3) * fw;
            // Sway lies roughly between -6 and fw+6; adding fw before the modulo keeps slightly
            // negative values on screen by wrapping them to the right edge.
            float x = (sway + fw) % fw;
            // About one flake in five is 2 px; opacity ranges from half to full maxAlpha.
            int size = noise(i, 4) > 0.8f ? 2 : 1;
            int a = Math.round(maxAlpha * (0.5f + noise(i, 5) * 0.5f));
            g.fill(Math.round(x), Math.round(y), Math.round(x) + size, Math.round(y) + size,
                    (a << 24) | 0xFFFFFF);
        }
    }

    public static void hubFront(GuiGraphicsExtractor g, Font font, int fw, int fh, int px, int py, int pw, int ph) {
        long now = System.currentTimeMillis();
        // The candy-cane frame sits 3 px outside the panel rectangle on every side.
        candyCane(g, px - 3, py - 3, pw + 6, ph + 6, 3);
        int[] colours = {0xFFE8343C, 0xFFFFD34A, 0xFF3A7BFF, 0xFF2FAE4A, 0xFFE8343C};
        int anchors = 5;
        for (int i = 0; i < anchors; i++) {
            // The five ornaments are spaced evenly at pw*(i+1)/6 across the panel width.
            int x = px + pw * (i + 1) / (anchors + 1);
            float off = (float) Math.sin(now / 900.0 + i * 1.7) * 3f;
            // With py = 100, drop ranges from 18 to 78, and anchorY from 82 down to 62; the clamp
            // to 4 keeps ornaments on screen when the panel is near the top.
            int drop = 18 + Math.round(noise(i, 9) * Math.max(10, py - 40));
            int anchorY = Math.max(4, py - 12 - drop / 3);
            int ox = Math.round(x + off);
            // The string runs from the top of the screen to the swaying ornament, so it tilts as
            // off changes.
            line(g, x, 0, ox, anchorY, 0xC0D8D8D8);
            ball(g, ox - 3, anchorY, colours[i % colours.length]);
        }

        garland(g, px - 3, py - 6, pw + 6, now);

        for (int sx = 0; sx < fw; sx += 2) {
            // Two summed sines give a snowbank along the bottom whose height varies between about
            // 2 and 8 px.
            int drift = 5 + Math.round((float) (Math.sin(sx / 13.0) * 2 + Math.sin(sx / 5.3) * 1));
            g.fill(sx, fh - drift, sx + 2, fh, 0xF0FFFFFF);
        }
        for (int k = 0; k < 3; k++) {
            float x = (now / 1000f * (6 + k * 2) + k * 140) % (fw + 40);
            boolean flip = k % 2 == 0;
            // Even-indexed figures walk left to right and odd ones right to left; odd ones are
            // mirrored so they face their direction of travel.
            int sx = flip ? Math.round(x) - 20 : Math.round(fw - x);
            // Each figure hops 1 px every 220 ms, and the +k offsets adjacent figures so they hop
            // out of step.
            int hop = ((now / 220L + k) % 2 == 0) ? 0 : 1;
            // The 7-row sprite ends at fh-9, standing in the snowbank.
            sprite(g, GINGER, sx, fh - 9 - 7 + hop, 1, 255, !flip);
        }
    }

    /**
     * Stripes change colour every 4 px in 2 px segments; the Math.min calls trim the last segment
     * so it does not overrun the frame.
     */
    private static void candyCane(GuiGraphicsExtractor g, int x, int y, int extent, int length, int thickness) {
        int red = 0xFFD8262E;
        int white = 0xFFF8F4F0;

        for (int sx = 0; sx < extent; sx += 2) {
            boolean cycle = (sx / 4) % 2 == 0;
            g.fill(x + sx, y, x + Math.min(extent, sx + 2), y + thickness, cycle ? red : white);
            // The bottom edge is offset by 2 px so its stripes do not line up with the top edge.
            boolean cycle2 = ((sx + 2) / 4) % 2 == 0;
            g.fill(x + sx, y + length - thickness, x + Math.min(extent, sx + 2), y + length, cycle2 ? red : white);
        }
        // The side loops start and stop at thickness so corners are not drawn twice; the right
        // side uses inverted colours.
        for (int sy = thickness; sy < length - thickness; sy += 2) {
            boolean cycle = (sy / 4) % 2 == 0;
            g.fill(x, y + sy, x + thickness, y + Math.min(length - thickness, sy + 2), cycle ? red : white);
            g.fill(x + extent - thickness, y + sy, x + extent, y + Math.min(length - thickness, sy + 2),
                    cycle ? white : red);
        }
    }

    private static void garland(GuiGraphicsExtractor g, int x, int y, int extent, long now) {
        for (int step = 0; step < extent; step += 2) {
            int wave = (int) Math.round(Math.sin(step / 6.0) * 1.5);
            g.fill(x + step, y + 2 + wave, x + step + 2, y + 6 + wave,
                    step / 2 % 3 == 0 ? 0xFF1E6A2C : 0xFF2E8B3E);
        }
        int[] palette = {0xFFFF4A4A, 0xFFFFD34A, 0xFF4AA8FF, 0xFF5CFF7A};
        int index = 0;
        // A bulb is placed every 14 px from 6 px in, stopping 4 px short of the end.
        for (int step = 6; step < extent - 4; step += 14, index++) {
            // Each bulb is dark one third of the time, and the +index offset makes the dark bulb
            // appear to move along the garland every 450 ms.
            boolean lit = (now / 450L + index) % 3L != 0L;
            int lamp = palette[index % palette.length];
            int wave = (int) Math.round(Math.sin(step / 6.0) * 1.5);
            int bulbX = x + step, bulbY = y + 6 + wave;
            g.fill(bulbX, bulbY, bulbX + 3, bulbY + 3, lit ? lamp : Theme.mix(lamp, 0xFF000000, 0.6f));
            if (lit) {
                g.fill(bulbX - 1, bulbY - 1, bulbX + 4, bulbY + 4, Theme.withAlpha(lamp, 50));
            }
        }
    }

    private static void ball(GuiGraphicsExtractor g, int x, int y, int colour) {
        g.fill(x + 2, y - 2, x + 5, y, 0xFFC9A44A);
        int darker = Theme.mix(colour, 0xFF000000, 0.3f);
        // Two overlapping rectangles form a 7x7 body with its corners cut off, topped by a gold
        // cap 2 px high.
        g.fill(x + 1, y, x + 6, y + 7, colour);
        g.fill(x, y + 1, x + 7, y + 6, colour);
        g.fill(x + 2, y + 1, x + 3, y + 3, 0xC0FFFFFF);
        g.fill(x + 1, y + 5, x + 6, y + 6, darker);
    }

    private static void line(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int colour) {
        // Steps once per pixel along the longer axis using integer interpolation; a zero-length
        // segment draws nothing, not even one point.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        if (steps == 0) {
            return;
        }
        for (int i = 0; i <= steps; i++) {
            int x = x0 + (x1 - x0) * i / steps;
            int y = y0 + (y1 - y0) * i / steps;
            g.fill(x, y, x + 1, y + 1, colour);
        }
    }


    public static void title(GuiGraphicsExtractor g, int x, int y) {
        sprite(g, TREE, x, y, 1, 255, false);
        // Every other 400 ms, the star tip at column 4 of row 0 flashes white.
        if ((System.currentTimeMillis() / 400L) % 2L == 0L) {
            g.fill(x + 4, y, x + 5, y + 1, 0xFFFFFFFF);
        }
    }


    private static final String[] BAUBLE = {
            "....yy....",
            "...yYYy...",
            "...rrrr...",
            ".rrwrrrrr.",
            "rrwrrrrrrr",
            "rrrrrrrrRr",
            "rrrrrrrRRr",
            ".rrrrrRRr.",
            "..rRRRRr..",
            "....rr...."
    };

    public static void panel(GuiGraphicsExtractor g, int fw, int fh, int slot) {
        long now = System.currentTimeMillis();
        // The rim alpha pulses between 20 and 120; slot shifts the phase so neighbouring panels
        // pulse out of step.
        int rim = (int) (70 + 50 * Math.sin(now / 420.0 + slot));
        g.outline(0, 0, fw, fh, Theme.withAlpha(0xE8343C, rim));

        int glint = Math.round(40 + 50 * (0.5f + 0.5f * (float) Math.sin(now / 650.0 + slot * 1.7)));
        // The 10 px bauble starts at fw-7 and y = -4, so it overhangs the top-right corner by 3 px
        // on the right and 4 px above.
        int bx = fw - 7;
        int by = -4;
        // The two halo rectangles use a third and a half of the glint alpha (40..90), forming a
        // soft glow that brightens inward.
        g.fill(bx - 2, by + 1, bx + 12, by + 11, Theme.withAlpha(0xFF4040, glint / 3));
        g.fill(bx - 1, by + 2, bx + 11, by + 10, Theme.withAlpha(0xFF6A5A, glint / 2));
        sprite(g, BAUBLE, bx, by, 1, 255, false);
    }

    public static void hudCritter(GuiGraphicsExtractor g, int screenW) {
        long now = System.currentTimeMillis();
        long cycle = 45_000L;
        long passage = 5_000L;
        long t = now % cycle;
        // The sleigh is drawn only during the first 5 s of each 45 s cycle, crossing from
        // screenW+20 to -40, so its 33 px leave the screen whole.
        if (t > passage) {
            return;
        }
        double progress = (double) t / passage;
        int x = (int) (screenW + 20 - progress * (screenW + 60));
        // The sleigh bobs ±6 px around y = 30 over two and a half sine periods, drawn at alpha
        // 200.
        int y = 30 + (int) Math.round(Math.sin(progress * Math.PI * 5) * 6);
        sprite(g, SLEIGH, x, y, 1, 200, false);
    }
}
