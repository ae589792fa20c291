package com.evrilio;

import com.evrilio.registry.ModRegistry;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/**
 * Loads Chronos once per JVM as the game does, and runs a server on a new world folder for each test.
 */
abstract class ServerTestBase {
    static final BlockState AIR = Blocks.AIR.defaultBlockState();
    static final BlockState STONE = Blocks.STONE.defaultBlockState();
    static final BlockState DIRT = Blocks.DIRT.defaultBlockState();
    static final BlockState SAND = Blocks.SAND.defaultBlockState();

    /**
     * Static and guarded by synchronized, so the mod is loaded only once however many test classes
     * run.
     */
    private static boolean modLoaded = false;

    @TempDir
    Path world;
    MinecraftServer server;
    ServerLevel level;

    @BeforeAll
    static synchronized void loadMod() throws Exception {
        if (!modLoaded) {
            Host.loadMod(Chronos.class);
            modLoaded = true;
        }
    }

    /**
     * The world folder is new for each test, and tests call this again after Host.stop to restart
     * on the same folder.
     */
    @BeforeEach
    void startServer() {
        server = Host.start(world);
        level = server.overworld();
    }

    @AfterEach
    void stopServer() {
        Host.stop(server);
    }

    /** The player of that name, made a server operator by the console, as restore, undo, wand and lens ask. */
    ServerPlayer op(String name) {
        ServerPlayer player = Host.join(server, name);
        // The console source has every permission level, so /op always passes its check.
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, null), "op " + name);
        return player;
    }

    /** Runs a command as the player and returns the chat lines it sent. */
    List<String> run(ServerPlayer player, String command) {
        // Chat only grows, so the lines after the old size are this command's replies, copied
        // before more arrive.
        int before = player.chat.size();
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), command);
        return List.copyOf(player.chat.subList(before, player.chat.size()));
    }

    /** Selects the box of two corners with the wand, as a player does, and holds slot 0 again. */
    void select(ServerPlayer player, BlockPos first, BlockPos second) {
        run(player, "/chronos wand");
        // The player must have a wand somewhere in the inventory, and /chronos wand gives one only
        // to operators.
        while (player.getInventory().getSelected().getItem() != ModRegistry.CHRONOS_WAND.get()) {
            player.getInventory().selected++;
        }
        Host.use(player, first);
        // Sneaking marks the second corner, and it is released so later uses are not sneaking.
        player.setShiftKeyDown(true);
        Host.use(player, second);
        player.setShiftKeyDown(false);
        player.getInventory().selected = 0;
    }

    static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    static Vec3 centre(BlockPos pos) {
        // The block's centre, so lookAt aims inside the block and not at its edge.
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }
}
