package br.com.calmenia.registry;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Adds the mod's items to the vanilla TOOLS_AND_UTILITIES creative tab.
 */
public final class MedicalCreativeTab {
    private MedicalCreativeTab() {
    }

    /**
     * This fires once per tab being built. Returning early keeps these items in the tools tab
     * only.
     */
    public static void onBuildContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != CreativeModeTabs.TOOLS_AND_UTILITIES) {
            return;
        }
        // The items appear in the tab in the order of these calls. Reordering the lines changes
        // the display order.
        event.accept((ItemLike) ModItems.MEDICAL_CLIPBOARD.get());
        event.accept((ItemLike) ModItems.STETHOSCOPE.get());
        event.accept((ItemLike) ModItems.THERMOMETER.get());
        event.accept((ItemLike) ModItems.EMPTY_SYRINGE.get());
        event.accept((ItemLike) ModItems.SALINE_SYRINGE.get());
        event.accept((ItemLike) ModItems.ANTIBIOTIC_SYRINGE.get());
        event.accept((ItemLike) ModItems.ANTIVIRAL_SYRINGE.get());
        event.accept((ItemLike) ModItems.ANTIPYRETIC_SYRINGE.get());
        event.accept((ItemLike) ModItems.ADRENALINE_SYRINGE.get());
        event.accept((ItemLike) ModItems.ANTIDOTE_SYRINGE.get());
        event.accept((ItemLike) ModItems.BROAD_ANTIBIOTIC_SYRINGE.get());
        event.accept((ItemLike) ModItems.CHELATOR_SYRINGE.get());
        event.accept((ItemLike) ModItems.WARM_SALINE_SYRINGE.get());
        event.accept((ItemLike) ModItems.COOLING_SALINE_SYRINGE.get());
        event.accept((ItemLike) ModItems.DECONTAMINANT_SYRINGE.get());
        event.accept((ItemLike) ModItems.BRONCHODILATOR_BOTTLE.get());
        event.accept((ItemLike) ModItems.IRON_SUPPLEMENT_BOTTLE.get());
        event.accept((ItemLike) ModItems.NEUROPROTECTOR_BOTTLE.get());
        event.accept((ItemLike) ModItems.ORAL_REHYDRATION_BOTTLE.get());
        event.accept((ItemLike) ModItems.SPLINT.get());
    }
}
