package com.valrato.water.alarm.ui.intake;

import android.view.View;
import android.widget.GridView;

/** The intake screen's grid of cups, laid out on a phone-sized screen, as the user taps it. */
public final class IntakeGrid {

    private IntakeGrid() {
    }

    /** The cell of the cup at position. */
    public static View cell(IntakeActivity screen, int position) {
        GridView grid = screen.gridView;
        // A GridView creates cells only in layout; after a fresh layout the first visible cell is
        // 0, so the child index equals position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.getChildAt(position);
    }

    /** One tap on the cup at position. */
    public static void tapCup(IntakeActivity screen, int position) {
        screen.gridView.performItemClick(cell(screen, position), position, screen.gridView.getAdapter().getItemId(position));
    }
}
