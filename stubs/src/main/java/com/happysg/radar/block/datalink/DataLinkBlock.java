// Stand-in for Create Radars' data link block: joins the block it sits on to a network controller.
package com.happysg.radar.block.datalink;

import com.happysg.radar.block.behavior.networks.NetworkData;
import com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlockEntity;
import com.happysg.radar.block.monitor.MonitorBlockEntity;
import com.happysg.radar.block.radar.behavior.IRadar;
import com.happysg.radar.config.RadarConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DataLinkBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final EnumProperty<LinkStyle> LINK_STYLE = EnumProperty.create("link_style", LinkStyle.class);

    public DataLinkBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP).setValue(LINK_STYLE, LinkStyle.CONTROLLER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LINK_STYLE);
    }

    /** Faces away from the clicked block, which it is attached to; the style follows that block. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getClickedFace();
        BlockPos attached = context.getClickedPos().relative(facing.getOpposite());
        return defaultBlockState().setValue(FACING, facing).setValue(LINK_STYLE, styleFor(context.getLevel(), attached));
    }

    public static LinkStyle styleFor(BlockGetter level, BlockPos attached) {
        Object be = level.getBlockEntity(attached);
        if (be instanceof IRadar) return LinkStyle.RADAR;
        if (be instanceof MonitorBlockEntity) return LinkStyle.MONITOR;
        return LinkStyle.CONTROLLER;
    }

    public static BlockPos attachedPos(BlockState state, BlockPos linkPos) {
        return linkPos.relative(state.getValue(FACING).getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level instanceof ServerLevel serverLevel) {
            DataLinkBlockItem.getSelectedController(stack).ifPresent(controller -> link(serverLevel, pos, state, controller));
        }
    }

    /**
     * Joins the block this link is attached to into the controller's network: a radar becomes the
     * network's radar, a monitor a monitor endpoint, anything else a weapon endpoint.
     */
    public static boolean link(ServerLevel level, BlockPos linkPos, BlockState state, BlockPos controllerPos) {
        if (!(level.getBlockEntity(controllerPos) instanceof NetworkFiltererBlockEntity controller)) return false;
        double range = RadarConfig.server().radarLinkRange.get();
        if (controllerPos.distSqr(linkPos) > range * range) return false;
        NetworkData data = NetworkData.get(level);
        NetworkData.Group group = controller.getOrCreateNetworkGroup();
        BlockPos attached = attachedPos(state, linkPos);
        switch (styleFor(level, attached)) {
            case RADAR -> data.setRadar(group, attached);
            case MONITOR -> data.addMonitor(group, attached);
            case CONTROLLER -> data.addWeapon(group, attached);
        }
        return true;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A removed link takes its block out of every network that listed it.
        if (!newState.is(this) && level instanceof ServerLevel serverLevel) {
            NetworkData data = NetworkData.get(serverLevel);
            BlockPos attached = attachedPos(state, pos);
            for (NetworkData.Group group : data.getGroups()) {
                if (group.dimension.equals(serverLevel.dimension()) && (attached.equals(group.radarPos)
                        || group.monitorEndpoints.contains(attached) || group.weaponEndpoints.contains(attached))) {
                    data.removeEndpoint(group, attached);
                }
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    public enum LinkStyle implements StringRepresentable {
        RADAR("radar"),
        MONITOR("monitor"),
        CONTROLLER("controller");

        private final String name;

        LinkStyle(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
