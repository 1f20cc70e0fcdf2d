/*
 * Renders the mod's blocks and particles through the client and checks which sprites and shapes
 * come out. join starts the host, adds a player and joins the client. The helpers turn a rendered
 * buffer into an ordered list of sprite names, which each test compares with the expected faces.
 * The tests cover cages drawn in the casing material, the fuze indicator's colours, the copycat
 * model, baked block models per facing, the motor screen and exhaust particles.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.client.model.OctagonalCopycatModel;
import com.nordalix.cbcaeronauticsmissiles.content.fuze.AircraftProximityFuzeBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketExhaustParticleOptions;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketMotorBlock;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketMotorBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketMotorMenu;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCBlocks;
import standin.ClientHost;
import standin.GameHost;

/** Job 19: casing cages, the fuze indicator, the octagonal copycat model, the motor screen and exhaust particles. */
class RenderingTest {
    /**
     * Set afresh by join at the start of each test.
     */
    private GameHost host;
    private ServerLevel level;
    private ServerPlayer player;

    private void join() {
        host = GameHost.start(true);
        level = host.overworld();
        // The player stands at x −3 with yaw −90, facing the positive x direction where the tests
        // place their blocks.
        player = host.addPlayer("builder", new Vec3(-3, 100, 2), -90f, 0f);
        host.joinClient(player);
    }

    private void use(final ItemLike item, final BlockPos pos, final Direction face) {
        // A null item empties the main hand, so the click is an empty-handed use.
        player.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
        host.use(player, pos, face);
    }

    private static List<String> names(final MultiBufferSource.BufferSource buffers) {
        // Sprite names of every drawn quad, in the order they were drawn.
        return buffers.quads().stream().map(q -> q.quad().getSprite().contents().name().toString()).toList();
    }

    private static List<String> drawn(final BlockEntity blockEntity) {
        // Renders with a partial tick of 0.
        return names(ClientHost.renderBlockEntity(blockEntity, 0f));
    }

    private static List<String> six(final String sprite) {
        // One sprite name per face of a cube.
        return Collections.nCopies(6, sprite);
    }

    @Test
    void enabledCasingsDrawTheCageInTheirMaterial() {
        join();
        // The five components that can carry a casing cage.
        final List<Block> components = List.of(CbcAeronauticsMissiles.ROCKET_MOTOR.get(), CbcAeronauticsMissiles.ACTUATOR_FINS.get(),
                CbcAeronauticsMissiles.OCTAGONAL_COPYCAT.get(), CbcAeronauticsMissiles.GUIDANCE_COMPUTER.get(),
                CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE.get());
        for (int i = 0; i < components.size(); i++) {
            // Spaced two blocks apart along x (0, 2, 4, 6, 8) so no two components touch.
            final BlockPos pos = new BlockPos(i * 2, 100, 0);
            level.setBlock(pos, components.get(i).defaultBlockState(), 3);
            // Read from the client level, since rendering happens on the client.
            final BlockEntity entity = Minecraft.getInstance().level.getBlockEntity(pos);
            // The fuze adds its indicator after the cage; only the cage is looked at here.
            assertEquals(List.of(), drawn(entity).stream().filter(s -> !s.endsWith("_concrete")).toList());
            // The wrench on the north face enables the cage. Its six faces come first and start in
            // the girder texture.
            use(AllItems.WRENCH.get(), pos, Direction.NORTH);
            assertEquals(six("create:block/metal_girder"), drawn(entity).subList(0, 6));
            // Using stone on the caged block sets the cage material to stone.
            use(Blocks.STONE, pos, Direction.NORTH);
            final MultiBufferSource.BufferSource buffers = ClientHost.renderBlockEntity(entity, 0f);
            assertEquals(six("minecraft:block/stone"), names(buffers).subList(0, 6));
            // Each cage face spans the whole stone sprite.
            for (final MultiBufferSource.DrawnQuad quad : buffers.quads().subList(0, 6)) {
                final TextureAtlasSprite sprite = quad.quad().getSprite();
                // The four vertex u values of one face. Their minimum and maximum must equal the
                // sprite's u0 and u1 within 1e-6, so the face uses the sprite's full width.
                final float[] u = {quad.u(0), quad.u(1), quad.u(2), quad.u(3)};
                assertEquals(sprite.getU0(), Math.min(Math.min(u[0], u[1]), Math.min(u[2], u[3])), 1e-6);
                assertEquals(sprite.getU1(), Math.max(Math.max(u[0], u[1]), Math.max(u[2], u[3])), 1e-6);
            }
        }
    }

