/*
 * Draws the rocket motor's menu screen. renderBg blits the background texture at the offsets the
 * parent screen computes. render lets the parent draw the background, slots and labels, then adds
 * the hovered item's tooltip on top.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketMotorMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen of the rocket motor's menu: its background and the default title and inventory labels.
 */
public final class RocketMotorScreen extends AbstractContainerScreen<RocketMotorMenu> {
    /**
     * The texture lives under the mod's namespace. The rendering test expects exactly this
     * location as the first blit.
     */
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            CbcAeronauticsMissiles.MOD_ID, "textures/gui/rocket_motor.png");

    public RocketMotorScreen(final RocketMotorMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Called after super.render so the tooltip is drawn over the slots and labels rather than
        // under them.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY) {
        // Copies the region from u,v 0,0 of size imageWidth by imageHeight. The parent's defaults
        // are 176 by 166, centred at (width − 176) / 2 and (height − 166) / 2.
        graphics.blit(BACKGROUND, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
    }
}
