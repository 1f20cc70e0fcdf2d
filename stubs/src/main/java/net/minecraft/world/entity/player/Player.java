// Stand-in for Minecraft's Player: inventory and hands, abilities, kept chat/action-bar messages and the open menu.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final List<Message> messages = new ArrayList<>();
    /** The open menu, or null when none is open. */
    @Nullable
    public AbstractContainerMenu containerMenu;

    /** A message shown to the player: in chat, or on the action bar when overlay is true. */
    public record Message(Component text, boolean overlay) {
    }

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public String getScoreboardName() {
        return name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public float getEyeHeight() {
        // Fixed value; Minecraft's varies with pose, lower when crouching or swimming.
        return 1.62F;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    @Override
    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    @Override
    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(new Message(message, overlay));
    }

    /** Every message shown to this player so far, oldest first. */
    public List<Message> getMessages() {
        return messages;
    }

    public double blockInteractionRange() {
        return abilities.instabuild ? 5.0 : 4.5;
    }

    /** True when the block's cell is within reach of the eyes (plus the buffer). */
    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(pos.getX() - eye.x, eye.x - (pos.getX() + 1)), 0);
        double dy = Math.max(Math.max(pos.getY() - eye.y, eye.y - (pos.getY() + 1)), 0);
        double dz = Math.max(Math.max(pos.getZ() - eye.z, eye.z - (pos.getZ() + 1)), 0);
        double range = blockInteractionRange() + buffer;
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    /** Only the server player opens menus; here nothing opens. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return openMenu(provider);
    }

    /** Opens the menu with the block position as its extra data. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            containerMenu = null;
        }
    }

    /** Spawns the stack as an item entity at the player's eyes. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty()) return null;
        // Ignores randomly; Minecraft throws the item and sets a pickup delay.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    @Override
    public void tick() {
        super.tick();
        // Closes on both sides; Minecraft does so only on the server, and falls back to the
        // inventory menu rather than null.
        if (containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }
}
