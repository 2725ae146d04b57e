package diary;

import android.text.TextUtils;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.ui.achievements.AchievementCheckerActivity;

import B5.a_2;
import F5.i_2;
import F5.m_2;
import achievements.ProgressLoader;
import dates.DateFormats;
import mappers.DailyRecordMapper;
import s5.b_2;
import s5.c_2;
import s5.d_2;
import s5.g_2;
import s5.p_2;

import java.util.Iterator;

import app.dashboard.ExportFragment;

/**
 * Kind 0 targets DiaryDayFragment, kind 1 targets ExportFragment, and any other kind targets
 * ProgressLoader.
 */
public final class DataListener implements p_2 {
    // Selects which callback body runs.
    public final int kind;
    public final Object target;

    public DataListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void discard(d_2 error) {}

    @Override
    public final void C(c_2 snapshot) {
        switch (this.kind) {
            case 0: {
                // A null record is ignored entirely, so the loaded flag stays unset and the page
                // is not shown.
                DailyRecord record = DailyRecordMapper.fromSnapshot(snapshot);
                if (record != null) {
                    DiaryDayFragment day = (DiaryDayFragment) this.target;
                    day.dailyTarget = record;
                    // The first record shows the data page once. Later records only refresh the
                    // current page, when one exists.
                    if (!day.dailyTargetLoaded) {
                        day.dailyTargetLoaded = true;
                        day.showDataPage();
                        return;
                    }
                    DiaryView view = day.getCurrentPageFragment();
                    if (view != null) {
                        view.onDaySelected();
                    }
                }
                return;
            }
            case 1: {
                b_2 resultSet = snapshot.b();
                ExportFragment fragment;
                while (true) {
                    Iterator iterator = resultSet.c;
                    boolean hasNext = iterator.hasNext();
                    fragment = (ExportFragment) this.target;
                    if (!hasNext) {
                        break;
                    }
                    m_2 entry = (m_2) iterator.next();
                    g_2 ref = resultSet.d.b.q(entry.a.c);
                    // The decoded value is not used. Only the key matters here.
                    i_2.e(entry.b);
                    // The first non-empty key is taken as the date.
                    if (!TextUtils.isEmpty(ref.r())) {
                        // If no key is non-empty, exportDate keeps its previous value, but
                        // loadFriends still runs.
                        fragment.exportDate = DateFormats.parse(ref.r());
                        break;
                    }
                }
                ExportFragment.loadFriends(fragment);
                return;
            }
            default: {
                b_2 resultSet = snapshot.b();
                ProgressLoader progress;
                while (true) {
                    Iterator iterator = resultSet.c;
                    boolean hasNext = iterator.hasNext();
                    progress = (ProgressLoader) this.target;
                    if (!hasNext) {
                        break;
                    }
                    m_2 entry = (m_2) iterator.next();
                    g_2 ref = resultSet.d.b.q(entry.a.c);
                    i_2 codec = i_2.e(entry.b);
                    // A child whose value does not convert to Long stores whatever a_2.b returns
                    // for it. Duplicate keys overwrite.
                    progress.values.put(ref.r(), (Long) a_2.b(Long.class, codec.c.getValue()));
                }
                ProgressLoader.onValuesLoaded(progress);
                return;
            }
        }
    }

    @Override
    public final void b(d_2 error) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                ExportFragment.showExportError((ExportFragment) this.target);
                return;
            default:
                // The loader is cancelled and the activity is cleared after a single error report,
                // so later errors show nothing.
                ProgressLoader progress = (ProgressLoader) this.target;
                progress.cancel();
                AchievementCheckerActivity activity = progress.activity;
                if (activity != null) {
                    activity.showError(error.b());
                    progress.activity = null;
                    return;
                }
                return;
        }
    }
}
