/*
 * Reads and changes the player's temperature, hydration and per-limb health in Legendary Survival
 * Overhaul entirely through reflection, so a missing mod causes no linkage errors. Readers return
 * sentinels on failure: NaN for temperature and limb ratios, -1 for hydration, which callers such
 * as `apiAvailable` test for. Temperature and hydration try a capability utility first and fall
 * back to NeoForge attachments. Writers log an error and return false when the call cannot be
 * made. No state is kept, and classes are looked up again on every call.
 */
package br.com.calmenia.integration;

import br.com.calmenia.CalmeNia;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public final class LegendaryIntegration {
    private static final String CAPABILITY_UTIL = "sfiomn.legendarysurvivaloverhaul.util.CapabilityUtil";
    private static final String MOD_ATTACHMENTS = "sfiomn.legendarysurvivaloverhaul.common.attachments.ModAttachments";
    private static final String ATTACHMENT_TYPE = "net.neoforged.neoforge.attachment.AttachmentType";
    private static final String BODY_UTIL = "sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyDamageUtil";
    private static final String BODY_ENUM = "sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyPartEnum";
    private static final String THIRST_UTIL = "sfiomn.legendarysurvivaloverhaul.api.thirst.ThirstUtil";

    /**
     * The capability read uses a null fallback so that a failure triggers the attachment path,
     * whose NaN fallback is never null. Infinite results also become NaN.
     */
    public static float temperature(Player player) {
        Number number = readCapabilityNumber(player, "getTempCapability", "getTemperatureLevel", null);
        if (number == null) {
            number = readAttachmentNumber(player, "TEMPERATURE", "getTemperatureLevel", Float.NaN);
        }
        return number == null ? Float.NaN : finite(number.floatValue(), Float.NaN);
    }

    /**
     * Fractional values are truncated by `intValue`, e.g. 7.9 gives 7; -1 means neither source
     * answered.
     */
    public static int hydration(Player player) {
        Number number = readCapabilityNumber(player, "getThirstCapability", "getHydrationLevel", null);
        if (number == null) {
            number = readAttachmentNumber(player, "THIRST", "getHydrationLevel", -1);
        }
        return number == null ? -1 : number.intValue();
    }

    /**
     * Fixed order of eight names, which must equal the enum constant names because `bodyRatio`
     * uses `Enum.valueOf`. An unreadable limb maps to NaN and is not omitted.
     */
    public static Map<String, Float> bodyHealth(Player player) {
        Map<String, Float> values = new LinkedHashMap<>();
        values.put("HEAD", bodyRatio(player, "HEAD"));
        values.put("CHEST", bodyRatio(player, "CHEST"));
        values.put("LEFT_ARM", bodyRatio(player, "LEFT_ARM"));
        values.put("RIGHT_ARM", bodyRatio(player, "RIGHT_ARM"));
        values.put("LEFT_LEG", bodyRatio(player, "LEFT_LEG"));
        values.put("RIGHT_LEG", bodyRatio(player, "RIGHT_LEG"));
        values.put("LEFT_FOOT", bodyRatio(player, "LEFT_FOOT"));
        values.put("RIGHT_FOOT", bodyRatio(player, "RIGHT_FOOT"));
        return values;
    }

    /**
     * Minimum over the finite ratios only, e.g. {0.8, NaN, 0.3, …} gives 0.3. Returns NaN when
     * none are finite.
     */
    public static float worstBodyRatio(Player player) {
        float worst = Float.NaN;
        for (float value : bodyHealth(player).values()) {
            if (!Float.isFinite(value)) continue;
            if (!Float.isFinite(worst) || value < worst) worst = value;
        }
        return worst;
    }

    /**
     * True means only that `takeDrink` returned without throwing, not that hydration actually
     * changed.
     */
    public static boolean hydrate(Player player, int hydration, float saturation) {
        try {
            Class<?> util = Class.forName(THIRST_UTIL);
            Method method = util.getMethod("takeDrink", Player.class, int.class, float.class);
            method.invoke(null, player, hydration, saturation);
            return true;
        } catch (Throwable t) {
            CalmeNia.LOGGER.error("Falha ao hidratar via Legendary Survival Overhaul", t);
            return false;
        }
    }

    /**
     * Cura o membro com a menor proporcao de vida; retorna o membro curado
     * ou null quando nenhum pode ser lido ou a cura falha.
     */
    public static String healWorstLimb(Player player, float healing, int healingTicks) {
        // Strict `<` makes ties go to the earlier limb in `bodyHealth` order, e.g. HEAD 0.5 and
        // LEFT_ARM 0.5 selects HEAD.
        String worst = null;
        float ratio = Float.MAX_VALUE;
        for (Map.Entry<String, Float> e : bodyHealth(player).entrySet()) {
            float value = e.getValue();
            if (!Float.isFinite(value)) continue;
            if (value < ratio) {
                ratio = value;
                worst = e.getKey();
            }
        }
        if (worst == null) return null;
        return healLimb(player, worst, healing, healingTicks) ? worst : null;
    }

    /**
     * An unknown limb name makes `Enum.valueOf` throw, which is caught and turned into false with
     * an error log.
     */
    public static boolean healLimb(Player player, String limb, float healing, int healingTicks) {
        try {
            Class<?> util = Class.forName(BODY_UTIL);
            // Raw unchecked cast, because `Enum.valueOf` needs a concrete enum class type that
            // reflection cannot express.
            Class<? extends Enum> enumClass = (Class<? extends Enum>) Class.forName(BODY_ENUM);
            Object bodyPart = Enum.valueOf(enumClass, limb);
            Method method = util.getMethod("applyHealingTimeBodyPart", Player.class, enumClass, float.class, int.class);
            method.invoke(null, player, bodyPart, healing, healingTicks);
            return true;
        } catch (Throwable t) {
            CalmeNia.LOGGER.error("Falha ao curar membro {} via Legendary Survival Overhaul", limb, t);
            return false;
        }
    }

    /**
     * Short-circuits on the first source that answers. Each failed probe logs at debug level, so
     * frequent calls produce repeated debug lines.
     */
    public static boolean apiAvailable(Player player) {
        return hydration(player) >= 0 || Float.isFinite(temperature(player)) || Float.isFinite(bodyRatio(player, "CHEST"));
    }

    /**
     * NaN on any failure, a non-numeric result or an infinite ratio.
     */
    private static float bodyRatio(Player player, String limb) {
        try {
            Class<?> util = Class.forName(BODY_UTIL);
            Class<? extends Enum> enumClass = (Class<? extends Enum>) Class.forName(BODY_ENUM);
            Object bodyPart = Enum.valueOf(enumClass, limb);
            Method method = util.getMethod("getHealthRatio", Player.class, enumClass);
            Object result = method.invoke(null, player, bodyPart);
            if (!(result instanceof Number number)) return Float.NaN;
            return finite(number.floatValue(), Float.NaN);
        } catch (Throwable t) {
            CalmeNia.LOGGER.debug("Nao foi possivel ler o membro {} do LSO: {}", limb, t.toString());
            return Float.NaN;
        }
    }

    /**
     * Returns the fallback for a missing class or method, a null capability, or a non-numeric
     * value.
     */
    private static Number readCapabilityNumber(Player player, String capabilityGetter, String valueGetter, Number fallback) {
        try {
            Class<?> util = Class.forName(CAPABILITY_UTIL);
            Method capabilityMethod = util.getMethod(capabilityGetter, Player.class);
            Object capability = capabilityMethod.invoke(null, player);
            if (capability == null) return fallback;
            Method getter = capability.getClass().getMethod(valueGetter);
            Object result = getter.invoke(capability);
            return result instanceof Number number ? number : fallback;
        } catch (Throwable t) {
            CalmeNia.LOGGER.debug("Nao foi possivel ler LSO {} -> {}: {}", capabilityGetter, valueGetter, t.toString());
            return fallback;
        }
    }

    /**
     * The static field may hold the attachment type itself or a holder exposing `get()`, which is
     * used only when present. `getData` is looked up with exactly the AttachmentType parameter, as
     * `getMethod` needs exact parameter types.
     */
    private static Number readAttachmentNumber(Player player, String fieldName, String valueGetter, Number fallback) {
        try {
            Class<?> attachments = Class.forName(MOD_ATTACHMENTS);
            Object holder = attachments.getField(fieldName).get(null);
            Object attachmentType = holder;
            try {
                Method get = holder.getClass().getMethod("get");
                attachmentType = get.invoke(holder);
            } catch (NoSuchMethodException ignored) {
            }
            Class<?> attachmentClass = Class.forName(ATTACHMENT_TYPE);
            if (!attachmentClass.isInstance(attachmentType)) return fallback;
            Method getData = player.getClass().getMethod("getData", attachmentClass);
            Object data = getData.invoke(player, attachmentType);
            if (data == null) return fallback;
            Method getter = data.getClass().getMethod(valueGetter);
            Object result = getter.invoke(data);
            return result instanceof Number number ? number : fallback;
        } catch (Throwable t) {
            CalmeNia.LOGGER.debug("Fallback Attachment LSO {} -> {} indisponivel: {}", fieldName, valueGetter, t.toString());
            return fallback;
        }
    }

    /**
     * Example: finite(Infinity, NaN) returns NaN, while finite(0.4f, NaN) returns 0.4.
     */
    private static float finite(float value, float fallback) {
        return Float.isFinite(value) ? value : fallback;
    }

    private LegendaryIntegration() {}
}
