/*
 * Builds and recycles bubble sprites for a wallpaper scene. A factory picks a size from baseSize
 * times scale plus random jitter, derives the height from the source bitmap's shape, places the
 * bubble by direction mode (1 to 9) or at a given point, and rolls a tilt, a depth and a speed.
 * reset re-rolls the same values on an existing bubble, so a bubble can be reused instead of
 * rebuilt. Scaled bitmaps go through the static width-keyed bitmapCache, which each factory call
 * replaces with a new map before its lookup.
 */
package ralsator.photobubble.livewallpaper;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;

public class Bubble {

    /**
     * Copy of the source image scaled to width x height by a factory. reset keeps this bitmap and
     * only reads its shape.
     */
    public Bitmap bitmap;
    int height;
    float rotation;
    /**
     * Tilt angles in degrees and a depth. Their ranges depend on which method set them last.
     */
    float rotationX, depth, rotationY;
    int width;
    /**
     * createRandom gives a float in [-1, 1). createAt, createAtCenter and reset give only -1, 0 or
     * 1.
     */
    float speed;
    /**
     * posX and posY are the top-left corner used by every direction. The other pairs are written
     * only in direction 9, where all of them start at one point.
     */
    public float posY, posX, posY_TopB, posX_TopB, posY_LftR, posX_LftR,
            posY_RgtL, posX_RgtL, posY_LftRC, posX_LftRC, posY_RgtLC, posX_RgtLC,
            posY_LftRC_BLeft, posX_LftRC_BLeft,posY_RgtLC_TRight, posX_RgtLC_TRight;
    /**
     * Static map from scaled width to scaled bitmap, shared by all bubbles. Every factory call
     * assigns a new empty map here first.
     */
    public static HashMap<Integer, Bitmap> bitmapCache;

