/*
 * Draws single frames cut from a sprite sheet image. drawFrame narrows the clip to the frame's
 * width and height, then anchors the Sprite's reference pixel at the frame's centre so a transform
 * turns or mirrors the frame in place, paints it, and puts the caller's clip back.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet. Each of the count values holds one frame's place on the sheet as four bytes:
 * x, y, width and height.
 */
public final class Button {
    public int count;
    public int[] values;
    public Image image;
    public Sprite sprite;
    public int width;
    public int height;

    final int frameWidth(int frame) {
        // Width is the third byte of the packed value, bits 8 to 15; height is the lowest byte.
        return values[frame] >> 8 & 0xff;
    }

    final int frameHeight(int frame) {
        return values[frame] & 0xff;
    }

    final void drawFrame(Graphics g, int x, int y, int frame) {
        drawFrame(g, x, y, frame, Sprite.TRANS_NONE);
    }

    // Draws the frame with its top-left corner at (x, y), turned by a Sprite transform
    final void drawFrame(Graphics g, int x, int y, int frame, int transform) {
        if (sprite == null || frame < 0 || frame >= count) {
            return;
        }
        int w = frameWidth(frame);
        int h = frameHeight(frame);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the current clip, so only a w by h box shows and the rest of
        // the sheet is cut off.
        g.clipRect(x, y, w, h);
        sprite.setTransform(Sprite.TRANS_NONE);
        // Set under TRANS_NONE so it is in sheet coordinates: the frame's x plus half its width,
        // its y plus half its height; a frame at (40, 0) sized 16 by 24 gives (48, 12).
        sprite.defineReferencePixel((values[frame] >>> 24) + (w >> 1), (values[frame] >> 16 & 0xff) + (h >> 1));
        sprite.setTransform(transform);
        // The reference pixel goes on the box's centre, so the turned frame stays centred in the
        // same box.
        sprite.setRefPixelPosition(x + (w >> 1), y + (h >> 1));
        sprite.paint(g);
        // Putting the caller's clip back keeps later drawing from being limited to this frame.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * After release, drawFrame draws nothing, because sprite is null and count is zero.
     */
    final void release() {
        sprite = null;
        image = null;
        values = null;
        count = 0;
    }
}
