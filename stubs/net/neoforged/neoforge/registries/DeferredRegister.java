// Stand-in for NeoForge's DeferredRegister: entries are declared first and created in the registry when the mod bus posts RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final ResourceLocation registryName;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(Registry<T> registry, String registryName, String namespace) {
        this.registry = registry;
        this.registryName = ResourceLocation.parse(registryName);
        this.namespace = namespace;
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static DataComponents createDataComponents(String namespace) {
        return new DataComponents(namespace);
    }

    /**
     * A name already declared is not rejected here, whereas NeoForge's register throws for a
     * duplicate name.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        return add(new DeferredHolder<>(key(name)), factory);
    }

    protected ResourceKey<T> key(String name) {
        return ResourceKey.create(registryName, ResourceLocation.fromNamespaceAndPath(namespace, name));
    }

    protected <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> factory) {
        entries.put(holder, factory);
        return holder;
    }

    /**
     * Calling this twice adds a second listener here, whereas NeoForge throws.
     */
    public void register(IEventBus bus) {
        // Each RegisterEvent posted runs every entry, since this stub's event names no registry;
        // NeoForge registers only on the event for this register's registry.
        bus.addListener((RegisterEvent event) -> {
            for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
                bindAndRegister(entry.getKey(), entry.getValue());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <I extends T> void bindAndRegister(DeferredHolder<T, I> holder, Supplier<? extends T> factory) {
        I value = (I) factory.get();
        registry.register(holder.getId(), value);
        holder.bind(value);
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(BuiltInRegistries.ITEM, "minecraft:item", namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory, Item.Properties properties) {
            return add(new DeferredItem<>(key(name)), () -> factory.apply(properties));
        }

        public DeferredItem<Item> registerSimpleItem(String name, Item.Properties properties) {
            return registerItem(name, Item::new, properties);
        }
    }

    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        protected DataComponents(String namespace) {
            super(BuiltInRegistries.DATA_COMPONENT_TYPE, "minecraft:data_component_type", namespace);
        }

        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(String name, UnaryOperator<DataComponentType.Builder<D>> builder) {
            return register(name, () -> builder.apply(DataComponentType.builder()).build());
        }
    }
}
