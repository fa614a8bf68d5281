package fr.pelvarix.fishingroomqol.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Chat de guilde. La liste des membres est lue dans le menu « Membres de X » et tenue a jour par
 * les messages « [Guildes] » du serveur. L'envoi expedie un « msg » prefixe de « [G] » a chaque
 * membre de la guilde en ligne.
 */
public class Guild {
    /** Prefixe des messages de guilde envoyes en « msg ». */
    public static final String MARK = "[G] ";
    /** Prefixe d'affichage dans le chat. */
    public static final String LINE_PREFIX = "[Guilde] ";

    private static final int SEND_INTERVAL_TICKS = 8;

    /**
     * « Membres de X », suivi eventuellement de « page/total » : nom de la guilde, page et nombre de pages.
     */
    private static final Pattern MENU_TITLE = Pattern.compile("^membres de (.+?)(?:\\s+(\\d+)\\s*/\\s*(\\d+))?$");

    // Messages « [Guildes] » utiles a la tenue de la liste.
    private static final Pattern JOINED_ME = Pattern.compile("vous avez rejoint ([^,.]+)");
    private static final Pattern JOINED_OTHER = Pattern.compile("^\\[guildes\\]\\s*([a-z0-9_]{2,16}) a rejoint ([^,.]+)");
    private static final Pattern INVITED_BY = Pattern.compile("invite par ([a-z0-9_]{2,16})");
    /**
     * Any one of three wordings counts as the member leaving.
     */
    private static final Pattern LEFT_OTHER = Pattern.compile("^\\[guildes\\]\\s*([a-z0-9_]{2,16}) (?:a quitte|a ete expulse|a ete exclu)");

    private final ChatConfig config;
    /** Dernier menu des membres parcouru. */
    private Object lastMenu;
    /** Noms cumules sur les pages du menu courant. */
    private final Set<String> menuSeen = new HashSet<>();

    public Guild(ChatConfig config) {
        this.config = config;
    }

    public boolean known() {
        // A guild counts as known only with a name and at least one member.
        return config.guildName != null && !config.guildMembers.isEmpty();
    }

    public String name() {
        return config.guildName;
    }

