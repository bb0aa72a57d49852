// Stand-in for NeoForge's mod loader: constructs each @Mod class with its mod bus and container, then posts registration, payload and creative-tab events on the mod buses.
package net.neoforged.fml;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import sfiomn.legendarysurvivaloverhaul.registry.ItemRegistry;

public final class ModLoader {
    /** The items each creative tab was built with. */
    public static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> CREATIVE_TABS = new LinkedHashMap<>();

    public static List<ModContainer> loadMods(Class<?>... modClasses) throws ReflectiveOperationException {
        // The game's own items and data components are registered before any mod loads.
        MethodHandles.lookup().ensureInitialized(Items.class);
        MethodHandles.lookup().ensureInitialized(DataComponents.class);
        ItemRegistry.register();
        List<ModContainer> containers = new ArrayList<>();
        for (Class<?> modClass : modClasses) {
            IEventBus modBus = new EventBus();
            ModContainer container = new ModContainer(modBus);
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            containers.add(container);
        }
        for (ModContainer container : containers) container.getEventBus().post(new RegisterEvent());
        for (ModContainer container : containers) container.getEventBus().post(new RegisterPayloadHandlersEvent());
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.allTabs()) {
            List<ItemStack> entries = new ArrayList<>();
            for (ModContainer container : containers) {
                entries.addAll(container.getEventBus().post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
            }
            CREATIVE_TABS.put(tab, entries);
        }
        return containers;
    }

    private ModLoader() {
    }
}
