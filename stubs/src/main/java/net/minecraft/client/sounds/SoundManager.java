// Stand-in for the game's sound manager: each sound played is recorded by its id (no real game here).
package net.minecraft.client.sounds;

import net.minecraft.client.main.Seen;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
        Seen.add("sound", sound.sound().location().toString());
    }
}
