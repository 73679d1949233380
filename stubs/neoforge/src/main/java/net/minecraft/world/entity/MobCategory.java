// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (official names).
package net.minecraft.world.entity;

/**
 * Only MISC here; Minecraft has more categories.
 */
public enum MobCategory { MISC }
