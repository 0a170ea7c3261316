// Stand-in for Firebase Dynamic Links: long links built from the builder's fields, short links derived from them.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class AndroidParameters {

        private final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {

            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class Builder {

        private static final String SHORT_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

        private Uri link;
        private Uri longLink;
        private String domain;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /** https://<domain>/?link=<link>&apn=<package>, each value url-encoded. */
        public DynamicLink buildDynamicLink() {
            if (domain == null || domain.isEmpty()) {
                throw new IllegalArgumentException("No dynamic link domain set");
            }
            Uri.Builder uri = new Uri.Builder().scheme("https").authority(domain).path("/");
            if (link != null) {
                uri.appendQueryParameter("link", link.toString());
            }
            if (androidParameters != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName);
            }
            return new DynamicLink(uri.build());
        }

        /** https://<domain>/<17 characters of the long link's SHA-256>. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // Unlike Firebase, which has the Dynamic Links service shorten the link over the
            // network, this stub makes the short path locally. Each of the first 17 SHA-256 bytes,
            // read as 0 to 255, picks SHORT_CHARACTERS[byte % 62]. A byte of 200, for example,
            // gives index 14, which is 'O'. The same long link therefore always gives the same
            // short link.
            Uri source = longLink != null ? longLink : buildDynamicLink().getUri();
            if (source.getAuthority() == null || source.getAuthority().isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("Long link has no domain: " + source));
            }
            byte[] hash;
            try {
                hash = MessageDigest.getInstance("SHA-256").digest(source.toString().getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                return Tasks.forException(e);
            }
            StringBuilder suffix = new StringBuilder();
            for (int i = 0; i < 17; i++) {
                suffix.append(SHORT_CHARACTERS.charAt((hash[i] & 0xff) % SHORT_CHARACTERS.length()));
            }
            final Uri shortLink = new Uri.Builder().scheme("https").authority(source.getAuthority())
                    .path(suffix.toString()).build();
            final Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }
    }
}
