package fr.pelvarix.fishingroomqol.features;

import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.fishing.Fishing;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.network.protocol.common.ServerboundResourcePackPacket;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * « Pack du serveur » : le pack envoyé par le serveur est gardé dans les
 * textures du jeu.
 *
 * Au premier envoi, on laisse Minecraft le télécharger. Le téléchargement
 * terminé, on le repère dans le dossier downloads et on l'installe dans
 * resourcepacks. Aux prochaines connexions, le pack est déjà sélectionné : on
 * répond tout de suite au serveur qu'il est chargé.
 */
public final class ServerPack {

    /**
     * Every file and pack id this class creates starts with this prefix. select, repairOptions and
     * cleanup recognise their own entries by this prefix alone.
     */
    private static final String PREFIX = "FishingRoom-pack-";

    /**
     * Hash waiting to be kept after a first download, or null when nothing waits. onPush sets it
     * and tick clears it.
     */
    private static String pending;
    private static long pendingSince;
    private static String status = "";

    private ServerPack() {}

    public static String status() {
        return status;
    }

    /**
     * Keeps the first 12 hex digits, e.g. "FishingRoom-pack-0123456789ab.zip". It relies on
     * usable() having accepted a 40-character hash.
     */
    private static String fileName(String hash) {
        return PREFIX + hash.substring(0, 12) + ".zip";
    }

    /**
     * Same id that select() adds for the copied file, so onPush can find it among the selected
     * packs.
     */
    private static String packId(String hash) {
        return "file/" + fileName(hash);
    }

    private static boolean usable(String hash) {
        // Un SHA-1 ou rien du tout, jamais autre chose.
        return hash != null && hash.matches("(?i)[0-9a-f]{40}");
    }

    /** Vrai si la réponse au serveur est déjà envoyée : pack déjà gardé, inutile de retélécharger. */
    public static boolean onPush(ClientboundResourcePackPushPacket packet, Consumer<ServerboundResourcePackPacket> reply) {
        Minecraft mc = Minecraft.getInstance();
        // Returning false leaves the push to Minecraft's normal download handling.
        if (!Qol.on("packserveur") || !Fishing.onFishingRoom(mc) || !usable(packet.hash())) return false;
        // Lowercased so the file name, the pack id and sha1() output (lowercase hex) all compare
        // equal.
        String hash = packet.hash().toLowerCase(Locale.ROOT);

        if (mc.getResourcePackRepository().getSelectedIds().contains(packId(hash))) {
            // Déjà dans les ressources appliquées : on signale le succès tout de suite,
            // Minecraft n'a rien à télécharger ni donc à bloquer.
            reply.accept(new ServerboundResourcePackPacket(packet.id(), ServerboundResourcePackPacket.Action.ACCEPTED));
            // All three replies carry the push's id and go in the order a normal download reports
            // them.
            reply.accept(new ServerboundResourcePackPacket(packet.id(), ServerboundResourcePackPacket.Action.DOWNLOADED));
            reply.accept(new ServerboundResourcePackPacket(packet.id(), ServerboundResourcePackPacket.Action.SUCCESSFULLY_LOADED));
            status = "✔ Pack du serveur déjà chargé : connexion sans attente";
            return true;
        }
        // Only one pack can be pending. A second push before tick replaces the first and restarts
        // the delay.
        pending = hash;
        pendingSince = System.currentTimeMillis();
        status = "Premier chargement du pack, il sera gardé ensuite";
        return false;
    }

    /** Cinq secondes après l'envoi et sans overlay affiché, copie le pack téléchargé et le sélectionne. */
    public static void tick(Minecraft mc) {
        // Waits at least 5,000 ms after the push, and also until no overlay is shown, so the
        // download has had time to land in downloads.
        if (pending == null || mc.gui.overlay() != null || System.currentTimeMillis() - pendingSince < 5_000) return;
        String hash = pending;
        // Cleared before any work, so a failed attempt is not repeated. Only a new push sets it
        // again.
        pending = null;
        try {
            // Dans downloads, le pack porte son SHA-1 comme nom, sinon on compare le contenu.
            Path downloads = mc.gameDirectory.toPath().resolve("downloads");
            Path source = find(downloads, hash);
            if (source == null) {
                status = "Pack du serveur introuvable dans downloads";
                return;
            }
            Path dir = mc.gameDirectory.toPath().resolve("resourcepacks");
            Files.createDirectories(dir);
            Path target = dir.resolve(fileName(hash));
            // An existing copy with the same name is kept as is.
            if (!Files.exists(target)) Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            select(mc, packId(hash));
            status = "✔ Pack du serveur gardé : les prochaines connexions seront sans attente";
            Qol.say(Component.literal("Pack de textures du serveur gardé : les prochaines connexions n'auront plus à le recharger.").withStyle(ChatFormatting.GRAY));
        } catch (Exception e) {
            // Any failure only changes the status text and is not retried.
            status = "Impossible de garder le pack : " + e.getMessage();
        }
    }