    /**
     * direction picks the start layout (1 to 9). The width is baseSize scaled by scale plus up
     * to 20 px of jitter. For example, 50 * 1.5 + [0, 20) gives 75 to 94 after truncation.
     */
    static Bubble createRandom(float surfaceWidth, float surfaceHeight, Bitmap bubbleBitmap, int direction, int baseSpeed, int baseSize, float scale) {
        Bubble bubble = new Bubble();
        bitmapCache = new HashMap<Integer, Bitmap>();


        bubble.width = (int) (baseSize * scale + 20 * (float) Math.random());
        // Height keeps the bitmap's shape: a 300x200 bitmap gives a ratio of 2/3.
        float ratio = (float) bubbleBitmap.getHeight() / bubbleBitmap.getWidth();
        bubble.height = (int) (bubble.width * ratio);
        // Scaling [-2, 2) by one half gives a float in [-1, 1) with no truncation.
        bubble.speed = (float) (Math.random() * 4 - 2) / 2;
        // Default in-bounds start. Cases 1 to 8 overwrite it, so it only survives when direction
        // is outside 1 to 9. Direction 9 skips it and uses fixed offsets.
        if (direction != 9) {
            bubble.posY = (float) Math.random() * (surfaceHeight - bubble.width);
            bubble.posX = (float) Math.random() * (surfaceWidth - bubble.width);
        }
        // The start position depends on the selected mode
        switch (direction) {
            case 1:
                // Shifted up by half the surface height, so a bubble can start as much as half a
                // screen above the top edge.
                bubble.posY = (float) Math.random() * (surfaceHeight - bubble.width) - (surfaceHeight / 2);
                bubble.posX = (float) Math.random() * (surfaceWidth - bubble.width);
                break;
            case 2:
                // Shifted down by half the surface height, so a bubble can start as much as half a
                // screen below the bottom edge.
                bubble.posY = (float) Math.random() * (surfaceHeight - bubble.width) + (surfaceHeight / 2);
                bubble.posX = (float) Math.random() * (surfaceWidth - bubble.width);
                break;
            case 3:
                bubble.posY = (float) Math.random() * (surfaceHeight - bubble.width);
                // Gives an X from -surfaceWidth/2 up to surfaceWidth/2 + width.
                bubble.posX = (float) Math.random() * (bubble.width + surfaceWidth) - (surfaceWidth / 2);
                break;
            case 4:
                bubble.posY = (float) Math.random() * (surfaceHeight - bubble.width);
                // X spans surfaceWidth/2 to 1.5 * surfaceWidth + width, so every start lies at or
                // right of the middle.
                bubble.posX = (float) Math.random() * (bubble.width + surfaceWidth) + (surfaceWidth / 2);
                break;
            case 5:
                // Y is spread over 4/3 of surfaceWidth centred on zero. For a width of 1080 that
                // gives Y in [-720, 720), with X in [-H/2, H/2).
                bubble.posY = (float) Math.random() * ((surfaceWidth / 3) + surfaceWidth) - ((surfaceWidth / 3) + surfaceWidth) / 2;
                bubble.posX = (float) Math.random() * surfaceHeight - surfaceHeight / 2;
                break;
            case 6:
                // Same spread as case 5, moved down by surfaceHeight and right by surfaceWidth,
                // around the bottom-right corner.
                bubble.posY = ((float) Math.random() * ((surfaceWidth / 3) + surfaceWidth) - ((surfaceWidth / 3) + surfaceWidth) / 2) + surfaceHeight;
                bubble.posX = ((float) Math.random() * surfaceHeight - surfaceHeight / 2) + surfaceWidth;
                // Only bubbles that start above the bottom edge are pushed further right, by half
                // the height plus baseSize.
                if (bubble.posY < surfaceHeight) {
                    bubble.posX += surfaceHeight / 2 + baseSize;
                }
                break;
            case 7:
                bubble.posY = (float) Math.random() * ((surfaceWidth / 3) + surfaceWidth) - ((surfaceWidth / 3) + surfaceWidth) / 2;
                // Same Y as case 5, with X in [W - H/2, W + H/2), around the top-right corner.
                bubble.posX = (float) Math.random() * surfaceHeight - surfaceHeight / 2 + surfaceWidth;
                break;
            case 8:
                bubble.posY = ((float) Math.random() * ((surfaceWidth / 3) + surfaceWidth) - ((surfaceWidth / 3) + surfaceWidth) / 2) + surfaceHeight;
                // X starts in [-H/4, 3H/4).
                bubble.posX = (float) Math.random() * surfaceHeight - surfaceHeight / 4;
                // A start more than 2 * baseSize above the bottom edge is moved left of -2 *
                // width. For example, posX 100 with width 80 gives -(100 + 160) = -260.
                if (bubble.posY < surfaceHeight - baseSize * 2) {
                    bubble.posX = -Math.abs(Math.abs(bubble.posX) + bubble.width * 2);
                }
                break;
            case 9:
                // All eight position pairs start at the same point, 70 px left of and 50 px above
                // the surface centre.
                bubble.posY = surfaceHeight / 2 - 50;
                bubble.posX = surfaceWidth / 2 - 70;

                bubble.posY_TopB = surfaceHeight / 2 - 50;
                bubble.posX_TopB = surfaceWidth / 2 - 70;

                bubble.posY_LftR = surfaceHeight / 2 - 50;
                bubble.posX_LftR = surfaceWidth / 2 - 70;

                bubble.posY_RgtL = surfaceHeight / 2 - 50;
                bubble.posX_RgtL = surfaceWidth / 2 - 70;

                bubble.posY_LftRC = surfaceHeight / 2 - 50;
                bubble.posX_LftRC = surfaceWidth / 2 - 70;

                bubble.posY_RgtLC = surfaceHeight / 2 - 50;
                bubble.posX_RgtLC = surfaceWidth / 2 - 70;

                bubble.posY_LftRC_BLeft = surfaceHeight / 2 - 50;
                bubble.posX_LftRC_BLeft = surfaceWidth / 2 - 70;

                bubble.posY_RgtLC_TRight = surfaceHeight / 2 - 50;
                bubble.posX_RgtLC_TRight = surfaceWidth / 2 - 70;
                break;
        }
        // Tilt ranges are [-30, 30), [-90, 90) and [-45, 45) degrees. Depth is baseSpeed scaled
        // plus up to 150.
        bubble.rotation = 60 * (float) Math.random() - 30;
        bubble.rotationX = 180 * (float) Math.random() - 90;
        bubble.rotationY = 90 * (float) Math.random() - 45;
        bubble.depth = baseSpeed * scale + 150 * (float) Math.random();
        // Reuse a scaled bitmap of the same width if one is cached
        bubble.bitmap = bitmapCache.get(bubble.width);
        if (bubble.bitmap == null) {
            // On a miss the source is scaled once, then stored under its width.
            bubble.bitmap = Bitmap.createScaledBitmap(bubbleBitmap, bubble.width, bubble.height, true);
            bitmapCache.put(bubble.width, bubble.bitmap);
        }
        return bubble;
    }

