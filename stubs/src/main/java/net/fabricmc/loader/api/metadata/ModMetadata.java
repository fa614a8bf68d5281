// Stand-in for the mod loader's mod metadata, as read from fabric.mod.json (no real loader here).
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    String getName();

    Version getVersion();
}
