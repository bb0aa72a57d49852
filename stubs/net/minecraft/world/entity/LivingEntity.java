// Stand-in for Minecraft's LivingEntity: health up to 20, effects that count down each tick, hands and armour.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0f;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        // Fixed at 20 in this stub, unlike Minecraft, which reads the max-health attribute.
        return 20.0f;
    }

    public void heal(float amount) {
        if (health > 0.0f) setHealth(health + amount);
    }

    @Override
    public boolean isAlive() {
        return health > 0.0f;
    }

    /** The stronger of the running and the new instance stays: the higher amplifier, then the longer duration. */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance running = activeEffects.get(effect.getEffect());
        if (running != null && (running.getAmplifier() > effect.getAmplifier()
                || running.getAmplifier() == effect.getAmplifier() && running.getDuration() >= effect.getDuration())) {
            return false;
        }
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public void tick() {
        // This stub's tick only counts effects down and drops the expired ones, unlike Minecraft's
        // entity tick, which also applies effects and moves the entity.
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
}