    @Test
    void fuzeIndicatorShowsPulseArmedConfiguredOrIdle() {
        join();
        final BlockPos mountPos = new BlockPos(0, 100, 0);
        // Stone above the mount position, so the mount can be placed on its bottom face.
        level.setBlock(mountPos.above(), Blocks.STONE.defaultBlockState(), 3);
        use(CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get(), mountPos.above(), Direction.DOWN);
        final BlockPos casing = mountPos.relative(Direction.NORTH);
        // Placed on the mount's north face, the copycat lands at casing.
        use(CbcAeronauticsMissiles.OCTAGONAL_COPYCAT_ITEM.get(), mountPos, Direction.NORTH);
        // Placed on the copycat's east face, the fuze lands one block east of casing.
        use(CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE_ITEM.get(), casing, Direction.EAST);
        // minmax joins the two block boxes, so one glue entity covers the copycat and the fuze.
        level.addFreshEntity(new SuperGlueEntity(level, new AABB(casing).minmax(new AABB(casing.relative(Direction.EAST)))));
        final AircraftProximityFuzeBlockEntity placed = (AircraftProximityFuzeBlockEntity) level.getBlockEntity(casing.relative(Direction.EAST));
        // An idle fuze on the ground draws black on all six faces; setting the scroll value to 1
        // turns it purple.
        assertEquals(six("minecraft:block/black_concrete"), drawn(placed));
        placed.getBehaviour(ScrollValueBehaviour.TYPE).setValue(1);
        assertEquals(six("minecraft:block/purple_concrete"), drawn(placed));

        // Launches toward a ground point at (60, 100, 0); the call must report success.
        assertTrue(((MissileMountBlockEntity) level.getBlockEntity(mountPos))
                .launchFromNetwork(TargetSolution.ground(level.dimension().location(), new Vec3(60, 100, 0))));
        // The launched missile becomes the first sub-level. Its fuze is found among the block
        // entities of that plot.
        final AircraftProximityFuzeBlockEntity flying = SubLevelContainer.getContainer(level).getAllSubLevels().get(0)
                .getPlot().getBlocks().stream().map(level::getBlockEntity)
                .filter(AircraftProximityFuzeBlockEntity.class::isInstance).map(AircraftProximityFuzeBlockEntity.class::cast)
                .findFirst().orElseThrow();
        // After 21 ticks the flying fuze reports armed and configured, and draws orange.
        host.tick(21);
        assertTrue(flying.isArmed() && flying.isConfigured());
        assertEquals(six("minecraft:block/orange_concrete"), drawn(flying));
        // A detection pulse as the client receives it with the fuze's data.
        final CompoundTag sync = flying.getUpdateTag(level.registryAccess());
        sync.putInt("DetectionPulseTicks", 4);
        flying.handleUpdateTag(sync, level.registryAccess());
        assertEquals(six("minecraft:block/red_concrete"), drawn(flying));
    }

