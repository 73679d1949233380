// Stand-in for the game's Entity: id, UUID, level, position, bounding box, synched data,
// removal and the save/load of its data.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private boolean noGravity;
    private boolean removed;
    public boolean f_19794_;
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
    }

    protected abstract void m_8097_();

    public void m_7350_(EntityDataAccessor<?> key) {
    }

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public abstract Packet<ClientGamePacketListener> m_5654_();

    public int m_19879_() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public SynchedEntityData getEntityData() {
        return f_19804_;
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.m_20011_(this.m_142242_());
    }

    public Vec3 m_20182_() {
        return position;
    }

    public final void m_20011_(AABB box) {
        this.bb = box;
    }

    public final AABB getBoundingBox() {
        return bb;
    }

    /** The type's box standing on the position. */
    protected AABB m_142242_() {
        double hw = type.width() / 2.0;
        return new AABB(position.f_82479_ - hw, position.f_82480_, position.f_82481_ - hw,
                position.f_82479_ + hw, position.f_82480_ + type.height(), position.f_82481_ + hw);
    }

    public double m_20238_(Vec3 point) {
        Vec3 d = position.m_82546_(point);
        return d.m_82526_(d);
    }

    /**
     * Empty here; the game's base tick also handles fire, air, water and portals.
     */
    public void m_8119_() {
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6072_() {
        return false;
    }

    public boolean m_6783_(double distanceSquared) {
        // A fixed 64-block radius here; the game scales it by the box size and the view distance
        // setting.
        return distanceSquared < 64.0 * 64.0;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public void m_146870_() {
        // Only sets the flag, and the entity leaves the level when ServerLevel next ticks; the
        // game tells the level at once.
        this.removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Writes the position and the entity's own data, as a world save does. */
    public CompoundTag save(CompoundTag tag) {
        // Only Pos and UUID go before the entity's own data; the game also saves motion, rotation,
        // fire and more.
        tag.put("Pos", new double[] {position.f_82479_, position.f_82480_, position.f_82481_});
        tag.put("UUID", uuid);
        m_7380_(tag);
        return tag;
    }

    /** Reads back what {@link #save} wrote, as a world load does. */
    public void load(CompoundTag tag) {
        double[] pos = (double[]) tag.get("Pos");
        this.uuid = (UUID) tag.get("UUID");
        this.m_6034_(pos[0], pos[1], pos[2]);
        m_7378_(tag);
    }
}
