// Stand-in for Legendary Survival Overhaul's ThirstUtil: a drink raises hydration (at most 20).
package sfiomn.legendarysurvivaloverhaul.api.thirst;

import net.minecraft.world.entity.player.Player;
import sfiomn.legendarysurvivaloverhaul.LegendarySurvival;

public final class ThirstUtil {
    public static void takeDrink(Player player, int hydration, float saturation) {
        LegendarySurvival.State state = LegendarySurvival.of(player);
        state.hydration = Math.min(20, state.hydration + hydration);
    }

    private ThirstUtil() {
    }
}
