// Stand-in for Minecraft's client main class with its integrated server: loads the mod, joins the players named on the command line and plays one action a line from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyDamageUtil;
import sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyPartEnum;
import sfiomn.legendarysurvivaloverhaul.util.CapabilityUtil;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Unlike the game's Main, which parses launch options and starts the real client, this stub loads
 * one mod, joins the named players to an in-process server and plays scripted lines from standard
 * input.
 */
public final class Main {
    private static final String USAGE = "lines: /command | console /command | as NAME | join NAME [op] | leave NAME | tp X Y Z | look NAME"
            + " | sneak on|off | hold ITEM [COUNT] | wear ITEM | curios ITEM | use [NAME] | eat ITEM | fall BLOCKS"
            + " | body temp C | body thirst N | body PART RATIO | biome ID | tick N | wait SECONDS | inv | effects"
            + " | screen | shot FILE.png | mouse X Y | click [X Y] | key CODE | type TEXT | stop";

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: Main NAME [NAME...] (the first is an op and the local client)");
            return;
        }
        // The game logs at INFO; mvn -q has set slf4j-simple's default to ERROR in this JVM.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        ModLoader.loadMods(br.com.calmenia.CalmeNia.class);
        MinecraftServer server = new MinecraftServer(Path.of("world"));
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer me = server.join(args[0], true);
        for (int i = 1; i < args.length; i++) server.join(args[i], false);
        mc.playAs(me);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            String[] w = line.split("\\s+");
            try {
                switch (line.startsWith("/") ? "/" : w[0]) {
                    case "", "#" -> { }
                    case "/" -> server.getCommands().performPrefixedCommand(me.createCommandSourceStack(), line);
                    case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(7).strip());
                    case "as" -> mc.playAs(me = player(server, w[1]));
                    case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
                    case "leave" -> server.getPlayerList().remove(player(server, w[1]));
                    case "tp" -> me.setPos(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                    case "look" -> {
                        Vec3 d = player(server, w[1]).getEyePosition().subtract(me.getEyePosition());
                        me.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
                        me.setXRot((float) Math.toDegrees(Math.atan2(-d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
                    }
                    case "sneak" -> me.setShiftKeyDown(w[1].equals("on"));
                    case "hold" -> me.setItemInHand(InteractionHand.MAIN_HAND, stack(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1));
                    case "wear" -> me.setItemSlot(w[1].contains("helmet") ? EquipmentSlot.HEAD : w[1].contains("chestplate") ? EquipmentSlot.CHEST
                            : w[1].contains("leggings") ? EquipmentSlot.LEGS : EquipmentSlot.FEET, stack(w[1], 1));
                    case "curios" -> CuriosApi.getCuriosHelper().equip(me, stack(w[1], 1));
                    case "use" -> {
                        ItemStack held = me.getItemInHand(InteractionHand.MAIN_HAND);
                        // As the game plays a click on a player: the server's interaction, then the client's; a click that
                        // the client does not take goes on as a use of the item.
                        if (w.length > 1) {
                            ServerPlayer target = player(server, w[1]);
                            me.interactOn(target, InteractionHand.MAIN_HAND);
                            if (mc.player.interactOn(mc.level.players().stream().filter(p -> p.getUUID().equals(target.getUUID()))
                                    .findFirst().orElseThrow(), InteractionHand.MAIN_HAND).consumesAction()) break;
                        }
                        InteractionResultHolder<ItemStack> result = held.use(me.level(), me, InteractionHand.MAIN_HAND);
                        if (result.getObject() != held) me.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
                    }
                    // Only the event is posted, unlike the game, where it fires after the item's
                    // own finish of use; here no food is eaten and the item's effects never run.
                    case "eat" -> NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(me, stack(w[1], 1)));
                    case "fall" -> {
                        // As the game's fall damage: the distance past 3 blocks, times the multiplier.
                        LivingFallEvent fall = NeoForge.EVENT_BUS.post(new LivingFallEvent(me, Float.parseFloat(w[1]), 1.0f));
                        // The game deals fall damage through hurt with a fall damage source, so
                        // armour enchantments and effects can lower it. This stub takes the safe
                        // distance as a fixed 3 blocks and subtracts the result from health
                        // directly.
                        me.setHealth(me.getHealth() - Math.max(0, (float) Math.ceil((fall.getDistance() - 3.0f) * fall.getDamageMultiplier())));
                    }
                    case "body" -> {
                        switch (w[1]) {
                            case "temp" -> CapabilityUtil.getTempCapability(me).setTemperatureLevel(Float.parseFloat(w[2]));
                            case "thirst" -> CapabilityUtil.getThirstCapability(me).setHydrationLevel(Integer.parseInt(w[2]));
                            default -> BodyDamageUtil.setHealthRatio(me, BodyPartEnum.valueOf(w[1].toUpperCase()), Float.parseFloat(w[2]));
                        }
                    }
                    case "biome" -> server.overworld().setBiome(ResourceLocation.parse(w[1]));
                    case "tick" -> {
                        for (int i = Integer.parseInt(w[1]); i > 0; i--) server.tickServer();
                    }
                    case "wait" -> {
                        long start = System.nanoTime();
                        for (int i = 1; i <= Math.round(Double.parseDouble(w[1]) * 20); i++) {
                            server.tickServer();
                            mc.renderFrame();
                            Thread.sleep(Math.max(0, (start + i * 50_000_000L - System.nanoTime()) / 1_000_000));
                        }
                    }
                    case "inv" -> {
                        for (int i = 0; i < me.getInventory().getContainerSize(); i++) {
                            if (!me.getInventory().getItem(i).isEmpty()) System.out.println("  " + i + ": " + me.getInventory().getItem(i));
                        }
                    }
                    case "effects" -> {
                        me.getActiveEffects().forEach(e -> System.out.println("  " + e));
                        System.out.println("  health " + me.getHealth() + "/" + me.getMaxHealth());
                    }
                    case "screen" -> {
                        GuiGraphics frame = mc.renderFrame();
                        if (mc.screen == null) {
                            System.out.println("  no screen open");
                            break;
                        }
                        System.out.println("  " + mc.screen.getClass().getSimpleName() + " \"" + mc.screen.getTitle().getString() + "\"");
                        frame.texts().forEach(t -> System.out.println("    text \"" + t.text() + "\" at " + t.x() + "," + t.y()));
                        mc.screen.children().forEach(c -> System.out.println("    " + c));
                    }
                    case "shot" -> mc.renderFrame().savePng(Path.of(w[1]));
                    case "mouse" -> mc.moveMouse(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                    case "click" -> {
                        if (w.length > 2) mc.click(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                        else mc.click();
                    }
                    case "key" -> mc.pressKey(Integer.parseInt(w[1]));
                    case "type" -> mc.typeText(line.substring(4).strip());
                    case "stop" -> {
                        server.stopServer();
                        return;
                    }
                    default -> System.out.println(USAGE);
                }
            } catch (RuntimeException e) {
                System.out.println("  " + e + "\n" + USAGE);
            }
        }
        server.stopServer();
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name);
        return player;
    }

    private static ItemStack stack(String id, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) throw new IllegalArgumentException("no item " + id);
        return new ItemStack(item, count);
    }

    private Main() {
    }
}
