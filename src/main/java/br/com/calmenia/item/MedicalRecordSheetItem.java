/*
 * Reopens a saved medical report stored on the item stack. On server-side use it reads the
 * MEDICAL_SHEET data component and sends its JSON text to the holder through
 * MedicalNetwork.openReportSheet. No doctor authorization is checked, so any holder can view the
 * sheet.
 */
package br.com.calmenia.item;

import br.com.calmenia.data.MedicalSheetData;
import br.com.calmenia.network.MedicalNetwork;
import br.com.calmenia.registry.ModDataComponents;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Ficha médica guardada em inventário; reabre o relatório salvo no item.
 */
public final class MedicalRecordSheetItem extends Item {
    public MedicalRecordSheetItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide()) return InteractionResultHolder.sidedSuccess(stack, true);
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.pass(stack);

        MedicalSheetData data = stack.get(ModDataComponents.MEDICAL_SHEET.get());
        // A missing component, null JSON and whitespace-only JSON are all treated alike: a
        // message, FAIL, and nothing sent.
        if (data == null || data.json() == null || data.json().isBlank()) {
            serverPlayer.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Esta ficha médica está vazia ou inválida."));
            return InteractionResultHolder.fail(stack);
        }

        // The stored JSON is forwarded as it is, without being parsed here.
        MedicalNetwork.openReportSheet(serverPlayer, data.json());
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
}
