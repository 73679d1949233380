package dev.mitatix.webdisplays.neoforge.item;

import dev.mitatix.webdisplays.core.screen.ScreenFacing;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.neoforge.WebDisplaysMod;
import dev.mitatix.webdisplays.neoforge.client.ClientHooks;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Le <b>Screen Placer</b>.
 *
 * <p>Un clic pose le premier coin de l'ecran, le second clic definit sa
 * diagonale et cree l'{@link ScreenEntity}. Le premier coin reste en memoire
 * volatile par joueur jusqu'au second clic — un redemarrage entre les deux
 * clics l'oublie. Les clics cote client ne sont que de la prediction
 * visuelle ; l'autorite est sur le serveur.</p>
 */
public class ScreenPlacerItem extends Item {

    /** Premier coin choisi, en attendant le second clic. */
    private record FirstCorner(Vec3 point, Direction face, Level level) {}

    /**
     * One pending corner per player UUID, in a concurrent map. It is never saved, so it does not
     * survive a restart.
     */
    private static final Map<UUID, FirstCorner> FIRST_CORNERS = new ConcurrentHashMap<>();

    public ScreenPlacerItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        Player player = ctx.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        Vec3 hit = ctx.getClickLocation();
        Direction face = ctx.getClickedFace();

        // The client only shows a preview and never places anything. The server decides.
        if (level.isClientSide) {
            // Prediction visuelle uniquement, et seulement si aucun ecran
            // n'occupe deja l'endroit clique.
            AABB around = new AABB(hit, hit).inflate(0.1D);
            if (level.getEntitiesOfClass(ScreenEntity.class, around).isEmpty()) {
                ClientHooks.placerClick(hit, face);
            }
            return InteractionResult.SUCCESS;
        }

        // Removed rather than read, so any second click consumes the corner. A refused second
        // click means the player starts over.
        FirstCorner first = FIRST_CORNERS.remove(player.getUUID());
        // A corner left in another level is dropped, and this click is a new first corner.
        if (first == null || first.level() != level) {
            // Premier clic : refuse si l'endroit est deja occupe par un ecran.
            AABB around = new AABB(hit, hit).inflate(0.1D);
            if (!level.getEntitiesOfClass(ScreenEntity.class, around).isEmpty()) {
                return InteractionResult.PASS;
            }
            FIRST_CORNERS.put(player.getUUID(), new FirstCorner(hit, face, level));
            player.displayClientMessage(Component.translatable("webdisplayimproved.placer.first_point"), true);
            return InteractionResult.SUCCESS;
        }

        // Both corners must be on faces with the same direction. The pending corner has already
        // been dropped.
        if (first.face() != face) {
            player.displayClientMessage(Component.translatable("webdisplayimproved.placer.other_face"), true);
            return InteractionResult.SUCCESS;
        }

        // Second clic : taille d'apres les deux coins, centre entre les deux.
        Vec3 start = first.point();
        float width;
        float height;
        // Axis mapping matches ScreenEntity.makeBoundingBox: width runs along x or z, and height
        // runs along y, or along z on floors and ceilings.
        switch (face.getAxis()) {
            case Z -> {
                width = (float) Math.abs(hit.x - start.x);
                height = (float) Math.abs(hit.y - start.y);
            }
            case X -> {
                width = (float) Math.abs(hit.z - start.z);
                height = (float) Math.abs(hit.y - start.y);
            }
            default -> {
                width = (float) Math.abs(hit.x - start.x);
                height = (float) Math.abs(hit.z - start.z);
            }
        }
        // Clicking the same spot twice still yields a 0.25 x 0.25 screen.
        width = Math.max(ScreenState.MIN_SIDE, width);
        height = Math.max(ScreenState.MIN_SIDE, height);
        // Area and side limits both apply. For example, 30 x 20 = 600 is refused even though each
        // side is under 64.
        if (width * height > ScreenState.MAX_AREA
                || width > ScreenState.MAX_SIDE || height > ScreenState.MAX_SIDE) {
            player.displayClientMessage(Component.translatable("webdisplayimproved.placer.too_big",
                    String.format(Locale.ROOT, "%.0f", width * height),
                    String.format(Locale.ROOT, "%.0f", ScreenState.MAX_AREA)), true);
            return InteractionResult.SUCCESS;
        }

        // Centre legerement decale hors du mur, le long de la normale de la face.
        Vec3 normal = Vec3.atLowerCornerOf(face.getNormal());
        // Midpoint of the two corners, nudged 0.01 along the face normal. Clicking a north face at
        // z = 10 puts the centre at z = 9.99.
        Vec3 center = start.add(hit).scale(0.5D).add(normal.scale(0.01D));
        ScreenEntity screen = new ScreenEntity(WebDisplaysMod.SCREEN.get(), level);
        screen.setPos(center.x, center.y, center.z);
        // The facing is stored as the Direction 3D data value and decoded back by
        // ScreenEntity.facing().
        screen.setState(ScreenState.DEFAULT.withSize(width, height)
                .withFacing(ScreenFacing.byIndex(face.get3DDataValue()))
                .withOwner(player.getUUID()));
        level.addFreshEntity(screen);
        player.displayClientMessage(Component.translatable("webdisplayimproved.placer.created",
                String.format(Locale.ROOT, "%.1f", width),
                String.format(Locale.ROOT, "%.1f", height)), true);
        return InteractionResult.SUCCESS;
    }
}
