// Stand-in for Minecraft's MappedRegistry: a registry kept in insertion order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation name;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public MappedRegistry(String name, String defaultKey) {
        this.name = ResourceLocation.parse(name);
        this.defaultKey = defaultKey == null ? null : ResourceLocation.parse(defaultKey);
    }

    @Override
    public ResourceLocation getKey(T value) {
        return byValue.getOrDefault(value, defaultKey);
    }

    @Override
    public T get(ResourceLocation id) {
        // An unknown id gives null even with a default key; vanilla's defaulted registries give
        // their default value.
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        // Never frozen here; vanilla rejects registrations after freezing.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + name);
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(name, id), value);
        byId.put(id, holder);
        byValue.put(value, id);
        return holder;
    }
}
