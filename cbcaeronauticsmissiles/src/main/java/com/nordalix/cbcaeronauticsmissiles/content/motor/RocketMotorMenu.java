/*
 * Builds the rocket motor's container menu and routes shift-clicks between its slots. Slot indices
 * run in a fixed order: the motor's powder slots first, then 27 main-inventory slots, then 9
 * hotbar slots. quickMoveStack depends on that order through MOTOR_SLOTS_END and PLAYER_SLOTS_END.
 * The client constructor finds the motor's container from a position in the buffer, the server
 * side passes the container directly, and stillValid defers to that container.
 */
package com.nordalix.cbcaeronauticsmissiles.content.motor;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The rocket motor's menu: four powder-charge slots over the motor's container, then the player's
 * inventory and hotbar.
 */
public final class RocketMotorMenu extends AbstractContainerMenu {
    /**
     * Exclusive end of the motor's slots, which are the first slots added.
     */
    private static final int MOTOR_SLOTS_END = RocketMotorBlockEntity.POWDER_SLOT_COUNT;
    /**
     * 36 is the 27 main-inventory slots plus the 9 hotbar slots, so this is the exclusive end of
     * every slot in the menu.
     */
    private static final int PLAYER_SLOTS_END = MOTOR_SLOTS_END + 36;

    private final Container motor;

    /**
     * Client side: the buffer carries the motor's position, written by player.openMenu(entity, pos).
     */
    public RocketMotorMenu(final int containerId, final Inventory inventory, final RegistryFriendlyByteBuf buffer) {
        // If the client has no Container at that position, an empty container of the same size
        // stands in. The slot count and indices then still line up with the server's menu.
        this(containerId, inventory, inventory.player.level().getBlockEntity(buffer.readBlockPos()) instanceof Container container
                ? container
                : new SimpleContainer(RocketMotorBlockEntity.POWDER_SLOT_COUNT));
    }

    public RocketMotorMenu(final int containerId, final Inventory inventory, final Container motor) {
        super(CbcAeronauticsMissiles.ROCKET_MOTOR_MENU.get(), containerId);
        this.motor = motor;
        for (int slot = 0; slot < RocketMotorBlockEntity.POWDER_SLOT_COUNT; slot++) {
            // The powder slots sit in one row, 18 pixels apart. Slot 0 is at x 53, slot 1 at x 71,
            // and so on.
            this.addSlot(new PowderChargeSlot(motor, slot, 53 + slot * 18, 35));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the main inventory. Row 0, column 0 maps to 9, and
                // row 2, column 8 maps to 35.
                this.addSlot(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Inventory indices 0 to 8 are the hotbar, drawn in a row at y 142 below the main
            // inventory.
            this.addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        }
    }

    /**
     * Shift-click moves powder charges into the motor, and anything in the motor back to the
     * player.
     */
    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        final Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        final ItemStack stack = slot.getItem();
        // moveItemStackTo shrinks stack in place. The copy keeps the pre-move stack to return, and
        // an empty return stops the caller's repeated quick-move.
        final ItemStack original = stack.copy();
        if (index < MOTOR_SLOTS_END) {
            // Passing true fills the player range from its end, so the hotbar is tried before the
            // main inventory.
            if (!this.moveItemStackTo(stack, MOTOR_SLOTS_END, PLAYER_SLOTS_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!RocketMotorBlockEntity.isPowderCharge(stack)
                || !this.moveItemStackTo(stack, 0, MOTOR_SLOTS_END, false)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack leaves the source slot emptied. A partly moved one only marks it
        // changed.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(final Player player) {
        // The menu closes when the motor's container reports the player may no longer use it.
        return this.motor.stillValid(player);
    }

    /**
     * Holds a single powder charge and nothing else.
     */
    private static final class PowderChargeSlot extends Slot {
        private PowderChargeSlot(final Container container, final int slot, final int x, final int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(final ItemStack stack) {
            return RocketMotorBlockEntity.isPowderCharge(stack);
        }

        @Override
        public int getMaxStackSize() {
            // Caps every powder slot at one item, whatever the item's own stack limit.
            return 1;
        }
    }
}
