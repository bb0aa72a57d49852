/*
 * Starts a medicine minigame for a bottle tied to one InjectionItem.Medicine value. It sends the
 * kind "medicine" and the lowercase medicine name through open. The flow matches InjectionItem,
 * except that no path lets the doctor treat themselves. A click on your own UUID is refused, and
 * use resolves only other players.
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

public final class MedicineBottleItem extends Item {
    /**
     * Shares the enum with InjectionItem, so a bottle and an injection of the same medicine send
     * the same second string but differ in kind.
     */
    private final InjectionItem.Medicine medicine;

    public MedicineBottleItem(Properties properties, InjectionItem.Medicine medicine) {
        super(properties);
        this.medicine = medicine;
    }

    /**
     * Exposes the fixed medicine for code that needs to tell which bottle this is.
     */
    public InjectionItem.Medicine medicine() {
        return medicine;
    }

    private void open(ServerPlayer doctor, ServerPlayer patient) {
        MedicalNetwork.openMinigame(doctor, patient, "medicine", medicine.name().toLowerCase());
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof Player)) return InteractionResult.PASS;
        if (player.level().isClientSide()) return InteractionResult.sidedSuccess(true);
        if (!(player instanceof ServerPlayer doctor) || !(target instanceof ServerPlayer patient)) return InteractionResult.PASS;
        if (!MedicalInteractionUtil.validateDoctor(doctor)) return InteractionResult.FAIL;
        // Self-application is rejected by comparing UUIDs, with a message and FAIL.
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

        // Never returns the doctor; sneaking has no special meaning here, unlike InjectionItem's
        // self-injection path.
        ServerPlayer patient = MedicalInteractionUtil.findOtherPatientInFront(doctor);
        if (patient == null) {
            MedicalInteractionUtil.noOtherPatientMessage(doctor);
            // No target yields PASS after the hint, not FAIL, so the item use is not treated as an
            // error.
            return InteractionResultHolder.pass(stack);
        }

        open(doctor, patient);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
}
