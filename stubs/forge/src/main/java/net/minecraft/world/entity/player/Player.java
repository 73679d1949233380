// Stand-in for the game's Player: UUID, held items, where it looks and the messages it receives.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends Entity {
    private static final EntityType<Player> TYPE =
            EntityType.Builder.<Player>m_20704_(null, MobCategory.MISC).m_20699_(0.6f, 1.8f).m_20712_("player");
    private static final double EYE_HEIGHT = 1.62;

    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private Vec3 look = new Vec3(0, 0, 1);
    private final List<Component> messages = new ArrayList<>();

    protected Player(Level level, UUID uuid) {
        super(TYPE, level);
        setUUID(uuid);
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }

    public Vec3 m_20299_(float partialTick) {
        // Ignores partialTick and uses a fixed standing eye height; the game interpolates between
        // ticks and takes the height from the pose.
        return m_20182_().m_82549_(new Vec3(0, EYE_HEIGHT, 0));
    }

    public Vec3 m_20252_(float partialTick) {
        return look;
    }

    /** Turns the player to look along the given direction. */
    public void lookAlong(Vec3 direction) {
        this.look = direction.m_82541_();
    }

    public void m_5661_(Component message, boolean actionBar) {
        // Keeps every message, action bar or not; the game sends it to the client.
        messages.add(message);
    }

    public List<Component> messages() {
        return messages;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return null;
    }
}
