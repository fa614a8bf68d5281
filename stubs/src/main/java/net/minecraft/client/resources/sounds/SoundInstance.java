// Stand-in for the game's playable sound (no real game here).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    /** Host side: the sound event played. */
    SoundEvent sound();
}
