/*
 * Registers every mod item through one DeferredRegister. The syringes and the bottles are built by
 * two small helpers, both keyed by the same InjectionItem.Medicine enum. The static fields are
 * initialised from top to bottom, and the ITEMS register has to be attached to the mod event bus
 * before the items can be resolved with get().
 */
package br.com.calmenia.registry;

import br.com.calmenia.CalmeNia;
import br.com.calmenia.item.InjectionItem;
import br.com.calmenia.item.MedicalClipboardItem;
import br.com.calmenia.item.MedicalRecordSheetItem;
import br.com.calmenia.item.MedicalToolItem;
import br.com.calmenia.item.MedicineBottleItem;
import br.com.calmenia.item.SplintItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Declares every item of the namespace "calmenia" with a fixed stack size. Syringes, bottles
 * and splints stack to 8, empty syringes to 16, and tools, the clipboard and the sheet to 1.
 */
public final class ModItems {
    private ModItems() {
    }

    /**
     * ITEMS is declared above every field that uses it, because static initialisers run in source
     * order and any earlier use would see null.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(CalmeNia.MOD_ID);

    /**
     * Each id must be unique within the namespace, because a repeated name fails at registration.
     */
    public static final DeferredItem<Item> MEDICAL_CLIPBOARD = ITEMS.registerItem("medical_clipboard", MedicalClipboardItem::new, new Item.Properties().stacksTo(1));
    /**
     * The two tools share MedicalToolItem and differ only in the Tool value passed to it.
     */
    public static final DeferredItem<Item> STETHOSCOPE = ITEMS.registerItem("stethoscope", props -> new MedicalToolItem(props, MedicalToolItem.Tool.STETHOSCOPE), new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> THERMOMETER = ITEMS.registerItem("thermometer", props -> new MedicalToolItem(props, MedicalToolItem.Tool.THERMOMETER), new Item.Properties().stacksTo(1));

    /**
     * The empty syringe is a plain Item with no behaviour of its own, and it is the only stack of
     * 16.
     */
    public static final DeferredItem<Item> EMPTY_SYRINGE = ITEMS.registerSimpleItem("empty_syringe", new Item.Properties().stacksTo(16));
    /**
     * Each line pairs an item id with one Medicine constant; the helper builds an InjectionItem
     * and caps the stack at 8.
     */
    public static final DeferredItem<Item> SALINE_SYRINGE = injection("saline_syringe", InjectionItem.Medicine.SALINE);
    public static final DeferredItem<Item> ANTIBIOTIC_SYRINGE = injection("antibiotic_syringe", InjectionItem.Medicine.ANTIBIOTIC);
    public static final DeferredItem<Item> ANTIVIRAL_SYRINGE = injection("antiviral_syringe", InjectionItem.Medicine.ANTIVIRAL);
    public static final DeferredItem<Item> ANTIPYRETIC_SYRINGE = injection("antipyretic_syringe", InjectionItem.Medicine.ANTIPYRETIC);
    public static final DeferredItem<Item> ADRENALINE_SYRINGE = injection("adrenaline_syringe", InjectionItem.Medicine.ADRENALINE);
    public static final DeferredItem<Item> ANTIDOTE_SYRINGE = injection("antidote_syringe", InjectionItem.Medicine.ANTIDOTE);
    public static final DeferredItem<Item> BROAD_ANTIBIOTIC_SYRINGE = injection("broad_antibiotic_syringe", InjectionItem.Medicine.BROAD_ANTIBIOTIC);
    public static final DeferredItem<Item> CHELATOR_SYRINGE = injection("chelator_syringe", InjectionItem.Medicine.CHELATOR);
    public static final DeferredItem<Item> WARM_SALINE_SYRINGE = injection("warm_saline_syringe", InjectionItem.Medicine.WARM_SALINE);
    public static final DeferredItem<Item> COOLING_SALINE_SYRINGE = injection("cooling_saline_syringe", InjectionItem.Medicine.COOLING_SALINE);
    public static final DeferredItem<Item> DECONTAMINANT_SYRINGE = injection("decontaminant_syringe", InjectionItem.Medicine.DECONTAMINANT);

    /**
     * Bottles take constants from the same InjectionItem.Medicine enum, but are built as
     * MedicineBottleItem.
     */
    public static final DeferredItem<Item> BRONCHODILATOR_BOTTLE = bottle("bronchodilator_bottle", InjectionItem.Medicine.BRONCHODILATOR);
    public static final DeferredItem<Item> IRON_SUPPLEMENT_BOTTLE = bottle("iron_supplement_bottle", InjectionItem.Medicine.IRON_SUPPLEMENT);
    public static final DeferredItem<Item> NEUROPROTECTOR_BOTTLE = bottle("neuroprotector_bottle", InjectionItem.Medicine.NEUROPROTECTOR);
    public static final DeferredItem<Item> ORAL_REHYDRATION_BOTTLE = bottle("oral_rehydration_bottle", InjectionItem.Medicine.ORAL_REHYDRATION);

    public static final DeferredItem<Item> SPLINT = ITEMS.registerItem("splint", SplintItem::new, new Item.Properties().stacksTo(8));
    /**
     * Single-stack, since each sheet is expected to hold its own MEDICAL_SHEET data.
     */
    public static final DeferredItem<Item> MEDICAL_RECORD_SHEET = ITEMS.registerItem("medical_record_sheet", MedicalRecordSheetItem::new, new Item.Properties().stacksTo(1));

    /**
     * Defers construction until registration, so the lambda captures the Medicine constant and
     * receives the item properties.
     */
    private static DeferredItem<Item> injection(String id, InjectionItem.Medicine medicine) {
        return ITEMS.registerItem(id, props -> new InjectionItem(props, medicine), new Item.Properties().stacksTo(8));
    }

    /**
     * Matches injection but builds a MedicineBottleItem, so both kinds of item share the stack
     * size of 8.
     */
    private static DeferredItem<Item> bottle(String id, InjectionItem.Medicine medicine) {
        return ITEMS.registerItem(id, props -> new MedicineBottleItem(props, medicine), new Item.Properties().stacksTo(8));
    }
}
