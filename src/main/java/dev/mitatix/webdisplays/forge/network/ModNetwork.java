/*
 * Carries two client requests to the server on one SimpleChannel: UpdateScreen with a full
 * ScreenState, and DestroyScreen with only an entity id. Each handler queues its work, resolves
 * the id in the sender's level through screenFor, and acts only on a ScreenEntity that
 * canBeEditedBy allows. An accepted update reaches other players through ScreenEntity.setState's
 * synced entry.
 */
package dev.mitatix.webdisplays.forge.network;

import dev.mitatix.webdisplays.core.net.ScreenStateCodec;
import dev.mitatix.webdisplays.core.rules.ScreenRules;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Canal reseau de l'ecran de configuration (client GUI -> serveur).
 * L'application de l'etat revient ensuite en autoritaire via la donnee
 * synchronisee de l'entite, donc les autres joueurs voient le changement.
 */
public final class ModNetwork {

    /**
     * The version supplier and both accept checks use this exact string, so a peer with any other
     * value is refused.
     */
    private static final String PROTOCOL = "1";
    /** Taille maximale acceptee pour un etat encode. */
    private static final int MAX_STATE_BYTES = 9000;

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("webdisplayimproved", "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private ModNetwork() {}

    public static void register() {
        // Ids come from call order (0 for UpdateScreen, 1 for DestroyScreen), so both sides must
        // register in the same order.
        int id = 0;
        CHANNEL.registerMessage(id++, UpdateScreen.class,
                UpdateScreen::encode, UpdateScreen::decode, UpdateScreen::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, DestroyScreen.class,
                DestroyScreen::encode, DestroyScreen::decode, DestroyScreen::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /** Mise a jour envoyee par l'ecran de configuration. */
    public record UpdateScreen(int entityId, ScreenState requested) {

        /**
         * The state is first serialised by ScreenStateCodec into a byte array, so decode can read
         * it back as one array capped at MAX_STATE_BYTES before parsing.
         */
        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(this.entityId);
            var bytes = new ByteArrayOutputStream();
            try {
                ScreenStateCodec.write(this.requested, new DataOutputStream(bytes));
            } catch (IOException e) {
                // encode cannot throw IOException, so a failure while writing to the in-memory
                // stream is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            buf.m_130087_(bytes.toByteArray());
        }

        static UpdateScreen decode(FriendlyByteBuf buf) {
            int id = buf.m_130242_();
            // At most MAX_STATE_BYTES (9000) are accepted before the codec sees them. An
            // unreadable state becomes an IllegalArgumentException that carries the codec's
            // message.
            byte[] data = buf.m_130101_(MAX_STATE_BYTES);
            try {
                return new UpdateScreen(id, ScreenStateCodec.read(
                        new DataInputStream(new ByteArrayInputStream(data))));
            } catch (IOException e) {
                throw new IllegalArgumentException("Etat d'ecran illisible : " + e.getMessage(), e);
            }
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // The checks and the state change run as queued work, while setPacketHandled runs at
            // once, outside that task.
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                ScreenEntity screen = screenFor(player, this.entityId);
                if (screen == null) {
                    return;
                }
                // The checks run in order: screen found, edit rights, then URL. Every failure
                // except a missing screen tells the player why, and nothing changes.
                if (!screen.canBeEditedBy(player)) {
                    player.m_5661_(Component.m_237115_("webdisplayimproved.placer.denied"), true);
                    return;
                }
                if (!ScreenRules.isUrlAllowed(this.requested.url())) {
                    player.m_5661_(Component.m_237115_("webdisplayimproved.config.url_refused"), true);
                    return;
                }
                // Le serveur fait autorite sur la geometrie : l'ecran de
                // configuration n'y touche jamais.
                ScreenState current = screen.state();
                screen.setState(current
                        .withUrl(this.requested.url())
                        .withMode(this.requested.mode())
                        .withKeepAspectRatio(this.requested.keepAspectRatio())
                        .withVolume(this.requested.volume())
                        .withKeepAlive(this.requested.keepAlive()));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** Demande de destruction envoyee par l'ecran de configuration. */
    public record DestroyScreen(int entityId) {

        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(this.entityId);
        }

        static DestroyScreen decode(FriendlyByteBuf buf) {
            return new DestroyScreen(buf.m_130242_());
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                ScreenEntity screen = screenFor(player, this.entityId);
                // Unlike UpdateScreen, a refusal here is silent: no message is sent when the
                // rights check fails.
                if (screen != null && screen.canBeEditedBy(player)) {
                    screen.m_146870_();
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** Resout la requete contre le monde du joueur : le client ne designe que des ids. */
    private static ScreenEntity screenFor(ServerPlayer player, int entityId) {
        // A null sender, an unknown id or a non-screen entity all give null, so callers need only
        // one null check.
        if (player == null) {
            return null;
        }
        Entity entity = player.m_9236_().m_6815_(entityId);
        return entity instanceof ScreenEntity screen ? screen : null;
    }
}
