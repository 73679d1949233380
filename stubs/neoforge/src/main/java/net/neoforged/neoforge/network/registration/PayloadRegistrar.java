// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar: registers client-to-server
// payloads with their codec and handler. A received payload is written through its codec into a byte buffer, read
// back on the server side, and handed to its handler with the sending player; its work runs on the server thread.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PayloadRegistrar {
    private record Registration<T extends CustomPacketPayload>(
            StreamCodec<? super FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {}

    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
        // A second registration of the same id replaces the first here; NeoForge rejects duplicate
        // ids.
        TO_SERVER.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    public static boolean isRegistered(ResourceLocation id) {
        return TO_SERVER.containsKey(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receiveOnServer(CustomPacketPayload payload, ServerPlayer sender) {
        Registration<T> registration = (Registration<T>) TO_SERVER.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unknown payload " + payload.type().id());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        registration.handler().accept(received, new IPayloadContext() {
            @Override
            public Player player() {
                return sender;
            }

            @Override
            public void enqueueWork(Runnable task) {
                sender.level().getServer().execute(task);
            }
        });
    }
}
