// Stand-in for Minecraft's item list: distinct items, each registered as "minecraft:<lower_case_name>" (no real game here).
package net.minecraft.world.item;

/**
 * Only a small subset of the game's items appears here, each built as a plain new Item
 * (FISHING_ROD as a FishingRodItem), unlike Minecraft, where every item is created with its own
 * properties.
 */
public final class Items {
    public static final Item AIR = new Item();
    public static final Item BELL = new Item();
    public static final Item BOOKSHELF = new Item();
    public static final Item CHEST = new Item();
    public static final Item CLOCK = new Item();
    public static final Item COD = new Item();
    public static final Item COMMAND_BLOCK = new Item();
    public static final Item COMPARATOR = new Item();
    public static final Item COMPASS = new Item();
    public static final Item CRAFTING_TABLE = new Item();
    public static final Item EMERALD = new Item();
    public static final Item ENDER_EYE = new Item();
    public static final Item EXPERIENCE_BOTTLE = new Item();
    public static final Item FILLED_MAP = new Item();
    public static final Item FIREWORK_ROCKET = new Item();
    public static final Item FISHING_ROD = new FishingRodItem();
    public static final Item GLOWSTONE_DUST = new Item();
    public static final Item GLOW_INK_SAC = new Item();
    public static final Item GOLDEN_HELMET = new Item();
    public static final Item GOLD_BLOCK = new Item();
    public static final Item GOLD_NUGGET = new Item();
    public static final Item HEART_OF_THE_SEA = new Item();
    public static final Item INK_SAC = new Item();
    public static final Item JUKEBOX = new Item();
    public static final Item KELP = new Item();
    public static final Item KNOWLEDGE_BOOK = new Item();
    public static final Item LEAD = new Item();
    public static final Item LEVER = new Item();
    public static final Item MAP = new Item();
    public static final Item NAME_TAG = new Item();
    public static final Item NAUTILUS_SHELL = new Item();
    public static final Item NETHERITE_PICKAXE = new Item();
    public static final Item NETHER_STAR = new Item();
    public static final Item OAK_SIGN = new Item();
    public static final Item PAINTING = new Item();
    public static final Item PAPER = new Item();
    public static final Item PRISMARINE_CRYSTALS = new Item();
    public static final Item PRISMARINE_SHARD = new Item();
    public static final Item SPYGLASS = new Item();
    public static final Item STICK = new Item();
    public static final Item STRING = new Item();
    public static final Item TRIDENT = new Item();
    public static final Item TRIPWIRE_HOOK = new Item();
    public static final Item TROPICAL_FISH = new Item();
    public static final Item WHEAT_SEEDS = new Item();
    public static final Item WRITABLE_BOOK = new Item();

    private Items() {}
}
