// Stand-in for Minecraft's data component type: an identity key of an item stack's values (no real game here).
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
