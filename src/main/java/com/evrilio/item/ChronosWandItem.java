package com.evrilio.item;

import com.evrilio.data.Selection;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The Chronos Wand item - for selecting a region to preview or restore.
 * 
 * Usage:
 * - Right-click a block to set the first corner
 * - Shift+right-click a block to set the second corner
 */
public class ChronosWandItem extends Item {
    
    public ChronosWandItem(Properties properties) {
        super(properties);
    }
    
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        
        Player player = context.getPlayer();
        BlockPos pos = context.getClickedPos();
        
        if (player.isShiftKeyDown()) {
            // Shift+click: Second corner
            Selection.setSecondCorner(player.getUUID(), pos);
            player.sendSystemMessage(Component.translatable("chronos.wand.second_corner",
                    pos.getX(), pos.getY(), pos.getZ())
                .withStyle(ChatFormatting.AQUA));
        } else {
            // Normal click: First corner
            Selection.setFirstCorner(player.getUUID(), pos);
            player.sendSystemMessage(Component.translatable("chronos.wand.first_corner",
                    pos.getX(), pos.getY(), pos.getZ())
                .withStyle(ChatFormatting.AQUA));
        }
        
        return InteractionResult.SUCCESS;
    }
}
