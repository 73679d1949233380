// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends payloads from this client to
// the integrated server, as its own player.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * Delivers at once, on the calling thread, to the integrated server; NeoForge's sends over the
     * connection.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sender = mc.getSingleplayerServer().getPlayer(mc.player.getUUID());
        PayloadRegistrar.receiveOnServer(payload, sender);
        for (CustomPacketPayload p : payloads) {
            PayloadRegistrar.receiveOnServer(p, sender);
        }
    }
}
