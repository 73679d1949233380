/*
 * Models a thin placed screen whose box, facing and settings all come from one ScreenState.
 * setState stores the state, writes it as a tag into the STATE synced entry and resizes the box.
 * When that entry changes, m_7350_ rebuilds the state with fromTag and resizes too. toTag and
 * fromTag also serve saving and loading through m_7380_ and m_7378_. Using the entity with a
 * ScreenPlacerItem opens the client config screen, and hitting it with one removes it when
 * canBeEditedBy allows.
 */
package dev.mitatix.webdisplays.forge.entity;

import dev.mitatix.webdisplays.core.rules.ScreenRules;
import dev.mitatix.webdisplays.core.screen.ScreenFacing;
import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.forge.client.ClientHooks;
import dev.mitatix.webdisplays.forge.item.ScreenPlacerItem;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * L'entite ecran : une plaque mince qui s'oriente et se redimensionne selon
 * son {@link ScreenState}, synchronisee vers les clients via l'etat NBT.
 */
public class ScreenEntity extends Entity {

    /**
     * The whole ScreenState travels as one CompoundTag in this entry, so any change to any field
     * replaces the full tag built by toTag and read back by fromTag.
     */
    private static final EntityDataAccessor<CompoundTag> STATE =
            SynchedEntityData.m_135353_(ScreenEntity.class, EntityDataSerializers.f_135042_);

    /**
     * Half the plate's depth along the facing axis: m_142242_ subtracts and adds it around the
     * origin, so the box is 0.1 deep.
     */
    private static final double THICKNESS = 0.05;

    /** Etat autoritaire cote serveur ; le client lit l'etat synchronise. */
    private ScreenState state = ScreenState.DEFAULT;

