// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components; the library lives on JitPack, which is not served).
package com.github.mikephil.charting.components;

/** The chart's legend; the stand-in keeps only whether it is enabled and draws none. */
public class Legend extends ComponentBase {
}
