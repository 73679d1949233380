package dev.mitatix.webdisplays.fabric.item;

import dev.mitatix.webdisplays.core.screen.ScreenFacing;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.fabric.WebDisplaysMod;
import dev.mitatix.webdisplays.fabric.client.ClientHooks;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;

/**
 * L'item de placement. Deux clics cadencent un ecran : le premier clic pose un coin, le
 * second le coin oppose ; l'entite est alors creee dans le monde, ses dimensions egales
 * aux cotes du rectangle trace. Taille et orientation derivent donc directement de la
 * surface choisie.
 *
 * <p>Le premier coin est une etape transitoire cote serveur (par joueur) ; l'entite n'est
 * creee qu'une fois le second clic valide.
 */
public class ScreenPlacerItem extends class_1792 {

    /** @param face face cliquee ; un second clic doit tomber sur la meme.
     *  @param level monde du premier coin ; un second clic dans un autre monde repart de zero.*/
    private record FirstCorner(class_243 point, class_2350 face, class_1937 level) {
    }

    /** Premiers coins en attente, par joueur. */
    private static final Map<UUID, FirstCorner> FIRST_CORNERS = new ConcurrentHashMap<>();

    public ScreenPlacerItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        return true;
    }

    @Override
    public class_1269 method_7884(class_1838 ctx) {
        class_1937 level = ctx.method_8045();
        class_1657 player = ctx.method_8036();
        // Without a player there is no UUID to key a pending corner on, so the click passes.
        if (player == null) return class_1269.field_5811;
        class_243 hit = ctx.method_17698();
        class_2350 face = ctx.method_8038();

        // Client side never touches FIRST_CORNERS; pending corners exist only on the server.
        if (level.field_9236) {
            // Cote client, le clic n'est transmis aux hooks que s'il ne tombe pas sur un ecran existant.
            if (level.method_18467(ScreenEntity.class, new class_238(hit, hit).method_1014(0.1)).isEmpty()) {
                ClientHooks.placerClick(hit, face);
            }
            return class_1269.field_5812;
        }

        // Removing the pending corner up front means any second click clears it, even one refused
        // for another face or excess size, so the player starts again from a new first corner.
        FirstCorner first = FIRST_CORNERS.remove(player.method_5667());
        // A corner left in another level is dropped, and this click is a new first corner.
        if (first == null || first.level() != level) {
            // Premier coin : refuse cote serveur s'il se superpose a un ecran existant.
            class_238 around = new class_238(hit, hit).method_1014(0.1);
            if (!level.method_18467(ScreenEntity.class, around).isEmpty()) {
                return class_1269.field_5811;
            }
            FIRST_CORNERS.put(player.method_5667(), new FirstCorner(hit, face, level));
            player.method_7353(class_2561.method_43471("webdisplayimproved.placer.first_point"), true);
            return class_1269.field_5812;
        }

        if (first.face() != face) {
            // Changer de face en cours de route reinitialise le trace.
            player.method_7353(class_2561.method_43471("webdisplayimproved.placer.other_face"), true);
            return class_1269.field_5812;
        }

        // Cotes du rectangle dans le plan de la face (largeur et hauteur reelles en blocs).
        class_243 start = first.point();
        float width;
        float height;
        // Width and height come from the two coordinates that vary within the clicked face; the
        // coordinate along its normal is ignored. Corners 3.5 apart on one in-plane coordinate and
        // 2.0 apart on the other give a 3.5 x 2.0 screen.
        switch (face.method_10166()) {
            case field_11051 -> {
                width = (float) Math.abs(hit.field_1352 - start.field_1352);
                height = (float) Math.abs(hit.field_1351 - start.field_1351);
            }
            case field_11048 -> {
                width = (float) Math.abs(hit.field_1350 - start.field_1350);
                height = (float) Math.abs(hit.field_1351 - start.field_1351);
            }
            default -> {
                width = (float) Math.abs(hit.field_1352 - start.field_1352);
                height = (float) Math.abs(hit.field_1350 - start.field_1350);
            }
        }
        // Two clicks on the same point still yield a 0.25 x 0.25 screen, never a zero-size one.
        width = Math.max(ScreenState.MIN_SIDE, width);
        height = Math.max(ScreenState.MIN_SIDE, height);

        // Area and side limits apply separately: 30 x 20 = 600 is refused although both sides are
        // under 64, 64 x 7 = 448 passes, and 65 x 1 is refused. The message shows the area rounded
        // to a whole number.
        if (width * height > ScreenState.MAX_AREA
                || width > ScreenState.MAX_SIDE || height > ScreenState.MAX_SIDE) {
            player.method_7353(
                    class_2561.method_43469(
                            "webdisplayimproved.placer.too_big",
                            String.format(Locale.ROOT, "%.0f", width * height),
                            String.format(Locale.ROOT, "%.0f", ScreenState.MAX_AREA)),
                    true);
            return class_1269.field_5812;
        }

        class_243 normal = class_243.method_24954(face.method_10163());
        // The centre is the midpoint of the two corners, pushed 0.01 along the face normal so the
        // screen sits just in front of the clicked surface.
        class_243 center = start.method_1019(hit).method_1021(0.5).method_1019(normal.method_1021(0.01));
        ScreenEntity screen = new ScreenEntity(WebDisplaysMod.SCREEN, level);
        screen.method_5814(center.field_1352, center.field_1351, center.field_1350);
        screen.setState(ScreenState.DEFAULT
                .withSize(width, height)
                .withFacing(ScreenFacing.byIndex(face.method_10146()))
                .withOwner(player.method_5667()));
        level.method_8649(screen);

        player.method_7353(
                class_2561.method_43469(
                        "webdisplayimproved.placer.created",
                        String.format(Locale.ROOT, "%.1f", width),
                        String.format(Locale.ROOT, "%.1f", height)),
                true);
        return class_1269.field_5812;
    }

}