    /**
     * Centres a new bubble on the given point. A tap at (500, 300) with width 75 and height 50
     * gives a top-left of (463, 275), because 75 / 2 truncates to 37.
     */
    static Bubble createAt(Bitmap bubbleBitmap, float posX, float posY, int baseSpeed, int baseSize, float scale) {
        Bubble bubble = new Bubble();
        bitmapCache = new HashMap<Integer, Bitmap>();
        bubble.rotation = 60 * (float) Math.random() - 30;
        bubble.width = (int) (baseSize * scale + 20 * (float) Math.random());
        float ratio = (float) bubbleBitmap.getHeight() / bubbleBitmap.getWidth();
        bubble.height = (int) (bubble.width * ratio);
        bubble.posX = posX - bubble.width / 2;
        bubble.posY = posY - bubble.height / 2;
        // Casting to int truncates toward zero. -1.5 becomes -1, 0.7 becomes 0 and 1.9 becomes 1,
        // so 0 covers half of the range.
        bubble.speed = (int) (Math.random() * 4 - 2);
        bubble.depth = baseSpeed * scale + 150 * (float) Math.random();
        // Unlike createRandom, both tilts here are positive: rotationX is in [45, 135) and
        // rotationY in [90, 270).
        bubble.rotationX = 90 * (float) Math.random() + 45;
        bubble.rotationY = 180 * (float) Math.random() + 90;
        bubble.bitmap = bitmapCache.get(bubble.width);
        if (bubble.bitmap == null) {
            bubble.bitmap = Bitmap.createScaledBitmap(bubbleBitmap, bubble.width, bubble.height, true);
            bitmapCache.put(bubble.width, bubble.bitmap);
        }
        return bubble;
    }

    /**
     * Runs the same steps, with the same ranges, as createAt line for line.
     */
    static Bubble createAtCenter(Bitmap bubbleBitmap, float posX, float posY, int baseSpeed, int baseSize, float scale) {
        Bubble bubble = new Bubble();
        bitmapCache = new HashMap<Integer, Bitmap>();
        bubble.rotation = 60 * (float) Math.random() - 30;
        bubble.width = (int) (baseSize * scale + 20 * (float) Math.random());
        float ratio = (float) bubbleBitmap.getHeight() / bubbleBitmap.getWidth();

        bubble.height = (int) (bubble.width * ratio);
        bubble.posX = posX - bubble.width / 2;
        bubble.posY = posY - bubble.height / 2;
        bubble.speed = (int) (Math.random() * 4 - 2);
        bubble.depth = baseSpeed * scale + 150 * (float) Math.random();
        bubble.rotationX = 90 * (float) Math.random() + 45;
        bubble.rotationY = 180 * (float) Math.random() + 90;
        bubble.bitmap = bitmapCache.get(bubble.width);
        if (bubble.bitmap == null) {
            bubble.bitmap = Bitmap.createScaledBitmap(bubbleBitmap, bubble.width, bubble.height, true);
            bitmapCache.put(bubble.width, bubble.bitmap);
        }
        return bubble;
    }

