// Stand-in for Minecraft's DataComponents: the vanilla components that the mod sets.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class DataComponents {
    /**
     * Kept as plain text; vanilla's codec also saves the name's styling.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace("custom_name"), DataComponentType.<Component>builder().persistent(Codec.STRING.xmap(Component::literal, Component::getString)).build());

    private DataComponents() {
    }
}
