// Stand-in for Minecraft's DimensionType: where a dimension keeps its files; the stand-in has only the overworld.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DimensionType {

    /** The overworld, the stand-in's one dimension, keeps its files in the world folder itself. */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path levelFolder) {
        return levelFolder;
    }
}
