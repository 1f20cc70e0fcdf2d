// Stand-in for Create Big Cannons' block index: powder charge and HE shell, registered under createbigcannons ids.
package rbasamoyai.createbigcannons.index;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.PowderChargeBlock;

public final class CBCBlocks {
    public static final String MOD_ID = "createbigcannons";

    /**
     * This stub writes its entity type, blocks and block items straight into the built-in
     * registries as the class initializes, rather than through Create Big Cannons' deferred
     * registration, so the class must load before vanilla freezes those registries.
     */
    public static final EntityType<HEShellProjectile> HE_SHELL_PROJECTILE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            id("he_shell"), EntityType.Builder.<HEShellProjectile>of(HEShellProjectile::new)
                    .sized(0.8F, 0.8F).build("he_shell"));

    public static final Entry<PowderChargeBlock> POWDER_CHARGE = block("powder_charge", new PowderChargeBlock(props()));
    public static final Entry<HEShellBlock> HE_SHELL = block("he_shell", new HEShellBlock(props()));

    private CBCBlocks() {
    }

    /** Called by the host at start-up; the registration itself happens when this class loads. */
    public static void register() {
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of().strength(2.0F, 3.0F);
    }

    private static <T extends Block> Entry<T> block(String name, T block) {
        Registry.register(BuiltInRegistries.BLOCK, id(name), block);
        Registry.register(BuiltInRegistries.ITEM, id(name), new BlockItem(block, new Item.Properties()));
        return new Entry<>(block);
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
