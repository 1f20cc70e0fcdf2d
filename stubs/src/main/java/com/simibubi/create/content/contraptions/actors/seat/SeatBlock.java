// Stand-in for Create's SeatBlock: a dyed half-height block a player sits on through a SeatEntity.
package com.simibubi.create.content.contraptions.actors.seat;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Mobs that land on this stub's seat are not sat down, and dye does nothing to it, unlike Create,
 * whose seats pick up entities landing on them and can be recoloured with dye.
 */
public class SeatBlock extends Block {
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 8, 16);
    protected final DyeColor color;

    public SeatBlock(Properties properties, DyeColor color) {
        super(properties);
        this.color = color;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player.isShiftKeyDown() || player.isPassenger() || isSeatOccupied(level, pos)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            sitDown(level, pos, player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    public static boolean isSeatOccupied(Level level, BlockPos pos) {
        return !seatsAt(level, pos).isEmpty();
    }

    private static List<Entity> seatsAt(Level level, BlockPos pos) {
        return level.getEntities(null, new AABB(pos)).stream().filter(e -> e instanceof SeatEntity && !e.isRemoved()).toList();
    }

    /** Spawns a seat entity on the block and makes the entity ride it. */
    public static void sitDown(Level level, BlockPos pos, Entity entity) {
        SeatEntity seat = new SeatEntity(level, pos);
        level.addFreshEntity(seat);
        entity.startRiding(seat);
    }
}
