// Stand-in for the game's texture registry (no real game here): keeps the registered textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        // A replaced texture stays open here; the game closes it.
        textures.put(id, texture);
    }

    /** Host side: the texture under id, or null. */
    public DynamicTexture get(Identifier id) {
        return textures.get(id);
    }
}
