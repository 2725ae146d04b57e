/*
 * Bundles a view's color and dimension specs; padding defaults to 2dp and 3dp, and minimum height
 * to 20dp.
 */
package app.ui.style;

public final class ViewSpec {

    public ColorSpec textColor;
    public ColorSpec backgroundColor;
    public DimenSpec cornerRadius;

    public DimenSpec paddingStart = DimenSpec.ofDp(2);
    public DimenSpec paddingEnd = DimenSpec.ofDp(3);
    public final DimenSpec minHeight = DimenSpec.ofDp(20);
}
