package app.dashboard;

import export.ExportDocument;
import units.UnitSystem;

/**
 * Accessors for a plan's use count, limit, offset, unit system and enabled flag.
 */
public interface PlanSource
{
    int getUseCount();
    void setListener(ExportDocument exportdocument);
    UnitSystem getSource();
    boolean isEnabled();
    int getLimit();
    int getOffset();
}
