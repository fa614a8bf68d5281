package fr.pelvarix.fishingroomqol.chat;

import com.mojang.authlib.GameProfile;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.server.players.ProfileResolver;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Resolves player skins for chat heads, including players that are not in the tab list.
 *
 * <p>Players in tab use their tab skin, and their UUID is remembered in the config. Other players
 * are looked up once per session: by the remembered UUID when known, otherwise by name, and the
 * resulting skin is cached.
 */
public final class Heads {
    private Heads() {}

    /**
     * Keys are lowercase names. Entries are never removed, so a fetched skin lasts for the whole
     * session.
     */
    private static final Map<String, PlayerSkin> SKINS = new ConcurrentHashMap<>();
    /**
     * A name is added before its lookup starts and is never removed. A name whose lookup failed is
     * therefore not retried this session.
     */
    private static final Set<String> ASKED = ConcurrentHashMap.newKeySet();

    /** Returns the skin for this player (tab or cached), or null if it is not known yet. */
    public static PlayerSkin skin(String pseudo) {
        // Group keys and invalid names never reach the tab lookup or a network fetch.
        if (pseudo == null || Groups.isGroupKey(pseudo) || !Groups.isValidPseudo(pseudo)) return null;
        Minecraft mc = Minecraft.getInstance();
        String key = pseudo.toLowerCase(Locale.ROOT);

        PlayerInfo tab = mc.getConnection() == null ? null : mc.getConnection().getPlayerInfoIgnoreCase(pseudo);
        if (tab != null) {
            // Remember the exact identity so later lookups for the same account use the same profile.
            UUID id = tab.getProfile().id();
            // Saves only when the stored UUID differs, so the config is not rewritten on every
            // call for the same tab player.
            if (id != null && !id.toString().equals(FishChat.CONFIG.uuids.get(key))) {
                FishChat.CONFIG.uuids.put(key, id.toString());
                FishChat.CONFIG.save();
            }
            return tab.getSkin();
        }

        PlayerSkin cached = SKINS.get(key);
        if (cached != null) return cached;
        // Only the first call for a name starts a fetch. Until that fetch completes, callers keep
        // getting null.
        if (ASKED.add(key)) fetch(mc, key);
        return null;
    }

    /** UUID known → profile by identity. Otherwise, one name lookup first. */
    private static void fetch(Minecraft mc, String key) {
        String knownUuid = FishChat.CONFIG.uuids.get(key);
        // Runs off the calling thread. The profile lookups may block on the network.
        CompletableFuture.supplyAsync(() -> {
                    try {
                        ProfileResolver resolver = mc.services().profileResolver();
                        UUID id = knownUuid != null
                                ? UUID.fromString(knownUuid)
                                : resolver.fetchByName(key).map(GameProfile::id).orElse(null);
                        if (id == null) return Optional.<GameProfile>empty();
                        // The UUID found by name is put in the config but not saved here.
                        if (knownUuid == null) FishChat.CONFIG.uuids.put(key, id.toString());
                        return resolver.fetchById(id);
                    } catch (Exception e) {
                        return Optional.<GameProfile>empty();
                    }
                })
                .thenAccept(profileOpt -> profileOpt.ifPresent(profile ->
                        mc.getSkinManager().get(profile).thenAccept(skinOpt ->
                                skinOpt.ifPresent(skin -> SKINS.put(key, skin)))));
    }
}
