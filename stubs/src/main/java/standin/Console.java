// Stand-in for the game itself: loads a mod, starts a server on a world folder, and lets players act by typed lines.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Console {
    private static final String USAGE = "usage: /COMMAND | console COMMAND | player NAME | place X Y Z BLOCK | break X Y Z"
            + " | look X Y Z | hold N | sneak on|off | use [X Y Z] | hover | block X Y Z | tick N | wait S | stop";

    private Console() {
    }

    /** Arguments: the mod class and the world folder. */
    public static void main(String[] args) throws Exception {
        Host.loadMod(Class.forName(args[0]));
        MinecraftServer server = Host.start(Path.of(args[1]));
        ServerPlayer player = Host.join(server, "Steve");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            String[] w = line.trim().split("\\s+");
            try {
                switch (w[0]) {
                    case "console" -> server.getCommands().performPrefixedCommand(new CommandSourceStack(server, null),
                            line.trim().substring("console".length()).trim());
                    case "player" -> player = Host.join(server, w[1]);
                    case "place" -> Host.place(server.overworld(), pos(w), blockNamed(w[4]), player);
                    case "break" -> Host.breakBlock(player, pos(w));
                    case "look" -> player.lookAt(new Vec3(pos(w).getX() + 0.5, pos(w).getY() + 0.5, pos(w).getZ() + 0.5));
                    case "hold" -> {
                        player.getInventory().selected = Integer.parseInt(w[1]);
                        System.out.println(player.getName().getString() + " holds " + player.getInventory().getSelected().getHoverName().getString());
                    }
                    case "sneak" -> player.setShiftKeyDown(w[1].equals("on"));
                    case "use" -> Host.use(player, w.length > 1 ? pos(w) : null);
                    case "hover" -> Host.tooltip(player.getInventory().getSelected()).forEach(System.out::println);
                    case "block" -> System.out.println(pos(w) + ": " + server.overworld().getBlockState(pos(w)).getBlock().getName().getString());
                    case "tick" -> {
                        for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                            // Ticks advance only when typed here, even during wait, unlike
                            // Minecraft, whose server ticks by itself twenty times a second.
                            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
                        }
                    }
                    case "wait" -> Thread.sleep(Long.parseLong(w[1]) * 1000);
                    case "stop" -> {
                        Host.stop(server);
                        return;
                    }
                    default -> {
                        if (!w[0].startsWith("/")) {
                            throw new IllegalArgumentException();
                        }
                        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), line.trim());
                    }
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println(USAGE);
            }
        }
        Host.stop(server);
    }

    private static BlockPos pos(String[] w) {
        return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    /** The block of that name (stone, oak_planks, ...); air, id 0, ends the list of ids. */
    private static BlockState blockNamed(String name) {
        BlockState state = Blocks.AIR.defaultBlockState();
        for (int id = 0; id == 0 || state != Blocks.AIR.defaultBlockState(); state = Block.stateById(++id)) {
            if (state.getBlock().getDescriptionId().equals("block.minecraft." + name)) {
                return state;
            }
        }
        throw new IllegalArgumentException("no block " + name);
    }
}
