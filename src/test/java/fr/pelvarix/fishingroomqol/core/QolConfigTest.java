/*
 * Tests QolConfig loading and saving in a temporary game directory that all tests share. Values
 * round-trip through the JSON file. Missing or null keys fall back to defaults and are written
 * back to the file. An unreadable file is copied aside with the ".illisible" suffix and replaced
 * by defaults. ChatConfig's file is shown to get the same treatment.
 */
package fr.pelvarix.fishingroomqol.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import fr.pelvarix.fishingroomqol.chat.ChatConfig;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QolConfigTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void gameDir() {
        // Set before any load so that FabricLoader's config directory, and so file(), resolve
        // inside the temporary directory.
        System.setProperty("fabric.gameDir", dir.toString());
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("fishingroomqol.json");
    }

    @Test
    void sauveEtRelitSesValeurs() {
        QolConfig c = QolConfig.load();
        c.theme = "neon";
        c.zoomLevel = 7;
        c.lockedSlots.add(12);
        // PanelLayout arguments are visible, scale, alpha, ax, ay, dx, dy in that order, matching
        // the list compared after reloading.
        c.profiles.put("Vidéo", new java.util.LinkedHashMap<>(Map.of("fps", new QolConfig.PanelLayout(false, 0.5f, 90, 3, 1, 8, 2))));
        c.invButtons = List.of(new QolConfig.InvButton("emerald", "HDV", "/hdv"));
        c.save();

        QolConfig back = QolConfig.load();
        assertEquals("neon", back.theme);
        assertEquals(7, back.zoomLevel);
        assertTrue(back.lockedSlots.contains(12));
        QolConfig.PanelLayout l = back.profiles.get("Vidéo").get("fps");
        // One list compares all seven fields at once, in constructor order, so a single mismatch
        // shows the whole layout.
        assertEquals(List.of(false, 0.5f, 90, 3, 1, 8, 2), List.of(l.visible, l.scale, l.alpha, l.ax, l.ay, l.dx, l.dy));
        assertEquals("/hdv", back.invButtons.get(0).command);
    }

    @Test
    void clesManquantesAuxValeursParDefaut() throws Exception {
        Files.createDirectories(file().getParent());
        // Only zoomLevel has a value; notes and hdvLast are explicit nulls, which load turns into
        // an empty collection and "" respectively.
        Files.writeString(file(), "{\"zoomLevel\": 6, \"notes\": null, \"hdvLast\": null}");
        QolConfig c = QolConfig.load();
        assertEquals(6, c.zoomLevel);
        assertEquals("fishing", c.theme);
        assertTrue(c.hudNoOverlap);
        assertTrue(c.notes.isEmpty());
        assertEquals("", c.hdvLast);
        // Loading rewrites the file with the absent keys filled in, hudNoOverlap among them.
        assertTrue(Files.readString(file()).contains("\"hudNoOverlap\""), "clés ajoutées au fichier");
    }

    @Test
    void fichierIllisibleMisDeCoteEtRemplace() throws Exception {
        Files.createDirectories(file().getParent());
        Files.writeString(file(), "{ pas du json");
        QolConfig c = QolConfig.load();
        // An unreadable file yields the default zoom level of 4.
        assertEquals(4, c.zoomLevel);
        assertFalse(Files.readString(file()).contains("pas du json"));
        // The unreadable text is kept unchanged in the sibling "fishingroomqol.json.illisible".
        assertEquals("{ pas du json", Files.readString(file().resolveSibling("fishingroomqol.json.illisible")));
        // A second load reads the replacement file and gets the same defaults.
        assertEquals(4, QolConfig.load().zoomLevel);
        // Config du chat : un groupe null fait échouer la réparation ; amis et groupes restent dans la copie.
        Path chat = file().resolveSibling("fishingroomqol_chat.json");
        Files.writeString(chat, "{\"friends\": [\"Lea\"], \"groups\": {\"g1\": null}}");
        // An empty friends list shows the chat config fell back to defaults, even though the
        // broken file named a friend.
        assertTrue(ChatConfig.load().friends.isEmpty());
        assertTrue(Files.readString(chat.resolveSibling("fishingroomqol_chat.json.illisible")).contains("Lea"));
    }
}
