// Stand-in for Minecraft's integer vector (intermediary class_2382).
package net.minecraft;

public record class_2382(int x, int y, int z) {}
