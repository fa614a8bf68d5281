// Stand-in for the game's client root object, one instance; Main sets its join/leave state (no real game here).
package net.minecraft.client;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.services.Services;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.ProfileResolver;
import net.minecraft.world.scores.Scoreboard;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory = new File(System.getProperty("fabric.gameDir", "run"));
    public final Font font;
    private final Window window;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    public final GameRenderer gameRenderer;
    public final Options options;
    public final Gui gui;
    private final SoundManager soundManager = new SoundManager();
    private final PackRepository packRepository = new PackRepository();
    private final SkinManager skinManager = new SkinManager();
    private final TextureManager textureManager = new TextureManager();
    private final Services services = new Services(new ProfileResolver() {
        // Lookups always come back empty here; the game's resolver asks the profile service.
        @Override public Optional<GameProfile> fetchByName(String name) { return Optional.empty(); }
        @Override public Optional<GameProfile> fetchById(UUID id) { return Optional.empty(); }
    });
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Host side: the in-world state, all null out of a world (see join/leave). */
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public ServerData currentServer;
    private ClientPacketListener connection;
    /** Host side: whether an Alt key is held. */
    public boolean altDown;

    private Minecraft() {
        instance = this;
        font = new Font();
        window = new Window();
        keyboardHandler = new KeyboardHandler();
        mouseHandler = new MouseHandler();
        gameRenderer = new GameRenderer();
        options = new Options(gameDirectory);
        gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        // Made on the first call here; in the game the instance is set once at startup.
        if (instance == null) new Minecraft();
        return instance;
    }

    /** Host side: connects to the server at ip as this player (offline UUID); the player is in the tab list. */
    public void join(String ip, String playerName) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, playerName);
        connection = new ClientPacketListener();
        connection.online.add(new PlayerInfo(profile));
        player = new LocalPlayer(connection, profile);
        level = new ClientLevel(new Scoreboard());
        gameMode = new MultiPlayerGameMode();
        currentServer = new ServerData(ip);
    }

    /** Host side: out of the world, everything null. */
    public void leave() {
        player = null;
        level = null;
        gameMode = null;
        connection = null;
        currentServer = null;
    }

    /** Queues the task; the host runs it at the next runTasks(). */
    public void execute(Runnable task) {
        // Always queued here, even from the game thread, where the game's event loop can run the
        // task at once instead.
        tasks.add(task);
    }

    /** Host side: runs the queued tasks, as the game loop does each frame. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public ClientPacketListener getConnection() { return connection; }
    public ServerData getCurrentServer() { return currentServer; }
    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public PackRepository getResourcePackRepository() { return packRepository; }
    public SkinManager getSkinManager() { return skinManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public Services services() { return services; }
    /**
     * Read from the altDown field here; the game checks the keyboard state of the Alt keys.
     */
    public boolean hasAltDown() { return altDown; }
    /**
     * Always 60 here; the game reports the measured frame rate.
     */
    public int getFps() { return 60; }
}
