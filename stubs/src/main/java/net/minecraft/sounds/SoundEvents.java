// Stand-in for the game's built-in sound events (no real game here).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Only eight unregistered events; Minecraft's class has hundreds, and its note block sounds are
 * registry holders.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent NOTE_BLOCK_BELL = of("block.note_block.bell");
    public static final SoundEvent NOTE_BLOCK_BIT = of("block.note_block.bit");
    public static final SoundEvent NOTE_BLOCK_CHIME = of("block.note_block.chime");
    public static final SoundEvent NOTE_BLOCK_PLING = of("block.note_block.pling");
    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");
    public static final SoundEvent STONE_BUTTON_CLICK_OFF = of("block.stone_button.click_off");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = of("ui.toast.challenge_complete");

    private SoundEvents() {}

    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("minecraft", path));
    }
}
