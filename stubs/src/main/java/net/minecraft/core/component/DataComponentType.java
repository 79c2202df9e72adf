// Stand-in host: Minecraft's data component type (see README).
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
