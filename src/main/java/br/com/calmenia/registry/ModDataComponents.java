/*
 * Registers the mod's item data component that holds a MedicalSheetData on an item stack.
 */
package br.com.calmenia.registry;

import br.com.calmenia.CalmeNia;
import br.com.calmenia.data.MedicalSheetData;

import net.minecraft.core.component.DataComponentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    private ModDataComponents() {
    }

    /**
     * This register must be attached to the mod event bus, or the component never exists.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(CalmeNia.MOD_ID);

    /**
     * persistent with MedicalSheetData.CODEC makes the sheet data save with the item stack under
     * the id "medical_sheet".
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<MedicalSheetData>> MEDICAL_SHEET =
            DATA_COMPONENTS.registerComponentType("medical_sheet", builder -> builder.persistent(MedicalSheetData.CODEC));
}
