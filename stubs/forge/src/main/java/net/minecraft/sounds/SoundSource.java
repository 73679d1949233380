// Stand-in for the game's SoundSource: the volume categories the mod reads.
package net.minecraft.sounds;

/**
 * Two of the game's many categories.
 */
public enum SoundSource { MASTER, BLOCKS }
