// Stand-in for Legendary Survival Overhaul's CapabilityUtil: a player's temperature and thirst capabilities.
package sfiomn.legendarysurvivaloverhaul.util;

import net.minecraft.world.entity.player.Player;
import sfiomn.legendarysurvivaloverhaul.LegendarySurvival;

public final class CapabilityUtil {
    public static TemperatureCapability getTempCapability(Player player) {
        return new TemperatureCapability(LegendarySurvival.of(player));
    }

    public static ThirstCapability getThirstCapability(Player player) {
        return new ThirstCapability(LegendarySurvival.of(player));
    }

    public static final class TemperatureCapability {
        private final LegendarySurvival.State state;

        TemperatureCapability(LegendarySurvival.State state) {
            this.state = state;
        }

        public float getTemperatureLevel() {
            return state.temperature;
        }

        public void setTemperatureLevel(float temperature) {
            state.temperature = temperature;
        }
    }

    public static final class ThirstCapability {
        private final LegendarySurvival.State state;

        ThirstCapability(LegendarySurvival.State state) {
            this.state = state;
        }

        public int getHydrationLevel() {
            return state.hydration;
        }

        public void setHydrationLevel(int hydration) {
            state.hydration = Math.max(0, Math.min(20, hydration));
        }
    }

    private CapabilityUtil() {
    }
}
