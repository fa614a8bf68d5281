// Stand-in for Minecraft's registry with a default entry, looked up by identifier (no real game here).
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface DefaultedRegistry<T> {
    /** The entry of that id, or the default entry for an unknown id. */
    T getValue(Identifier id);

    /** Host-side: the id of an entry. */
    Identifier getKey(T value);
}
