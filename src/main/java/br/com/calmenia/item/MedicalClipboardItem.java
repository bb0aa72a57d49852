/*
 * Opens the medical screen on a patient for an authorized doctor who carries at least one paper.
 * It works on a click on a player or on a right-click while aiming at one. Both entry points run
 * the same checks in the same order: client short-circuit, server player check, doctor
 * authorization, paper count, then MedicalNetwork.openMedicalScreen. Unlike injections, use picks
 * its target with findPatientInFront, so sneaking opens the screen on the doctor.
 */
package br.com.calmenia.item;

import br.com.calmenia.network.MedicalNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class MedicalClipboardItem extends Item {
    public MedicalClipboardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof Player)) return InteractionResult.PASS;
        if (player.level().isClientSide()) return InteractionResult.sidedSuccess(true);
        if (!(player instanceof ServerPlayer doctor) || !(target instanceof ServerPlayer patient)) return InteractionResult.PASS;
        if (!MedicalInteractionUtil.validateDoctor(doctor)) return InteractionResult.FAIL;
        // Paper is only counted here, never consumed; requireClipboardPaper sends its own message
        // when the count is zero.
        if (!MedicalInteractionUtil.requireClipboardPaper(doctor)) return InteractionResult.FAIL;

        MedicalNetwork.openMedicalScreen(doctor, patient);
        return InteractionResult.sidedSuccess(false);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide()) return InteractionResultHolder.sidedSuccess(stack, true);
        if (!(player instanceof ServerPlayer doctor)) return InteractionResultHolder.pass(stack);
        if (!MedicalInteractionUtil.validateDoctor(doctor)) return InteractionResultHolder.fail(stack);
        if (!MedicalInteractionUtil.requireClipboardPaper(doctor)) return InteractionResultHolder.fail(stack);

        // While sneaking this returns the doctor, giving a self-examination screen; otherwise it
        // looks for another player in the doctor's aim within 6 blocks.
        ServerPlayer patient = MedicalInteractionUtil.findPatientInFront(doctor);
        if (patient == null) {
            MedicalInteractionUtil.noPatientMessage(doctor);
            return InteractionResultHolder.pass(stack);
        }

        MedicalNetwork.openMedicalScreen(doctor, patient);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
}
