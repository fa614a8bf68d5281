/*
 * Client entry point of the chat module: it loads the config at class load, builds the shared
 * Conversations, Groups and Guild, and connects game events to them. Received lines pass through
 * the ALLOW_GAME hook, which drops ignored players and feeds presence, guild and private-message
 * handling, then asks ChatTabs whether the line reaches the game chat. ChatTabs' own MODIFY_GAME
 * hook then logs what is shown. Each client tick drives the outbox, guild menu scan and groups,
 * and with the chat module on also friends and auto-close, then drains the R key.
 */
package fr.pelvarix.fishingroomqol.chat;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.pelvarix.fishingroomqol.Keys;
import fr.pelvarix.fishingroomqol.core.Hud;
import fr.pelvarix.fishingroomqol.core.Log;
import fr.pelvarix.fishingroomqol.core.Qol;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

/**
 * Le chat du mod : fenêtres de MP, groupes, wizz, amis, guilde et marque de présence. Branche
 * les événements du jeu sur ces classes, la touche R et la commande /frchat.
 */
public class FishChat implements ClientModInitializer {
    /** Chargée dès la classe : le hub (Modules) la lit avant l'initialisation. */
    public static ChatConfig CONFIG = ChatConfig.load();
    public static Conversations CONVERSATIONS = new Conversations();
    public static Groups GROUPS = new Groups();
    /**
     * Null until onInitializeClient runs; tick calls it, so initialization must come before the
     * first tick.
     */
    static Guild GUILD;

    /** R : répondre au dernier MP. */
    private static KeyMapping reply;

