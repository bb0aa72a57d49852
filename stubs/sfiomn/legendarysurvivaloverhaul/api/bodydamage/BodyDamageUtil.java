// Stand-in for Legendary Survival Overhaul's BodyDamageUtil: body part health, each part holding 8 health points.
package sfiomn.legendarysurvivaloverhaul.api.bodydamage;

import net.minecraft.world.entity.player.Player;
import sfiomn.legendarysurvivaloverhaul.LegendarySurvival;

public final class BodyDamageUtil {
    public static final float PART_MAX_HEALTH = 8.0f;

    public static float getHealthRatio(Player player, BodyPartEnum part) {
        return LegendarySurvival.of(player).healthRatios.get(part);
    }

    public static void setHealthRatio(Player player, BodyPartEnum part, float ratio) {
        LegendarySurvival.of(player).healthRatios.put(part, Math.max(0.0f, Math.min(1.0f, ratio)));
    }

    /** The healing is given at once; healingTicks is the time the mod would spread it over. */
    public static void applyHealingTimeBodyPart(Player player, BodyPartEnum part, float healing, int healingTicks) {
        setHealthRatio(player, part, getHealthRatio(player, part) + healing / PART_MAX_HEALTH);
    }

    private BodyDamageUtil() {
    }
}
