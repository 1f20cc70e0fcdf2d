/*
 * Registers the mod's blocks, items, block entity types, menu type and particle type through
 * deferred registers, then hooks them and several gameplay handlers onto the event buses when the
 * mod is constructed. Each block is declared together with its item and, where it has one, a block
 * entity type whose factory looks up that same type lazily through its holder. The constructor
 * must attach every deferred register to the mod bus before registry events fire. Common setup
 * then links the missile mount to contraption movement, and the creative tab listener places the
 * items in the building-blocks and combat tabs.
 */
package com.nordalix.cbcaeronauticsmissiles;

import com.mojang.logging.LogUtils;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.actuator.ActuatorFinsBlock;
import com.nordalix.cbcaeronauticsmissiles.content.casing.CasedMissileComponentBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.casing.CasedPayloadBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.casing.MissileCasingHandler;
import com.nordalix.cbcaeronauticsmissiles.content.copycat.CopycatShellExplosionHandler;
import com.nordalix.cbcaeronauticsmissiles.content.copycat.OctagonalCopycatBlock;
import com.nordalix.cbcaeronauticsmissiles.content.fuze.AircraftProximityFuzeBlock;
import com.nordalix.cbcaeronauticsmissiles.content.fuze.AircraftProximityFuzeBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.guidance.GuidanceComputerBlock;
import com.nordalix.cbcaeronauticsmissiles.content.guidance.GuidanceComputerBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.guidance.GuidanceComputerItem;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketExhaustParticleOptions;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketMotorBlock;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketMotorBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketMotorMenu;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountItem;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountMovementBehaviour;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkManager;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads;
import com.nordalix.cbcaeronauticsmissiles.content.radar.CreateRadarsAdapter;
import com.nordalix.cbcaeronauticsmissiles.content.targeting.TargetingInterfaceAttachmentHandler;
import com.nordalix.cbcaeronauticsmissiles.content.targeting.TargetingInterfaceBlock;
import com.nordalix.cbcaeronauticsmissiles.content.targeting.TargetingInterfaceBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.targeting.TargetingInterfaceItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * The loader builds this class once by matching the annotation's id and passes in the mod event
 * bus and container. The constructor then wires everything else from those arguments.
 */
