// Stand-in for Legendary Survival Overhaul's item registry: its three resistance rings.
package sfiomn.legendarysurvivaloverhaul.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemRegistry {
    /**
     * Registers only three rings, straight into the registry, whereas the mod itself has many more
     * items.
     */
    public static void register() {
        for (String ring : new String[] {"cold_resistance_ring", "heat_resistance_ring", "thermal_resistance_ring"}) {
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("legendarysurvivaloverhaul", ring), new Item(new Item.Properties().stacksTo(1)));
        }
    }

    private ItemRegistry() {
    }
}
