/*
 * Runs one of several small deferred tasks chosen by an integer kind, with target and payload as
 * its two untyped inputs. Each case casts both inputs to the types it expects, so the kind must
 * match the objects passed, or the run fails with ClassCastException. Kind 0 slides a view up from
 * below, kind 1 reports a stored permission token, and kind 7 writes false under a key. Kinds 2 to
 * 6 hand off to static helpers, and every value above 7 takes the default case.
 */
package app.tasks;

import app.factory.LogHelper;

import app.config.ConfigStore;
import app.health.sdk.HealthDataSdkService;
import app.health.sdk.PermissionTokenCallback;
import app.intake.tasks.TotalIntakeTimeoutTask;
import app.model.StringValue;
import app.ui.anim.EaseInterpolator;
import app.work.TaskRunner;

import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.exoplayer2.l.w_2;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.ui.intake.IntakeActivity;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.b_2;

public final class TaskDispatcher implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public TaskDispatcher(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object t = this.target;
        Object p = this.payload;
        switch (kind) {
            case 0:
                ViewGroup viewGroup = (ViewGroup) t;
                // The payload's height sets the start offset; for example, a 600px-tall payload
                // starts the view 600px below its final place.
                int viewGroupHeight = ((ViewGroup) p).getHeight();
                viewGroup.setTranslationY(viewGroupHeight); // 从屏幕底部滑入
                viewGroup.setVisibility(View.VISIBLE);
                // The listener is cleared because a view reuses its animator, so a listener set by
                // an earlier animation would otherwise fire again.
                viewGroup.animate()
                        .translationY(0) // 滑入到正常位置
                        .setStartDelay(200)
                        .setDuration(250)
                        .setInterpolator(new EaseInterpolator())
                        .setListener(null)
                        .start();
                break;

            case 1:
                PermissionTokenCallback callback = (PermissionTokenCallback) p;
                HealthDataSdkService service = (HealthDataSdkService) t;

                try {
                    String token = service.context.getSharedPreferences("PermissionTokenManager.healthdata", 0).getString("token", null);
                    // Empty string when no token has been stored yet
                    if (token == null) token = "";
                    callback.onSuccess(token);
                } catch (RemoteException e) {
                    // A RemoteException from the callback is logged and dropped, so the callback
                    // receives no further call.
                    LogHelper.log("HealthDataSdkService#getPermissionToken failed: ", e.getMessage(), "b");
                }
                break;

            case 2:
                IntakeActivity intakeActivity = ((TotalIntakeTimeoutTask) t).activity;
                IntakeActivity.onIntakeTotalLoaded(intakeActivity, (Cup) p, 0L);
                break;

            case 3:
                com.applovin.exoplayer2.d.g_2.a_2.f((com.applovin.exoplayer2.d.g_2.a_2) t, (com.applovin.exoplayer2.d.g_2) p);
                break;

            case 4:
                w_2.a((w_2) t, (w_2.b_2) p);
                break;

            case 5:
                com.monetization.ads.exo.drm.f_2.a_2.f((com.monetization.ads.exo.drm.f_2.a_2) t, (com.monetization.ads.exo.drm.f_2) p);
                break;

            case 6:
                VungleError vungleError = (VungleError) p;
                b_2.a.e((b_2) t, vungleError);
                break;

            case 7:
                ConfigStore store = (ConfigStore) t;
                String s = (String) p;
                Boolean bool = Boolean.FALSE;
                store.put(s, bool);
                break;

            default:
                // Any kind outside 0 to 7 lands here and passes the payload's string value to the
                // task options.
                TaskRunner.TaskOptions taskOptions = (TaskRunner.TaskOptions) t;
                StringValue item = (StringValue) p;
                String str = item.value;
                taskOptions.accept(str);
                break;
        }
    }
}
