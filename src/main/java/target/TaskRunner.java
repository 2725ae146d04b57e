/*
 * Runnable that dispatches on a type code set at construction and casts target to the class each
 * case expects, so one class can serve as the posted or executed task for many callers. Its cases
 * show the keyboard for NumberPickerDialog, sync message proxy settings, save a string queue to
 * preferences and finish an activity. Others load emoji font metadata, forward to static helpers
 * on other classes, and handle a drink log request. A mismatched type code and target fails with a
 * ClassCastException.
 */
package target;

import app.alarm.DrinkLogCrudIntent;
import app.handlers.AppSession;
import app.support.ViewHelper;
import callbacks.ProxySuccessListener;
import messaging.FirebaseSetup;
import messaging.MessagingRpc;
import messaging.PreferenceQueue;
import messaging.PreferenceStore;
import messaging.ProxyRetentionListener;
import bratevel.PartnerConnection;
import relay.ProxyDataListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Trace;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.e0_2;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.nio.ByteBuffer;
import java.util.HashMap;

public final class TaskRunner implements Runnable {
    public final int type;
    public final Object target;

    public TaskRunner(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    /**
     * Loads emoji metadata from a fetched font and hands it to the loader callback held in h,
     * which is read under the lock object in d each time. Any failure ends up in onFailed,
     * including a non-zero fetch status or a file that cannot be opened. b() runs after both
     * outcomes.
     */
    private final void applyEmojiFont() {
        androidx.emoji2.text.l_2.b_2 closeable = (androidx.emoji2.text.l_2.b_2) this.target;
        synchronized (closeable.d) {
            // Returns at once when no callback is present, since there is nobody to receive a
            // result.
            if (closeable.h == null) {
                return;
            }
        }
        try {
            FontsContractCompat.FontInfo result = closeable.d();
            int statusCode = result.getResultCode();
            if (statusCode == 2) {
                Object lock = closeable.d;
                synchronized (lock) {
                }
            }
            // Any status other than 0 becomes an exception that the outer catch reports through
            // onFailed.
            if (statusCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + statusCode + ")");
            }
            MetadataRepo metadataRepo;
            try {
                int traceLevel = Build.VERSION.SDK_INT;
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                // Both the typeface and a memory-mapped buffer of the font file are needed to
                // build the metadata; if either is missing, that counts as a failure.
                Typeface buildTypeface = TypefaceCompat.createFromFontInfo(closeable.a, null, new FontsContractCompat.FontInfo[]{result}, 0);
                ByteBuffer byteBuffer = TypefaceCompatUtil.mmap(closeable.a, null, result.getUri());
                if (byteBuffer == null || buildTypeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                // Each trace section is closed exactly once on every path. The inner catch and the
                // endSection after this try close the metadata section; the outer catch and the
                // endSection after the outer try close the typeface section. Exceptions are
                // rethrown after closing.
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadataRepo = MetadataRepo.create(buildTypeface, byteBuffer);
                } catch (Throwable th) {
                    int innerTraceLevel = Build.VERSION.SDK_INT;
                    Trace.endSection();
                    throw th;
                }
                Trace.endSection();
            } catch (Throwable th2) {
                int outerTraceLevel = Build.VERSION.SDK_INT;
                Trace.endSection();
                throw th2;
            }
            Trace.endSection();
            synchronized (closeable.d) {
                EmojiCompat.MetadataRepoLoaderCallback loadCallback = closeable.h;
                if (loadCallback != null) {
                    loadCallback.onLoaded(metadataRepo);
                }
            }
            closeable.b();
        } catch (Throwable th3) {
            synchronized (closeable.d) {
                EmojiCompat.MetadataRepoLoaderCallback loadCallback2 = closeable.h;
                if (loadCallback2 != null) {
                    loadCallback2.onFailed(th3);
                }
            }
            closeable.b();
        }
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // Posted by confirmValue after a rejected entry, so the keyboard reopens on the
                // selected input.
                ViewHelper.showKeyboard(((NumberPickerDialog) this.target).volumeInput);
                return;
            case 1: {
                FirebaseMessaging messaging = (FirebaseMessaging) this.target;
                Context context = messaging.c;
                FirebaseSetup.init(context);
                boolean proxyEnabled = messaging.f();
                boolean atLeastQ = PlatformVersion.isAtLeastQ();
                MessagingRpc rpc = messaging.d;
                if (atLeastQ) {
                    SharedPreferences sharedPreferences = PreferenceStore.get(context);
                    // On Android Q and later, the retention call runs only when the stored
                    // proxy_retention flag is missing or differs from the boolean returned by f().
                    // This skips the call when nothing has changed.
                    if (!sharedPreferences.contains("proxy_retention") || sharedPreferences.getBoolean("proxy_retention", false) != proxyEnabled) {
                        rpc.cloudClient.setRetainProxiedNotifications(proxyEnabled).addOnSuccessListener(new ProxySuccessListener(), new ProxyRetentionListener(context, proxyEnabled));
                    }
                }
                // f() is called again here, and proxied notification data is fetched only when it
                // returns true; the success listener runs on the executor held in g.
                if (messaging.f()) {
                    Task proxiedNotificationData = rpc.cloudClient.getProxiedNotificationData();
                    ProxyDataListener dataListener = new ProxyDataListener(messaging, 1);
                    proxiedNotificationData.addOnSuccessListener(messaging.g, dataListener);
                }
                return;
            }
            case 2: {
                PreferenceQueue queue = (PreferenceQueue) this.target;
                // The items are read under their own lock so the list cannot change while it is
                // joined. Each item is followed by the separator, so items a and b with separator
                // "," are stored as "a,b,", and an empty queue stores an empty string. commit
                // writes synchronously.
                synchronized (queue.items) {
                    SharedPreferences.Editor edit = queue.preferences.edit();
                    String str = queue.queueKey;
                    StringBuilder sb = new StringBuilder();
                    for (String append : queue.items) {
                        sb.append(append).append(queue.separator);
                    }
                    edit.putString(str, sb.toString()).commit();
                    return;
                }
            }
            case 3:
                // The back dispatcher's fallback: the activity's own back behaviour, which
                // finishes it (the library's package-private accessor has no public twin).
                ((ComponentActivity) this.target).finish();
                return;
            case 4:
                ((e0_2) this.target).c(false);
                return;
            case 5:
                applyEmojiFont();
                return;
            case 6:
                // Case 4 and cases 6 to 10 act only through methods of the target's own class.
                com.applovin.exoplayer2.ui.d_2.b((com.applovin.exoplayer2.ui.d_2) this.target);
                return;
            case 7:
                com.vungle.ads.j_2.a.a((com.vungle.ads.j_2) this.target);
                return;
            case 8:
                com.vungle.ads.internal.b_2.a.a((com.vungle.ads.internal.b_2) this.target);
                return;
            case 9:
                com.vungle.ads.internal.load.c_2.a((com.vungle.ads.internal.load.c_2) this.target);
                return;
            case 10:
                com.vungle.ads.internal.presenter.f_2.g((com.vungle.ads.internal.presenter.f_2) this.target);
                return;
            default: {
                // Any type code from 11 up handles the stored drink log intent with its context,
                // session and partner map, then calls finish(true).
                DrinkLogCrudIntent crudIntent = (DrinkLogCrudIntent) this.target;
                Context context = crudIntent.context;
                AppSession session = crudIntent.session;
                HashMap<String, PartnerConnection> partners = crudIntent.partners;
                DrinkLogCrudIntent.handleRequest(context, crudIntent.intent, session, partners);
                crudIntent.finish(true);
                return;
            }
        }
    }
}
