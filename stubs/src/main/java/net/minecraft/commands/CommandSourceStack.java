// Stand-in for Minecraft's CommandSourceStack: who runs a command, a player or the server console.
package net.minecraft.commands;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The server console and the operators have every level, as the game's default op-permission-level of 4 gives; other players none. */
    public boolean hasPermission(int level) {
        return player == null || server.getPlayerList().isOp(player.getUUID());
    }

    public void sendFailure(Component message) {
        // Only printed, where the game sends the message in red to the source.
        System.out.println("[error] " + message.getString());
    }
}
