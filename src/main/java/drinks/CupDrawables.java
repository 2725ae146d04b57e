package drinks;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;

import units.UnitSystem;

/**
 * Cup icons: a coloured liquid layer under the cup's outline, drawn from the cup type's shape.
 * The liquid is clipped from the bottom by the drawable's level (0 to 10000), so
 * {@code imageView.setImageLevel(fillLevel(...))} shows how full the cup is.
 *
 * <p>A cup size gives the levels its liquid spans: from {@link CupSize#height} (the bottom of
 * the liquid) to {@link CupSize#width} (the brim). For example the glass 3050 spans 1250 to
 * 8750, so half a glass is level 5000. The shapes are drawn in code.
 */
public final class CupDrawables {

    /** Size of the drawing square; shapes are drawn in these units and scaled to the bounds. */
    private static final float UNITS = 100f;
    /**
     * Keeps shapes inside the square: a 4-unit stroke reaches 2 units past its path, which is less
     * than 3.
     */
    private static final float MARGIN = 3f;
    private static final float STROKE = 4f;
    /**
     * Scaled by screen density: at density 2 the icon is 96 px.
     */
    private static final int ICON_SIZE_DP = 48;

    private CupDrawables() {
    }

    /**
     * The level that shows amount of maxAmount in a cup whose liquid spans bottom to top. An
     * empty cup is level 0, a full or overfull one is top. A maximum of 0 or less counts as full.
     */
    public static int fillLevel(int bottom, int top, long maxAmount, long amount) {
        // Any amount of 0 or less is level 0, whatever the bottom level is.
        if (amount <= 0) {
            return 0;
        }
        // Capped at 1, so an overfull cup stays at the brim.
        float ratio = maxAmount <= 0 ? 1f : Math.min(1f, (float) amount / (float) maxAmount);
        // For example, bottom 1250, top 8750 and a quarter full: 1250 + 7500 × 0.25 = 3125.
        int level = Math.round(bottom + (top - bottom) * ratio);
        // Kept within the drawable level range of 0 to 10000.
        return Math.max(0, Math.min(10000, level));
    }

    /**
     * Key of one layer of a cup type's icon: its outline, or its liquid when fill is true. The
     * theme does not change the drawn shape here. A type id carrying a theme prefix (six digits,
     * such as 111010) is reduced to its four-digit type.
     */
    public static int shapeKey(int themeId, int cupTypeId, boolean fill) {
        // The type times 2 plus a fill bit: glass 3050 gives 6100 for the outline and 6101 for the
        // liquid.
        return baseType(cupTypeId) * 2 + (fill ? 1 : 0);
    }

    /** The icon of a stored cup; with applyLevel its liquid already shows the cup's amount. */
    public static LayerDrawable forCup(Context context,
                                       com.valrato.water.alarm.data.realtimedatabase.entities.Cup cup,
                                       UnitSystem unitSystem, boolean applyLevel) {
        int themeId = com.valrato.water.alarm.data.realtimedatabase.entities.Cup.getCupThemeIdSafely(cup);
        int cupTypeId = com.valrato.water.alarm.data.realtimedatabase.entities.Cup.getCupTypeIdSafely(cup, unitSystem);
        long maxAmount = com.valrato.water.alarm.data.realtimedatabase.entities.Cup.getMaxAmountSafely(cup, unitSystem);
        long amount = com.valrato.water.alarm.data.realtimedatabase.entities.Cup.getAmountSafely(cup, unitSystem);
        int color = com.valrato.water.alarm.data.realtimedatabase.entities.Cup.getColorSafely(cup);
        return layered(context, shapeKey(themeId, cupTypeId, false), shapeKey(themeId, cupTypeId, true),
                unitSystem, cupTypeId, maxAmount, amount, applyLevel, color);
    }

    /**
     * Builds the icon from an outline key and a liquid key (see {@link #shapeKey}), both in
     * color. With applyLevel the level for amount of maxAmount is set at once (for icons turned
     * into bitmaps); otherwise the caller sets it.
     */
    public static LayerDrawable layered(Context context, int outlineKey, int fillKey, UnitSystem unitSystem,
                                        int cupTypeId, long maxAmount, long amount, boolean applyLevel, int color) {
        int size = Math.round(ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);

        // Halving a key drops the fill bit: 6101 / 2 = 3050.
        ShapeDrawable liquid = shape(baseType(fillKey / 2), true, color, size);
        ShapeDrawable outline = shape(baseType(outlineKey / 2), false, color, size);
        // Clipped from the bottom, so level 5000 shows the lower half of the liquid shape.
        ClipDrawable clippedLiquid = new ClipDrawable(liquid, Gravity.BOTTOM, ClipDrawable.VERTICAL);

        // The liquid comes first, so the outline draws over it.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{clippedLiquid, outline});
        if (applyLevel) {
            CupSize cupSize = DrinkCatalog.getInstance().getCupSize(baseType(cupTypeId), unitSystem, null);
            // Without this, the level stays 0, and a ClipDrawable at level 0 draws no liquid.
            drawable.setLevel(fillLevel(cupSize.height, cupSize.width, maxAmount, amount));
        }
        return drawable;
    }

