/*
 * Checks once per game session whether a newer release exists and announces it. onJoin() schedules
 * fetch() on a background thread after 8 seconds. fetch() reads the "fishingroom-qol" entry of a
 * JSON file, compares its version with the running one through newer() and parts(), and passes
 * announce() to the client thread through mc.execute. announce() plays a sound, sends a chat line
 * with a clickable link, and fills latest and shownAt. The HUD renderer reads latest and shownAt
 * to draw a toast for SHOWN_MS.
 */
package fr.pelvarix.fishingroomqol.features;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.pelvarix.fishingroomqol.FishingRoomQoL;
import fr.pelvarix.fishingroomqol.core.Log;
import fr.pelvarix.fishingroomqol.core.Qol;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

/**
 * Au moment où on rejoint une partie, on regarde sur mon site si une version
 * plus récente est sortie. S'il y en a une, un toast à l'écran, un son, et un
 * message dans le chat avec le lien de téléchargement.
 *
 * Une seule requête HTTP vers un petit JSON sur le site.
 */
public final class UpdateCheck implements HudElement {

    /**
     * The base address can be replaced with the fishingroomqol.site system property. The versions
     * file and the download page are both built from it.
     */
    public static final String SITE = System.getProperty("fishingroomqol.site", "https://qolmods.example");

    private static final URI VERSIONS = URI.create(SITE + "/versions.json");
    private static final String PAGE = SITE + "/fishingroom-qol/";
    private static final Identifier LOGO = Identifier.fromNamespaceAndPath("fishingroomqol", "textures/gui/bf_logo.png");
    private static final FontDescription LOGO_FONT =
            new FontDescription.Resource(Identifier.fromNamespaceAndPath("fishingroomqol", "logo"));
    private static final long SHOWN_MS = 15_000;

    private static boolean checked;
    private static String latest;
    private static String url = PAGE;
    private static long shownAt;

    /** Une seule vérification par session. */
    public static void onJoin() {
        // checked is set before the request runs, so a failed request is not retried during the
        // session. When the check is turned off, checked stays false, so turning it on lets the
        // next join check.
        if (checked || !Qol.CONFIG.updateCheck) return;
        checked = true;
        // Petit délai de 8 secondes avant la requête.
        CompletableFuture.runAsync(UpdateCheck::fetch, CompletableFuture.delayedExecutor(8, TimeUnit.SECONDS));
    }

