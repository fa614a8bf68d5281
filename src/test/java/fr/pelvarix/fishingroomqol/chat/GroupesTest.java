/*
 * Covers mod groups end to end through Jeu: creating a group from an MP window, the tagged
 * messages a send produces, a member's reply, and state messages that the group code reads to set
 * roles, the name and removal. The setup joins and has two players show the mod mark and come
 * online, since group members must be known users of the mod.
 */
package fr.pelvarix.fishingroomqol.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Groupes : création depuis une fenêtre, message marqué « [GR: », réponse reçue ; rôles et retrait. */
class GroupesTest {

    @BeforeEach
    void connecte() {
        Jeu.jouer("close", "leave");
        Jeu.rejoindre();
        // Dan et Eve se sont montrés avec la marque du mod, et sont en ligne.
        Jeu.jouer("chat Dan: yo" + Presence.MARK, "chat Eve: hey" + Presence.MARK, "online Dan Eve");
    }

    private static String creer() {
        // Closing every visible window leaves only the new conversation, so the HUD's "+" belongs
        // to it.
        FishChat.CONVERSATIONS.visibleWindows().forEach(FishChat.CONVERSATIONS::close);
        Jeu.jouer("command frchat mp Dan");
        String plus = Jeu.jouer("hud").stream().filter(l -> l.endsWith(" +")).findFirst().orElseThrow();
        // HUD lines start with "[hud] ", 6 characters, so the coordinates run from index 6 to the
        // next space.
        String[] xy = plus.substring(6, plus.indexOf(' ', 6)).split(",");
        // Clicks just inside the "+", types the second member and confirms; the screen then
        // focuses the new group, whose key is returned.
        Jeu.jouer("click " + (Integer.parseInt(xy[0]) + 1) + " " + (Integer.parseInt(xy[1]) + 3), "type Eve", "press enter");
        return ((MpScreen) Minecraft.getInstance().gui.screen()).focusedName();
    }

    @Test
    void groupeCreeMessageMarqueEtReponseRecue() {
        String key = creer();
        String id = Groups.idOf(key);
        // One send yields a ":S" state message listing members and name, and the text itself
        // tagged "[GR:id]", each sent as a /msg command.
        List<String> vu = Jeu.jouer("type salut", "press enter", "tick 40");
        assertTrue(vu.contains("[sent command] msg Dan [GR:" + id + ":S] @Steve,?Dan,?Eve|Steve, Dan, Eve"));
        assertTrue(vu.contains("[sent command] msg Eve [GR:" + id + "] salut"));

        // A reply carrying the group id lands in the group's history under its key, not in the
        // sender's private conversation.
        Jeu.jouer("chat [Dan → moi] [GR:" + id + "] re");
        ChatConfig.Line line = FishChat.CONVERSATIONS.historyOf(key).getLast();
        assertEquals("Dan", line.from);
        assertEquals("re", line.text);
        assertTrue(FishChat.GROUPS.byKey(key).members.contains("Dan"));
    }

    @Test
    void unMembreNeRenommePasEtUnRetraitRecuFermeLeGroupe() {
        // A received state message creates group "#abc"; with the player listed without a role
        // mark, rename returns the refusal text instead of renaming.
        Jeu.jouer("chat [Dan → moi] [GR:abc:S] @Dan,Steve,?Eve|Pêche");
        ChatConfig.Group group = FishChat.GROUPS.byKey("#abc");
        assertNotNull(group);
        assertEquals("Seuls l'admin et les modérateurs peuvent renommer le groupe.", FishChat.GROUPS.rename("abc", "Autre"));
        // Un non-membre ne change pas le groupe.
        Jeu.jouer("chat [Zed → moi] [GR:abc:S] @Zed|Volé");
        assertEquals("Pêche", group.name);
        // A state from a member that no longer lists the player deactivates the group and logs who
        // removed him.
        Jeu.jouer("chat [Dan → moi] [GR:abc:S] @Dan,?Eve|Pêche");
        assertFalse(group.active);
        assertEquals("Dan t'a retiré du groupe.", FishChat.CONVERSATIONS.historyOf("#abc").getLast().text);
    }
}