    private static void select(Minecraft mc, String id) {
        PackRepository repo = mc.getResourcePackRepository();
        // Le dossier a bougé sous les pieds de Minecraft : on relit, sinon setSelected ne verrait pas le pack.
        repo.reload();
        // Works on a copy, then hands the whole list to setSelected.
        List<String> selected = new ArrayList<>(repo.getSelectedIds());
        // Un seul pack venant du serveur à la fois : celui-ci remplace les autres.
        selected.removeIf(s -> s.startsWith("file/" + PREFIX));
        // Placé juste avant le premier pack « server/ ».
        int at = 0;
        while (at < selected.size() && !selected.get(at).startsWith("server/")) at++;
        // When no "server/" pack is selected, at equals the size and the id goes last.
        selected.add(at, id);
        repo.setSelected(selected);

        // Le slot Options sert à restaurer la liste au fil des redémarrages.
        Options options = mc.options;
        // Older kept packs are also stripped from the saved lists, so the options match the new
        // selection.
        options.resourcePacks.removeIf(s -> s.startsWith("file/" + PREFIX));
        options.incompatibleResourcePacks.removeIf(s -> s.startsWith("file/" + PREFIX));
        options.resourcePacks.add(id);
        Pack pack = repo.getPack(id);
        // Marked incompatible only when the repository knows the pack and reports it incompatible.
        // An unknown pack stays unmarked.
        if (pack != null && !pack.getCompatibility().isCompatible()) options.incompatibleResourcePacks.add(id);
        options.save();
    }

    /**
     * Retire nos packs de la ligne `incompatibleResourcePacks` de
     * `options.txt`, directement dans le fichier.
     */
    public static void repairOptions(Path gameDirectory) {
        Path file = gameDirectory.resolve("options.txt");
        try {
            if (!Files.exists(file)) return;
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            boolean changed = false;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                // Only an incompatibleResourcePacks line that mentions our prefix is touched.
                if (!line.startsWith("incompatibleResourcePacks:") || !line.contains("FishingRoom-pack-")) continue;
                // Retire nos entrées d'une liste qui peut contenir autre chose.
                String repaired = line.replaceAll(",?\\s*\"file/" + PREFIX + "[^\"]*\"", "").replace("[,", "[");
                lines.set(i, repaired);
                changed = true;
            }
            // The file is rewritten only when a line changed. Read and write errors are ignored.
            if (changed) Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    /** Supprime les packs gardés qui ne sont plus dans les packs sélectionnés. */
    public static void cleanup(Minecraft mc) {
        // Nos packs marqués incompatibles alors qu'ils sont compatibles perdent cette marque.
        try {
            // Entries whose pack the repository cannot find are kept.
            mc.options.incompatibleResourcePacks.removeIf(s -> {
                if (!s.startsWith("file/" + PREFIX)) return false;
                Pack pack = mc.getResourcePackRepository().getPack(s);
                return pack != null && pack.getCompatibility().isCompatible();
            });
        } catch (Exception ignored) {
        }

        Path dir = mc.gameDirectory.toPath().resolve("resourcepacks");
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> stream = Files.list(dir)) {
            for (Path file : stream.toList()) {
                String name = file.getFileName().toString();
                if (!name.startsWith(PREFIX)) continue;
                // Only prefixed files still listed in options.resourcePacks survive. Other files
                // in the folder are never touched.
                if (!mc.options.resourcePacks.contains("file/" + name)) Files.deleteIfExists(file);
            }
        } catch (IOException ignored) {
        }
    }

    private static Path find(Path downloads, String hash) throws IOException {
        if (!Files.isDirectory(downloads)) return null;
        List<Path> files;
        // Looks at most three levels below downloads.
        try (Stream<Path> walk = Files.walk(downloads, 3)) {
            files = walk.filter(Files::isRegularFile).toList();
        }
        // Cheap pass by file name first (case-insensitive). Content is hashed only if no name
        // matches.
        for (Path file : files) if (file.getFileName().toString().equalsIgnoreCase(hash)) return file;
        for (Path file : files) {
            // Skips .json files and anything over 512 MiB (512L << 20 = 536,870,912 bytes) before
            // hashing.
            if (Files.size(file) > 512L << 20 || file.getFileName().toString().endsWith(".json")) continue;
            // sha1 returns "" on a read error, which never equals a 40-digit hash.
            if (hash.equals(sha1(file))) return file;
        }
        return null;
    }

    private static String sha1(Path file) {
        try (var in = Files.newInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[1 << 16];
            // Reads 64 KiB (1 << 16) at a time and stops at end of stream (-1).
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            return HexFormat.of().formatHex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }
}
