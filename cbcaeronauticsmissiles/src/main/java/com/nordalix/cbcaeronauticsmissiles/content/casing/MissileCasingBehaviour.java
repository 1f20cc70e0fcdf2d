/*
 * Holds an optional casing for a smart block entity: a flag that turns the casing on, the block
 * state used as its material, and the single item taken from the player to set it. The casing must
 * be enabled before any material can be applied, and applying a new material hands the earlier
 * item back. The state is saved to and read from NBT under three keys. It is reported to
 * schematics as a consumed item and dropped in the world when the block entity is destroyed.
 */
package com.nordalix.cbcaeronauticsmissiles.content.casing;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class MissileCasingBehaviour extends BlockEntityBehaviour {
	public static final BehaviourType<MissileCasingBehaviour> TYPE = new BehaviourType<>("missile_casing");
	private static final String ENABLED_TAG = "MissileCasingEnabled";
	private static final String MATERIAL_TAG = "MissileCasingMaterial";
	private static final String ITEM_TAG = "MissileCasingItem";

	private boolean enabled;
	/**
	 * Default material until a block is applied, and the value read back when the tag is disabled
	 * or has no material entry.
	 */
	private BlockState material = AllBlocks.METAL_GIRDER.getDefaultState();
	/**
	 * One-item copy of what was spent to set the material; EMPTY while the girder default is in
	 * use.
	 */
	private ItemStack consumedItem = ItemStack.EMPTY;

	public MissileCasingBehaviour(final SmartBlockEntity blockEntity) {
		super(blockEntity);
	}

	@Override
	public BehaviourType<?> getType() {
		return TYPE;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public BlockState getMaterial() {
		return this.material;
	}

	public void enable() {
		// Syncs only on the first enable, so repeated wrench clicks on an enabled casing send
		// nothing.
		final boolean changed = !this.enabled;
		this.enabled = true;
		if (changed) {
			this.updateBlockEntity();
		}
	}

	/**
	 * Changes nothing, so the client can use it to predict whether applyMaterial would succeed on
	 * the server.
	 */
	public boolean canApplyMaterial(final ItemStack stack) {
		return this.enabled && this.getAcceptedMaterial(stack) != null;
	}

	public boolean applyMaterial(final ItemStack stack, final Player player) {
		final BlockState accepted = this.getAcceptedMaterial(stack);
		if (!this.enabled || accepted == null) {
			return false;
		}

		// The copy is taken before the stack shrinks, so the stored item survives even when the
		// player's stack empties.
		final ItemStack replacement = stack.copyWithCount(1);
		final ItemStack previous = this.consumedItem;
		this.material = accepted;
		this.consumedItem = replacement;

		// In creative mode the held stack is not shrunk and the previous item is not returned to
		// the inventory.
		if (!player.getAbilities().instabuild) {
			stack.shrink(1);
			if (!previous.isEmpty()) {
				player.getInventory().placeItemBackInInventory(previous);
			}
		}

		final Level level = this.blockEntity.getLevel();
		if (level != null) {
			level.playSound(null, this.blockEntity.getBlockPos(), SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.65F, 0.9F);
		}
		this.updateBlockEntity();
		return true;
	}

	/**
	 * Returns null to reject: non-block items, copycats, blocks with their own block entity,
	 * stairs, a block entity with no level yet, and any default state whose shape at this position
	 * is not a full cube.
	 */
	private BlockState getAcceptedMaterial(final ItemStack stack) {
		if (!(stack.getItem() instanceof BlockItem blockItem)) {
			return null;
		}

		final Block block = blockItem.getBlock();
		final BlockState state = block.defaultBlockState();
		final Level level = this.blockEntity.getLevel();
		if (level == null || block instanceof CopycatBlock || block instanceof EntityBlock || block instanceof StairBlock) {
			return null;
		}
		return Block.isShapeFullBlock(state.getShape(level, this.blockEntity.getBlockPos())) ? state : null;
	}

	/**
	 * Both steps follow every state change: setChanged marks the block entity for saving, and
	 * notifyUpdate pushes the new data out.
	 */
	private void updateBlockEntity() {
		this.blockEntity.setChanged();
		this.blockEntity.notifyUpdate();
	}

	@Override
	public void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
		tag.putBoolean(ENABLED_TAG, this.enabled);
		// Material and item are written only while enabled, and read uses defaults when the flag
		// is false, so a disabled casing never carries a material.
		if (this.enabled) {
			tag.put(MATERIAL_TAG, NbtUtils.writeBlockState(this.material));
			tag.put(ITEM_TAG, this.consumedItem.saveOptional(registries));
		}
	}

	@Override
	public void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
		this.enabled = tag.getBoolean(ENABLED_TAG);
		this.material = this.enabled && tag.contains(MATERIAL_TAG) ? NbtUtils.readBlockState(this.blockEntity.blockHolderGetter(), tag.getCompound(MATERIAL_TAG)) : AllBlocks.METAL_GIRDER.getDefaultState();
		// If the item tag is missing, getCompound gives an empty compound, which parseOptional
		// reads as ItemStack.EMPTY.
		this.consumedItem = this.enabled ? ItemStack.parseOptional(registries, tag.getCompound(ITEM_TAG)) : ItemStack.EMPTY;
	}

	@Override
	public ItemRequirement getRequiredItems() {
		// A schematic rebuild must supply one copy of the consumed item; a casing that still has
		// the default material asks for nothing.
		return this.consumedItem.isEmpty() ? ItemRequirement.NONE : new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, this.consumedItem.copyWithCount(1));
	}

	@Override
	public void destroy() {
		final Level level = this.blockEntity.getLevel();
		// Drops only on the server. Clearing the field afterwards stops a second destroy call from
		// dropping the item again.
		if (level != null && !level.isClientSide && !this.consumedItem.isEmpty()) {
			Containers.dropItemStack(level, this.blockEntity.getBlockPos().getX(), this.blockEntity.getBlockPos().getY(), this.blockEntity.getBlockPos().getZ(), this.consumedItem.copy());
			this.consumedItem = ItemStack.EMPTY;
		}
	}

	/**
	 * Returns null when no block entity with this behaviour is at pos, and callers check for that.
	 */
	public static MissileCasingBehaviour get(final Level level, final BlockPos pos) {
		return BlockEntityBehaviour.get(level, pos, TYPE);
	}
}
