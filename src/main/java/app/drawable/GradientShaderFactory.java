/*
 * Builds a linear gradient shader for a ShapeDrawable, recomputed each time the drawable is
 * resized. The constructor fixes the color, the GradientDrawable orientation and a stop position
 * clamped to 0..1. resize then picks the start and end points from the orientation and the current
 * width and height, and fades from the color to fully transparent.
 */
package app.drawable;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

import kotlin.NoWhenBranchMatchedException;

public final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {

    @Override
    public Shader resize(int width, int height) {
        float startX, startY, endX, endY;

        // Each of the four switches turns the orientation into one coordinate. With width 200 and
        // height 100, LEFT_RIGHT gives start (0, 50) and end (200, 50), and TL_BR gives start (0,
        // 0) and end (200, 100).
        switch (orientation) {
            case TOP_BOTTOM:
            case BOTTOM_TOP:
                startX = width / 2f;
                break;
            case TR_BL:
            case RIGHT_LEFT:
            case BR_TL:
                startX = width;
                break;
            case BL_TR:
            case LEFT_RIGHT:
            case TL_BR:
                startX = 0f;
                break;
            // Reached only for a value outside the eight orientations listed; the same holds for
            // the other three switches.
            default:
                throw new NoWhenBranchMatchedException();
        }

        switch (orientation) {
            case TOP_BOTTOM:
            case TR_BL:
            case TL_BR:
                startY = 0f;
                break;
            case BR_TL:
            case BOTTOM_TOP:
            case BL_TR:
                startY = height;
                break;
            case RIGHT_LEFT:
            case LEFT_RIGHT:
                startY = height / 2f;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        switch (orientation) {
            case TOP_BOTTOM:
            case BOTTOM_TOP:
                endX = width / 2f;
                break;
            case TR_BL:
            case RIGHT_LEFT:
            case BR_TL:
                endX = 0f;
                break;
            case BL_TR:
            case LEFT_RIGHT:
            case TL_BR:
                endX = width;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        switch (orientation) {
            case TOP_BOTTOM:
            case TR_BL:
            case TL_BR:
                endY = height;
                break;
            case BR_TL:
            case BOTTOM_TOP:
            case BL_TR:
                endY = 0f;
                break;
            case RIGHT_LEFT:
            case LEFT_RIGHT:
                endY = height / 2f;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // The color sits at position 0 and full transparency at clampedAlpha. With clampedAlpha
        // 0.5 the fade ends halfway along the line, and CLAMP keeps the rest transparent.
        return new LinearGradient(
                startX, startY,
                endX, endY,
                new int[]{color, 0x00000000},
                new float[]{0.0f, clampedAlpha},
                Shader.TileMode.CLAMP);
    }

    public final float alpha;
    public final int color;
    public final GradientDrawable.Orientation orientation;
    public final float clampedAlpha;

    public GradientShaderFactory(float alpha, int color, GradientDrawable.Orientation orientation) {
        this.alpha = alpha;
        this.color = color;
        this.orientation = orientation;
        // Keeps the stop inside the 0..1 range that gradient positions use, so 1.5 becomes 1 and
        // -0.2 becomes 0.
        this.clampedAlpha = Math.min(Math.max(alpha, 0f), 1f);
    }
}
