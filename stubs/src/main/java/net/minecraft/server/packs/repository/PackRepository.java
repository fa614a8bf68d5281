// Stand-in for Minecraft's resource pack repository: the selected pack ids, each one a known pack (no real game here).
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PackRepository {
    private final List<String> selected = new ArrayList<>();

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    /** Replaces the selection. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        selected.addAll(ids);
    }

    /** No folder is read here. */
    public void reload() {
    }

    /** Null when the id is not selected. */
    public Pack getPack(String id) {
        // Unlike the game, an id that is available but not selected gives null.
        return selected.contains(id) ? new Pack() : null;
    }
}