    @Test
    void octagonalCopycatModelTakesTheShellAndKeepsTheFuzeNose() {
        join();
        final BlockPos copycat = new BlockPos(0, 100, 0);
        final BlockPos fuze = new BlockPos(2, 100, 0);
        level.setBlock(copycat, CbcAeronauticsMissiles.OCTAGONAL_COPYCAT.get().defaultBlockState(), 3);
        level.setBlock(fuze, CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE.get().defaultBlockState(), 3);
        for (final BlockPos pos : List.of(copycat, fuze)) {
            // Both the copycat and the fuze are baked with the octagonal copycat model.
            assertInstanceOf(OctagonalCopycatModel.class, Minecraft.getInstance().getBlockRenderer().getBlockModel(level.getBlockState(pos)));
        }
        // Unset: the fuze keeps its own model, drawn once (in its own layer, not in every layer).
        assertEquals(six("cbcaeronauticsmissiles:block/aircraft_proximity_fuze"), names(ClientHost.renderBlock(fuze)));
        // The same HE shell block is applied to both, becoming their material.
        use(CBCBlocks.HE_SHELL.get(), copycat, Direction.UP);
        use(CBCBlocks.HE_SHELL.get(), fuze, Direction.UP);
        assertEquals(six("createbigcannons:block/he_shell"), names(ClientHost.renderBlock(copycat)));
        // With a shell the fuze's nose (the face along its facing, up) keeps the fuze texture.
        for (final MultiBufferSource.DrawnQuad quad : ClientHost.renderBlock(fuze).quads()) {
            // Only the face pointing up keeps the fuze sprite; every other face shows the shell.
            assertEquals(quad.quad().getDirection() == Direction.UP ? "cbcaeronauticsmissiles:block/aircraft_proximity_fuze"
                    : "createbigcannons:block/he_shell", quad.quad().getSprite().contents().name().toString());
        }
    }

    @Test
    void everyBlockIsBakedFromItsBlockstateTurnedToItsFacing() {
        join();
        final BlockRenderDispatcher renderer = Minecraft.getInstance().getBlockRenderer();
        int blocks = 0;
        // Walks every registered block and keeps those in the mod's namespace.
        for (final Block block : BuiltInRegistries.BLOCK) {
            final ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (!id.getNamespace().equals(GameHost.MOD_ID)) continue;
            blocks++;
            // The cast assumes every mod block has a directional facing property; a block without
            // one fails here.
            final DirectionProperty facing = (DirectionProperty) block.getStateDefinition().getProperty("facing");
            for (final Direction direction : facing.getPossibleValues()) {
                final BakedModel model = renderer.getBlockModel(block.defaultBlockState().setValue(facing, direction));
                // Every facing's model must take its particle sprite from block/<id>, for example
                // block/rocket_motor.
                assertEquals(id.withPrefix("block/").toString(), model.getParticleIcon().contents().name().toString());
            }
        }
        // Exactly seven blocks were checked.
        assertEquals(7, blocks);
        // The east-facing motor is the north-facing one turned a quarter: its top face lies otherwise.
        final BlockState north = CbcAeronauticsMissiles.ROCKET_MOTOR.get().defaultBlockState().setValue(RocketMotorBlock.FACING, Direction.NORTH);
        final BlockState east = north.setValue(RocketMotorBlock.FACING, Direction.EAST);
        // A fixed seed makes both quad queries reproducible.
        final RandomSource random = RandomSource.create(42L);
        // The first upward quad of the north and east models must have different vertex data.
        assertFalse(Arrays.equals(renderer.getBlockModel(north).getQuads(north, Direction.UP, random).get(0).getVertices(),
                renderer.getBlockModel(east).getQuads(east, Direction.UP, random).get(0).getVertices()));
    }

