// Stand-in for Minecraft's ServerGamePacketListenerImpl: the connection to one player's client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** The block updates that this player's client has received. */
    public final List<ClientboundBlockUpdatePacket> blockUpdates = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(ClientboundBlockUpdatePacket packet) {
        System.out.println("[" + player.getName().getString() + "] sees " + packet.getPos() + ": "
                + packet.getBlockState().getBlock().getName().getString());
        blockUpdates.add(packet);
    }
}
