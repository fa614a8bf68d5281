package fr.pelvarix.fishingroomqol.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Icônes du hub fournies en PNG (textures/gui/icons), affichées à une taille exacte. */
public final class Tex {
    private Tex() {
    }

    /**
     * One Identifier per icon name, built on first use.
     */
    private static final Map<String, Identifier> CACHE = new HashMap<>();
    /**
     * Multiplied into every blit, so white leaves the texture unchanged. Only iconFaded changes
     * it, and it restores the old value afterwards.
     */
    private static int tint = 0xFFFFFFFF;

    /** Identifiant de texture d'une icône, mis en cache. */
    public static Identifier tex(String name) {
        return CACHE.computeIfAbsent(name, k ->
                Identifier.fromNamespaceAndPath("fishingroomqol", "textures/gui/icons/" + k + ".png"));
    }

    /** Affiche la texture (texW x texH) mise à l'échelle sur w x h. */
    public static void draw(GuiGraphicsExtractor g, String name, float x, float y,
                            float w, float h, int texW, int texH) {
        // Push/pop keep the translate and scale from leaking into later drawing.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        // Maps the texture onto the target size: a 16 px icon drawn at 24 px scales by 1.5.
        g.pose().scale(w / texW, h / texH);
        g.blit(RenderPipelines.GUI_TEXTURED, tex(name), 0, 0, 0.0F, 0.0F, texW, texH,
                texW, texH, tint); // teinte multiplicative
        g.pose().popMatrix();
    }

    /** Carré de size px. Le logo est un carré 32x32, les autres des cases 16x16. */
    public static void icon(GuiGraphicsExtractor g, String name, float x, float y, float size) {
        // The size passed must match the PNG for the whole image to fill the square.
        int t = "logo".equals(name) ? 32 : 16;
        draw(g, name, x, y, size, size, t, t);
    }

    /** Icône estompée : teinte grise avec l'opacité donnée (0..255). */
    public static void iconFaded(GuiGraphicsExtractor g, String name, float x, float y,
                                 float size, int grey) {
        int prev = tint;
        // Alpha comes from grey, clamped to 0..255, over a fixed mid-grey: grey 128 gives
        // 0x80707070.
        tint = (Math.clamp(grey, 0, 255) << 24) | 0x707070;
        icon(g, name, x, y, size);
        tint = prev;
    }
}
