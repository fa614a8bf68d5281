// Stand-in for Minecraft's GUI drawing: nothing is drawn, the text of each frame is recorded with its position, fills and blits apart (no real game here).
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Draws nothing, unlike the game's: texts become "x,y text" strings after the pose transform,
 * fills and blits become strings with their untransformed arguments, and outline and item do
 * nothing.
 */
public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** Open scissor areas, innermost first: x0, y0, x1, y1 in screen coordinates. */
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> drawn = new ArrayList<>();
    private final List<String> shapes = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** Host side: each text drawn this frame, "x,y text" (a scissored-out text is left out). */
    public List<String> drawn() {
        return drawn;
    }

    /** Host side: each fill and blit asked this frame, "fill x0,y0,x1,y1 #argb" or "blit texture x,y #argb". */
    public List<String> shapes() {
        return shapes;
    }

    private void record(String text, int x, int y) {
        if (text.isEmpty()) return;
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        int px = Math.round(p.x), py = Math.round(p.y);
        int[] clip = scissors.peek();
        // A text is dropped whole, and only when it lies past the right or bottom edge or above
        // the top; the game clips by pixel, the left edge too.
        if (clip != null && (px >= clip[2] || py >= clip[3] || py + 8 <= clip[1])) return;
        drawn.add(px + "," + py + " " + text);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record(text, x, y);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        record(text.getString(), x, y);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        record(text.text(), x, y);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        record(text.getString(), x - font.width(text) / 2, y);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        // Recorded at once, 12 right and 12 up of the point; the game draws it at the end of the
        // frame, placed to fit the screen.
        record(text.getString(), x + 12, y - 12);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) record(lines.get(i).text(), x + 12, y - 12 + i * 10);
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        int[] box = {Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y)};
        int[] outer = scissors.peek();
        if (outer != null) {
            box = new int[] {Math.max(box[0], outer[0]), Math.max(box[1], outer[1]),
                    Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        }
        scissors.push(box);
    }

    public void disableScissor() {
        scissors.poll();
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        shapes.add("fill " + x0 + "," + y0 + "," + x1 + "," + y1 + " #" + Integer.toHexString(color));
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, -1);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight, int color) {
        shapes.add("blit " + texture + " " + x + "," + y + " #" + Integer.toHexString(color));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, color);
    }
}
