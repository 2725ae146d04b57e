/*
 * Handles one single-value read for two targets, chosen by kind. Kind 0 gives ExportFragment's
 * plan stage its session count and starts the export; other kinds toggle ProfileFragment's
 * promotion view from a Boolean flag.
 */
package app.dashboard;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import profile.ProfileFragment;

import kotlin.collections.CollectionsKt;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class ProfileLoadCallback implements ValueEventListener {
    public final int kind;
    public final Fragment target;

    public ProfileLoadCallback(Fragment fragment, int i) {
        kind = i;
        target = fragment;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        switch (kind) {
            case 0:
                Long lVal;
                Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                ExportFragment exportFragment = (ExportFragment) this.target;
                // Only the first child is read. When there is none, or it holds no Long,
                // sessionCount keeps the 0 set by loadPlan, and startExport runs either way.
                DataSnapshot dataSnapshot2 = (DataSnapshot) CollectionsKt.firstOrNull(children);
                if (dataSnapshot2 != null && (lVal = (Long) dataSnapshot2.getValue(Long.class)) != null) {
                    exportFragment.sessionCount = lVal.longValue();
                }
                ExportFragment.startExport((ExportFragment) this.target);
                return;
            default:
                Boolean b = (Boolean) dataSnapshot.getValue(Boolean.class);
                View view = ((ProfileFragment) this.target).promoView;
                // A missing or false flag shows promoView (0 is View.VISIBLE); only true hides it
                // (8 is View.GONE).
                if (b == null || !b.booleanValue()) {
                    view.setVisibility(0);
                    return;
                } else {
                    view.setVisibility(8);
                    return;
                }
        }
    }

    @Override
    public final void onCancelled(DatabaseError dataError) {
        switch (kind) {
            case 0:
                // A failed read ends the export with its error message.
                ExportFragment.showExportError((ExportFragment) this.target);
                return;
            default:
                ProfileFragment.onLoadFailed((ProfileFragment) this.target);
                return;
        }
    }
}
