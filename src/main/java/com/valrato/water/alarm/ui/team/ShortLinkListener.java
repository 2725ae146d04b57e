/*
 * Final step before saving when the public record has no short link suffix. It takes the last path
 * segment of the built link as the suffix, stores it on the record and calls
 * PublicNameActivity.saveUserData with the shared flags and profile. A failed build, or a link
 * without a usable segment, ends the chain with the activity's start error.
 */
package com.valrato.water.alarm.ui.team;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;
import com.google.android.gms.tasks.Task;

import e.CrashLogger;

import com.google.firebase.dynamiclinks.ShortDynamicLink;

import com.google.android.gms.tasks.OnCompleteListener;

public class ShortLinkListener implements OnCompleteListener<ShortDynamicLink> {

    public final ProfileSaveListener profileSaveListener;

    public final Challenge userData;

    public ShortLinkListener(
            final ProfileSaveListener profileSaveListener,
            final Challenge userData) {
        this.profileSaveListener = profileSaveListener;
        this.userData = userData;
    }

    @Override
    public void onComplete(final Task<ShortDynamicLink> task) {
        if (!task.isSuccessful()) {
            // A failed task may carry no exception; then nothing is logged, but the start error is
            // still shown.
            if (task.getException() != null) {
                Log.e(PublicNameActivity.TAG,
                        "error creating dynamic link",
                        task.getException());
                CrashLogger.logException(task.getException());
            }
            profileSaveListener.intakeListener.unit
                    .team.user.connection.activity.showStartError();
        } else {
            final ShortDynamicLink shortLinkObj =
                    task.getResult();
            final Uri shortLink = shortLinkObj == null ?
                    null : shortLinkObj.getShortLink();
            // Each stage may be null. For a short link whose path is /AbC1 the suffix is AbC1,
            // while a link with no path gives null and is treated as failure.
            final String shortLinkSuffix = shortLink == null ?
                    null : shortLink.getLastPathSegment();
            if (TextUtils.isEmpty(shortLinkSuffix)) {
                profileSaveListener.intakeListener.unit.team.user
                        .connection.activity.showStartError();
            } else {
                userData.setShortLinkSuffix(shortLinkSuffix);
                PublicNameActivity.saveUserData(
                        profileSaveListener.intakeListener.unit
                                .team.user.connection.activity,
                        userData,
                        profileSaveListener.intakeListener.unit
                                .team.flags,
                        profileSaveListener.intakeListener.unit
                                .profile);
            }
        }
    }
}
