/*
 * Feeds a private message into FishChat.CONVERSATIONS, opens the conversations screen and clicks
 * the ✕ of that row, found by hovering the row first. The click must keep the same screen and show
 * a "Supprimer ?" confirmation instead of opening the conversation.
 */
package fr.pelvarix.fishingroomqol.chat;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import static fr.pelvarix.fishingroomqol.Ecran.ou;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Slip 4 of issue 8: the ✕ of a conversation row takes its click, the row does not. */
class ConversationsCroixTest {

    @BeforeAll
    static void dossier(@TempDir Path dir) {
        System.setProperty("fabric.gameDir", dir.toString());
    }

    @Test
    void croixArmeLaSuppression() {
        Minecraft mc = Minecraft.getInstance();
        FishChat.CONVERSATIONS.onPrivate(mc, ChatClassifier.privateMessage("[Bob → moi] salut"));
        mc.gui.setScreen(new ConversationsScreen(null));
        Screen s = mc.gui.screen();
        int[] nom = ou(s, 0, 0, "Bob");
        int[] croix = ou(s, nom[0], nom[1], "✕");
        s.mouseClicked(new MouseButtonEvent(croix[0] + 1, croix[1] + 1, new MouseButtonInfo(0, 0)), false);
        // The row's own click would open the conversation and change screen, so the same screen
        // proves the ✕ took the click.
        assertSame(s, mc.gui.screen());
        // ou throws if "Supprimer ?" is not drawn, so this render is itself the assertion.
        ou(s, croix[0] + 1, croix[1] + 1, "Supprimer ?");
    }
}
