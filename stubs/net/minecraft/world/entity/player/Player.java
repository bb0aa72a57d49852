// Stand-in for Minecraft's Player: profile, inventory and abilities; what the player sees is printed and kept in seen.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** Stand-in only: every chat line, action-bar line, sound and drop this player has seen. */
    public final List<String> seen = new ArrayList<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(level, gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean hasPermissions(int level) {
        // Always false in this stub, unlike Minecraft, where a server player's operator level is
        // checked against the given level.
        return false;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return getInventory().getItem(slotIndex(slot));
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        getInventory().setItem(slotIndex(slot), stack);
    }

    private int slotIndex(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> getInventory().selected;
            case FEET -> Inventory.INVENTORY_SIZE;
            case LEGS -> Inventory.INVENTORY_SIZE + 1;
            case CHEST -> Inventory.INVENTORY_SIZE + 2;
            case HEAD -> Inventory.INVENTORY_SIZE + 3;
            case OFFHAND -> Inventory.INVENTORY_SIZE + 4;
        };
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Right-click on an entity: the held item's interactLivingEntity. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        // This stub skips the target's own interact, unlike Minecraft, which tries that first and
        // falls back to the held item's interactLivingEntity only when it passes.
        ItemStack stack = getItemInHand(hand);
        return target instanceof LivingEntity living ? stack.interactLivingEntity(this, living, hand) : InteractionResult.PASS;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        see((actionBar ? "[barra] " : "") + message.getString());
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // This stub spawns nothing and never gives null, unlike Minecraft, which puts the item
        // into the world and returns null for an empty stack.
        see("[largou] " + stack);
        return new ItemEntity();
    }

    /** Stand-in only: keeps the line and prints it with the player's name and no colour codes. */
    public void see(String line) {
        seen.add(line);
        System.out.println("[" + gameProfile.getName() + "] " + line.replaceAll("§.", ""));
    }
}
