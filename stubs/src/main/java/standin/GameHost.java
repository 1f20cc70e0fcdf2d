// Stand-in host entry point: starts the mod as NeoForge would (mod bus, registration, setup, tabs, client events),
// runs an integrated server with an overworld and players, ticks it, and does "use item on block" as the game does.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class GameHost {
    private static GameHost instance;
    public final IEventBus modBus = BusBuilder.builder().build();
    /** The mod's id and its @Mod entry points, common and client, as the loader would find them. */
    public static final String MOD_ID = "cbcaeronauticsmissiles";
    private static final String MOD_CLASS = "com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles";
    private static final String CLIENT_CLASS = "com.nordalix.cbcaeronauticsmissiles.client.CbcAeronauticsMissilesClient";
    public final ModContainer container = new ModContainer(MOD_ID);
    public final Object mod;
    /** The stacks each creative tab received, by tab key. */
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs = new LinkedHashMap<>();
    private boolean client;
    private MinecraftServer server;

    private GameHost() {
        com.simibubi.create.Create.init();
        rbasamoyai.createbigcannons.index.CBCBlocks.register();
        com.happysg.radar.registry.ModBlocks.register();
        mod = construct(MOD_CLASS, new Class<?>[] {IEventBus.class, ModContainer.class}, modBus, container);
    }

    /**
     * Starts the game once per process (the mod's registers and listeners can only be set up once); asking again
     * returns the same host, adding the client side if asked for. Each call gives a fresh server world.
     */
    public static synchronized GameHost start(boolean withClient) {
        boolean first = instance == null;
        if (first) {
            instance = new GameHost();
        }
        if (withClient && !instance.client) {
            construct(CLIENT_CLASS, new Class<?>[] {IEventBus.class}, instance.modBus);
        }
        if (first) {
            instance.load();
        }
        if (withClient && !instance.client) {
            instance.client = true;
            ClientHost.registerClient(instance.modBus);
        }
        instance.newWorld();
        return instance;
    }

    private static Object construct(String className, Class<?>[] types, Object... args) {
        try {
            return Class.forName(className).getConstructor(types).newInstance(args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start " + className, e);
        }
    }

    private void load() {
        // Only these five registries get a RegisterEvent here, whereas NeoForge posts one for
        // every registry.
        for (ResourceKey<? extends Registry<?>> key : List.of(Registries.BLOCK, Registries.ITEM,
                Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.PARTICLE_TYPE)) {
            modBus.post(new RegisterEvent(key, BuiltInRegistries.REGISTRY.get(key.location())));
        }
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.KEYS) {
            creativeTabs.put(tab, List.copyOf(modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries()));
        }
    }

    /** Stops the server and replaces it with a fresh one (an empty overworld, no players). */
    public MinecraftServer newWorld() {
        PacketDistributor.clientPlayer = null;
        if (server != null) server.stopServer();
        server = new MinecraftServer();
        return server;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel overworld() {
        return server.overworld();
    }

    /** Adds a player standing at the position, looking along the given yaw and pitch. */
    public ServerPlayer addPlayer(String name, Vec3 pos, float yRot, float xRot) {
        ServerPlayer player = new ServerPlayer(server, overworld(), name);
        player.moveTo(pos.x, pos.y, pos.z, yRot, xRot);
        player.setYHeadRot(yRot);
        overworld().addNewPlayer(player);
        return player;
    }

    /** Connects the client as this player: payloads to the server come from it, and the client shows its level. */
    public void joinClient(ServerPlayer player) {
        PacketDistributor.clientPlayer = player;
        if (client) ClientHost.start(player.level(), player);
    }

    /** One game tick: the server, then the client. */
    public void tick() {
        server.tickServer();
        if (client && PacketDistributor.clientPlayer != null) ClientHost.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** A right click on the block face, main hand first, as the game does it. */
    public InteractionResult use(ServerPlayer player, BlockPos pos, Direction face) {
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        BlockHitResult hitResult = new BlockHitResult(hit, face, pos, false);
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = useItemOn(player, hand, hitResult);
            if (result.consumesAction() || result == InteractionResult.FAIL) return result;
        }
        return InteractionResult.PASS;
    }

    /** A use click through the client: the use trigger, then (unless cancelled) the use on the crosshair's block. */
    public InteractionHand clientUse(ServerPlayer player) {
        return ClientHost.use(hand -> Minecraft.getInstance().hitResult instanceof BlockHitResult hit
                && hit.getType() == BlockHitResult.Type.BLOCK
                && useItemOn(player, hand, hit) != InteractionResult.PASS);
    }

    /**
     * Use item on block: RightClickBlock; unless cancelled, the block's useItemOn then useWithoutItem (skipped when
     * sneaking with an item in hand, or as the event's useBlock says), then the item's useOn (as useItem says).
     */
    public static InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        Level level = player.level();
        BlockPos pos = hit.getBlockPos();
        ItemStack stack = player.getItemInHand(hand);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        // A spectator always gets PASS here; the game instead opens the block's menu, if it has
        // one.
        if (player.isSpectator()) return InteractionResult.PASS;
        boolean hasItems = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean skipBlock = player.isSecondaryUseActive() && hasItems;
        TriState useBlock = event.getUseBlock();
        if (useBlock.isTrue() || useBlock.isDefault() && !skipBlock) {
            BlockState state = level.getBlockState(pos);
            ItemInteractionResult itemResult = state.useItemOn(stack, level, player, hand, hit);
            if (itemResult.consumesAction()) return itemResult.result();
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        TriState useItem = event.getUseItem();
        // Unlike the game, this ignores item cooldowns and does not restore the stack count after
        // useOn in creative mode.
        if (!stack.isEmpty() && !useItem.isFalse()) {
            return stack.useOn(new UseOnContext(player, hand, hit));
        }
        return InteractionResult.PASS;
    }
}
