// Stand-in for Minecraft's Commands: the server's command dispatcher, with the game's /op, and the builders of command trees.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The game's /op NAME, for the console and operators: makes a player who joined a server operator. */
    public Commands() {
        dispatcher.register(literal("op").requires(source -> source.hasPermission(3))
                .then(argument("targets", StringArgumentType.word()).executes(context -> {
                    String name = StringArgumentType.getString(context, "targets");
                    ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(name);
                    if (player == null) {
                        context.getSource().sendFailure(Component.literal("No player was found"));
                        return 0;
                    }
                    context.getSource().getServer().getPlayerList().op(player.getUUID());
                    // Printed, where the game sends it as feedback to the source.
                    System.out.println("Made " + name + " a server operator");
                    return 1;
                })));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a typed command, with or without its leading slash; input that no command takes is a failure message. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
