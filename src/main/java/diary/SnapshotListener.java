package diary;

import androidx.fragment.app.Fragment;

import app.dashboard.StatisticFragment;

import F5.i_2;
import F5.m_2;
import s5.b_2;
import s5.c_2;
import s5.d_2;
import s5.g_2;
import s5.p_2;
import utils.OptionalResult;

import java.util.Iterator;

/**
 * Kind 0 updates a DiaryDayFragment and every other kind updates a StatisticFragment. The fragment
 * passed in must be of the matching type or the casts throw.
 */
public final class SnapshotListener implements p_2 {
    // Selects which callback body runs.
    public final int kind;
    public final Fragment fragment;

    public SnapshotListener(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    private final void discard(d_2 error) {}

    @Override
    public final void C(c_2 snapshot) {
        switch (this.kind) {
            case 0: {
                // Only the first child is used. When there are no children the partner key becomes
                // null, and the partner targets are still subscribed.
                c_2 result = (c_2) OptionalResult.firstOrNull(snapshot.b());
                String partnerKey = result != null ? result.b.r() : null;
                DiaryDayFragment day = (DiaryDayFragment) this.fragment;
                day.partnerKey = partnerKey;
                DiaryDayFragment.subscribePartnerTargets(day);
                return;
            }
            default: {
                b_2 resultSet = snapshot.b();
                StatisticFragment fragment;
                while (true) {
                    // The loop reads the same iterator each pass, so it consumes the child
                    // sequence once.
                    Iterator iterator = resultSet.c;
                    boolean hasNext = iterator.hasNext();
                    fragment = (StatisticFragment) this.fragment;
                    if (!hasNext) {
                        break;
                    }
                    m_2 entry = (m_2) iterator.next();
                    g_2 ref;
                    c_2 snap = new c_2(ref = resultSet.d.b.q(entry.a.c), i_2.e(entry.b));
                    // Entries are keyed by child key. A repeated key overwrites the earlier
                    // snapshot, and existing entries are not cleared first.
                    fragment.primaryData.put(ref.r(), snap);
                }
                StatisticFragment.loadBuckets(fragment);
                return;
            }
        }
    }

    @Override
    public final void b(d_2 error) {
        // Both kinds ignore errors, so a failed read never triggers loadBuckets.
        switch (this.kind) {
            case 0:
                return;
            default:
                ((StatisticFragment) this.fragment).getClass();
                return;
        }
    }
}
