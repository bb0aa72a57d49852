// Stand-in for Minecraft's BuiltInRegistries, holding the vanilla effects and sounds that the mod's default configs name.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new MappedRegistry<>("minecraft:item", "minecraft:air");
    public static final Registry<MobEffect> MOB_EFFECT = new MappedRegistry<>("minecraft:mob_effect", null);
    public static final Registry<SoundEvent> SOUND_EVENT = new MappedRegistry<>("minecraft:sound_event", null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>("minecraft:data_component_type", null);

    static {
        // Only these eight effects and two sounds are loaded, and no items; vanilla registers
        // every effect, sound and item, air included.
        for (String id : new String[] {"slowness", "mining_fatigue", "weakness", "nausea", "hunger", "darkness", "poison", "blindness"}) {
            Registry.register(MOB_EFFECT, ResourceLocation.withDefaultNamespace(id), new MobEffect());
        }
        for (String id : new String[] {"entity.panda.sneeze", "entity.player.hurt"}) {
            ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
            Registry.register(SOUND_EVENT, location, new SoundEvent(location));
        }
    }

    private BuiltInRegistries() {
    }
}
