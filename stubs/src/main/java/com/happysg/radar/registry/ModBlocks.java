// Stand-in for Create Radars' block index: controller, radar, monitor and data link, registered under create_radar ids.
package com.happysg.radar.registry;

import com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlock;
import com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlockEntity;
import com.happysg.radar.block.datalink.DataLinkBlock;
import com.happysg.radar.block.datalink.DataLinkBlockItem;
import com.happysg.radar.block.monitor.MonitorBlock;
import com.happysg.radar.block.monitor.MonitorBlockEntity;
import com.happysg.radar.block.radar.RadarBlock;
import com.happysg.radar.block.radar.RadarBlockEntity;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class ModBlocks {
    public static final String MOD_ID = "create_radar";

    public static final Entry<NetworkFiltererBlock> NETWORK_FILTERER_BLOCK =
            block("network_filterer", new NetworkFiltererBlock(props()));
    public static final Entry<RadarBlock> STATIONARY_RADAR = block("stationary_radar", new RadarBlock(props()));
    public static final Entry<MonitorBlock> MONITOR = block("monitor", new MonitorBlock(props()));
    public static final Entry<DataLinkBlock> DATA_LINK = register("data_link", new DataLinkBlock(props().noOcclusion()));
    public static final DataLinkBlockItem DATA_LINK_ITEM = Registry.register(BuiltInRegistries.ITEM, id("data_link"),
            new DataLinkBlockItem(DATA_LINK.get(), new Item.Properties()));

    public static final BlockEntityType<NetworkFiltererBlockEntity> NETWORK_FILTERER_BLOCK_ENTITY = type("network_filterer",
            BlockEntityType.Builder.of((pos, state) -> new NetworkFiltererBlockEntity(ModBlocks.NETWORK_FILTERER_BLOCK_ENTITY, pos, state),
                    NETWORK_FILTERER_BLOCK.get()).build(null));
    public static final BlockEntityType<RadarBlockEntity> RADAR_BLOCK_ENTITY = type("stationary_radar",
            BlockEntityType.Builder.of((pos, state) -> new RadarBlockEntity(ModBlocks.RADAR_BLOCK_ENTITY, pos, state),
                    STATIONARY_RADAR.get()).build(null));
    public static final BlockEntityType<MonitorBlockEntity> MONITOR_BLOCK_ENTITY = type("monitor",
            BlockEntityType.Builder.of((pos, state) -> new MonitorBlockEntity(ModBlocks.MONITOR_BLOCK_ENTITY, pos, state),
                    MONITOR.get()).build(null));

    private ModBlocks() {
    }

    /** Called by the host at start-up; the registration itself happens when this class loads. */
    public static void register() {
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of().strength(2.0F, 6.0F);
    }

    private static <T extends Block> Entry<T> register(String name, T block) {
        Registry.register(BuiltInRegistries.BLOCK, id(name), block);
        return new Entry<>(block);
    }

    private static <T extends Block> Entry<T> block(String name, T block) {
        Entry<T> entry = register(name, block);
        Registry.register(BuiltInRegistries.ITEM, id(name), new BlockItem(block, new Item.Properties()));
        return entry;
    }

    private static <T extends BlockEntityType<?>> T type(String name, T type) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id(name), type);
    }

    public record Entry<T extends Block>(T block) implements Supplier<T> {
        @Override
        public T get() {
            return block;
        }

        public BlockState getDefaultState() {
            return block.defaultBlockState();
        }
    }
}
