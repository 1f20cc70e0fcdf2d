// Stand-in for Minecraft's GuiGraphics: keeps the fills, text, textures and items drawn on the GUI.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final List<Fill> fills = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private final List<Blit> blits = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Tooltip> tooltips = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    private Matrix4f currentPose() {
        return new Matrix4f(pose.last().pose());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, currentPose()));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(new Text(text, x, y, color, dropShadow, currentPose()));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blits.add(new Blit(texture, x, y, u, v, width, height, currentPose()));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(new Item(stack.copy(), x, y, currentPose()));
    }

    /** The item's tooltip (its name) at the mouse position. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Keeps only the hover name at the mouse point; Minecraft draws the item's full tooltip
        // lines, placed near the mouse.
        tooltips.add(new Tooltip(stack.getHoverName().getString(), mouseX, mouseY, currentPose()));
    }

    public List<Fill> fills() {
        return fills;
    }

    public List<Text> texts() {
        return texts;
    }

    public List<Blit> blits() {
        return blits;
    }

    public List<Item> items() {
        return items;
    }

    public List<Tooltip> tooltips() {
        return tooltips;
    }

    /** A filled rectangle from (x1, y1) to (x2, y2) in the pose's space. */
    public record Fill(int x1, int y1, int x2, int y2, int color, Matrix4f pose) {
    }

    public record Text(String text, int x, int y, int color, boolean dropShadow, Matrix4f pose) {
    }

    public record Blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height, Matrix4f pose) {
    }

    public record Item(ItemStack stack, int x, int y, Matrix4f pose) {
    }

    public record Tooltip(String text, int x, int y, Matrix4f pose) {
    }
}
