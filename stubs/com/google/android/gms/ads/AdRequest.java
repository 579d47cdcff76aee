// Stand-in for Google Mobile Ads (AdRequest): a plain stand-in, the real ad service can't be reached here.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest(Builder builder) {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
