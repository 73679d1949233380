/*
 * Places screens with two server-side clicks on the same face. FIRST_CORNERS holds each player's
 * pending first corner. The second click consumes it, checks the face, derives width and height
 * from the two points, checks the size limits and spawns a ScreenEntity centred between them. On
 * the client a click only notifies ClientHooks.placerClick when no screen lies under it, and
 * nothing is placed there.
 */
package dev.mitatix.webdisplays.forge.item;

import dev.mitatix.webdisplays.core.screen.ScreenFacing;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.forge.WebDisplaysMod;
import dev.mitatix.webdisplays.forge.client.ClientHooks;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Le placer : un clic pose un coin, le second clic (meme face) cree l'ecran.
 * Le premier coin vit en memoire serveur, par joueur.
 */
public class ScreenPlacerItem extends Item {

    /**
     * The level is kept so that a corner clicked in one level is never paired with a click in
     * another.
     */
    private record FirstCorner(Vec3 point, Direction face, Level level) {}

    /**
     * Keyed by player UUID, so each player has at most one pending corner; a ConcurrentHashMap is
     * used because the map is static and shared.
     */
    private static final Map<UUID, FirstCorner> FIRST_CORNERS = new ConcurrentHashMap<>();

    public ScreenPlacerItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // il brille toujours
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        // Without a player there is no UUID to key a corner, so the click passes.
        if (player == null) {
            return InteractionResult.PASS;
        }
        Vec3 hit = ctx.m_43720_();
        Direction face = ctx.m_43719_();

        if (level.f_46443_) {
            // Cote client : on ne pose rien, on previent seulement ClientHooks
            // si aucun ecran ne se trouve sous le clic.
            boolean occupied = !level.m_45976_(ScreenEntity.class,
                    new AABB(hit, hit).m_82400_(0.1)).isEmpty();
            if (!occupied) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.placerClick(hit, face));
            }
            return InteractionResult.SUCCESS;
        }

        // The corner is removed, not just read. Whatever this click leads to, the pending corner
        // is consumed, so a wrong face or an oversized rectangle makes the player start over.
        FirstCorner first = FIRST_CORNERS.remove(player.m_20148_());
        // A corner left in another level is dropped, and this click is a new first corner.
        if (first == null || first.level() != level) {
            // Premier coin : on refuse de demarrer dans un ecran existant.
            AABB around = new AABB(hit, hit).m_82400_(0.1);
            // Any ScreenEntity found within 0.1 of the hit means the click landed on a screen, and
            // no corner is stored.
            if (!level.m_45976_(ScreenEntity.class, around).isEmpty()) {
                return InteractionResult.PASS;
            }
            FIRST_CORNERS.put(player.m_20148_(), new FirstCorner(hit, face, level));
            player.m_5661_(Component.m_237115_("webdisplayimproved.placer.first_point"), true);
            return InteractionResult.SUCCESS;
        }

        if (first.face() != face) {
            player.m_5661_(Component.m_237115_("webdisplayimproved.placer.other_face"), true);
            return InteractionResult.SUCCESS;
        }

        // Les deux coins tombent sur la meme face : le rectangle est tout trace.
        Vec3 firstPoint = first.point();
        float width;
        float height;
        // The sides are the extents on the two axes lying in the face's plane. For example, a Z
        // face with corners (1,64,5) and (4,66,5) gives width 3 and height 2; on a Y face the z
        // extent becomes the height.
        switch (face.m_122434_()) {
            case Z -> {
                width = (float) Math.abs(hit.f_82479_ - firstPoint.f_82479_);
                height = (float) Math.abs(hit.f_82480_ - firstPoint.f_82480_);
            }
            case X -> {
                width = (float) Math.abs(hit.f_82481_ - firstPoint.f_82481_);
                height = (float) Math.abs(hit.f_82480_ - firstPoint.f_82480_);
            }
            default -> {
                width = (float) Math.abs(hit.f_82479_ - firstPoint.f_82479_);
                height = (float) Math.abs(hit.f_82481_ - firstPoint.f_82481_);
            }
        }
        // Each side is raised to MIN_SIDE first, so two clicks at the same point give a MIN_SIDE
        // square rather than zero.
        width = Math.max(ScreenState.MIN_SIDE, width);
        height = Math.max(ScreenState.MIN_SIDE, height);

        // The click is refused when either side exceeds MAX_SIDE or the area exceeds MAX_AREA. The
        // area shown is rounded to a whole number with %.0f, so 12.6 shows as 13.
        if (width * height > ScreenState.MAX_AREA
                || width > ScreenState.MAX_SIDE
                || height > ScreenState.MAX_SIDE) {
            // Ecran trop grand : on indique la surface demandee et la limite.
            player.m_5661_(Component.m_237110_("webdisplayimproved.placer.too_big",
                    String.format(Locale.ROOT, "%.0f", width * height),
                    String.format(Locale.ROOT, "%.0f", ScreenState.MAX_AREA)), true);
            return InteractionResult.SUCCESS;
        }

        // The centre is the midpoint of the two hits, moved 0.01 along the face normal. For
        // example, corners at z=5 on a face with normal (0,0,1) put the centre at z=5.01.
        Vec3 normal = Vec3.m_82528_(face.m_122436_());
        Vec3 center = firstPoint.m_82549_(hit).m_82490_(0.5)
                .m_82549_(normal.m_82490_(0.01)); // legerement devant la face

        ScreenEntity screen = new ScreenEntity(WebDisplaysMod.SCREEN.get(), level);
        // The position is set before setState, because setState sizes the box around the current
        // position.
        screen.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        // The placing player becomes the owner, which canBeEditedBy checks later.
        screen.setState(ScreenState.DEFAULT
                .withSize(width, height)
                .withFacing(ScreenFacing.byIndex(face.m_122411_()))
                .withOwner(player.m_20148_()));
        level.m_7967_(screen);

        // The confirmation shows each side to one decimal place.
        player.m_5661_(Component.m_237110_("webdisplayimproved.placer.created",
                String.format(Locale.ROOT, "%.1f", width),
                String.format(Locale.ROOT, "%.1f", height)), true);
        return InteractionResult.SUCCESS;
    }
}
