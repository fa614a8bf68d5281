// Stand-in for Minecraft's data component types an item stack can hold (no real game here).
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>() {};
    /** Host-side: the stack's custom hover name. */
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>() {};
    /** Host-side: true gives the stack the enchantment glint (hasFoil). */
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = new DataComponentType<>() {};

    private DataComponents() {}
}
