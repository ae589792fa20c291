// Stand-in for Minecraft's ResourceKey: the key of a registry, here only a type.
package net.minecraft.resources;

public class ResourceKey<T> {
}