    @Override
    public void onInitializeClient() {
        GUILD = new Guild(CONFIG);
        reply = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.fishingroomqol.reply", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, Keys.cat));

        ClientTickEvents.END_CLIENT_TICK.register(FishChat::tick);
        // Friends state is reset on each server join.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> Friends.reset());

        // Avant l'affichage : une ligne cachée (joueur ignoré, MP hors du chat, répétition) est lue quand même.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Action-bar lines are always allowed and skip all chat handling.
            if (overlay) return true;
            try {
                String text = message.getString();
                // Checked first, so lines from ignored players never reach presence, guild or
                // private-message handling.
                if (ChatTabs.ignored(text)) return false;
                // Every shown or hidden line is handled here before allow decides, so private
                // lines kept out of the chat still reach the conversations.
                onMessage(Minecraft.getInstance(), text);
                return ChatTabs.allow(message);
            } catch (Throwable e) {
                Log.warn("FishChat.chat", e);
                return true;
            }
        });
        ChatTabs.init();
        // Marque de présence ajoutée à ce qu'on écrit.
        ClientSendMessageEvents.MODIFY_CHAT.register(Presence::onSendChat);
        ClientSendMessageEvents.MODIFY_COMMAND.register(Presence::onSendCommand);

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("fishingroomqol", "mp_windows"), MpWindows::extract);
        Hud.registerExternal("chat_mp", MpWindows.EXTERNAL);

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
                ClientCommands.literal("frchat")
                        .then(ClientCommands.literal("mp")
                                .then(ClientCommands.argument("pseudo", StringArgumentType.word()).executes(c -> {
                                    // Takes a single word; open() rejects anything
                                    // Groups.isValidPseudo refuses.
                                    open(c.getSource().getClient(), StringArgumentType.getString(c, "pseudo"));
                                    return 1;
                                })))
                        .then(ClientCommands.literal("chercher")
                                .then(ClientCommands.argument("texte", StringArgumentType.greedyString()).executes(c -> {
                                    search(StringArgumentType.getString(c, "texte"));
                                    return 1;
                                })))
                        .then(ClientCommands.literal("nepasderanger").executes(c -> {
                            // The toggle is saved at once, so it survives restarts.
                            CONFIG.dnd = !CONFIG.dnd;
                            CONFIG.save();
                            say(CONFIG.dnd ? "Ne pas déranger activé : les MP attendent derrière un compteur, touche R pour les lire."
                                    : "Ne pas déranger désactivé.");
                            return 1;
                        }))
                        .then(ClientCommands.literal("alerte")
                                .then(ClientCommands.literal("ajouter")
                                        .then(ClientCommands.argument("mot", StringArgumentType.greedyString()).executes(c -> {
                                            String word = StringArgumentType.getString(c, "mot");
                                            // Case-insensitive check, so a word already present in
                                            // another case is not added twice.
                                            if (!Groups.containsName(CONFIG.keywords, word)) CONFIG.keywords.add(word);
                                            CONFIG.save();
                                            say("Alerte ajoutée : « " + word + " ».");
                                            return 1;
                                        }))))
                        .then(ClientCommands.literal("ami")
                                .then(ClientCommands.argument("pseudo", StringArgumentType.word()).executes(c -> {
                                    say(Friends.toggleMessage(StringArgumentType.getString(c, "pseudo")));
                                    return 1;
                                })))
                        .then(ClientCommands.literal("amis").executes(c -> {
                            Minecraft mc = c.getSource().getClient();
                            mc.execute(() -> mc.gui.setScreen(new FriendsScreen(null)));
                            return 1;
                        }))
                        .then(ClientCommands.literal("ignorer")
                                .then(ClientCommands.argument("pseudo", StringArgumentType.word()).executes(FishChat::ignore)))));
    }

    /**
     * Outbox, guild menu and groups run even with the chat module off; friends and auto-close only
     * with it on.
     */
    private static void tick(Minecraft mc) {
        Outbox.tick(mc);
        GUILD.scanMenu(mc);
        GROUPS.tick(mc);
        boolean on = Qol.on("chat");
        if (on) {
            Friends.tick(mc);
            CONVERSATIONS.tick(mc);
        }
        // Les appuis sont consommés même module coupé : ils ne s'accumulent pas pour plus tard.
        while (reply.consumeClick()) {
            // R acts only with no screen open and a player in the world. reply() flushes the dnd
            // queue and returns the last sender, possibly null, for MpScreen to open on.
            if (on && mc.gui.screen() == null && mc.player != null) mc.gui.setScreen(new MpScreen(CONVERSATIONS.reply()));
        }
    }

    /** Ligne reçue du serveur : présence, guilde, puis MP (wizz, groupe ou conversation). */
    private static void onMessage(Minecraft mc, String text) {
        // Presence and guild see every non-ignored line whatever the module switch; only
        // private-message routing requires it.
        Presence.onIncoming(text);
        GUILD.onServerMessage(text);
        ChatClassifier.PrivateMessage pm = ChatClassifier.privateMessage(text);
        if (pm == null || !Qol.on("chat")) return;
        // Wizz is checked first, then the group tag prefix, and anything else is an ordinary
        // conversation.
        if (Wizz.is(pm.text())) Wizz.onMessage(mc, pm);
        else if (pm.text().startsWith(Groups.TAG)) GROUPS.onMessage(mc, pm);
        else CONVERSATIONS.onPrivate(mc, pm);
    }

    private static void open(Minecraft mc, String name) {
        if (!Groups.isValidPseudo(name)) {
            say("Pseudo invalide : " + name);
            return;
        }
        // Reuses the stored case of a known name before opening.
        String key = CONVERSATIONS.key(name);
        CONVERSATIONS.openConversation(key);
        // Needed because openConversation leaves an already-open window minimized.
        CONVERSATIONS.setMinimized(key, false);
        mc.execute(() -> mc.gui.setScreen(new MpScreen(key)));
    }

    private static int ignore(CommandContext<FabricClientCommandSource> c) {
        String name = StringArgumentType.getString(c, "pseudo");
        // Toggles: a name already listed, in any case, is removed, otherwise added.
        boolean ignored = Groups.containsName(CONFIG.ignored, name);
        if (ignored) CONFIG.ignored.removeIf(n -> n.equalsIgnoreCase(name));
        else CONFIG.ignored.add(name);
        CONFIG.save();
        say(ignored ? name + " n'est plus ignoré." : name + " est ignoré : ses messages sont cachés de ton côté.");
        return 1;
    }

    /** Cherche le texte dans toutes les conversations ; les 10 lignes les plus récentes. */
    private static void search(String text) {
        // Both needle and lines are normalized the same way, and matching is a substring test.
        String needle = ChatClassifier.normalize(text);
        record Hit(String key, ChatConfig.Line line) {}
        List<Hit> hits = new ArrayList<>();
        for (String key : CONVERSATIONS.all())
            for (ChatConfig.Line line : CONVERSATIONS.historyOf(key))
                if (line.text != null && !"*".equals(line.from) && ChatClassifier.normalize(line.text).contains(needle))
                    hits.add(new Hit(key, line));
        // Reports the full count before the list is cut to 10.
        say(hits.size() + " résultat(s) pour « " + text + " »" + (hits.size() > 10 ? ", les 10 plus récents :" : "."));
        // Sorted newest first across all conversations, not per conversation.
        hits.sort(Comparator.comparingLong((Hit h) -> h.line().time).reversed());
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        SimpleDateFormat date = new SimpleDateFormat("dd/MM HH:mm");
        for (Hit hit : hits.subList(0, Math.min(10, hits.size()))) {
            String title = CONVERSATIONS.title(hit.key());
            MutableComponent line = Component.literal("  " + title).withStyle(ChatFormatting.AQUA)
                    .append(Component.literal(" · " + date.format(new Date(hit.line().time)) + " · ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal((hit.line().fromMe ? "Toi" : hit.line().from != null ? hit.line().from : title) + " : " + hit.line().text).withStyle(ChatFormatting.GRAY));
            // Only player conversations get the click command, since /frchat mp expects a pseudo
            // and a group's title is its name.
            if (!Groups.isGroupKey(hit.key()))
                line.withStyle(s -> s.withClickEvent(new ClickEvent.RunCommand("/frchat mp " + title))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Clic : ouvrir la conversation"))));
            mc.player.sendSystemMessage(line);
        }
    }

    /**
     * Dropped silently when no player is in the world.
     */
    static void say(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null)
            mc.player.sendSystemMessage(Component.literal("[Chat] ").withStyle(ChatFormatting.LIGHT_PURPLE)
                    .append(Component.literal(text).withStyle(ChatFormatting.GRAY)));
    }
}
