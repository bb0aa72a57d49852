/*
 * Handles the creative-tab build event, placing the mod's tools, syringes, bottles and splint into
 * one vanilla tab in a fixed order.
 */
package br.com.calmenia.registry;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Adds the mod's items to the vanilla TOOLS_AND_UTILITIES creative tab.
 */
public final class MedicalCreativeTab {
    private MedicalCreativeTab() {
    }

    /**
     * The event fires for each tab, so this early return keeps the items out of every tab but
     * TOOLS_AND_UTILITIES.
     */
    public static void onBuildContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != CreativeModeTabs.TOOLS_AND_UTILITIES) {
            return;
        }
        // Each get() resolves a deferred item, so this handler depends on ModItems.ITEMS having
        // completed registration. The order of these calls sets the order in which the items
        // appear in the tab.
        event.accept(ModItems.MEDICAL_CLIPBOARD.get());
        event.accept(ModItems.STETHOSCOPE.get());
        event.accept(ModItems.THERMOMETER.get());
        event.accept(ModItems.EMPTY_SYRINGE.get());
        event.accept(ModItems.SALINE_SYRINGE.get());
        event.accept(ModItems.ANTIBIOTIC_SYRINGE.get());
        event.accept(ModItems.ANTIVIRAL_SYRINGE.get());
        event.accept(ModItems.ANTIPYRETIC_SYRINGE.get());
        event.accept(ModItems.ADRENALINE_SYRINGE.get());
        event.accept(ModItems.ANTIDOTE_SYRINGE.get());
        event.accept(ModItems.BROAD_ANTIBIOTIC_SYRINGE.get());
        event.accept(ModItems.CHELATOR_SYRINGE.get());
        event.accept(ModItems.WARM_SALINE_SYRINGE.get());
        event.accept(ModItems.COOLING_SALINE_SYRINGE.get());
        event.accept(ModItems.DECONTAMINANT_SYRINGE.get());
        event.accept(ModItems.BRONCHODILATOR_BOTTLE.get());
        event.accept(ModItems.IRON_SUPPLEMENT_BOTTLE.get());
        event.accept(ModItems.NEUROPROTECTOR_BOTTLE.get());
        event.accept(ModItems.ORAL_REHYDRATION_BOTTLE.get());
        event.accept(ModItems.SPLINT.get());
    }
}
