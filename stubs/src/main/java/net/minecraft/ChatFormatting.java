// Stand-in for Minecraft's ChatFormatting: the chat colours that Chronos uses.
package net.minecraft;

public enum ChatFormatting {
    RED, YELLOW, GOLD, GREEN, AQUA, GRAY, DARK_GRAY
}
