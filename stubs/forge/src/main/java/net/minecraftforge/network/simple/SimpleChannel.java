// Stand-in for Forge's SimpleChannel: a client-to-server message is written with its registered
// encoder after its index, carried over the local player's connection as bytes, read back with
// the decoder the index names and handed to its handler with a NetworkEvent.Context.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public final class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> serverAccepted;
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.serverAccepted = serverAccepted;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        Codec<M> codec = new Codec<>(index, encoder, decoder, handler, direction);
        if (byIndex.putIfAbsent(index, codec) != null) throw new IllegalArgumentException("Duplicate index " + index + " on " + name);
        byType.put(type, codec);
    }

    @SuppressWarnings("unchecked")
    public <M> void sendToServer(M message) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || player.connection == null) throw new IllegalStateException("Not connected to a server");
        // This stub tests the version on every send, whereas Forge checks acceptance once, during
        // the login handshake.
        if (!serverAccepted.test(version.get())) throw new IllegalStateException("Channel " + name + " refused by the server");
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        if (codec.direction().filter(d -> d != NetworkDirection.PLAY_TO_SERVER).isPresent()) {
            throw new IllegalStateException("Message " + message.getClass() + " doesn't go to the server");
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(codec.index());
        codec.encoder().accept(message, buf);
        // The message is delivered at once on the calling thread with no network in between,
        // whereas Forge sends a packet that the server reads on its network thread.
        receive(buf, player.connection);
    }

    /** The server side of the connection reads the bytes. */
    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buf, Connection connection) {
        Codec<M> codec = (Codec<M>) byIndex.get(buf.m_130242_());
        if (codec == null) throw new IllegalStateException("Unknown message index on " + name);
        M message = codec.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(connection.server(), connection.player());
        codec.handler().accept(message, () -> context);
    }
}
