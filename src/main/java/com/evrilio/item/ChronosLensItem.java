/*
 * Turns a right-click with this item into a server-side time preview of the player's selected box.
 * A sneaking click clears that player's active ghost preview, if there is one. A normal click
 * reads the selection corners stored under the player's UUID and asks GhostBlockManager to show
 * the region as of thirty minutes before now. Each outcome is reported to the player as a colored
 * chat message, and the tooltip adds three fixed translated lines.
 */
package com.evrilio.item;

import com.evrilio.data.Selection;
import com.evrilio.preview.GhostBlockManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Chronos Lens item - for previewing regions at past times.
 * 
 * Usage:
 * - Right-click to preview the selected region as it was 30 minutes ago
 * - Shift+right-click to clear the preview
 */
public class ChronosLensItem extends Item {
    
    /**
     * Default preview time: 30 minutes ago.
     */
    private static final long DEFAULT_PREVIEW_MILLIS = 30 * 60 * 1000L; // 30 minutes
    
    public ChronosLensItem(Properties properties) {
        super(properties);
    }
    
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        
        // The client acts on nothing and just reports success; selection and preview state are
        // only read and changed on the server side.
        if (level.isClientSide()) {
            return InteractionResultHolder.success(stack);
        }
        
        // Past the client check the code runs on the server, so the player and level are the
        // server types that the preview calls take.
        ServerPlayer serverPlayer = (ServerPlayer) player;
        UUID playerUUID = player.getUUID();
        
        // The sneak branch ends in success even when there was no preview to clear; it only picks
        // a different message.
        if (player.isShiftKeyDown()) {
            // Shift+click: Clear preview
            if (GhostBlockManager.hasPreview(playerUUID)) {
                GhostBlockManager.clearPreview(serverPlayer, (ServerLevel) level);
                player.sendSystemMessage(Component.translatable("chronos.lens.cleared")
                    .withStyle(ChatFormatting.GREEN));
            } else {
                player.sendSystemMessage(Component.translatable("chronos.lens.no_preview")
                    .withStyle(ChatFormatting.YELLOW));
            }
        } else {
            // Normal click: Create preview
            
            // Check for selection
            if (!Selection.hasSelection(playerUUID)) {
                // Returning fail here and below is how a missing selection is told apart from a
                // preview that ran but found nothing.
                player.sendSystemMessage(Component.translatable("chronos.lens.no_selection")
                    .withStyle(ChatFormatting.RED));
                return InteractionResultHolder.fail(stack);
            }
            
            BlockPos min = Selection.getMin(playerUUID);
            BlockPos max = Selection.getMax(playerUUID);
            
            // A selection can be reported while a corner is still null, so both corners are
            // checked before use.
            if (min == null || max == null) {
                return InteractionResultHolder.fail(stack);
            }
            
            // Calculate target timestamp
            long targetTimestamp = System.currentTimeMillis() - DEFAULT_PREVIEW_MILLIS;
            
            // Start preview
            GhostBlockManager.PreviewResult result = GhostBlockManager.startPreview(
                serverPlayer,
                (ServerLevel) level,
                min,
                max,
                targetTimestamp
            );
            
            // The target is now minus 1,800,000 ms, so a click at 5,000,000 ms previews the region
            // as it was at 3,200,000 ms.
            if (result.success()) {
                // Success message
                player.sendSystemMessage(Component.translatable("chronos.lens.preview_active", 
                        result.blocksShown())
                    .withStyle(ChatFormatting.AQUA));
                player.sendSystemMessage(Component.translatable("chronos.lens.preview_hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
            } else {
                // The failure text is shown literally rather than translated, since it comes as a
                // ready string in the result.
                player.sendSystemMessage(Component.literal(result.message())
                    .withStyle(ChatFormatting.YELLOW));
            }
        }
        
        // Success is returned even after a failed preview, because the failure was already
        // reported in chat.
        return InteractionResultHolder.success(stack);
    }
    
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("chronos.lens.tooltip1")
            .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("chronos.lens.tooltip2")
            .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("chronos.lens.tooltip3")
            .withStyle(ChatFormatting.DARK_GRAY));
    }
}