    private static void fetch() {
        try {
            HttpResponse<String> response = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(8))
                    .build()
                    .send(HttpRequest.newBuilder(VERSIONS)
                            .timeout(Duration.ofSeconds(8))
                            .header("User-Agent", "FishingRoomQoL/" + FishingRoomQoL.version())
                            .GET()
                            .build(),
                            HttpResponse.BodyHandlers.ofString());
            // A non-200 answer is dropped silently. Malformed JSON throws and is logged by the
            // catch below.
            if (response.statusCode() != 200) return;
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            JsonObject mine = json.getAsJsonObject("fishingroom-qol");
            if (mine == null || !mine.has("version")) return;
            String version = mine.get("version").getAsString().trim();
            // The link from the JSON replaces the default page even when no newer version follows.
            if (mine.has("url")) url = mine.get("url").getAsString();
            // A version the user chose to skip is never announced. Example: newer("1.10", "1.9")
            // is true, because segment 10 is greater than 9.
            if (!newer(version, FishingRoomQoL.version()) || version.equals(Qol.CONFIG.skippedVersion)) return;
            Minecraft mc = Minecraft.getInstance();
            mc.execute(() -> announce(mc, version));
        } catch (Exception e) {
            Log.warn("UpdateCheck", e);
        }
    }

    /** true si {@code candidate} est une version plus récente que {@code current}, par segments numériques. */
    static boolean newer(String candidate, String current) {
        int[] a = parts(candidate);
        int[] b = parts(current);
        // Missing segments count as 0. So "1.8" and "1.8.0" are equal, and the loop ends with
        // false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int[] parts(String version) {
        // « 1.8.0-beta » se compare comme « 1.8.0 », le suffixe de pré-release n'entre pas en compte ici.
        String[] split = version.replaceAll("[^0-9.].*$", "").split("\\.");
        int[] out = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            try {
                out[i] = Integer.parseInt(split[i]);
            } catch (NumberFormatException e) {
                out[i] = 0;
            }
        }
        return out;
    }

    private static void announce(Minecraft mc, String version) {
        if (mc.player == null) return; // la partie s'est fermée pendant le téléchargement
        // Setting latest starts the toast in extractRenderState.
        latest = version;
        shownAt = System.currentTimeMillis();
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.2F, 0.6F));

        MutableComponent logo = Component.literal("\ue000").withStyle(s -> s.withFont(LOGO_FONT).withColor(0xFFFFFF));
        MutableComponent link = Component.literal("[Télécharger sur qolmods.example]")
                .withStyle(s -> s.withColor(ChatFormatting.AQUA)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent.OpenUrl(URI.create(url)))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Ouvrir " + url))));
        mc.player.sendSystemMessage(Component.empty()
                .append(logo)
                .append(Component.literal(" FishingRoom QoL " + version + " est disponible").withStyle(ChatFormatting.GOLD))
                .append(Component.literal(" (tu as la " + FishingRoomQoL.version() + "). ").withStyle(ChatFormatting.GRAY))
                .append(link));
    }

    // --- Toast -------------------------------------------------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, DeltaTracker tickCounter) {
        if (latest == null) return;
        long age = System.currentTimeMillis() - shownAt;
        // Once shown for 15 seconds, the toast clears latest and is not drawn again until the next
        // announce.
        if (age > SHOWN_MS) {
            latest = null;
            return;
        }
        Font font = Minecraft.getInstance().font;
        // The toast fades in over 300 ms and out over the last 600 ms. Example: at age 150 ms,
        // fadeIn is 0.5 and a is 128; at 14,700 ms, (15,000 − 14,700) / 600 = 0.5.
        float fadeIn = Math.min(1f, age / 300f);
        float fade = Math.min(fadeIn, Math.min(1f, (SHOWN_MS - age) / 600f));
        int a = Math.round(255 * Math.clamp(fade, 0f, 1f));
        // Nearly transparent frames are skipped.
        if (a < 8) return;

        MutableComponent t1 = Component.literal("Mise à jour disponible");
        MutableComponent t2 = Component.literal("FishingRoom QoL " + latest);
        MutableComponent t3 = Component.literal("Le lien est dans le chat · qolmods.example");
        // The box is 72 pixels wider than the longest line, which leaves room for the logo and for
        // the text starting at x + 56.
        int w = Math.max(Math.max(font.width(t1), font.width(t2)), font.width(t3)) + 72;
        int h = 46;
        int x = (gg.guiWidth() - w) / 2;
        // During fade-in the box slides down by 10 pixels: it starts at −10 when age is 0 and
        // reaches 0 at 300 ms.
        int y = gg.guiHeight() / 2 - 70 + Math.round((1f - fadeIn) * -10f);

        // The background uses 86% of the current alpha, the top border uses full alpha and the
        // bottom border 40%.
        gg.fill(x, y, x + w, y + h, (Math.round(a * 0.86f) << 24) | 0x0B0F17);
        gg.fill(x, y, x + w, y + 1, (a << 24) | 0xF2A93B);
        gg.fill(x, y + h - 1, x + w, y + h, (Math.round(a * 0.4f) << 24) | 0xF2A93B);
        int argb = (a << 24) | 0xFFFFFF;
        // The whole 11×7 logo texture is stretched to 33×21, three times its size, and centred
        // vertically in the 46-pixel box.
        gg.blit(RenderPipelines.GUI_TEXTURED, LOGO, x + 12, y + (h - 21) / 2, 0, 0, 33, 21, 11, 7, 11, 7, argb);
        gg.text(font, t1, x + 56, y + 7, (a << 24) | 0xF2A93B, true);
        gg.text(font, t2, x + 56, y + 19, (a << 24) | 0xFFFFFF, true);
        gg.text(font, t3, x + 56, y + 31, (a << 24) | 0x9AA4B5, false);

        // Minuteur : une barre en bas du cadre qui se vide sur les 15 secondes.
        int bar = w - 2;
        // The timer bar covers the bottom border and shrinks linearly with age. Example: at 7,500
        // ms it is (w − 2) / 2 wide.
        gg.fill(x + 1, y + h - 1, x + 1 + Math.round(bar * (1f - age / (float) SHOWN_MS)), y + h, (a << 24) | 0xF2A93B);
    }
}
