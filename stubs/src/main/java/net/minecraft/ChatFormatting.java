// Stand-in host: Minecraft's text formatting (see README).
package net.minecraft;

public enum ChatFormatting { GRAY, GREEN, RED }
