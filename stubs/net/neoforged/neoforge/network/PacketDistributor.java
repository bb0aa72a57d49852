// Stand-in for NeoForge's PacketDistributor: only the local client is connected, so a payload for another player is dropped.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || !client.player.getUUID().equals(player.getUUID())) return;
        // The handler runs at once on this thread, whereas NeoForge sends the payload over the
        // player's connection and handles it where it arrives.
        NetworkRegistry.deliver(payload, PacketFlow.CLIENTBOUND, client.player);
        for (CustomPacketPayload other : payloads) NetworkRegistry.deliver(other, PacketFlow.CLIENTBOUND, client.player);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        ServerPlayer sender = client.player == null ? null : client.player.serverPlayer();
        if (sender == null) return;
        NetworkRegistry.deliver(payload, PacketFlow.SERVERBOUND, sender);
        for (CustomPacketPayload other : payloads) NetworkRegistry.deliver(other, PacketFlow.SERVERBOUND, sender);
    }

    private PacketDistributor() {
    }
}
