// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (official names): volume categories.
package net.minecraft.sounds;

public enum SoundSource { MASTER, BLOCKS }
