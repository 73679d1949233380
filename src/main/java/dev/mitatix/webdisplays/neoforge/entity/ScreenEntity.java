/*
 * Keeps a flat, motionless entity whose whole configuration is one ScreenState, mirrored into a
 * single synced NBT compound. On the server, setState stores the state, writes its tag into synced
 * data and rebuilds the bounding box. On clients, onSyncedDataUpdated decodes that same tag and
 * rebuilds the box, so both sides derive geometry from identical fields. The toTag and fromTag
 * pair also serves saving and loading. Interaction needs a ScreenPlacerItem: using it on the
 * screen opens the client config, and attacking with it in the main hand removes the screen if
 * ScreenRules allows.
 */
package dev.mitatix.webdisplays.neoforge.entity;

import dev.mitatix.webdisplays.core.rules.ScreenRules;
import dev.mitatix.webdisplays.core.screen.ScreenFacing;
import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.neoforge.client.ClientHooks;
import dev.mitatix.webdisplays.neoforge.item.ScreenPlacerItem;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Un ecran en jeu.
 *
 * <p>Entite plate : elle s'etend sur {@code width x height} metres, orientee
 * selon {@link ScreenFacing}, avec une epaisseur de {@value #THICKNESS}.
 * L'etat complet ({@link ScreenState}) est synchronise en NBT vers les joueurs
 * qui suivent l'entite — c'est ce que le client lit pour afficher le contenu.</p>
 */
public class ScreenEntity extends Entity {

    /**
     * One synced slot carries the whole state, so any change reaches tracking clients through
     * onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<CompoundTag> STATE =
            SynchedEntityData.defineId(ScreenEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /** L'ecran est une surface, pas un volume. */
    private static final double THICKNESS = 0.05D;

    /**
     * Java runs field initializers only after the superclass constructor returns, so a
     * makeBoundingBox call made from inside it would see null here; the null check in
     * makeBoundingBox covers that case.
     */
    private ScreenState state = ScreenState.DEFAULT;

    public ScreenEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Together with tick clearing the velocity, these keep the screen fixed where it was
        // placed.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STATE, toTag(ScreenState.DEFAULT));
    }

    /** L'etat courant de l'ecran. */
    public ScreenState state() {
        return state;
    }

    /** Remplace l'etat (le serveur propage au client via le NBT synchronise). */
    public void setState(ScreenState newState) {
        // The field is assigned before the box is rebuilt because makeBoundingBox reads
        // this.state.
        this.state = newState;
        this.entityData.set(STATE, toTag(newState));
        this.setBoundingBox(makeBoundingBox());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (STATE.equals(key)) {
            // Clients only know what the tag encodes, so any field missing from toTag never
            // reaches them.
            this.state = fromTag(this.entityData.get(STATE));
            this.setBoundingBox(makeBoundingBox());
        }
    }

    /** Direction cardinale de l'ecran. */
    public Direction facing() {
        // ScreenFacing indices are used as Direction 3D data values, and the placer builds them
        // from get3DDataValue, so both orderings must stay aligned.
        return Direction.from3DDataValue(state.facing().index());
    }

    @Override
    protected AABB makeBoundingBox() {
        if (this.state == null) {
            return super.makeBoundingBox();
        }
        Vec3 centre = this.position();
        double halfWidth = state.width() / 2.0D;
        double halfHeight = state.height() / 2.0D;
        // Example: width 4, height 2, facing north, centre (10, 64, 5) gives x 8 to 12, y 63 to 65
        // and z 4.95 to 5.05. On the vertical axis, height spans Z instead of Y.
        return switch (facing().getAxis()) {
            // mur nord/sud : la plaque s'etend en X et Y
            case Z -> new AABB(centre.x - halfWidth, centre.y - halfHeight, centre.z - THICKNESS,
                    centre.x + halfWidth, centre.y + halfHeight, centre.z + THICKNESS);
            // mur est/ouest : la plaque s'etend en Z et Y
            case X -> new AABB(centre.x - THICKNESS, centre.y - halfHeight, centre.z - halfWidth,
                    centre.x + THICKNESS, centre.y + halfHeight, centre.z + halfWidth);
            // plafond/sol
            default -> new AABB(centre.x - halfWidth, centre.y - THICKNESS, centre.z - halfHeight,
                    centre.x + halfWidth, centre.y + THICKNESS, centre.z + halfHeight);
        };
    }

    /**
     * super.tick() is not called, so only the velocity reset runs each tick.
     */
    @Override
    public void tick() {
        // un ecran est immobile, on efface tout mouvement residuel
        this.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canChangeDimensions(Level from, Level to) {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so this renders within 96 blocks (9216 squared).
        return distance < 96.0D * 96.0D;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // PASS lets other handlers process the click when the hand holds anything else.
        if (!(player.getItemInHand(hand).getItem() instanceof ScreenPlacerItem)) {
            return InteractionResult.PASS;
        }
        if (this.level().isClientSide) {
            ClientHooks.openConfig(this);
        }
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only a server-side ServerPlayer attacker can remove the screen; every other damage
        // source is ignored and returns false.
        if (this.level().isClientSide || !(source.getEntity() instanceof ServerPlayer player)) {
            return false;
        }
        // Unlike interact, this checks the main hand regardless of which hand attacked.
        if (!(player.getMainHandItem().getItem() instanceof ScreenPlacerItem)) {
            return false;
        }
        if (!canBeEditedBy(player)) {
            player.displayClientMessage(Component.translatable("webdisplayimproved.placer.denied"), true);
            return false;
        }
        this.discard();
        player.displayClientMessage(Component.translatable("webdisplayimproved.placer.removed"), true);
        return true;
    }

    /** Vrai si {@code player} a le droit d'editer cet ecran selon {@link ScreenRules}. */
    public boolean canBeEditedBy(ServerPlayer player) {
        // Ownership, operator level 2 and squared distance are all decided by ScreenRules.
        return ScreenRules.canEdit(state.owner(), player.getUUID(),
                player.hasPermissions(2), player.distanceToSqr(this.position()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Going through setState also refreshes the synced tag and bounding box after loading.
        setState(fromTag(tag));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The state keys are merged next to the keys Entity writes itself.
        tag.merge(toTag(this.state));
    }

    /** Codage de l'etat dans le NBT de l'entite (ce meme tag est synchronise au client). */
    static CompoundTag toTag(ScreenState screenState) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Url", screenState.url());
        tag.putFloat("Width", screenState.width());
        tag.putFloat("Height", screenState.height());
        tag.putInt("Facing", screenState.facing().index());
        // Mode is stored as a boolean: WEB is true, and every other mode becomes false, which
        // fromTag reads back as IMAGE.
        tag.putBoolean("IsWeb", screenState.mode() == ScreenMode.WEB);
        tag.putBoolean("KeepAspectRatio", screenState.keepAspectRatio());
        tag.putInt("Volume", screenState.volume());
        tag.putBoolean("KeepAlive", screenState.keepAlive());
        // The owner key is omitted when there is no owner, and fromTag then reads null.
        if (screenState.owner() != null) {
            tag.putUUID("Owner", screenState.owner());
        }
        return tag;
    }

    static ScreenState fromTag(CompoundTag tag) {
        UUID owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // Missing Width or Height defaults to 1.0, a missing IsWeb to WEB, and a missing Volume to
        // DEFAULT_VOLUME; missing Facing reads as index 0 and missing booleans as false.
        return new ScreenState(
                tag.getString("Url"),
                tag.contains("Width") ? tag.getFloat("Width") : 1.0F,
                tag.contains("Height") ? tag.getFloat("Height") : 1.0F,
                ScreenFacing.byIndex(tag.getInt("Facing")),
                tag.contains("IsWeb") && !tag.getBoolean("IsWeb") ? ScreenMode.IMAGE : ScreenMode.WEB,
                tag.getBoolean("KeepAspectRatio"),
                tag.contains("Volume") ? tag.getInt("Volume") : ScreenState.DEFAULT_VOLUME,
                owner,
                tag.getBoolean("KeepAlive"));
    }
}
