// Stand-in for Minecraft's Registry: ids to values and back.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceLocation getKey(T value);

    T get(ResourceLocation id);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    Holder.Reference<T> register(ResourceLocation id, T value);

    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        ((Registry<Object>) registry).register(id, value);
        return value;
    }
}