    /** Four-digit cup type of an id; unknown ids give the glass 3050. */
    private static int baseType(int cupTypeId) {
        int type = CupSize.normalizeId(cupTypeId, CupSize.DEFAULT_WEIGHT_CUP_ID);
        // Checked against the catalog, so path() always finds a size for the type.
        return DrinkCatalog.getInstance().cupSizes.get(type) == null ? CupSize.DEFAULT_WEIGHT_CUP_ID : type;
    }

    private static ShapeDrawable shape(int cupType, boolean fill, int color, int size) {
        // The path is drawn in 100 × 100 units and scaled to the drawable's bounds.
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path(cupType, fill), UNITS, UNITS));
        Paint paint = drawable.getPaint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        if (fill) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        // The intrinsic size lets the icon size itself in views that give no bounds.
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }

    /** Drawing height of a level: level 0 is the bottom edge, 10000 the top edge. */
    private static float y(int level) {
        // Level 10000 gives 3, level 5000 gives 50, and level 0 gives 97.
        return MARGIN + (UNITS - 2 * MARGIN) * (1f - level / 10000f);
    }

    /**
     * The cup's body spans its liquid levels; its outline adds a stem, a handle or a neck by
     * type. The liquid path is the body alone.
     */
    private static Path path(int cupType, boolean fill) {
        CupSize cupSize = DrinkCatalog.getInstance().cupSizes.get(cupType);
        // A higher level lies higher, so yTop is below yBottom. For glass 3050, yTop is 14.75 and
        // yBottom is 85.25.
        float yTop = y(cupSize.width);
        float yBottom = y(cupSize.height);

        // Widths of the body at the brim and at the bottom, in drawing units.
        float topWidth;
        float bottomWidth;
        boolean stem = false;
        boolean handle = false;
        boolean neck = false;
        // Types without a case are drawn as a glass.
        switch (cupType) {
            case 2020: // martini
            case 2060: // cocktail
                topWidth = 80f;
                bottomWidth = 8f;
                stem = true;
                break;
            case 2010: // wine
            case 2030: // sect
                topWidth = 56f;
                bottomWidth = 36f;
                stem = true;
                break;
            case 4020: // flask, triangle
                topWidth = 20f;
                bottomWidth = 76f;
                neck = true;
                break;
            case 4010: // flask, round
                topWidth = 36f;
                bottomWidth = 70f;
                neck = true;
                break;
            case 3010: // coffee
            case 7010: // tea can
                topWidth = 60f;
                bottomWidth = 56f;
                handle = true;
                break;
            case 6010: // bottle
            case 6020: // sport bottle
                topWidth = 44f;
                bottomWidth = 44f;
                neck = true;
                break;
            case 6030: // jug
                topWidth = 56f;
                bottomWidth = 66f;
                handle = true;
                break;
            case 3060: // bowl
                topWidth = 90f;
                bottomWidth = 50f;
                break;
            case 8010: // bath tub
                topWidth = 92f;
                bottomWidth = 80f;
                break;
            case 8020: // overflow
                topWidth = 94f;
                bottomWidth = 94f;
                break;
            default: // glasses
                topWidth = 70f;
                bottomWidth = 54f;
                break;
        }

        float center = UNITS / 2f;
        Path path = new Path();
        // The body is a trapezoid centred on the square: brim left to right, then bottom right to
        // left.
        path.moveTo(center - topWidth / 2f, yTop);
        path.lineTo(center + topWidth / 2f, yTop);
        path.lineTo(center + bottomWidth / 2f, yBottom);
        path.lineTo(center - bottomWidth / 2f, yBottom);
        path.close();
        // The liquid is the body alone, so the clipped liquid stays inside the outline.
        if (fill) {
            return path;
        }

        float bottomEdge = UNITS - MARGIN;
        // Stem and 32-unit foot only when more than 4 units are left below the body.
        if (stem && yBottom < bottomEdge - 4f) {
            path.moveTo(center, yBottom);
            path.lineTo(center, bottomEdge);
            path.moveTo(center - 16f, bottomEdge);
            path.lineTo(center + 16f, bottomEdge);
        }
        // The neck is at most 24 wide and rises up to 16 units, never above the margin, and only
        // when there is room above the brim.
        if (neck && yTop > MARGIN + 4f) {
            float neckWidth = Math.min(topWidth, 24f);
            float neckTop = Math.max(MARGIN, yTop - 16f);
            path.moveTo(center - neckWidth / 2f, yTop);
            path.lineTo(center - neckWidth / 2f, neckTop);
            path.lineTo(center + neckWidth / 2f, neckTop);
            path.lineTo(center + neckWidth / 2f, yTop);
        }
        if (handle) {
            // The handle sits on the right side, from 20% to 65% of the way down the body, and
            // reaches 14 units out but not past the margin. It starts 2 units inside so it meets
            // the outline.
            float side = center + Math.max(topWidth, bottomWidth) / 2f;
            float handleTop = yTop + (yBottom - yTop) * 0.2f;
            float handleBottom = yTop + (yBottom - yTop) * 0.65f;
            float handleOut = Math.min(UNITS - MARGIN, side + 14f);
            path.moveTo(side - 2f, handleTop);
            path.lineTo(handleOut, handleTop);
            path.lineTo(handleOut, handleBottom);
            path.lineTo(side - 2f, handleBottom);
        }
        return path;
    }
}
