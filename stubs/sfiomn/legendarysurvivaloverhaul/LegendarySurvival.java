// Stand-in for Legendary Survival Overhaul's per-player state: a temperature (37.0), a hydration (20, at most 20) and a health ratio per body part (1.0).
package sfiomn.legendarysurvivaloverhaul;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyPartEnum;

public final class LegendarySurvival {
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    public static final class State {
        public float temperature = 37.0f;
        public int hydration = 20;
        public final Map<BodyPartEnum, Float> healthRatios = new EnumMap<>(BodyPartEnum.class);

        State() {
            for (BodyPartEnum part : BodyPartEnum.values()) healthRatios.put(part, 1.0f);
        }
    }

    public static State of(Player player) {
        return STATES.computeIfAbsent(player.getUUID(), id -> new State());
    }

    private LegendarySurvival() {
    }
}
