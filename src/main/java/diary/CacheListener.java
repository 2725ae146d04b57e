package diary;

import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.valrato.water.alarm.ui.achievements.AchievementCheckerActivity;

import achievements.ProgressLoader;
import mappers.DrinkLogMapper;
import s5.c_2;
import s5.d_2;
import s5.p_2;
import utils.OptionalResult;

import java.util.Timer;

/**
 * Kind 0 targets DiaryDayFragment and any other kind targets ProgressLoader.
 */
public final class CacheListener implements p_2 {
    // Selects which callback body runs.
    public final int kind;
    public final Object target;

    public CacheListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void discard(d_2 error) {}

    @Override
    public final void C(c_2 snapshot) {
        switch (this.kind) {
            case 0: {
                // The log is stored even when the mapper yields null, which is unlike
                // DataListener's null check.
                DrinkLog drinkLog = DrinkLogMapper.fromSnapshot(snapshot);
                DiaryDayFragment day = (DiaryDayFragment) this.target;
                day.actualWeight = drinkLog;
                // The first callback cancels the timeout timer so it cannot fire after data
                // arrives, and then subscribes the lifestyle data once.
                if (!day.actualWeightLoaded) {
                    Timer timer = day.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    day.actualWeightLoaded = true;
                    day.subscribeLifestyle();
                    return;
                }
                day.getCurrentPageFragment();
                return;
            }
            default: {
                ProgressLoader progress = (ProgressLoader) this.target;
                // startUpdate and finishUpdate bracket the put and are reached even when there is
                // no usable value.
                progress.startUpdate();
                c_2 result = (c_2) OptionalResult.firstOrNull(snapshot.b());
                // An empty result or a non-Long value leaves the map unchanged.
                if (result != null && (Long) result.d(Long.class) != null) {
                    progress.values.put(result.b.r(), result.d(Long.class));
                }
                progress.finishUpdate();
                return;
            }
        }
    }

    @Override
    public final void b(d_2 error) {
        switch (this.kind) {
            case 0: {
                return;
            }
            default: {
                ProgressLoader progress = (ProgressLoader) this.target;
                // After reporting the error the activity reference is cleared, so at most one
                // error reaches it.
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
}
