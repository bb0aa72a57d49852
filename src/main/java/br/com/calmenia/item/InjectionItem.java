/*
 * Turns a held injection into a server-side minigame request. interactLivingEntity handles a
 * direct click on a player. use handles a right-click while aiming at someone nearby. Both paths
 * go through open, which sends the kind "inject" and the medicine's lowercase enum name to
 * MedicalNetwork.openMinigame. Every server path first checks doctor authorization with
 * MedicalInteractionUtil.validateDoctor. Clicking on yourself is refused, while sneaking during
 * use sends a separate self-injection request instead.
 */
package br.com.calmenia.item;

import br.com.calmenia.network.MedicalNetwork;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class InjectionItem extends Item {
    /**
     * Each constant's lowercase name is the second string sent with a minigame request, e.g.
     * BROAD_ANTIBIOTIC becomes "broad_antibiotic", so renaming a constant changes what is sent;
     * MedicineBottleItem reuses this enum.
     */
    public enum Medicine {
        SALINE,
        ANTIBIOTIC,
        ANTIVIRAL,
        ANTIPYRETIC,
        ADRENALINE,
        ANTIDOTE,
        BROAD_ANTIBIOTIC,
        CHELATOR,
        WARM_SALINE,
        COOLING_SALINE,
        DECONTAMINANT,
        BRONCHODILATOR,
        IRON_SUPPLEMENT,
        NEUROPROTECTOR,
        ORAL_REHYDRATION
    }

    /**
     * Set once in the constructor, so each registered item stands for exactly one medicine.
     */
    private final Medicine medicine;

    public InjectionItem(Properties properties, Medicine medicine) {
        super(properties);
        this.medicine = medicine;
    }

    public Medicine medicine() {
        return medicine;
    }

    private void open(ServerPlayer doctor, ServerPlayer patient) {
        MedicalNetwork.openMinigame(doctor, patient, "inject", medicine.name().toLowerCase());
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Non-player targets return PASS so other interaction handling can proceed.
        if (!(target instanceof Player)) return InteractionResult.PASS;

        // The client only reports success; the real checks and the network request happen when the
        // server runs this method.
        if (player.level().isClientSide()) return InteractionResult.sidedSuccess(true);
        if (!(player instanceof ServerPlayer doctor) || !(target instanceof ServerPlayer patient)) return InteractionResult.PASS;
        if (!MedicalInteractionUtil.validateDoctor(doctor)) return InteractionResult.FAIL;
        // Self-treatment by clicking is rejected by comparing UUIDs; the only way to inject
        // yourself is sneaking with use.
        if (patient.getUUID().equals(doctor.getUUID())) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Este item deve ser aplicado em outro paciente."));
            return InteractionResult.FAIL;
        }

        open(doctor, patient);
        return InteractionResult.sidedSuccess(false);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide()) return InteractionResultHolder.sidedSuccess(stack, true);
        if (!(player instanceof ServerPlayer doctor)) return InteractionResultHolder.pass(stack);
        if (!MedicalInteractionUtil.validateDoctor(doctor)) return InteractionResultHolder.fail(stack);

        // SHIFT + botão direito aplica o medicamento no próprio médico.
        if (doctor.isShiftKeyDown()) {
            // The self path passes the enum value itself, not the lowercase string, and skips any
            // patient lookup.
            MedicalNetwork.openSelfInjectionMinigame(doctor, medicine);
            return InteractionResultHolder.sidedSuccess(stack, false);
        }

        // findOtherPatientInFront never returns the doctor, so a non-sneaking use cannot target
        // yourself; null gives a hint message and PASS rather than FAIL.
        ServerPlayer patient = MedicalInteractionUtil.findOtherPatientInFront(doctor);
        if (patient == null) {
            MedicalInteractionUtil.noOtherPatientMessage(doctor);
            return InteractionResultHolder.pass(stack);
        }

        open(doctor, patient);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
}
