// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (official names): held items, view direction
// and the messages the player is shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends Entity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    /** Messages shown to the player, newest last. */
    public final List<Component> messages = new ArrayList<>();
    private float xRot;
    private float yRot;

    protected Player(Level level, UUID id) {
        super(null, level);
        setUUID(id);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    /**
     * The actionBar flag is ignored and every message lands in messages; Minecraft's client player
     * shows action-bar messages above the hotbar, not in chat.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Turns the head to look at {@code target} from the eyes. */
    public void lookAt(Vec3 target) {
        Vec3 d = target.subtract(getEyePosition(1.0F));
        setRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)),
                (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }

    /**
     * The eye height is fixed at 1.62 and partialTick is ignored; Minecraft interpolates by
     * partialTick and uses the pose's eye height.
     */
    public Vec3 getEyePosition(float partialTick) {
        return position().add(new Vec3(0, 1.62, 0));
    }

    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
