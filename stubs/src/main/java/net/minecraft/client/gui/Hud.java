// Stand-in for Minecraft's in-game HUD state: titles and action bar kept in the fields the mod reads, and recorded (no real game here).
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.main.Seen;
import net.minecraft.network.chat.Component;

public class Hud {
    private Component title;
    private Component subtitle;
    private int titleTime;
    private int titleFadeInTime = 10;
    private int titleStayTime = 70;
    private int titleFadeOutTime = 20;
    private Component overlayMessageString;
    private int overlayMessageTime;
    private int tickCount;
    private final ChatComponent chat = new ChatComponent();
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private final PlayerTabOverlay tabList = new PlayerTabOverlay();

    public Hud() {}

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public int getGuiTicks() {
        return tickCount;
    }

    public PlayerTabOverlay getTabList() {
        return tabList;
    }

    public boolean isHidden() {
        // Always false here; the game reports whether the GUI is hidden.
        return false;
    }

    public void setOverlayMessage(Component message, boolean animate) {
        // animate is ignored here; the game cycles the message's colour when it is set.
        overlayMessageString = message;
        overlayMessageTime = 60;
        Seen.add("actionbar", message.getString());
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        titleFadeInTime = fadeIn;
        titleStayTime = stay;
        titleFadeOutTime = fadeOut;
    }

    public void setTitle(Component title) {
        this.title = title;
        titleTime = titleFadeInTime + titleStayTime + titleFadeOutTime;
        Seen.add("title", title.getString());
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
        Seen.add("title", subtitle.getString());
    }

    /** Host side: one client tick; titles and the action bar go when their time runs out. */
    public void tick() {
        tickCount++;
        if (overlayMessageTime > 0 && --overlayMessageTime == 0) overlayMessageString = null;
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
    }
}
