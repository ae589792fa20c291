// Stand-in for Minecraft's MinecraftServer: a world folder, the overworld, the players and the commands.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * Only the overworld is listed here, while Minecraft's server also lists its other loaded
     * dimensions, such as the Nether and the End.
     */
    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }
}
