// Stand-in for the game's start (no real game here): loads the mod, then plays the game's part, one event a line.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.core.registries.BuiltInRegistries;
import com.mojang.authlib.GameProfile;

public final class Main {
    private static int containerId;
    private static int mouseX, mouseY;

    private Main() {}

    /**
     * Event lines are read from standard input, and what was seen is printed after each one,
     * unlike the game's Main, which starts the real client from launch arguments.
     */
    public static void main(String[] args) throws Exception {
        start();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            boolean quit = run(line);
            print();
            if (quit) break;
        }
        System.exit(0);
    }

    private static void print() {
        for (String line : Seen.drain()) System.out.println(line);
    }

    /** Loads the mod as the game does: its client entrypoints, its client commands, then client-started. */
    public static void start() {
        Minecraft mc = Minecraft.getInstance();
        for (String name : FabricLoader.getInstance().clientEntrypoints()) {
            try {
                ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("entrypoint " + name, e);
            }
        }
        for (ClientCommandRegistrationCallback l : ClientCommandRegistrationCallback.EVENT.listeners())
            l.register(ClientCommands.dispatcher(), null);
        for (ClientLifecycleEvents.ClientStarted l : ClientLifecycleEvents.CLIENT_STARTED.listeners())
            l.onClientStarted(mc);
        mc.runTasks();
    }

    /** One event line (DESIGN.md's table); true on quit. */
    public static boolean run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return false;
        int sp = line.indexOf(' ');
        String verb = sp < 0 ? line : line.substring(0, sp);
        String rest = sp < 0 ? "" : line.substring(sp + 1);
        String[] w = rest.isEmpty() ? new String[0] : rest.split(" +");
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.gui.screen();
        switch (verb) {
            case "join" -> {
                mc.join(w[0], w[1]);
                for (var l : ClientPlayConnectionEvents.JOIN.listeners()) l.onPlayReady(mc.getConnection(), null, mc);
            }
            case "leave" -> {
                for (var l : ClientPlayConnectionEvents.DISCONNECT.listeners()) l.onPlayDisconnect(mc.getConnection(), mc);
                mc.gui.setScreen(null);
                mc.leave();
            }
            case "chat" -> receive(Codes.parse(rest), false);
            case "actionbar" -> receive(Codes.parse(rest), true);
            case "board" -> {
                if (rest.equals("clear")) mc.level.getScoreboard().clearSidebar();
                else mc.level.getScoreboard().setSidebar(Codes.parse(rest));
            }
            case "line" -> mc.level.getScoreboard().addSidebarLine(Codes.parse(rest));
            case "online" -> {
                mc.getConnection().online.removeIf(p -> !p.getProfile().name().equals(mc.player.getGameProfile().name()));
                for (String name : w) {
                    UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                    mc.getConnection().online.add(new PlayerInfo(new GameProfile(id, name)));
                }
            }
            case "tabheader" -> mc.gui.hud.getTabList().setHeader(Codes.parse(rest));
            case "bossbar" -> {
                if (rest.equals("clear")) mc.gui.hud.getBossOverlay().clear();
                else mc.gui.hud.getBossOverlay().add(new LerpingBossEvent(UUID.randomUUID(), Codes.parse(rest)));
            }
            case "menu" -> {
                ChestMenu menu = new ChestMenu(++containerId, mc.player.getInventory(), 6);
                mc.player.containerMenu = menu;
                mc.gui.setScreen(new ContainerScreen(menu, mc.player.getInventory(), Codes.parse(rest)));
            }
            case "item" -> mc.player.containerMenu.slots.get(Integer.parseInt(w[0])).set(stack(rest));
            case "inv" -> mc.player.getInventory().setItem(Integer.parseInt(w[0]), stack(rest));
            case "hold" -> mc.player.getInventory().setSelectedSlot(Integer.parseInt(w[0]));
            case "close" -> {
                if (screen instanceof AbstractContainerScreen<?> && mc.player != null) mc.player.closeContainer();
                else mc.gui.setScreen(null);
            }
            case "open" -> mc.gui.setScreen(switch (rest) {
                case "inventory" -> new InventoryScreen(mc.player);
                case "chat" -> new ChatScreen("", false);
                default -> throw new IllegalArgumentException("unknown event: " + line);
            });
            case "key" -> {
                KeyMapping key = Arrays.stream(mc.options.keyMappings).filter(k -> k.getName().equals(rest))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("no key mapping " + rest));
                key.press();
                tick(mc);
                key.release();
            }
            case "press" -> {
                if (screen != null) press(screen, rest);
            }
            case "type" -> {
                if (screen != null) rest.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
            }
            case "click" -> {
                int button = 0, modifiers = 0;
                for (int i = 2; i < w.length; i++) {
                    if (w[i].matches("\\d+")) button = Integer.parseInt(w[i]);
                    else modifiers |= modifier(w[i]);
                }
                double x = Double.parseDouble(w[0]), y = Double.parseDouble(w[1]);
                if (screen != null) drag(screen, x, y, x, y, button, modifiers);
            }
            case "drag" -> {
                if (screen != null) drag(screen, Double.parseDouble(w[0]), Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                    Double.parseDouble(w[3]), w.length > 4 ? Integer.parseInt(w[4]) : 0, 0);
            }
            case "scroll" -> {
                if (screen != null) scroll(screen, Double.parseDouble(w[0]), Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            }
            case "slot" -> {
                if (screen instanceof AbstractContainerScreen<?> cs)
                    cs.clickSlot(Integer.parseInt(w[0]), w.length > 1 ? Integer.parseInt(w[1]) : 0);
            }
            case "commands" -> {
                mc.getConnection().commands = new CommandDispatcher<>();
                for (String name : w) mc.getConnection().getCommands().register(LiteralArgumentBuilder.literal(name));
            }
            case "tabname" -> mc.getConnection().getPlayerInfo(mc.player.getUUID()).setTabListDisplayName(Codes.parse(rest));
            case "pos" -> {
                mc.player.setPos(Double.parseDouble(w[0]), Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                if (w.length > 4) mc.player.setRot(Float.parseFloat(w[3]), Float.parseFloat(w[4]));
            }
            case "cast" -> mc.player.fishing = new FishingHook();
            case "reel" -> mc.player.fishing = null;
            case "command" -> command(mc, rest.startsWith("/") ? rest.substring(1) : rest);
            case "say" -> {
                if (rest.startsWith("/")) command(mc, rest.substring(1));
                else mc.getConnection().sendChat(rest);
            }
            case "tick" -> {
                for (int i = w.length > 0 ? Integer.parseInt(w[0]) : 1; i > 0; i--) tick(mc);
            }
            case "wait" -> {
                for (int i = (int) Math.round(Double.parseDouble(w[0]) * 20); i > 0; i--) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    tick(mc);
                }
            }
            case "screen" -> {
                if (screen != null) {
                    GuiGraphicsExtractor g = new GuiGraphicsExtractor(screen.width, screen.height);
                    screen.extractRenderState(g, mouseX, mouseY, 0f);
                    for (var l : ScreenEvents.afterExtract(screen).listeners()) l.afterExtract(screen, g, mouseX, mouseY, 0f);
                    g.drawn().forEach(s -> Seen.add("screen", s));
                }
            }
            case "hud" -> {
                var window = mc.getWindow();
                GuiGraphicsExtractor g = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
                for (HudElement e : HudElementRegistry.elements().values()) e.extractRenderState(g, null);
                g.drawn().forEach(s -> Seen.add("hud", s));
            }
            case "tooltip" -> {
                int slot = Integer.parseInt(w[0]);
                ItemStack stack = screen instanceof AbstractContainerScreen<?> cs ? cs.getMenu().slots.get(slot).getItem()
                    : mc.player.getInventory().getItem(slot);
                List<Component> lines = new ArrayList<>();
                lines.add(stack.getHoverName());
                ItemLore lore = stack.get(DataComponents.LORE);
                if (lore != null) lines.addAll(lore.lines());
                for (ItemTooltipCallback l : ItemTooltipCallback.EVENT.listeners()) l.getTooltip(stack, null, null, lines);
                lines.forEach(c -> Seen.add("tooltip", c.getString()));
            }
            case "quit" -> {
                for (var l : ClientLifecycleEvents.CLIENT_STOPPING.listeners()) l.onClientStopping(mc);
                return true;
            }
            default -> throw new IllegalArgumentException("unknown event: " + line);
        }
        mc.runTasks();
        return false;
    }

    /** A game message from the server: the mod may hide or change it, then it is shown in chat or in the action bar. */
    private static void receive(Component message, boolean overlay) {
        Minecraft mc = Minecraft.getInstance();
        for (var l : ClientReceiveMessageEvents.ALLOW_GAME.listeners()) if (!l.allowReceiveGameMessage(message, overlay)) return;
        for (var l : ClientReceiveMessageEvents.MODIFY_GAME.listeners()) message = l.modifyReceivedGameMessage(message, overlay);
        for (var l : ClientReceiveMessageEvents.GAME.listeners()) l.onReceiveGameMessage(message, overlay);
        if (overlay) mc.gui.hud.setOverlayMessage(message, false);
        else mc.gui.hud.getChat().addClientSystemMessage(message);
    }

    /** A typed command: the client's own commands first, the rest goes to the server. */
    private static void command(Minecraft mc, String text) {
        var dispatcher = ClientCommands.dispatcher();
        String root = text.split(" ", 2)[0];
        if (dispatcher.getRoot().getChild(root) != null) {
            try {
                dispatcher.execute(text, ClientCommands.source());
            } catch (Exception e) {
                Seen.add("chat", "Commande inconnue ou incomplète : /" + text);
            }
        } else if (mc.getConnection() != null) {
            mc.getConnection().sendCommand(text);
        }
    }

    /** One client tick: the mod's end-of-tick listeners, the GUI's timers, the queued tasks. */
    private static void tick(Minecraft mc) {
        for (var l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(mc);
        mc.gui.tick();
        if (mc.player != null) mc.player.tickCount++;
        mc.runTasks();
    }

    /** "item id name | lore | lore": id may be "cod" or "minecraft:cod", with "*n" for a count. */
    private static ItemStack stack(String rest) {
        String[] w = rest.split(" +", 3);
        String id = w[1];
        int count = 1;
        int star = id.indexOf('*');
        if (star > 0) {
            count = Integer.parseInt(id.substring(star + 1));
            id = id.substring(0, star);
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id.contains(":") ? id : "minecraft:" + id)), count);
        if (w.length > 2) {
            String[] parts = w[2].split(" \\| ");
            stack.set(DataComponents.CUSTOM_NAME, Codes.parse(parts[0]));
            List<Component> lore = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) lore.add(Codes.parse(parts[i]));
            if (!lore.isEmpty()) stack.set(DataComponents.LORE, new ItemLore(lore));
        }
        return stack;
    }

    /** "escape", "enter", "f", "ctrl+f", "shift+tab"... */
    private static void press(Screen screen, String spec) {
        int mods = 0;
        String[] parts = spec.toLowerCase(Locale.ROOT).split("\\+");
        for (int i = 0; i < parts.length - 1; i++) mods |= modifier(parts[i]);
        String k = parts[parts.length - 1];
        int code = switch (k) {
            case "escape" -> InputConstants.KEY_ESCAPE;
            case "enter" -> InputConstants.KEY_RETURN;
            case "tab" -> InputConstants.KEY_TAB;
            case "backspace" -> 259;
            case "delete" -> 261;
            case "right" -> 262;
            case "left" -> 263;
            case "down" -> 264;
            case "up" -> 265;
            case "home" -> 268;
            case "end" -> 269;
            case "space" -> 32;
            default -> k.length() == 1 ? Character.toUpperCase(k.charAt(0)) : Integer.parseInt(k);
        };
        KeyEvent event = new KeyEvent(code, 0, mods);
        for (var l : ScreenKeyboardEvents.allowKeyPress(screen).listeners())
            if (!l.allowKeyPress(screen, event)) return;
        screen.keyPressed(event);
    }

    /** GLFW_MOD_* bit of "shift", "ctrl" or "alt". */
    private static int modifier(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "shift" -> 1;
            case "ctrl" -> 2;
            case "alt" -> 4;
            default -> 0;
        };
    }

    /** Presses at (x1, y1), drags to (x2, y2) and releases there (a click doesn't move), with these modifier keys held. */
    private static void drag(Screen screen, double x1, double y1, double x2, double y2, int button, int modifiers) {
        Minecraft mc = Minecraft.getInstance();
        boolean altHeld = mc.altDown;
        mc.altDown |= (modifiers & 4) != 0;
        mouseX = (int) x1;
        mouseY = (int) y1;
        MouseButtonInfo info = new MouseButtonInfo(button, modifiers);
        MouseButtonEvent event = new MouseButtonEvent(x1, y1, info);
        try {
            for (var l : ScreenMouseEvents.allowMouseClick(screen).listeners())
                if (!l.allowMouseClick(screen, event)) return;
            screen.mouseClicked(event, false);
            if (x2 != x1 || y2 != y1) {
                mouseX = (int) x2;
                mouseY = (int) y2;
                event = new MouseButtonEvent(x2, y2, info);
                screen.mouseDragged(event, x2 - x1, y2 - y1);
            }
            screen.mouseReleased(event);
        } finally {
            mc.altDown = altHeld;
        }
    }

    private static void scroll(Screen screen, double x, double y, double amount) {
        mouseX = (int) x;
        mouseY = (int) y;
        for (var l : ScreenMouseEvents.allowMouseScroll(screen).listeners())
            if (!l.allowMouseScroll(screen, x, y, 0, amount)) return;
        screen.mouseScrolled(x, y, 0, amount);
    }
}
