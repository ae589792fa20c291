// Stand-in for Minecraft's ResourceKey: the key of a registry or of a level, here only a type and an identity.
package net.minecraft.resources;

/**
 * Holds no registry or location name, unlike the game's.
 */
public class ResourceKey<T> {
}