    public ScreenEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // pas de collisions physiques
        this.m_20242_(true);  // pas de gravite : l'ecran est statique
    }

    @Override
    protected void m_8097_() {
        // Seeds the entry with the default state's tag, so it holds a readable tag before any
        // setState call.
        this.f_19804_.m_135372_(STATE, toTag(ScreenState.DEFAULT));
    }

    public ScreenState state() {
        return this.state;
    }

    /**
     * The field is set first because m_142242_ reads this.state to size the box. The synced write
     * lets other sides pick up the change through m_7350_.
     */
    public void setState(ScreenState newState) {
        this.state = newState;
        this.f_19804_.m_135381_(STATE, toTag(newState));
        this.m_20011_(this.m_142242_()); // applique la nouvelle boite englobante
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Only the STATE entry triggers a rebuild. Recomputing the box afterwards keeps its size
        // in step with a resize made on the other side.
        if (STATE.equals(key)) {
            this.state = fromTag(this.f_19804_.m_135370_(STATE));
            this.m_20011_(this.m_142242_());
        }
    }

    public Direction facing() {
        return Direction.m_122376_(this.state.facing().index());
    }

    @Override
    protected AABB m_142242_() {
        // Appele depuis le constructeur du parent avant que notre etat existe.
        if (this.state == null) {
            return super.m_142242_();
        }
        Vec3 origin = this.m_20182_();
        double halfWidth = this.state.width() / 2.0;
        double halfHeight = this.state.height() / 2.0;
        // Switches on the axis of the facing: THICKNESS always spans that axis, and width always
        // spans a horizontal axis. For example, a 4x2 screen along Z at (0,64,0) gives x in
        // [-2,2], y in [63,65] and z in [-0.05,0.05]. Along Y, height runs along z instead of y.
        return switch (this.facing().m_122434_()) {
            case Z -> new AABB(origin.f_82479_ - halfWidth, origin.f_82480_ - halfHeight,
                    origin.f_82481_ - THICKNESS, origin.f_82479_ + halfWidth,
                    origin.f_82480_ + halfHeight, origin.f_82481_ + THICKNESS);
            case X -> new AABB(origin.f_82479_ - THICKNESS, origin.f_82480_ - halfHeight,
                    origin.f_82481_ - halfWidth, origin.f_82479_ + THICKNESS,
                    origin.f_82480_ + halfHeight, origin.f_82481_ + halfWidth);
            case Y -> new AABB(origin.f_82479_ - halfWidth, origin.f_82480_ - THICKNESS,
                    origin.f_82481_ - halfHeight, origin.f_82479_ + halfWidth,
                    origin.f_82480_ + THICKNESS, origin.f_82481_ + halfHeight);
        };
    }

    @Override
    public void m_8119_() {
        // Un ecran ne bouge jamais : la gravite et le deplacement restent sans effet.
        this.m_20256_(Vec3.f_82478_);
    }

    @Override
    public boolean m_6087_() {
        return true; // on peut le viser avec le curseur
    }

    @Override
    public boolean m_6094_() {
        return false; // les autres entites ne le poussent pas
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    /**
     * Compares against 96*96 = 9216, so the cutoff is a straight distance of 96 blocks without a
     * square root.
     */
    @Override
    public boolean m_6783_(double distanceSquared) {
        // Un ecran est gros : il se rend de loin.
        return distanceSquared < 96.0 * 96.0;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Only a ScreenPlacerItem in the used hand counts; any other item returns PASS so other
        // handling can proceed.
        if (!(player.m_21120_(hand).m_41720_() instanceof ScreenPlacerItem)) {
            return InteractionResult.PASS;
        }
        // DistExecutor keeps the ClientHooks call from running anywhere but the client.
        if (this.m_9236_().f_46443_) {
            // Cote client uniquement : ouvre l'ecran de configuration.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.openConfig(this));
        }
        // Both sides return what m_19078_ builds from the client flag, so the result differs by
        // side.
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The client and any source that is not a ServerPlayer never remove the screen; they just
        // get false.
        if (this.m_9236_().f_46443_
                || !(source.m_7639_() instanceof ServerPlayer player)) {
            return false;
        }
        // On ne la casse qu'en frappant avec le placer, droits acquis.
        if (!(player.m_21205_().m_41720_() instanceof ScreenPlacerItem)) {
            return false;
        }
        // A refused player gets the denied message, and the entity stays.
        if (!this.canBeEditedBy(player)) {
            player.m_5661_(Component.m_237115_("webdisplayimproved.placer.denied"), true);
            return false;
        }
        // Removal happens only after both the item check and the rights check, and true reports
        // the hit as handled.
        this.m_146870_();
        player.m_5661_(Component.m_237115_("webdisplayimproved.placer.removed"), true);
        return true;
    }

    public boolean canBeEditedBy(ServerPlayer player) {
        // Passes the stored owner (null when none was written), the player's UUID,
        // player.m_20310_(2) and player.m_20238_ of the screen position to ScreenRules.canEdit,
        // which makes the decision.
        return ScreenRules.canEdit(this.state.owner(), player.m_20148_(),
                player.m_20310_(2), player.m_20238_(this.m_20182_()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Loading goes through setState, so the field, the synced entry and the box all match the
        // saved tag.
        this.setState(fromTag(tag));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The saved form is toTag's output, which m_7378_ reads back through fromTag.
        tag.m_128391_(toTag(this.state));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    // ---------------------------------------------------------------- NBT

    static CompoundTag toTag(ScreenState screenState) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Url", screenState.url());
        tag.m_128350_("Width", screenState.width());
        tag.m_128350_("Height", screenState.height());
        tag.m_128405_("Facing", screenState.facing().index());
        // The mode is kept as one boolean, so only WEB is told apart from every other mode.
        tag.m_128379_("IsWeb", screenState.mode() == ScreenMode.WEB);
        tag.m_128379_("KeepAspectRatio", screenState.keepAspectRatio());
        tag.m_128405_("Volume", screenState.volume());
        tag.m_128379_("KeepAlive", screenState.keepAlive());
        // Owner is written only when set; fromTag reads its absence back as null.
        if (screenState.owner() != null) {
            tag.m_128362_("Owner", screenState.owner());
        }
        return tag;
    }

    static ScreenState fromTag(CompoundTag tag) {
        // Missing keys fall back: Owner to null, Width and Height to 1.0, and Volume to
        // DEFAULT_VOLUME.
        UUID owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // The mode is IMAGE only when IsWeb is present and false. A tag without IsWeb gives WEB.
        return new ScreenState(
                tag.m_128461_("Url"),
                tag.m_128441_("Width") ? tag.m_128457_("Width") : 1.0f,
                tag.m_128441_("Height") ? tag.m_128457_("Height") : 1.0f,
                ScreenFacing.byIndex(tag.m_128451_("Facing")),
                tag.m_128441_("IsWeb") && !tag.m_128471_("IsWeb") ? ScreenMode.IMAGE : ScreenMode.WEB,
                tag.m_128471_("KeepAspectRatio"),
                tag.m_128441_("Volume") ? tag.m_128451_("Volume") : ScreenState.DEFAULT_VOLUME,
                owner,
                tag.m_128471_("KeepAlive"));
    }
}
