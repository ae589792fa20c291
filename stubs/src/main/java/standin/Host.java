// Stand-in for the game's part around a mod: FML's loading, the server's start and stop, players joining and acting.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public final class Host {
    private Host() {
    }

    /** As FML does: the id of @Mod, declared in META-INF/neoforge.mods.toml, then the mod's constructor with the mod bus. */
    public static void loadMod(Class<?> modClass) throws ReflectiveOperationException, IOException {
        String modId = modClass.getAnnotation(Mod.class).value();
        try (InputStream in = modClass.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            String toml = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!Pattern.compile("modId\\s*=\\s*\"" + Pattern.quote(modId) + "\"").matcher(toml).find()) {
                throw new IllegalStateException("META-INF/neoforge.mods.toml does not declare the mod " + modId);
            }
        }
        Language.load(modId);
        modClass.getConstructor(IEventBus.class, ModContainer.class)
                .newInstance(BusBuilder.builder().build(), new ModContainer());
    }

    /** Creates the server on a world folder and fires what a starting server fires. */
    public static MinecraftServer start(Path worldDir) {
        MinecraftServer server = new MinecraftServer(worldDir);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return server;
    }

    public static void stop(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** The player of that name, who joins on first use. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player != null) {
            return player;
        }
        player = new ServerPlayer(server.overworld(), name);
        server.getPlayerList().getPlayers().add(player);
        return player;
    }

    /** Sets the block, then fires the place event with the state before; by is null for a change that no one made. */
    public static void place(ServerLevel level, BlockPos pos, BlockState state, @Nullable Entity by) {
        BlockSnapshot before = new BlockSnapshot(level, pos, level.getBlockState(pos));
        level.setBlock(pos, state, Block.UPDATE_ALL);
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(before, state, by));
    }

    /** Fires the break event, then the block becomes air. */
    public static void breakBlock(Player player, BlockPos pos) {
        ServerLevel level = (ServerLevel) player.level();
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player));
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** A right-click with the held item: on a block (useOn, then use where that passes), or in the air (pos null). */
    public static void use(Player player, @Nullable BlockPos pos) {
        Item item = player.getItemInHand(InteractionHand.MAIN_HAND).getItem();
        if (item == null) {
            return;
        }
        if (pos == null || item.useOn(new UseOnContext(player, new BlockHitResult(false, pos))) == InteractionResult.PASS) {
            item.use(player.level(), player, InteractionHand.MAIN_HAND);
        }
    }

    /** The tooltip of a stack: its name, then what the item adds. */
    public static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        if (!stack.isEmpty()) {
            stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        }
        return lines.stream().map(Component::getString).toList();
    }
}
