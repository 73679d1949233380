package dev.mitatix.webdisplays.neoforge.network;

import dev.mitatix.webdisplays.core.net.ScreenStateCodec;
import dev.mitatix.webdisplays.core.rules.ScreenRules;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Protocole reseau (enregistrement des paquets).
 *
 * <p>L'etat d'ecran voyage dans le NBT de {@code SynchedEntityData} : le
 * client le lit comme {@code state()} classique. Deux paquets
 * client -> serveur sont necessaires :</p>
 * <ul>
 *   <li>{@link UpdateScreen} : reglages du menu de configuration (URL,
 *       volume, mode, options) ;</li>
 *   <li>{@link DestroyScreen} : destruction depuis le menu de config.</li>
 * </ul>
 *
 * <p>{@link #screenFor} resout l'ecran vise ; les droits d'edition et la
 * validite de l'URL sont verifies par chaque gestionnaire.</p>
 */
public final class ModNetwork {

    /**
     * Version passed to the payload registrar; peers whose version differs do not get these
     * payloads.
     */
    private static final String PROTOCOL = "1";

    /** Taille max d'un etat serialise. */
    private static final int MAX_STATE_BYTES = 9000;

    private ModNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);
        registrar.playToServer(UpdateScreen.TYPE, UpdateScreen.CODEC, UpdateScreen::handle);
        registrar.playToServer(DestroyScreen.TYPE, DestroyScreen.CODEC, DestroyScreen::handle);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("webdisplayimproved", path);
    }

    /** Reglages envoyes depuis le menu de configuration. */
    public record UpdateScreen(int entityId, ScreenState requested) implements CustomPacketPayload {

        public static final Type<UpdateScreen> TYPE = new Type<>(id("update_screen"));

        public static final StreamCodec<FriendlyByteBuf, UpdateScreen> CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf),
                UpdateScreen::decode
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        void encode(FriendlyByteBuf buf) {
            // Entity id first, then a length-prefixed byte array; decode reads them back in the
            // same order.
            buf.writeVarInt(entityId);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                ScreenStateCodec.write(requested, new DataOutputStream(bytes));
            } catch (IOException e) {
                // Writing to an in-memory stream; any IOException is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            buf.writeByteArray(bytes.toByteArray());
        }

        static UpdateScreen decode(FriendlyByteBuf buf) {
            int id = buf.readVarInt();
            byte[] data = buf.readByteArray(MAX_STATE_BYTES);
            try {
                return new UpdateScreen(id, ScreenStateCodec.read(new DataInputStream(new ByteArrayInputStream(data))));
            } catch (IOException e) {
                // An unreadable state makes decoding fail, and no handler runs.
                throw new IllegalArgumentException("Etat d'ecran illisible : " + e.getMessage(), e);
            }
        }

        static void handle(UpdateScreen msg, IPayloadContext ctx) {
            // Entity lookup and changes run on the main server thread, not the network thread.
            ctx.enqueueWork(() -> {
                // A context player that is not a ServerPlayer becomes null, and screenFor then
                // returns null.
                ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
                ScreenEntity screen = screenFor(player, msg.entityId);
                if (screen == null) {
                    return;
                }
                // Edit rights are checked again on the server, using the same rule as breaking the
                // screen with the placer.
                if (!screen.canBeEditedBy(player)) {
                    player.displayClientMessage(Component
                            .translatable("webdisplayimproved.placer.denied"), true);
                    return;
                }
                ScreenState requested = msg.requested;
                // The URL is checked before anything is applied. A refused URL leaves the screen
                // unchanged.
                if (!ScreenRules.isUrlAllowed(requested.url())) {
                    player.displayClientMessage(Component
                            .translatable("webdisplayimproved.config.url_refused"), true);
                    return;
                }
                ScreenState current = screen.state();
                // Taille, orientation et proprietaire restent ceux de l'ecran :
                // seuls les reglages du menu sont repris de la requete.
                screen.setState(current
                        .withUrl(requested.url())
                        .withMode(requested.mode())
                        .withKeepAspectRatio(requested.keepAspectRatio())
                        .withVolume(requested.volume())
                        .withKeepAlive(requested.keepAlive()));
            });
        }
    }

    /** Destruction demandee depuis le menu. */
    public record DestroyScreen(int entityId) implements CustomPacketPayload {

        public static final Type<DestroyScreen> TYPE = new Type<>(id("destroy_screen"));

        public static final StreamCodec<FriendlyByteBuf, DestroyScreen> CODEC = StreamCodec.of(
                (buf, msg) -> buf.writeVarInt(msg.entityId),
                buf -> new DestroyScreen(buf.readVarInt())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        static void handle(DestroyScreen msg, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
                ScreenEntity screen = screenFor(player, msg.entityId);
                // A missing screen or missing rights is ignored without any message.
                if (screen != null && screen.canBeEditedBy(player)) {
                    screen.discard();
                }
            });
        }
    }

    /** Resout l'ecran vise par un paquet dans le monde du joueur, ou null si ce n'est pas un ecran. */
    private static ScreenEntity screenFor(ServerPlayer player, int entityId) {
        if (player == null) {
            return null;
        }
        // Entity ids are looked up only in the player's own level.
        Entity e = player.level().getEntity(entityId);
        return e instanceof ScreenEntity screen ? screen : null;
    }
}
