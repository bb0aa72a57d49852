// Stand-in for Minecraft's Inventory: 36 slots (0-8 the hotbar), then 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private final ItemStack[] slots = new ItemStack[INVENTORY_SIZE + 5];
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    /**
     * Merges into stacks of the same item up to its stack size, then fills empty main slots. What
     * does not fit stays in the given stack; true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack present = slots[i];
            if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack) && present.getCount() < present.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), present.getMaxStackSize() - present.getCount());
                present.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (slots[i].isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.setCount(moved);
                slots[i] = placed;
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    /** Each non-empty slot as a compound with its Slot index. */
    public ListTag save(ListTag list) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].isEmpty()) continue;
            CompoundTag tag = slots[i].save();
            tag.putInt("Slot", i);
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        java.util.Arrays.fill(slots, ItemStack.EMPTY);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            slots[tag.getInt("Slot")] = ItemStack.parse(tag);
        }
    }
}
