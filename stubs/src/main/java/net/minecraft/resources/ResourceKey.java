// Stand-in for Minecraft's ResourceKey: the name of a registry.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final String location;

    public ResourceKey(String location) {
        this.location = location;
    }

}
