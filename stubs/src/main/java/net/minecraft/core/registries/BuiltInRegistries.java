// Stand-in for Minecraft's built-in registries: the items of Items, each as "minecraft:<lower_case_name>", and an item for any other id (no real game here).
package net.minecraft.core.registries;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = items();

    private BuiltInRegistries() {}

    private static DefaultedRegistry<Item> items() {
        Map<Identifier, Item> byId = new HashMap<>();
        Map<Item, Identifier> byItem = new IdentityHashMap<>();
        try {
            for (Field field : Items.class.getFields()) {
                Identifier id = Identifier.fromNamespaceAndPath("minecraft", field.getName().toLowerCase(Locale.ROOT));
                Item item = (Item) field.get(null);
                byId.put(id, item);
                byItem.put(item, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return new DefaultedRegistry<>() {
            /** The game's registry holds every item: an id Items doesn't list gets its own item. */
            @Override
            public synchronized Item getValue(Identifier id) {
                // Unlike the game's defaulted item registry, which gives the default item (air)
                // for an id it does not know, this stub makes and registers a new item.
                return byId.computeIfAbsent(id, key -> {
                    Item item = new Item();
                    byItem.put(item, key);
                    return item;
                });
            }

            @Override
            public synchronized Identifier getKey(Item item) {
                return byItem.get(item);
            }
        };
    }
}
