// Stand-in for the game's tab-list entry (no real game here).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;
    private Component tabListDisplayName;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() { return profile; }
    /**
     * A fresh empty skin each call, unlike the game's fetched or default skin.
     */
    public PlayerSkin getSkin() { return new PlayerSkin(); }
    public Component getTabListDisplayName() { return tabListDisplayName; }

    /** Host side: the name shown in the tab list, or null for the plain name. */
    public void setTabListDisplayName(Component name) {
        tabListDisplayName = name;
    }
}
