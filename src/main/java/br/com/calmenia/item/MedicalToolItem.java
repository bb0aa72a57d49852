/*
 * Starts an examination minigame with a stethoscope or a thermometer. A click on a player and a
 * right-click while aiming both resolve a doctor and a patient on the server and check
 * authorization. Both then call open, which sends the kind "exam" and the tool's lowercase name.
 * Sneaking during use targets the doctor, allowing self-examination.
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

public final class MedicalToolItem extends Item {
    /**
     * Lowercased, these give "stethoscope" and "thermometer", the second string sent with the exam
     * request.
     */
    public enum Tool { STETHOSCOPE, THERMOMETER }

    /**
     * Set once in the constructor; one registered item per tool.
     */
    private final Tool tool;

    public MedicalToolItem(Properties properties, Tool tool) {
        super(properties);
        this.tool = tool;
    }

    private void open(ServerPlayer doctor, ServerPlayer patient) {
        MedicalNetwork.openMinigame(doctor, patient, "exam", tool.name().toLowerCase());
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof Player)) return InteractionResult.PASS;
        if (player.level().isClientSide()) return InteractionResult.sidedSuccess(true);
        if (!(player instanceof ServerPlayer doctor) || !(target instanceof ServerPlayer patient)) return InteractionResult.PASS;
        // Unlike the injection and bottle items, no same-player UUID check follows, so any player
        // target that passes authorization is examined.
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

        // Returns the doctor while sneaking, otherwise the best-aimed other player within 6
        // blocks, or null with a hint.
        ServerPlayer patient = MedicalInteractionUtil.findPatientInFront(doctor);
        if (patient == null) {
            MedicalInteractionUtil.noPatientMessage(doctor);
            return InteractionResultHolder.pass(stack);
        }

        open(doctor, patient);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
}
