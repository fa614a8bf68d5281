/*
 * Checks that SafeFile.write fails without damage when it cannot replace its target, here a
 * non-empty directory. The thrown FileSystemException names the target, the old content survives,
 * and the folder holds nothing but the target afterwards.
 */
package fr.pelvarix.fishingroomqol.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SafeFileTest {
    @TempDir
    Path dir;

    @Test
    void unEchecLaisseLAncienFichier() throws Exception {
        // La cible est un dossier non vide : le fichier temporaire s'écrit, sa mise en place échoue.
        Path f = Files.createDirectory(dir.resolve("a.json"));
        Files.writeString(f.resolve("b"), "ancien");
        FileSystemException e = assertThrows(FileSystemException.class, () -> SafeFile.write(f, "neuf"));
        // The exception's other file is the target path, so the failing step is the move onto it.
        assertEquals(f.toString(), e.getOtherFile(), e.toString());
        assertEquals("ancien", Files.readString(f.resolve("b")));
        try (var s = Files.list(dir)) {
            // Only the target is listed, so the temporary file did not stay behind after the
            // failure.
            assertEquals(List.of(f), s.toList());
        }
    }
}
