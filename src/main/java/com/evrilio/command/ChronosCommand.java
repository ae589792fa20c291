/*
 * Defines the /chronos command tree on a Brigadier dispatcher and the handlers behind each
 * subcommand. Each handler first resolves the executing player and fails for sources that are not
 * players. It then delegates to TimelineManager for history and statistics, to Selection for the
 * player's region bounds, to RegionRestore for restore and undo, and to GhostBlockManager for
 * previews. Results are reported back through translatable chat messages. Restore and preview
 * share one flow: require a selection, turn a relative time like "2h" into milliseconds, and
 * subtract it from the current clock to get the absolute timestamp passed along with the selection
 * corners.
 */
package com.evrilio.command;

import com.evrilio.data.BlockChange;
import com.evrilio.data.Selection;
import com.evrilio.data.TimelineManager;
import com.evrilio.preview.GhostBlockManager;
import com.evrilio.registry.ModRegistry;
import com.evrilio.restore.RegionRestore;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Main command handler for /chronos
 */
public class ChronosCommand {

    /**
     * Permission level 2 gates wand, restore, undo and lens, while inspect, status, clear and both
     * preview forms are open to every player. Under preview, Brigadier prefers a literal child
     * over an argument when the word matches it, so "preview clear" reaches clearPreview instead
     * of being parsed as a time string.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("chronos")
                // /chronos inspect - Shows block history at target position
                .then(Commands.literal("inspect")
                    .executes(ChronosCommand::inspectBlock)
                )
                // /chronos status - Shows tracking statistics
                .then(Commands.literal("status")
                    .executes(ChronosCommand::showStatus)
                )
                // /chronos wand - Gives the selection wand
                .then(Commands.literal("wand")
                    .requires(source -> source.hasPermission(2))
                    .executes(ChronosCommand::giveWand)
                )
                // /chronos restore <time> - Restores selected region to past state
                .then(Commands.literal("restore")
                    .requires(source -> source.hasPermission(2))
                    .then(Commands.argument("time", StringArgumentType.word())
                        .executes(ChronosCommand::restoreRegion)
                    )
                )
                // /chronos undo - Undoes last restore operation
                .then(Commands.literal("undo")
                    .requires(source -> source.hasPermission(2))
                    .executes(ChronosCommand::undoRestore)
                )
                // /chronos clear - Clears current selection
                .then(Commands.literal("clear")
                    .executes(ChronosCommand::clearSelection)
                )
                // /chronos lens - Gives the preview lens
                .then(Commands.literal("lens")
                    .requires(source -> source.hasPermission(2))
                    .executes(ChronosCommand::giveLens)
                )
                // /chronos preview <time> - Shows ghost block preview of restore
                .then(Commands.literal("preview")
                    .then(Commands.literal("clear")
                        .executes(ChronosCommand::clearPreview)
                    )
                    .then(Commands.argument("time", StringArgumentType.word())
                        .executes(ChronosCommand::showPreview)
                    )
                )
        );
    }

    private static int inspectBlock(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // getPlayer yields null when the source is not a ServerPlayer, such as the console or a
        // command block, which every handler here checks first.
        ServerPlayer player = source.getPlayer();
        
        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        // Get the block the player is looking at
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        // The look direction is a unit vector, so scaling by 5.0 puts the ray's end five blocks
        // from the eyes.
        Vec3 endPos = eyePos.add(lookVec.scale(5.0)); // 5 block reach

        // OUTLINE hits blocks by their selection shape and Fluid.NONE lets the ray pass through
        // water or lava to the solid block behind it.
        BlockHitResult hitResult = player.level().clip(new ClipContext(
            eyePos,
            endPos,
            ClipContext.Block.OUTLINE,
            ClipContext.Fluid.NONE,
            player
        ));

        // A MISS means nothing was hit within the five-block ray, so there is no position to
        // inspect.
        if (hitResult.getType() == HitResult.Type.MISS) {
            player.sendSystemMessage(Component.translatable("chronos.command.inspect.no_block")
                .withStyle(ChatFormatting.RED));
            return 0;
        }

        BlockPos targetPos = hitResult.getBlockPos();

        // Get block change history
        List<BlockChange> changes = TimelineManager.getInstance().getChangesAt(player.level(), targetPos);

        // An empty history is still treated as a successful inspection and returns 1, only the
        // message differs.
        if (changes.isEmpty()) {
            player.sendSystemMessage(Component.translatable("chronos.command.inspect.no_history",
                targetPos.getX(), targetPos.getY(), targetPos.getZ())
                .withStyle(ChatFormatting.YELLOW));
            return 1;
        }

        // Display header
        player.sendSystemMessage(Component.translatable("chronos.command.inspect.header",
            targetPos.getX(), targetPos.getY(), targetPos.getZ(), changes.size())
            .withStyle(ChatFormatting.GOLD));

        // Display each change (limit to 10)
        int showCount = Math.min(changes.size(), 10);
        // At most ten entries are printed in the order TimelineManager returns them; with 14
        // changes, entries 0 through 9 are shown and the message below reports the remaining 4.
        for (int i = 0; i < showCount; i++) {
            BlockChange change = changes.get(i);
            String oldName = change.oldState().getBlock().getName().getString();
            String newName = change.newState().getBlock().getName().getString();
            String age = change.getAgeString();
            
            // Get player name if available
            String playerName = "Unknown";
            // A change with no recorded UUID keeps "Unknown". Names can only be resolved for
            // players currently online; otherwise the first 8 characters of the UUID string plus
            // "..." are shown.
            if (change.playerUUID() != null) {
                ServerPlayer changedBy = source.getServer().getPlayerList().getPlayer(change.playerUUID());
                if (changedBy != null) {
                    playerName = changedBy.getName().getString();
                } else {
                    playerName = change.playerUUID().toString().substring(0, 8) + "...";
                }
            }

            player.sendSystemMessage(Component.translatable("chronos.command.inspect.entry",
                age, oldName, newName, playerName)
                .withStyle(ChatFormatting.GRAY));
        }

        // Reports only the count of hidden entries, which is changes.size() minus the ten already
        // printed.
        if (changes.size() > 10) {
            player.sendSystemMessage(Component.translatable("chronos.command.inspect.more",
                changes.size() - 10)
                .withStyle(ChatFormatting.DARK_GRAY));
        }

        return 1;
    }

    private static int showStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        
        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        // Both figures come straight from the shared TimelineManager singleton and cover all
        // tracked data, not just the player's surroundings.
        TimelineManager manager = TimelineManager.getInstance();

        player.sendSystemMessage(Component.translatable("chronos.command.status.header")
            .withStyle(ChatFormatting.GOLD));
        player.sendSystemMessage(Component.translatable("chronos.command.status.changes", 
            manager.getTotalChanges())
            .withStyle(ChatFormatting.YELLOW));
        player.sendSystemMessage(Component.translatable("chronos.command.status.chunks", 
            manager.getTrackedChunkCount())
            .withStyle(ChatFormatting.YELLOW));

        return 1;
    }

    private static int giveWand(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        
        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        // Create and give the wand
        ItemStack wand = new ItemStack(ModRegistry.CHRONOS_WAND.get());
        
        // When the inventory cannot take the item, it is dropped at the player instead, so the
        // command never silently loses the wand.
        if (!player.getInventory().add(wand)) {
            // If inventory is full, drop it at their feet
            player.drop(wand, false);
        }

        player.sendSystemMessage(Component.translatable("chronos.command.wand.given")
            .withStyle(ChatFormatting.GREEN));

        return 1;
    }

    /**
     * Restores the caller's selected region to how it was at a point in the past and records the
     * operation under the player's UUID, which undoRestore later uses.
     */
    private static int restoreRegion(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        
        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        UUID playerUUID = player.getUUID();

        // Check if player has a selection
        if (!Selection.hasSelection(playerUUID)) {
            player.sendSystemMessage(Component.translatable("chronos.command.restore.no_selection")
                .withStyle(ChatFormatting.RED));
            return 0;
        }

        // Parse time argument
        String timeStr = StringArgumentType.getString(context, "time");
        // parseTimeString signals any malformed or non-positive input with -1, so a single
        // negative check covers all parse failures.
        long millis = parseTimeString(timeStr);

        if (millis < 0) {
            player.sendSystemMessage(Component.translatable("chronos.command.restore.invalid_time", timeStr)
                .withStyle(ChatFormatting.RED));
            return 0;
        }

        // The argument is a duration back from now, not an absolute time; for "2h", millis is
        // 7,200,000 and the target is the current clock minus 7,200,000.
        long targetTimestamp = System.currentTimeMillis() - millis;

        BlockPos min = Selection.getMin(playerUUID);
        BlockPos max = Selection.getMax(playerUUID);

        // hasSelection has already passed, but either corner may still be unset, so both are
        // checked before use.
        if (min == null || max == null) {
            player.sendSystemMessage(Component.translatable("chronos.command.restore.no_selection")
                .withStyle(ChatFormatting.RED));
            return 0;
        }

        // The volume is announced before the restore runs, so the player sees the region size even
        // if the restore then fails.
        long volume = Selection.getVolume(playerUUID);
        player.sendSystemMessage(Component.translatable("chronos.command.restore.starting", timeStr, volume)
            .withStyle(ChatFormatting.YELLOW));

        // The cast relies on a ServerPlayer always living in a ServerLevel on the server side.
        ServerLevel level = (ServerLevel) player.level();
        RegionRestore.RestoreResult result = RegionRestore.restore(level, min, max, targetTimestamp, playerUUID);

        if (result.success()) {
            player.sendSystemMessage(Component.translatable("chronos.command.restore.success", result.blocksChanged())
                .withStyle(ChatFormatting.GREEN));
            player.sendSystemMessage(Component.translatable("chronos.command.restore.undo_hint")
                .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            // Failure text comes from RestoreResult as a plain string rather than a translation
            // key.
            player.sendSystemMessage(Component.literal(result.message())
                .withStyle(ChatFormatting.RED));
        }

        return result.success() ? 1 : 0;
    }

    private static int undoRestore(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        
        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        // Checking hasUndo first gives the "nothing to undo" case its own yellow message instead
        // of a red failure from undo.
        if (!RegionRestore.hasUndo(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("chronos.command.undo.nothing")
                .withStyle(ChatFormatting.YELLOW));
            return 0;
        }

        // Undo is keyed only by the player's UUID, so the level and region come from what the
        // earlier restore stored.
        RegionRestore.RestoreResult result = RegionRestore.undo(player.getUUID());

        if (result.success()) {
            player.sendSystemMessage(Component.translatable("chronos.command.undo.success", result.blocksChanged())
                .withStyle(ChatFormatting.GREEN));
        } else {
            player.sendSystemMessage(Component.literal(result.message())
                .withStyle(ChatFormatting.RED));
        }

        return result.success() ? 1 : 0;
    }

    private static int clearSelection(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        
        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        // Only this player's selection is cleared; the command reports success whether or not a
        // selection existed.
        Selection.clear(player.getUUID());
        player.sendSystemMessage(Component.translatable("chronos.command.clear.done")
            .withStyle(ChatFormatting.GREEN));

        return 1;
    }

    private static int giveLens(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        
        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        // Create and give the chronos lens
        ItemStack lens = new ItemStack(ModRegistry.CHRONOS_LENS.get());
        
        if (!player.getInventory().add(lens)) {
            // If inventory is full, drop it at their feet
            player.drop(lens, false);
        }

        player.sendSystemMessage(Component.translatable("chronos.command.lens.given")
            .withStyle(ChatFormatting.GREEN));

        return 1;
    }

    /**
     * Follows the same selection and time checks as restoreRegion but shows ghost blocks instead
     * of changing the world. Active previews are expired by the server tick handler, which calls
     * GhostBlockManager once every 20 ticks for the overworld.
     */
    private static int showPreview(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        
        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        UUID playerUUID = player.getUUID();

        // Check if player has a selection
        if (!Selection.hasSelection(playerUUID)) {
            player.sendSystemMessage(Component.translatable("chronos.command.restore.no_selection")
                .withStyle(ChatFormatting.RED));
            return 0;
        }

        // Parse time argument
        String timeStr = StringArgumentType.getString(context, "time");
        long millis = parseTimeString(timeStr);

        if (millis < 0) {
            player.sendSystemMessage(Component.translatable("chronos.command.restore.invalid_time", timeStr)
                .withStyle(ChatFormatting.RED));
            return 0;
        }

        long targetTimestamp = System.currentTimeMillis() - millis;

        BlockPos min = Selection.getMin(playerUUID);
        BlockPos max = Selection.getMax(playerUUID);

        // Unlike restoreRegion, this branch returns 0 without sending the player any message.
        if (min == null || max == null) {
            return 0;
        }

        ServerLevel level = (ServerLevel) player.level();
        // blocksShown in the result is what gets reported to the player alongside the original
        // time string.
        GhostBlockManager.PreviewResult result = GhostBlockManager.startPreview(
            player, level, min, max, targetTimestamp
        );

        if (result.success()) {
            player.sendSystemMessage(Component.translatable("chronos.command.preview.active",
                result.blocksShown(), timeStr)
                .withStyle(ChatFormatting.AQUA));
            player.sendSystemMessage(Component.translatable("chronos.command.preview.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            // A failed preview is shown in yellow rather than red, using the raw message string
            // from the result.
            player.sendSystemMessage(Component.literal(result.message())
                .withStyle(ChatFormatting.YELLOW));
        }

        return result.success() ? 1 : 0;
    }

    private static int clearPreview(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        
        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        ServerLevel level = (ServerLevel) player.level();
        // clearPreview reports whether a preview was active, which only chooses the message; the
        // command returns 1 in both cases.
        if (GhostBlockManager.clearPreview(player, level)) {
            player.sendSystemMessage(Component.translatable("chronos.command.preview.cleared")
                .withStyle(ChatFormatting.GREEN));
        } else {
            player.sendSystemMessage(Component.translatable("chronos.command.preview.no_active")
                .withStyle(ChatFormatting.YELLOW));
        }

        return 1;
    }

    /**
     * Parses a time string like "1h", "24h", "7d", "30m", "60s" into milliseconds.
     * Returns -1 if the format is invalid.
     */
    private static long parseTimeString(String timeStr) {
        // Null or empty input is rejected before charAt, which would otherwise throw on an empty
        // string.
        if (timeStr == null || timeStr.isEmpty()) {
            return -1;
        }

        try {
            // The last character is the unit and everything before it is the number: "30m" gives
            // unit 'm' and value 30, i.e. 1,800,000 ms. A lone unit such as "h" leaves an empty
            // number string, which parseLong rejects.
            char unit = timeStr.charAt(timeStr.length() - 1);
            long value = Long.parseLong(timeStr.substring(0, timeStr.length() - 1));

            // Zero and negative values are refused, so a valid result is always positive and can
            // never be confused with the -1 failure value.
            if (value <= 0) {
                return -1;
            }

            // Units are case-sensitive: only lowercase s, m, h and d are recognised, so "7D" falls
            // to the default and returns -1.
            return switch (unit) {
                case 's' -> value * 1000L;                    // seconds
                case 'm' -> value * 60L * 1000L;              // minutes
                case 'h' -> value * 60L * 60L * 1000L;        // hours
                case 'd' -> value * 24L * 60L * 60L * 1000L;  // days
                default -> -1;
            };
        } catch (NumberFormatException e) {
            // Any non-numeric prefix, like "1.5h" or "abch", lands here and is reported as invalid
            // through the same -1 sentinel.
            return -1;
        }
    }
}
