// Stand-in for the game's Vec3i: an integer vector (a direction's normal).
package net.minecraft.core;

public record Vec3i(int x, int y, int z) {
}
