/*
 * Decides whether a player is protected from a disease by carried items, by collecting the
 * registry ids of items in the normal inventory and, through reflection only, in Curios slots,
 * then matching those ids against configured rules. `protectionItemIds` merges both sources
 * according to the config switches, and `protects` and `protectedDiseases` run the rules against
 * that merged set. Curios is never referenced directly, so the class loads and works without it;
 * any failure yields fewer ids plus a single warning. `leatherArmorPieces` is separate and counts
 * equipped vanilla leather armour.
 */
package br.com.calmenia.integration;

import br.com.calmenia.CalmeNia;
import br.com.calmenia.config.RingProtectionConfig;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class CuriosRingIntegration {
    private static final String CURIOS_API = "top.theillusivec4.curios.api.CuriosApi";
    /**
     * Shared static flag that limits Curios failure warnings to one until a successful read clears
     * it; access is not synchronized.
     */
    private static boolean warnedUnavailable;

    /**
     * True only when the feature is enabled, the id is non-blank, and one rule both names an item
     * the player has and lists the lowercased disease. Example: rule {item "mod:ring", diseases
     * {"flu"}} with mod:ring carried makes protects(player, "FLU") true. Matching is exact string
     * equality, so rule item ids and disease names must already be lowercase to match.
     */
    public static boolean protects(ServerPlayer player, String diseaseId) {
        if (!RingProtectionConfig.enabled() || diseaseId == null || diseaseId.isBlank()) {
            return false;
        }
        Set<String> available = protectionItemIds(player);
        if (available.isEmpty()) {
            return false;
        }
        String disease = diseaseId.toLowerCase(Locale.ROOT);
        for (RingProtectionConfig.RingRule rule : RingProtectionConfig.rules()) {
            if (available.contains(rule.itemId()) && rule.diseases().contains(disease)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Union of the diseases of every rule whose item the player has, in rule order and without
     * duplicates, returned read-only; an empty immutable set is returned when the feature is off
     * or no items are found.
     */
    public static Set<String> protectedDiseases(ServerPlayer player) {
        if (!RingProtectionConfig.enabled()) {
            return Set.of();
        }
        Set<String> available = protectionItemIds(player);
        if (available.isEmpty()) {
            return Set.of();
        }
        Set<String> out = new LinkedHashSet<>();
        for (RingProtectionConfig.RingRule rule : RingProtectionConfig.rules()) {
            if (available.contains(rule.itemId())) {
                out.addAll(rule.diseases());
            }
        }
        return Collections.unmodifiableSet(out);
    }

    /**
     * The LinkedHashSet keeps inventory ids ahead of Curios ids and stores an id found in both
     * only once; with both switches off the result is empty.
     */
    public static Set<String> protectionItemIds(ServerPlayer player) {
        Set<String> ids = new LinkedHashSet<>();
        if (RingProtectionConfig.inventoryRingsEnabled()) {
            ids.addAll(inventoryItemIds(player));
        }
        if (RingProtectionConfig.curiosRingsEnabled()) {
            ids.addAll(curiosItemIds(player));
        }
        return ids;
    }

    /**
     * Result ranges from 0 to 4. Only the item id is checked, so dyed or enchanted pieces still
     * count.
     */
    public static int leatherArmorPieces(ServerPlayer player) {
        int pieces = 0;
        if (isLeather(player.getItemBySlot(EquipmentSlot.HEAD), "minecraft:leather_helmet")) pieces++;
        if (isLeather(player.getItemBySlot(EquipmentSlot.CHEST), "minecraft:leather_chestplate")) pieces++;
        if (isLeather(player.getItemBySlot(EquipmentSlot.LEGS), "minecraft:leather_leggings")) pieces++;
        if (isLeather(player.getItemBySlot(EquipmentSlot.FEET), "minecraft:leather_boots")) pieces++;
        return pieces;
    }

    private static boolean isLeather(ItemStack stack, String expectedId) {
        if (stack == null || stack.isEmpty()) return false;
        // Compares the full namespaced id exactly, without lowercasing.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(expectedId);
    }

    private static Set<String> inventoryItemIds(ServerPlayer player) {
        Set<String> ids = new LinkedHashSet<>();
        try {
            Inventory inventory = player.getInventory();
            // If reading throws partway through, the ids gathered so far are still returned and
            // the error is logged only at debug level.
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                addStackId(ids, inventory.getItem(slot));
            }
        } catch (Throwable t) {
            CalmeNia.LOGGER.debug("Nao foi possivel ler inventario para protecao por aneis: {}", t.toString());
        }
        return ids;
    }

    private static void addStackId(Set<String> ids, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        ids.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase(Locale.ROOT));
    }

    /**
     * Resolves the static `getCuriosHelper`, then a `getEquippedCurios` overload accepting the
     * player's runtime class, unwraps its result to a handler with `getSlots`/`getStackInSlot`,
     * and records every non-empty stack. Any failure returns whatever ids were gathered before it.
     */
    public static Set<String> curiosItemIds(ServerPlayer player) {
        Set<String> ids = new LinkedHashSet<>();
        try {
            Class<?> api = Class.forName(CURIOS_API);
            Method helperGetter = api.getMethod("getCuriosHelper");
            Object helper = helperGetter.invoke(null);
            if (helper == null) return ids;

            Method equippedMethod = findCompatibleMethod(helper.getClass(), "getEquippedCurios", player.getClass());
            if (equippedMethod == null) {
                return ids;
            }
            Object optionalLike = equippedMethod.invoke(helper, player);
            Object handler = unwrapOptionalLike(optionalLike);
            if (handler == null) {
                return ids;
            }
            Method getSlots = handler.getClass().getMethod("getSlots");
            Method getStack = handler.getClass().getMethod("getStackInSlot", int.class);
            int slots = ((Number) getSlots.invoke(handler)).intValue();
            for (int slot = 0; slot < slots; slot++) {
                Object raw = getStack.invoke(handler, slot);
                if (raw instanceof ItemStack stack && !stack.isEmpty()) {
                    addStackId(ids, stack);
                }
            }
            // Reached only after a full read, which re-arms the warning so that a later failure is
            // logged again.
            warnedUnavailable = false;
        } catch (ClassNotFoundException e) {
            if (!warnedUnavailable) {
                warnedUnavailable = true;
                CalmeNia.LOGGER.warn("Protecao por aneis: Curios nao encontrado; protecao pelo inventario normal continua ativa.");
            }
        } catch (Throwable t) {
            if (!warnedUnavailable) {
                warnedUnavailable = true;
                CalmeNia.LOGGER.warn("Protecao por aneis: API Curios indisponivel/compativel nao encontrada: {}", t.toString());
            }
        }
        return ids;
    }

    /**
     * Scans public methods, including inherited ones, for the first with this name and exactly one
     * parameter assignable from the argument type, so an overload typed to a supertype of the
     * player also matches. `getMethods` order is unspecified, so when several overloads qualify,
     * which one is chosen is not fixed.
     */
    private static Method findCompatibleMethod(Class<?> type, String name, Class<?> argumentType) {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != 1) continue;
            Class<?> parameter = method.getParameterTypes()[0];
            if (parameter.isAssignableFrom(argumentType)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Tries, in order: `java.util.Optional`; an object with `ifPresent(Consumer)`, capturing the
     * value through an AtomicReference; an object whose `resolve()` returns an Optional; and
     * finally the object itself if it already exposes the handler methods. Returns null when none
     * applies; exceptions other than NoSuchMethodException reach the caller's catch.
     */
    private static Object unwrapOptionalLike(Object optionalLike) throws Exception {
        if (optionalLike == null) return null;
        if (optionalLike instanceof Optional<?> optional) {
            return optional.orElse(null);
        }
        try {
            Method ifPresent = optionalLike.getClass().getMethod("ifPresent", Consumer.class);
            AtomicReference<Object> ref = new AtomicReference<>();
            Consumer<Object> consumer = ref::set;
            ifPresent.invoke(optionalLike, consumer);
            // An absent value leaves the reference null, so control falls through to the remaining
            // strategies instead of returning.
            if (ref.get() != null) return ref.get();
        } catch (NoSuchMethodException ignored) {
        }
        try {
            Method resolve = optionalLike.getClass().getMethod("resolve");
            Object resolved = resolve.invoke(optionalLike);
            if (resolved instanceof Optional<?> resolvedOptional) {
                return resolvedOptional.orElse(null);
            }
        } catch (NoSuchMethodException ignored) {
        }
        try {
            optionalLike.getClass().getMethod("getSlots");
            optionalLike.getClass().getMethod("getStackInSlot", int.class);
            return optionalLike;
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private CuriosRingIntegration() {}
}
