/*
 * Starts the splint minigame on a patient. A click on a player and a right-click while aiming both
 * check doctor authorization on the server and then call open. open sends the fixed kind and
 * detail "splint". Sneaking during use targets the doctor, and clicks carry no same-player check.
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

public final class SplintItem extends Item {
    public SplintItem(Properties properties) {
        super(properties);
    }

    private void open(ServerPlayer doctor, ServerPlayer patient) {
        // Both strings are fixed because there is only one splint variant, unlike the enum-driven
        // items.
        MedicalNetwork.openMinigame(doctor, patient, "splint", "splint");
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof Player)) return InteractionResult.PASS;
        if (player.level().isClientSide()) return InteractionResult.sidedSuccess(true);
        if (!(player instanceof ServerPlayer doctor) || !(target instanceof ServerPlayer patient)) return InteractionResult.PASS;
        // Authorization failure returns FAIL after validateDoctor has already messaged the doctor.
        if (!MedicalInteractionUtil.validateDoctor(doctor)) return InteractionResult.FAIL;

        open(doctor, patient);
        return InteractionResult.sidedSuccess(false);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide()) return InteractionResultHolder.sidedSuccess(stack, true);
        if (!(player instanceof ServerPlayer doctor)) return InteractionResultHolder.pass(stack);
        if (!MedicalInteractionUtil.validateDoctor(doctor)) return InteractionResultHolder.fail(stack);

        // Returns the doctor while sneaking, otherwise the best-aimed other player within 6 blocks
        // or null.
        ServerPlayer patient = MedicalInteractionUtil.findPatientInFront(doctor);
        if (patient == null) {
            MedicalInteractionUtil.noPatientMessage(doctor);
            // With no target the hint explains both aiming and the SHIFT self-use option, and the
            // result is PASS.
            return InteractionResultHolder.pass(stack);
        }

        open(doctor, patient);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
}
