// Stand-in for Firebase Dynamic Links' DynamicLink (a link service; not served by the registry): links built on the device.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A long dynamic link: the domain prefix with the deep link as its "link" parameter. Its short
 * form is the prefix plus a suffix derived from the long link, so the same link always gets the
 * same short link.
 */
public final class DynamicLink {

    private static final String SUFFIX_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int SUFFIX_LENGTH = 10;

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Uri getLink() {
            return link;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public String getDomainUriPrefix() {
            return domainUriPrefix;
        }

        public DynamicLink buildDynamicLink() {
            checkComplete();
            return new DynamicLink(Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter("link", link.toString()).build());
        }

        /** Fails (as the service would) without a link or a domain prefix. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            try {
                checkComplete();
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
            final Uri longLink = buildDynamicLink().getUri();
            // The short link is made on the device from a hash of the long link, with no network
            // call, unlike Firebase, which asks the link service for it.
            final Uri shortLink = Uri.parse(stripSlash(domainUriPrefix) + "/" + suffixOf(longLink.toString()));
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }

        private void checkComplete() {
            if (link == null) {
                throw new IllegalArgumentException("Link must be set");
            }
            if (domainUriPrefix == null || domainUriPrefix.isEmpty()) {
                throw new IllegalArgumentException("Domain URI prefix must be set");
            }
        }

        private static String stripSlash(String prefix) {
            return prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix;
        }

        private static String suffixOf(String longLink) {
            byte[] digest;
            try {
                digest = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < SUFFIX_LENGTH; i++) {
                sb.append(SUFFIX_CHARS.charAt((digest[i] & 0xff) % SUFFIX_CHARS.length()));
            }
            return sb.toString();
        }
    }
}
