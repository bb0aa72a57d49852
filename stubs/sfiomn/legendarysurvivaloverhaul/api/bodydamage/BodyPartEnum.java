// Stand-in for Legendary Survival Overhaul's BodyPartEnum: the eight body parts.
package sfiomn.legendarysurvivaloverhaul.api.bodydamage;

public enum BodyPartEnum {
    HEAD,
    CHEST,
    LEFT_ARM,
    RIGHT_ARM,
    LEFT_LEG,
    RIGHT_LEG,
    LEFT_FOOT,
    RIGHT_FOOT
}
