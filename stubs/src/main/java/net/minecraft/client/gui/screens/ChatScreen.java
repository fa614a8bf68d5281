// Stand-in for Minecraft's chat screen: a focused text field holding the starting text, over the chat's lines (no real game here).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Enter neither sends the text nor closes the screen here, and there are no command suggestions,
 * unlike the game's chat screen.
 */
public class ChatScreen extends Screen {
    private final String initial;

    public ChatScreen(String initial, boolean isDraft) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        EditBox input = addRenderableWidget(new EditBox(font, 4, height - 12, width - 4, 12, Component.literal("Chat")));
        input.setMaxLength(256);
        input.setValue(initial);
        setInitialFocus(input);
    }

    /** The chat's lines, drawn by the open chat screen itself, then its widgets. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        minecraft.gui.hud.getChat().extractRenderState(graphics, font, minecraft.gui.hud.getGuiTicks(), mouseX, mouseY,
            ChatComponent.DisplayMode.FOREGROUND, false);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
