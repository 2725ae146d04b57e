// Stand-in for emoji2's FontRequestEmojiCompatConfig (obfuscated emoji2.text.l_2): its metadata loader is a package-private class with private members, so the merged TaskRunner names this stand-in; it finds no emoji font.
package androidx.emoji2.text;

import android.content.Context;
import android.net.Uri;

import androidx.core.provider.FontsContractCompat;

public class l_2 {

    /** Loads the emoji font's metadata from a font provider (FontRequestMetadataLoader). */
    public static class b_2 {

        /** The context the font is read with. */
        public final Context a;

        /** Guards the callback. */
        public final Object d = new Object();

        /** Told of the loaded metadata or the failure; null once cleaned up. */
        public EmojiCompat.MetadataRepoLoaderCallback h;

        public b_2(Context context, EmojiCompat.MetadataRepoLoaderCallback callback) {
            this.a = context;
            this.h = callback;
        }

        /** The provider's answer for the emoji font: here always "font not found". */
        public FontsContractCompat.FontInfo d() {
            return new FontsContractCompat.FontInfo(Uri.EMPTY, 0, 400, false,
                    FontsContractCompat.Columns.RESULT_CODE_FONT_NOT_FOUND);
        }

        /** Ends the load: the callback is dropped. */
        public void b() {
            synchronized (d) {
                h = null;
            }
        }
    }
}
