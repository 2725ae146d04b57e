package com.valrato.water.alarm.ui.team;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;

/**
 * Hands the user's invite link to other apps: a share chooser, or the clipboard.
 */
public final class ShareLinkHelper {

    private ShareLinkHelper() {
    }

    /**
     * A chooser for sending the invite link as plain text. Without a link (no team record or no
     * short link yet), the text is the placeholder that the friends list shows.
     */
    public static Intent createShareIntent(Context context, Challenge profile) {
        // Null when there is no team record or no short link yet; the chooser then sends the
        // placeholder text.
        Uri link = Challenge.getDynamicLinkOrNull(profile);
        String text = link == null ? context.getString(R.string.fmt_dynamic_link_placeholder) : link.toString();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.title_invite_friend));
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser wraps the send intent, so the user picks the receiving app each time. Apps
        // that take a subject, such as mail, use the invite title.
        return Intent.createChooser(send, context.getString(R.string.label_share_via));
    }

    /** Puts the link on the clipboard; false when there is no link or no clipboard. */
    public static boolean copyToClipboard(Context context, Uri link) {
        if (link == null) {
            return false;
        }
        // The service lookup can give null. Then nothing is copied and the caller learns it from
        // false.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.title_invite_friend), link.toString()));
        return true;
    }
}
