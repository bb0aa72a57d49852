// Stand-in for the Curios API: each player's equipped curios, which the launcher and the tests fill.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class CuriosApi {
    private static final CuriosHelper HELPER = new CuriosHelper();

    public static CuriosHelper getCuriosHelper() {
        return HELPER;
    }

    public static final class CuriosHelper {
        private final Map<UUID, List<ItemStack>> equipped = new ConcurrentHashMap<>();

        public Optional<CurioStacksHandler> getEquippedCurios(LivingEntity entity) {
            return Optional.of(new CurioStacksHandler(equipped.computeIfAbsent(entity.getUUID(), id -> new ArrayList<>())));
        }

        /** Stand-in only: puts a stack in a new curios slot of the entity. */
        public void equip(LivingEntity entity, ItemStack stack) {
            equipped.computeIfAbsent(entity.getUUID(), id -> new ArrayList<>()).add(stack);
        }
    }

    public static final class CurioStacksHandler {
        private final List<ItemStack> stacks;

        CurioStacksHandler(List<ItemStack> stacks) {
            this.stacks = stacks;
        }

        public int getSlots() {
            return stacks.size();
        }

        public ItemStack getStackInSlot(int slot) {
            return stacks.get(slot);
        }
    }

    private CuriosApi() {
    }
}