    /**
     * Reuses this bubble for a new pass. direction picks the edge it re-enters from, using the
     * same 1 to 9 layouts. Width comes from baseSize and depth from baseSpeed.
     */
    void reset(int surfaceWidth, int surfaceHeight, int direction, int baseSpeed, int baseSize, Bitmap bubbleBitmap, float scale) {
        width = (int) (baseSize * scale + 20 * (float) Math.random());
        // The ratio comes from the bubble's current scaled bitmap, so the new height keeps that
        // shape. The bitmap itself is not rescaled to the new width.
        float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
        height = (int) (width * ratio);
        rotation = 60 * (float) Math.random() - 30;
        // Truncation gives -1, 0 or 1, the same as in createAt.
        speed = (int) (Math.random() * 4 - 2);
        switch (direction) {
            case 1:
                // Y lies in [-2h, -h), so the bubble starts fully above the top edge.
                posY = height * (float) Math.random() - height * 2;
                posX = (float) Math.random() * (surfaceWidth - width);
                break;
            case 2:
                // Y falls in [surfaceHeight + h, surfaceHeight + 2h), fully below the bottom edge.
                posY = height + height * (float) Math.random() + surfaceHeight;
                posX = (float) Math.random() * (surfaceWidth - width);
                break;
            case 3:
                posY = (float) Math.random() * (surfaceHeight);
                // X lies in (-2w, -w], so the bubble starts fully left of the screen.
                posX = -width * (float) Math.random() - width;
                // Pulls Y back inside. A start within height/2 of the top moves down by height/2,
                // and one past surfaceHeight - height moves up by height/2. The second check sees
                // the value after the first.
                if (posY < height / 2) {
                    posY += height / 2;
                }
                if (posY > surfaceHeight - height) {
                    posY -= height / 2;
                }
                break;
            case 4:
                posY = (float) Math.random() * (surfaceHeight);
                // X falls in [surfaceWidth, surfaceWidth + w), fully right of the screen.
                posX = width * (float) Math.random() + surfaceWidth;
                if (posY < height / 2) {
                    posY += height / 2;
                }
                if (posY > surfaceHeight - height) {
                    posY -= height / 2;
                }
                break;
            case 5:
                // The parameters are ints, so surfaceWidth / 3 truncates. For 1080 that gives 360,
                // so Y is in [-720, 720).
                posY = (float) Math.random() * ((surfaceWidth / 3) + surfaceWidth) - ((surfaceWidth / 3) + surfaceWidth) / 2;
                Log.e("Y", String.valueOf(posY));
                posX = (float) Math.random() * surfaceHeight - surfaceHeight / 2;
                // Starts with posY >= 0 are moved left of -2 * width so they enter from the left.
                // The rest keep X in [-H/2, H/2).
                if (posY >= 0) {
                    posX = -Math.abs(Math.abs(posX) + width * 2);
                    Log.e("X", String.valueOf(posX));
                }
                break;
            case 6:
                // Same spread as case 5, moved down by surfaceHeight and right by surfaceWidth.
                posY = ((float) Math.random() * ((surfaceWidth / 3) + surfaceWidth) - ((surfaceWidth / 3) + surfaceWidth) / 2) + surfaceHeight;
                posX = (float) Math.random() * surfaceHeight - surfaceHeight / 2 + surfaceWidth;
                if (posY < surfaceHeight) {
                    posX += surfaceHeight / 2 + baseSize;
                }
                break;
            case 7:
                posY = (float) Math.random() * ((surfaceWidth / 3) + surfaceWidth) - ((surfaceWidth / 3) + surfaceWidth) / 2;
                posX = (float) Math.random() * surfaceHeight - surfaceHeight / 2 + surfaceWidth;
                // A start below the top edge is pushed a further surfaceWidth to the right.
                if (posY > 0) {
                    posX += surfaceWidth;
                }
                break;
            case 8:
                posY = ((float) Math.random() * ((surfaceWidth / 3) + surfaceWidth) - ((surfaceWidth / 3) + surfaceWidth) / 2) + surfaceHeight;
                posX = (float) Math.random() * surfaceHeight - surfaceHeight / 4;
                // A start above the bottom edge gets X = -|posX + baseSize|. For example, posX 200
                // with baseSize 50 gives -250.
                if (posY < surfaceHeight) {
                    posX = -Math.abs(posX + baseSize);
                }
                break;
            case 9:
                // Unlike createRandom, every pair resets to the exact centre with no -70/-50
                // offset. Int division truncates odd sizes, so 1081 / 2 = 540.
                posY = surfaceHeight / 2;
                posX = surfaceWidth / 2;

                posY_TopB = surfaceHeight / 2;
                posX_TopB = surfaceWidth / 2;

                posY_RgtL = surfaceHeight / 2;
                posX_RgtL = surfaceWidth / 2;

                posY_LftR = surfaceHeight / 2;
                posX_LftR = surfaceWidth / 2;

                posY_LftRC = surfaceHeight / 2;
                posX_LftRC = surfaceWidth / 2;

                posY_RgtLC = surfaceHeight / 2;
                posX_RgtLC = surfaceWidth / 2;

                posX_LftRC_BLeft = surfaceWidth / 2;
                posY_LftRC_BLeft = surfaceHeight / 2;

                posX_RgtLC_TRight = surfaceWidth / 2;
                posY_RgtLC_TRight = surfaceHeight / 2;
                break;
        }
        // Same tilt and depth ranges as createRandom, not those of createAt.
        rotationX = 180 * (float) Math.random() - 90;
        rotationY = 90 * (float) Math.random() - 45;
        depth = baseSpeed * scale + 150 * (float) Math.random();
    }

}