@Mod(CbcAeronauticsMissiles.MOD_ID)
public final class CbcAeronauticsMissiles {
    // Define mod id in a common place for everything to reference
    public static final String MOD_ID = "cbcaeronauticsmissiles";
    /**
     * Shared logger for the whole mod. The constructor uses it for a single startup message.
     */
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The five deferred registers below only queue entries. Nothing in them is real until the
     * constructor calls register on the mod bus, and calling get on a holder before its registry
     * event has bound it fails.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, MOD_ID);
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(Registries.PARTICLE_TYPE, MOD_ID);

    /**
     * The shared metal properties give hardness 1.5 and blast resistance 6. noOcclusion stops
     * neighbouring faces from being culled, which this non-full shape needs. The isValidSpawn
     * lambda always returns false, so no mob can spawn on top of the block.
     */
    public static final DeferredBlock<OctagonalCopycatBlock> OCTAGONAL_COPYCAT = BLOCKS.register("octagonal_copycat",
        () -> new OctagonalCopycatBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL)
            .strength(1.5F, 6.0F)
            .sound(SoundType.NETHERITE_BLOCK)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .isValidSpawn((state, level, pos, entityType) -> false)));
    /**
     * registerSimpleBlockItem builds a plain BlockItem. Unlike the mount, guidance computer and
     * targeting interface, this block needs no item subclass.
     */
    public static final DeferredItem<BlockItem> OCTAGONAL_COPYCAT_ITEM = ITEMS.registerSimpleBlockItem(
        "octagonal_copycat",
        OCTAGONAL_COPYCAT,
        new Item.Properties());

    /**
     * Uses the same property set as the copycat block. The fuze's behaviour lives in its own block
     * and block entity classes.
     */
    public static final DeferredBlock<AircraftProximityFuzeBlock> AIRCRAFT_PROXIMITY_FUZE = BLOCKS.register("aircraft_proximity_fuze",
        () -> new AircraftProximityFuzeBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL)
            .strength(1.5F, 6.0F)
            .sound(SoundType.NETHERITE_BLOCK)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .isValidSpawn((state, level, pos, entityType) -> false)));
    public static final DeferredItem<BlockItem> AIRCRAFT_PROXIMITY_FUZE_ITEM = ITEMS.registerSimpleBlockItem(
        "aircraft_proximity_fuze",
        AIRCRAFT_PROXIMITY_FUZE,
        new Item.Properties());

    public static final DeferredBlock<MissileMountBlock> MISSILE_MOUNT = BLOCKS.register("missile_mount",
        () -> new MissileMountBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL)
            .strength(1.5F, 6.0F)
            .sound(SoundType.NETHERITE_BLOCK)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .isValidSpawn((state, level, pos, entityType) -> false)));
    /**
     * The supplier calls MISSILE_MOUNT.get() only when the item registry fires. Blocks are
     * registered before items, so the block is already bound by then.
     */
    public static final DeferredItem<MissileMountItem> MISSILE_MOUNT_ITEM = ITEMS.register(
            "missile_mount",
            () -> new MissileMountItem(MISSILE_MOUNT.get(), new Item.Properties())
    );

    /**
     * The actuator fins have no block entity type of their own. They are the only valid block for
     * the cased_missile_component type declared further down.
     */
    public static final DeferredBlock<ActuatorFinsBlock> ACTUATOR_FINS = BLOCKS.register("actuator_fins",
            () -> new ActuatorFinsBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.5F, 6.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, entityType) -> false)));
    public static final DeferredItem<BlockItem> ACTUATOR_FINS_ITEM = ITEMS.registerSimpleBlockItem(
            "actuator_fins",
            ACTUATOR_FINS,
            new Item.Properties());

    /**
     * The guidance computer pairs a custom item class with its own block entity type. Its
     * properties match the other heavy metal parts.
     */
    public static final DeferredBlock<GuidanceComputerBlock> GUIDANCE_COMPUTER = BLOCKS.register("guidance_computer",
            () -> new GuidanceComputerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.5F, 6.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, entityType) -> false)));
    public static final DeferredItem<GuidanceComputerItem> GUIDANCE_COMPUTER_ITEM = ITEMS.register(
            "guidance_computer",
            () -> new GuidanceComputerItem(GUIDANCE_COMPUTER.get(), new Item.Properties())
    );

    /**
     * This block is lighter than the others, with hardness 1.0 and resistance 3.0 and a plain
     * metal sound. noCollission lets entities pass through it. Without requiresCorrectToolForDrops
     * it drops when broken by hand.
     */
    public static final DeferredBlock<TargetingInterfaceBlock> TARGETING_INTERFACE = BLOCKS.register("targeting_interface",
        () -> new TargetingInterfaceBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL)
            .strength(1.0F, 3.0F)
            .sound(SoundType.METAL)
            .noCollission()
            .noOcclusion()
            .isValidSpawn((state, level, pos, entityType) -> false)));
    public static final DeferredItem<TargetingInterfaceItem> TARGETING_INTERFACE_ITEM = ITEMS.register(
        "targeting_interface",
        () -> new TargetingInterfaceItem(TARGETING_INTERFACE.get(), new Item.Properties())
    );

    /**
     * The rocket motor is the only block here that also has a menu type. ROCKET_MOTOR_MENU below
     * serves it.
     */
    public static final DeferredBlock<RocketMotorBlock> ROCKET_MOTOR = BLOCKS.register("rocket_motor",
        () -> new RocketMotorBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL)
            .strength(1.5F, 6.0F)
            .sound(SoundType.NETHERITE_BLOCK)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .isValidSpawn((state, level, pos, entityType) -> false)));
    public static final DeferredItem<BlockItem> ROCKET_MOTOR_ITEM = ITEMS.registerSimpleBlockItem(
        "rocket_motor",
        ROCKET_MOTOR,
        new Item.Properties());

    /**
     * The type is declared for CopycatBlockEntity, but the factory actually builds a
     * CasedPayloadBlockEntity, a subtype of it. Passing null to build means no data fixer type,
     * which is usual for mod block entities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CopycatBlockEntity>> OCTAGONAL_COPYCAT_BLOCK_ENTITY =
        BLOCK_ENTITY_TYPES.register("octagonal_copycat", () -> BlockEntityType.Builder.of(
                CbcAeronauticsMissiles::createOctagonalCopycatBlockEntity,
            OCTAGONAL_COPYCAT.get()).build(null));

    /**
     * Only ACTUATOR_FINS is listed as a valid block. A CasedMissileComponentBlockEntity is
     * therefore created only for that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CasedMissileComponentBlockEntity>> CASED_COMPONENT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("cased_missile_component", () -> BlockEntityType.Builder.of(
                    CbcAeronauticsMissiles::createCasedMissileComponentBlockEntity,
                    ACTUATOR_FINS.get()).build(null));

    /**
     * Each factory method below reads its own holder back. A block entity constructor needs the
     * type it belongs to, and the holder is bound before any block entity is ever created.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MissileMountBlockEntity>> MISSILE_MOUNT_BLOCK_ENTITY =
        BLOCK_ENTITY_TYPES.register("missile_mount", () -> BlockEntityType.Builder.of(
            CbcAeronauticsMissiles::createMissileMountBlockEntity,
            MISSILE_MOUNT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AircraftProximityFuzeBlockEntity>> AIRCRAFT_PROXIMITY_FUZE_BLOCK_ENTITY =
        BLOCK_ENTITY_TYPES.register("aircraft_proximity_fuze", () -> BlockEntityType.Builder.of(
            CbcAeronauticsMissiles::createAircraftProximityFuzeBlockEntity,
            AIRCRAFT_PROXIMITY_FUZE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RocketMotorBlockEntity>> ROCKET_MOTOR_BLOCK_ENTITY =
        BLOCK_ENTITY_TYPES.register("rocket_motor", () -> BlockEntityType.Builder.of(
            CbcAeronauticsMissiles::createRocketMotorBlockEntity,
            ROCKET_MOTOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GuidanceComputerBlockEntity>> GUIDANCE_COMPUTER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("guidance_computer", () -> BlockEntityType.Builder.of(
                    CbcAeronauticsMissiles::createGuidanceComputerBlockEntity,
                    GUIDANCE_COMPUTER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TargetingInterfaceBlockEntity>> TARGETING_INTERFACE_BLOCK_ENTITY =
        BLOCK_ENTITY_TYPES.register("targeting_interface", () -> BlockEntityType.Builder.of(
            CbcAeronauticsMissiles::createTargetingInterfaceBlockEntity,
            TARGETING_INTERFACE.get()).build(null));

    /**
     * IMenuTypeExtension.create takes a constructor that also receives a registry-aware buffer.
     * This lets the server send extra data to the client when the menu opens.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RocketMotorMenu>> ROCKET_MOTOR_MENU = MENU_TYPES.register("rocket_motor",
            () -> IMenuTypeExtension.create(RocketMotorMenu::new));

    /**
     * The boolean is passed straight to RocketExhaustParticleOptions.createType, which is where
     * its meaning is defined.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<RocketExhaustParticleOptions>> ROCKET_EXHAUST = PARTICLE_TYPES.register("rocket_exhaust",
            () -> RocketExhaustParticleOptions.createType(true));

    /**
     * The order of steps matters here. The registers are attached first so their entries exist
     * when the registry events fire. Lifecycle and payload listeners go on the mod bus, and
     * per-game events go on NeoForge.EVENT_BUS.
     */
    public CbcAeronauticsMissiles(IEventBus modEventBus, ModContainer modContainer) {
        // Blocks must be attached along with items. The item suppliers and block entity builders
        // call block holders' get, which only works once blocks are bound.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        PARTICLE_TYPES.register(modEventBus);

        // The creative tab event fires once per tab. addCreativeTabItems filters by tab key.
        modEventBus.addListener(this::addCreativeTabItems);
        modEventBus.addListener(this::commonSetup);
        // The payload registration event arrives on the mod bus, so network payload types are
        // declared here and not on the game bus.
        modEventBus.addListener(MissileNetworkPayloads::register);
        // These five handlers are static method references on the game bus. Each fires for every
        // matching world event, such as explosions, block right-clicks and player ticks, and does
        // its own filtering.
        NeoForge.EVENT_BUS.addListener(CopycatShellExplosionHandler::onExplosionDetonate);
        NeoForge.EVENT_BUS.addListener(MissileCasingHandler::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(CreateRadarsAdapter::onWeaponLinkUse);
        NeoForge.EVENT_BUS.addListener(TargetingInterfaceAttachmentHandler::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(MissileNetworkManager::onPlayerTick);

        LOGGER.info("CBC Aeronautics Missiles initialized");
    }

    /**
     * Mounts carried on a contraption reach the missile network through their movement behaviour.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Common setup runs after the registries are populated, so MISSILE_MOUNT.get() is safe to
        // call at this point. Without this entry a mount carried on a contraption gets no
        // MissileMountMovementBehaviour.
        MovementBehaviour.REGISTRY.register(MISSILE_MOUNT.get(), new MissileMountMovementBehaviour());
    }

    /**
     * The two checks are independent ifs against tab keys. Six items go into the building blocks
     * tab and only the targeting interface goes into combat. Items appear within each tab in the
     * order they are accepted.
     */
    private void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(OCTAGONAL_COPYCAT_ITEM.get());
            event.accept(AIRCRAFT_PROXIMITY_FUZE_ITEM.get());
            event.accept(MISSILE_MOUNT_ITEM.get());
            event.accept(ACTUATOR_FINS_ITEM.get());
            event.accept(ROCKET_MOTOR_ITEM.get());
            event.accept(GUIDANCE_COMPUTER_ITEM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(TARGETING_INTERFACE_ITEM.get());
        }
    }

    /**
     * The declared return type is CopycatBlockEntity so this method fits the type registered for
     * the octagonal copycat. The object it builds is the cased payload subtype.
     */
    private static CopycatBlockEntity createOctagonalCopycatBlockEntity(BlockPos pos, BlockState state) {
        return new CasedPayloadBlockEntity(OCTAGONAL_COPYCAT_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Called for actuator fins blocks, which are the only block valid for this type.
     */
    private static CasedMissileComponentBlockEntity createCasedMissileComponentBlockEntity(BlockPos pos, BlockState state) {
        return new CasedMissileComponentBlockEntity(CASED_COMPONENT_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Looks up the mount's block entity type through its holder at creation time.
     */
    private static MissileMountBlockEntity createMissileMountBlockEntity(BlockPos pos, BlockState state) {
        return new MissileMountBlockEntity(MISSILE_MOUNT_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Follows the same lazy holder lookup as the other factories.
     */
    private static AircraftProximityFuzeBlockEntity createAircraftProximityFuzeBlockEntity(BlockPos pos, BlockState state) {
        return new AircraftProximityFuzeBlockEntity(AIRCRAFT_PROXIMITY_FUZE_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Follows the same lazy holder lookup for the rocket motor.
     */
    private static RocketMotorBlockEntity createRocketMotorBlockEntity(BlockPos pos, BlockState state) {
        return new RocketMotorBlockEntity(ROCKET_MOTOR_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Follows the same lazy holder lookup for the guidance computer.
     */
    private static GuidanceComputerBlockEntity createGuidanceComputerBlockEntity(BlockPos pos, BlockState state) {
        return new GuidanceComputerBlockEntity(GUIDANCE_COMPUTER_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Follows the same lazy holder lookup for the targeting interface.
     */
    private static TargetingInterfaceBlockEntity createTargetingInterfaceBlockEntity(BlockPos pos, BlockState state) {
        return new TargetingInterfaceBlockEntity(TARGETING_INTERFACE_BLOCK_ENTITY.get(), pos, state);
    }
}
