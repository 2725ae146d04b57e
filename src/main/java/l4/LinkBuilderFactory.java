package l4;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import q3.AuthHelper;

/**
 * Builds the signed-in user's invite link: a short dynamic link whose deep link names the user
 * (https://aqualog.example/friend?uid=&lt;uid&gt;). The team record keeps only the short link's
 * last path segment, and Challenge.getDynamicLinkOrNull puts it back under the same domain.
 */
public final class LinkBuilderFactory {

    /** Domain of the short links; Challenge.getDynamicLinkOrNull uses the same one. */
    public static final String DOMAIN_URI_PREFIX = "https://links.example";

    /** Base of the deep link the short link leads to; the uid goes in its "uid" parameter. */
    public static final String DEEP_LINK_BASE = "https://aqualog.example/friend";

    /**
     * Created once and kept for the process; the context is not stored.
     */
    private static LinkBuilderFactory instance;

    private LinkBuilderFactory() {
    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized LinkBuilderFactory getInstance(Context context) {
        if (instance == null) {
            instance = new LinkBuilderFactory();
        }
        return instance;
    }

    /** The deep link that names a user. */
    public static Uri deepLinkFor(String uid) {
        // appendQueryParameter encodes the uid, so characters such as & or = stay inside the
        // parameter.
        return Uri.parse(DEEP_LINK_BASE).buildUpon().appendQueryParameter("uid", uid).build();
    }

    /**
     * Builds the short link of the signed-in user; the listener hears the result on the main
     * thread while the activity lives. Without a signed-in user the task fails.
     */
    public void buildShortLink(Activity activity, OnCompleteListener<ShortDynamicLink> listener) {
        String uid = AuthHelper.getUid();
        if (uid == null) {
            // A failed task gives the listener the same path as a real build: it always hears a
            // result, here an error.
            Tasks.<ShortDynamicLink>forException(new IllegalStateException("nobody is signed in"))
                    .addOnCompleteListener(activity, listener);
            return;
        }
        // A listener tied to the activity is removed when the activity stops, and may then never
        // be called.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deepLinkFor(uid))
                .setDomainUriPrefix(DOMAIN_URI_PREFIX)
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, listener);
    }
}
