package fr.pelvarix.fishingroomqol.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SafeFileTest {
    @TempDir
    Path dir;

    private List<Path> contenu() throws IOException {
        try (var s = Files.list(dir)) {
            return s.toList();
        }
    }

    @Test
    void remplaceLeFichierEntier() throws Exception {
        Path f = dir.resolve("a.json");
        SafeFile.write(f, "ancien texte plus long");
        SafeFile.write(f, "neuf");
        assertEquals("neuf", Files.readString(f));
        assertEquals(List.of(f), contenu());
    }

    @Test
    void unEchecLaisseLAncienFichier() throws Exception {
        Path f = dir.resolve("a.json");
        SafeFile.write(f, "ancien");
        // Une surrogate isolée ne s'encode pas en UTF-8 : l'écriture échoue.
        assertThrows(IOException.class, () -> SafeFile.write(f, "neuf \uD800"));
        assertEquals("ancien", Files.readString(f));
        assertEquals(List.of(f), contenu());
    }
}
