// Stand-in for Minecraft's ServerPlayer: a joined player; what reaches its client is printed and kept.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** The chat lines that this player's client has shown. */
    public final List<String> chat = new ArrayList<>();

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public void sendSystemMessage(Component message) {
        String text = message.getString();
        System.out.println("[" + getName().getString() + "] " + text);
        chat.add(text);
    }
}
