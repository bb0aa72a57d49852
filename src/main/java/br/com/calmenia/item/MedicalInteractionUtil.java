/*
 * Server-side helpers shared by the medical items: doctor authorization through MedicalSavedData,
 * inventory scans for paper and the clipboard, and choosing a patient from the doctor's aim. Each
 * failing check sends its own chat message and returns false, so callers only map false to FAIL.
 * Target selection gathers living players within 6 blocks and keeps those inside a view cone. It
 * ranks them by alignment minus a distance penalty and falls back to a lone nearby player.
 */
package br.com.calmenia.item;

import br.com.calmenia.data.MedicalSavedData;
import br.com.calmenia.registry.ModItems;

import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class MedicalInteractionUtil {
    /**
     * Used both to inflate the search box and as the exact distance cutoff; the hint messages
     * below also say 6 blocks, so they must change together.
     */
    private static final double MAX_DISTANCE = 6.0;

    private MedicalInteractionUtil() {
    }

    /**
     * Returns true silently for doctors; otherwise it messages the player and returns false.
     */
    public static boolean validateDoctor(ServerPlayer doctor) {
        MedicalSavedData data = MedicalSavedData.get(doctor.server);
        if (data.isDoctor(doctor)) return true;
        doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Você não possui autorização médica."));
        return false;
    }

    public static boolean hasItem(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) return true;
        }
        return false;
    }

    /**
     * Sums whole stack sizes across all slots, e.g. stacks of 3 and 64 paper give 67.
     */
    public static int countPaper(ServerPlayer player) {
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(Items.PAPER)) count += stack.getCount();
        }
        return count;
    }

    public static boolean requireClipboardPaper(ServerPlayer doctor) {
        if (countPaper(doctor) <= 0) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7A Prancheta Médica precisa de pelo menos §f1 Papel§7 no seu inventário."));
            return false;
        }
        return true;
    }

    /**
     * The clipboard is checked first, so a missing clipboard produces its own message before paper
     * is counted.
     */
    public static boolean requireClipboardAndPaper(ServerPlayer doctor) {
        if (!hasItem(doctor, ModItems.MEDICAL_CLIPBOARD.get())) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Você precisa estar com uma §fPrancheta Médica§7 no inventário."));
            return false;
        }
        return requireClipboardPaper(doctor);
    }

    /**
     * Shrinks only the first paper stack found, by one, and stops; returns false with no message
     * when there is no paper.
     */
    public static boolean consumeOnePaper(ServerPlayer doctor) {
        for (int i = 0; i < doctor.getInventory().getContainerSize(); i++) {
            ItemStack stack = doctor.getInventory().getItem(i);
            if (stack.is(Items.PAPER)) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Seleção por mira:
     * - se SHIFT estiver pressionado, aponta ao próprio médico;
     * - caso contrário, prioriza quem o médico está olhando de frente.
     */
    public static ServerPlayer findPatientInFront(ServerPlayer doctor) {
        if (doctor.isShiftKeyDown()) return doctor;
        return findOtherPatientInFront(doctor);
    }

    /**
     * Seleção por mira: sempre outro jogador.
     * Nunca retorna o próprio médico.
     */
    public static ServerPlayer findOtherPatientInFront(ServerPlayer doctor) {
        // The box is inflated by 6 in every direction as a coarse pre-filter, then the
        // squared-distance test trims it to a sphere without a square root; the doctor and dead
        // players are excluded.
        List<ServerPlayer> candidates = doctor.serverLevel().getEntitiesOfClass(
                ServerPlayer.class,
                doctor.getBoundingBox().inflate(MAX_DISTANCE),
                p -> p != doctor && p.isAlive() && doctor.distanceToSqr(p) <= MAX_DISTANCE * MAX_DISTANCE
        );
        if (candidates.isEmpty()) return null;

        Vec3 eye = doctor.getEyePosition();
        // Normalized so that its dot product with a unit direction is the cosine of the angle
        // between them.
        Vec3 look = doctor.getLookAngle().normalize();

        ServerPlayer aimed = candidates.stream()
                .filter(p -> {
                    Vec3 to = p.getBoundingBox().getCenter().subtract(eye);
                    double distance = to.length();
                    // A target centre practically at the eye would cause a division by near zero
                    // below, so it is accepted outright.
                    if (distance < 0.0001) return true;
                    Vec3 dir = to.scale(1.0D / distance);
                    double dot = look.dot(dir);
                    // Closer targets get a wider cone: a cosine of 0.72 allows about 44 degrees
                    // off-axis within 2.5 blocks, and 0.82 about 35 degrees beyond.
                    double tolerance = distance <= 2.5 ? 0.72D : 0.82D;
                    return dot >= tolerance;
                })
                .max(Comparator.comparingDouble(p -> {
                    Vec3 to = p.getBoundingBox().getCenter().subtract(eye);
                    // The clamp keeps the division finite for a centre at the eye, matching the
                    // filter's acceptance above.
                    double distance = Math.max(0.0001, to.length());
                    Vec3 dir = to.scale(1.0D / distance);
                    return look.dot(dir) - distance * 0.015D;
                }))
                .orElse(null);

        if (aimed != null) return aimed;

        // Sem mira, aceita o único jogador próximo se estiver a até 3 blocos.
        if (candidates.size() == 1 && doctor.distanceToSqr(candidates.get(0)) <= 3.0 * 3.0) {
            return candidates.get(0);
        }
        return null;
    }

    public static void noOtherPatientMessage(ServerPlayer doctor) {
        doctor.sendSystemMessage(Component.literal("§e[Hollow Medical] §7Olhe para §foutro jogador§7 a até §f6 blocos§7. Vacinas e medicamentos não podem ser aplicados no próprio médico."));
    }

    public static void noPatientMessage(ServerPlayer doctor) {
        doctor.sendSystemMessage(Component.literal("§e[Hollow Medical] §7Olhe para um paciente a até §f6 blocos§7. Para testar em si mesmo, use §fSHIFT + botão direito§7."));
    }
}
