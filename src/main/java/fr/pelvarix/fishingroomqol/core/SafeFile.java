/*
 * Static helpers that keep a file's previous contents intact. write replaces a file through a
 * temporary sibling and an atomic move. keep renames an unreadable file to a ".illisible" sibling.
 */
package fr.pelvarix.fishingroomqol.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Écriture d'un fichier tout entier ou pas du tout : un arrêt en pleine écriture ne laisse
 *  jamais une config à moitié écrite. */
public final class SafeFile {
    private SafeFile() {
    }

    /** Écrit {@code text} (UTF-8) dans un fichier temporaire du même dossier, puis le met en
     *  place d'un seul coup. En cas d'échec, l'ancien fichier reste intact. */
    public static void write(Path file, String text) throws IOException {
        // The temporary file sits in the target's own directory, so the atomic move does not have
        // to cross file systems.
        Path tmp = Files.createTempFile(file.toAbsolutePath().getParent(), file.getFileName() + ".", ".tmp");
        try {
            Files.writeString(tmp, text, StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            // After a successful move tmp no longer exists, so this only removes leftovers from a
            // failed write or move.
            Files.deleteIfExists(tmp);
        }
    }

    /** Met de côté un fichier illisible (« nom.illisible ») avant qu'un autre le remplace, pour ne
     *  pas perdre ce qu'il contient. Rend le chemin de la copie, ou null si le déplacement échoue. */
    public static Path keep(Path file) {
        Path aside = file.resolveSibling(file.getFileName() + ".illisible");
        try {
            // REPLACE_EXISTING overwrites an older ".illisible" copy, so only the latest
            // unreadable file is kept.
            return Files.move(file, aside, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return null;
        }
    }
}
