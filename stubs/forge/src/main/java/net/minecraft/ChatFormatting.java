// Stand-in for the game's ChatFormatting: the text styles the mod's components use.
package net.minecraft;

public enum ChatFormatting { GREEN, RED, YELLOW, BOLD }