    public boolean isMember(String name) {
        for (String member : config.guildMembers) {
            if (member.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** Enregistre les membres affiches par le menu « Membres de X » quand il en montre de nouveaux. */
    public void scanMenu(Minecraft client) {
        if (!(client.gui.screen() instanceof AbstractContainerScreen screen)) {
            // Leaving the container clears lastMenu, so reopening the menu starts from an empty
            // accumulation.
            lastMenu = null;
            return;
        }
        Matcher title = MENU_TITLE.matcher(ChatClassifier.normalize(screen.getTitle().getString()));
        if (!title.matches()) {
            return;
        }
        if (screen != lastMenu) {
            lastMenu = screen;
            menuSeen.clear();
        }
        // Read from the raw title to keep case and accents, with the trailing page counter
        // stripped. Example: "Membres de Les Pêcheurs 2/3" gives "Les Pêcheurs".
        String name = screen.getTitle().getString().strip()
                .substring("Membres de ".length()).replaceAll("\\s+\\d+\\s*/\\s*\\d+\\s*$", "").strip();
        // Guilde sur une seule page : la liste lue est complete. Sur plusieurs pages, on cumule.
        boolean complete = title.group(3) == null || title.group(3).equals("1");

        Set<String> found = new LinkedHashSet<>();
        for (Slot slot : screen.getMenu().slots) {
            if (slot.container instanceof Inventory) {
                continue; // on ne lit que les slots du menu, pas notre inventaire
            }
            ItemStack item = slot.getItem();
            if (item.isEmpty()) {
                continue;
            }
            ItemLore lore = item.get(DataComponents.LORE);
            if (lore == null) {
                continue;
            }
            boolean isMember = false;
            for (Component line : lore.lines()) {
                // An item counts as a member if any lore line starts with "grade" after
                // normalizing.
                if (ChatClassifier.normalize(line.getString()).startsWith("grade")) {
                    isMember = true;
                }
            }
            if (isMember) {
                // Everything but letters, digits and underscore is stripped from the item name.
                found.add(item.getHoverName().getString().replaceAll("[^A-Za-z0-9_]", ""));
            }
        }
        // Rescanning an unchanged page does nothing, so the config is saved and the message shown
        // once per new page.
        if (found.isEmpty() || menuSeen.containsAll(found)) {
            return; // rien de neuf dans ce menu
        }

        menuSeen.addAll(found);
        boolean renamed = !name.equals(config.guildName);
        if (renamed || complete) {
            // Nouvelle guilde ou page unique : la liste est remplacee.
            config.guildName = name;
            // After a rename on a multi-page menu, the names gathered across the pages seen so far
            // replace the list.
            config.guildMembers = new ArrayList<>(complete ? found : menuSeen);
        } else {
            // Page suivante : on n'ajoute que les noms inconnus.
            for (String member : found) {
                // Later pages only add members and never remove one.
                if (!isMember(member)) {
                    config.guildMembers.add(member);
                }
            }
        }
        config.save();
        if (client.player != null) {
            client.player.sendSystemMessage(info("Guilde " + name + " : " + config.guildMembers.size() + " membre(s) enregistré(s)."));
        }
    }

    /** « [Guildes] » du serveur : tient la liste des membres a jour. */
    public void onServerMessage(String text) {
        String plain = ChatClassifier.normalize(text);
        if (!plain.startsWith("[guildes]")) {
            return;
        }
        Matcher me;
        Matcher other;
        if ((me = JOINED_ME.matcher(plain)).find()) {
            // Taken from the raw text to keep case, up to the first comma or period. Example: "…
            // vous avez rejoint Les Pêcheurs, …" gives "Les Pêcheurs".
            String guild = text.substring(text.toLowerCase(Locale.ROOT).indexOf("rejoint ") + "rejoint ".length())
                    .split("[,.]")[0].strip();
            // A different guild name drops the old member list.
            if (!guild.equals(config.guildName)) {
                config.guildMembers = new ArrayList<>(); // nouvelle guilde : l'ancienne liste ne vaut plus
            }
            config.guildName = guild;
            // L'inviteur est forcement membre de la guilde.
            Matcher inviter = INVITED_BY.matcher(plain);
            if (inviter.find()) {
                addMember(originalCase(text, inviter.group(1)));
            }
            config.save();
        } else if ((other = JOINED_OTHER.matcher(plain)).find()) {
            addMember(originalCase(text, other.group(1)));
            config.save();
        } else if (plain.contains("vous avez quitte") || plain.contains("vous avez ete expulse") || plain.contains("dissoute")) {
            config.guildName = null;
            config.guildMembers = new ArrayList<>();
            config.save();
        } else if ((other = LEFT_OTHER.matcher(plain)).find()) {
            String member = other.group(1);
            // Removal ignores case, like isMember.
            config.guildMembers.removeIf(entry -> entry.equalsIgnoreCase(member));
            config.save();
        }
    }

    private void addMember(String name) {
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.player != null
                && name.equalsIgnoreCase(client.player.getPlainTextName())) {
            return; // jamais soi-même
        }
        if (!isMember(name)) {
            config.guildMembers.add(name);
        }
    }

    private static String originalCase(String text, String name) {
        // Reprend la casse du nom telle qu'elle apparait dans le message d'origine.
        int start = text.toLowerCase(Locale.ROOT).indexOf(name);
        return start >= 0 ? text.substring(start, start + name.length()) : name;
    }

    /** Envoie le texte en « msg » a chaque membre en ligne ; renvoie un message d'erreur, ou null. */
    public String send(Minecraft client, String text) {
        if (client.player == null || client.getConnection() == null) {
            return "Pas connecté.";
        }
        if (!known()) {
            return "Ouvre une fois /guild → Membres pour que le mod connaisse ta guilde.";
        }
        String self = client.player.getPlainTextName();
        // Names are lowercased for case-insensitive lookup.
        Set<String> online = new HashSet<>();
        for (PlayerInfo player : client.getConnection().getOnlinePlayers()) {
            online.add(player.getProfile().name().toLowerCase(Locale.ROOT));
        }
        List<String> targets = new ArrayList<>();
        for (String member : config.guildMembers) {
            if (!member.equalsIgnoreCase(self) && online.contains(member.toLowerCase(Locale.ROOT))) {
                targets.add(member);
            }
        }
        // Nothing is queued when no member is online.
        if (targets.isEmpty()) {
            return "Aucun membre de " + config.guildName + " connecté pour l'instant.";
        }
        for (String target : targets) {
            // One "msg" per online member, each queued in Outbox with the [G] prefix.
            Outbox.add("msg " + target + " " + MARK + text);
        }
        // Shown locally once, not once per recipient.
        client.gui.hud.getChat().addClientSystemMessage(line(self, text, true));
        return null;
    }

    public static MutableComponent line(String sender, String text, boolean isSelf) {
        // The player's own lines show "Toi" in aqua instead of the sender name.
        return Component.literal(LINE_PREFIX).withStyle(ChatFormatting.GREEN)
                .append(Component.literal(isSelf ? "Toi" : sender).withStyle(isSelf ? ChatFormatting.AQUA : ChatFormatting.GOLD))
                .append(Component.literal(" : ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(text).withStyle(ChatFormatting.WHITE));
    }

    private static MutableComponent info(String text) {
        return Component.literal("[Chat] ").withStyle(ChatFormatting.LIGHT_PURPLE)
                .append(Component.literal(text).withStyle(ChatFormatting.GRAY));
    }
}
