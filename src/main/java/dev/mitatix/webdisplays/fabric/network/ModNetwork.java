package dev.mitatix.webdisplays.fabric.network;

import dev.mitatix.webdisplays.core.net.ScreenStateCodec;
import dev.mitatix.webdisplays.core.rules.ScreenRules;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.fabric.WebDisplaysMod;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Couche reseau des ecrans de Webdisplays. Deux messages, tous deux client vers serveur :
 * mise a jour de l'etat d'un ecran, et destruction.
 *
 * <p>Le client designe son ecran par l'id de son entite. Chaque reception re-verifie cote
 * serveur que le client a le droit de toucher a cet ecran ({@link ScreenEntity#canBeEditedBy}).
 */
public final class ModNetwork {

    /** Evite qu'un faux paquet fasse allouer un tableau arbitrairement grand. */
    private static final int MAX_STATE_BYTES = 9_000;

    private ModNetwork() {}

    /** Enregistre les types de messages et leurs recepteurs cote serveur. */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(UpdateScreen.TYPE, UpdateScreen.CODEC);
        PayloadTypeRegistry.playC2S().register(DestroyScreen.TYPE, DestroyScreen.CODEC);

        // Handlers are queued with execute so entity lookup and state changes run on the server
        // thread, not the network thread.
        ServerPlayNetworking.registerGlobalReceiver(
                UpdateScreen.TYPE, (msg, ctx) -> ctx.server().execute(() -> UpdateScreen.handle(msg, ctx.player())));
        ServerPlayNetworking.registerGlobalReceiver(
                DestroyScreen.TYPE, (msg, ctx) -> ctx.server().execute(() -> DestroyScreen.handle(msg, ctx.player())));
    }

    // ---------------------------------------------------------------------------------------
    // Messages
    // ---------------------------------------------------------------------------------------

    /**
     * Nouvel etat demande pour l'ecran {@code entityId}. L'etat voyage en binaire via
     * {@link ScreenStateCodec}.
     */
    public record UpdateScreen(int entityId, ScreenState requested) implements class_8710 {
        public static final class_8710.class_9154<UpdateScreen> TYPE =
                new class_8710.class_9154<>(id("update_screen"));

        public static final class_9139<class_2540, UpdateScreen> CODEC = class_9139.method_56437(
                (buf, p) -> p.encode(buf), buf -> decode(buf));

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }

        void encode(class_2540 buf) {
            // Entity id first, then the state as one byte array; decode reads them in this same
            // order.
            buf.method_10804(entityId);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                ScreenStateCodec.write(requested, new DataOutputStream(bytes));
            } catch (IOException e) {
                // Impossible d'echouer dans un ByteArrayOutputStream ; ce point n'est atteignable
                // que par un bug, pas par une entree de donnees.
                throw new IllegalStateException(e);
            }
            buf.method_10813(bytes.toByteArray());
        }

        static UpdateScreen decode(class_2540 buf) {
            int id = buf.method_10816();
            // A state whose encoding exceeds MAX_STATE_BYTES makes decoding fail here, even if it
            // was encoded normally.
            byte[] data = buf.method_10803(MAX_STATE_BYTES);
            try {
                return new UpdateScreen(id, ScreenStateCodec.read(new DataInputStream(new ByteArrayInputStream(data))));
            } catch (IOException e) {
                // Any read error in the state is reported as IllegalArgumentException, so a
                // malformed packet never yields a partial UpdateScreen.
                throw new IllegalArgumentException("Etat d'ecran illisible : " + e.getMessage(), e);
            }
        }

        static void handle(UpdateScreen msg, class_3222 player) {
            // An unknown id or a non-screen entity ends the request with no reply.
            ScreenEntity screen = screenFor(player, msg.entityId);
            if (screen == null) return;
            // Permission is checked before the URL, so a player without rights learns nothing
            // about the URL filter.
            if (!screen.canBeEditedBy(player)) {
                player.method_7353(class_2561.method_43471("webdisplayimproved.placer.denied"), true);
                return;
            }
            ScreenState requested = msg.requested;
            // Le filtre d'URL est verifie ici aussi, pas seulement cote client : un client
            // modifie pourrait envoyer cette demande directement.
            if (!ScreenRules.isUrlAllowed(requested.url())) {
                player.method_7353(class_2561.method_43471("webdisplayimproved.config.url_refused"), true);
                return;
            }
            // Les champs a caractere geometrique (taille, face...) gardent leur valeur actuelle
            // cote serveur : un client modifie ne peut pas redimensionner un ecran.
            ScreenState current = screen.state();
            // Only url, mode, keepAspectRatio, volume and keepAlive are taken from the request.
            // Every other field, owner included, keeps its current server value.
            screen.setState(current
                    .withUrl(requested.url())
                    .withMode(requested.mode())
                    .withKeepAspectRatio(requested.keepAspectRatio())
                    .withVolume(requested.volume())
                    .withKeepAlive(requested.keepAlive()));
        }
    }

    /** Demande de destruction de l'ecran {@code entityId}. */
    public record DestroyScreen(int entityId) implements class_8710 {
        public static final class_8710.class_9154<DestroyScreen> TYPE =
                new class_8710.class_9154<>(id("destroy_screen"));

        public static final class_9139<class_2540, DestroyScreen> CODEC = class_9139.method_56437(
                (buf, p) -> buf.method_10804(p.entityId), buf -> new DestroyScreen(buf.method_10816()));

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }

        static void handle(DestroyScreen msg, class_3222 player) {
            ScreenEntity screen = screenFor(player, msg.entityId);
            // Unlike an update, a refused destruction sends the player no message.
            if (screen != null && screen.canBeEditedBy(player)) {
                screen.method_31472();
            }
        }
    }

    // ---------------------------------------------------------------------------------------

    private static class_2960 id(String path) {
        return WebDisplaysMod.id(path);
    }

    /** L'ecran vise s'il existe et est bien un {@link ScreenEntity} (l'id vient du client). */
    private static ScreenEntity screenFor(class_3222 player, int entityId) {
        // A missing player yields null, which every handler treats as "no screen".
        if (player == null) return null;
        // The id is resolved only in the sending player's own level, so an id from another level
        // does not resolve there.
        class_1297 e = player.method_37908().method_8469(entityId);
        return e instanceof ScreenEntity s ? s : null;
    }
}
