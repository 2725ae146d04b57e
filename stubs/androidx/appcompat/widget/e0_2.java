// Stand-in for appcompat's TooltipCompatHandler (obfuscated appcompat.widget.e0_2): the real class and its show(boolean) are package-private, so the merged TaskRunner names this stand-in; it shows no tooltip.
package androidx.appcompat.widget;

public class e0_2 {

    /** Shows the anchor view's tooltip (fromTouch: shown by a long press); nothing is shown here. */
    public void c(boolean fromTouch) {
    }
}