    @Test
    void motorScreenOpensOnRightClickAndDraws() {
        join();
        final BlockPos motor = new BlockPos(0, 100, 0);
        level.setBlock(motor, CbcAeronauticsMissiles.ROCKET_MOTOR.get().defaultBlockState(), 3);
        ((RocketMotorBlockEntity) level.getBlockEntity(motor)).setItem(2, new ItemStack(CBCBlocks.POWDER_CHARGE.get()));
        // Another player's menu opens for that player only, not on this client's screen.
        final ServerPlayer other = host.addPlayer("other", new Vec3(0.5, 100, -2), 0f, 0f);
        // Another player opens the menu on the server; this client's screen must stay null.
        host.use(other, motor, Direction.NORTH);
        assertInstanceOf(RocketMotorMenu.class, other.containerMenu);
        assertNull(Minecraft.getInstance().screen);
        // The client's own player uses the motor empty-handed, which opens the screen here.
        use(null, motor, Direction.NORTH);
        assertInstanceOf(RocketMotorScreen.class, Minecraft.getInstance().screen);
        // Draws a whole frame and reads what the GUI recorded.
        final GuiGraphics gui = ClientHost.renderFrame(0f).gui();
        final GuiGraphics.Blit background = gui.blits().get(0);
        assertEquals("cbcaeronauticsmissiles:textures/gui/rocket_motor.png", background.texture().toString());
        // The first blit is the background, centred at 176 by 166. A GUI 320 wide puts x at (320 −
        // 176) / 2 = 72.
        assertEquals(List.of((gui.guiWidth() - 176) / 2, (gui.guiHeight() - 166) / 2, 176, 166),
                List.of(background.x(), background.y(), background.width(), background.height()));
        // The first text drawn is the menu title.
        assertEquals("Rocket Motor", gui.texts().get(0).text());
        // The first item drawn is the charge placed in slot 2.
        assertEquals(CBCBlocks.POWDER_CHARGE.get().asItem(), gui.items().get(0).stack().getItem());
    }

    @Test
    void exhaustParticlesMoveCoolShrinkAndDieOnBlocks() {
        join();
        final BlockPos motor = new BlockPos(0, 110, 0);
        level.setBlock(motor, CbcAeronauticsMissiles.ROCKET_MOTOR.get().defaultBlockState(), 3);
        ((RocketMotorBlockEntity) level.getBlockEntity(motor)).setItem(0, new ItemStack(CBCBlocks.POWDER_CHARGE.get()));
        // A redstone block powers the motor from the east side.
        level.setBlock(motor.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(1);
        final List<Particle> particles = Minecraft.getInstance().particleEngine.getParticles();
        assertFalse(particles.isEmpty());
        // Every particle spawned after one tick must be an exhaust particle.
        particles.forEach(p -> assertInstanceOf(RocketExhaustParticle.class, p));
        // The first particle stays first in the list while it lives: follow its quad over five ticks.
        MultiBufferSource.DrawnQuad last = null;
        for (int tick = 0; tick < 5; tick++) {
            // The first quad of the world render belongs to the first particle.
            final MultiBufferSource.DrawnQuad quad = ClientHost.renderFrame(0f).world().quads().get(0);
            if (last != null) {
                // Each tick the particle sinks (lower y), cools (smaller blue) and shrinks
                // (shorter diagonal from vertex 0 to vertex 2).
                assertTrue(quad.position(0).y < last.position(0).y);
                assertTrue(quad.blue() < last.blue());
                assertTrue(quad.position(0).distance(quad.position(2)) < last.position(0).distance(last.position(2)));
            }
            last = quad;
            host.tick(1);
        }

        // Sent by the server as the motor does: one falls onto stone and dies at once, one in open air lives on.
        level.setBlock(new BlockPos(10, 100, 0), Blocks.STONE.defaultBlockState(), 3);
        final RocketExhaustParticleOptions options = new RocketExhaustParticleOptions(CbcAeronauticsMissiles.ROCKET_EXHAUST.get(), 0.34f, 0f);
        // Starting at y 101.2 and falling 0.5, the particle would reach 100.7, inside the stone.
        final Particle blocked = ClientHost.spawnParticle(options, 10.5, 101.2, 0.5, 0, -0.5, 0);
        // At x 14.5 no block lies below, so this one keeps falling through air.
        final Particle free = ClientHost.spawnParticle(options, 14.5, 101.2, 0.5, 0, -0.5, 0);
        host.tick(1);
        assertFalse(blocked.isAlive());
        assertTrue(free.isAlive());
        // Forty more ticks outlast the free particle's life.
        host.tick(40);
        assertFalse(free.isAlive());
    }
}
