// Stand-in for Minecraft's Items: the vanilla items that the mod and its default configs name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * Air is a plain item here; in the game it is the air block's own item.
     */
    public static final Item AIR = register("air", 64);
    public static final Item PAPER = register("paper", 64);
    public static final Item GLASS_BOTTLE = register("glass_bottle", 64);
    public static final Item LEATHER_HELMET = register("leather_helmet", 1);
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", 1);
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", 1);
    public static final Item LEATHER_BOOTS = register("leather_boots", 1);
    public static final Item CHICKEN = register("chicken", 64);
    public static final Item ROTTEN_FLESH = register("rotten_flesh", 64);
    public static final Item SPIDER_EYE = register("spider_eye", 64);
    public static final Item PUFFERFISH = register("pufferfish", 64);
    public static final Item BREAD = register("bread", 64);

    private static Item register(String id, int maxStackSize) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), new Item(new Item.Properties().stacksTo(maxStackSize)));
    }

    private Items() {
    }
}
