package app.dashboard;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public final class ActionBinder implements OnChartValueSelectedListener
{
    public final StatisticFragment owner;
    public final int kind;
    public final BarDataSet sourceBinding;
    public final LineDataSet primaryTarget;
    public final LineDataSet secondaryTarget;

    /**
     * Only stores the given owner, kind, source and two targets. No checks are made on them.
     */
    public ActionBinder(StatisticFragment friendsFragment, int i, BarDataSet actionsource, LineDataSet actiontarget, LineDataSet actiontarget1)
    {
        owner = friendsFragment;
        kind = i;
        sourceBinding = actionsource;
        primaryTarget = actiontarget;
        secondaryTarget = actiontarget1;
    }

    /**
     * A value of the page's chart was tapped: kind is the page's number of entries, and a value
     * outside 1..kind (the chart's side space) is no entry, so its highlight is cleared; the
     * marker shows the others.
     */
    @Override
    public final void onValueSelected(Entry e, Highlight h)
    {
        int position = (int) e.getX();
        if (position < 1 || position > kind)
        {
            owner.mChart.highlightValue(null, false);
        }
    }

    @Override
    public final void onNothingSelected()
    {
    }
}
