// Stand-in for Minecraft's net.minecraft.ChatFormatting (official names): the text styles the mod uses.
package net.minecraft;

public enum ChatFormatting { RED, GREEN, YELLOW, BOLD }
