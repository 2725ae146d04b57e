package app.dashboard;

import export.ExportDocument;
import units.UnitSystem;

/**
 * Accessors for a plan's use count, limit, offset, unit system and enabled flag. The statistic
 * screen implements it for its pages: the use count is the entries' grouping, the page grouping
 * the period of a page (10 hour, 20 day, 30 week, 40 month, 50 year), the offset the chart type
 * (10 line, 20 bars).
 */
public interface PlanSource
{
    int getUseCount();
    void setListener(ExportDocument exportdocument);
    UnitSystem getSource();
    boolean isEnabled();
    int getLimit();
    int getOffset();
    int getPageGrouping();
}
