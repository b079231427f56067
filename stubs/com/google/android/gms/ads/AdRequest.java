// Stand-in for the ad SDK's AdRequest: no registry here serves that SDK, and ads are not rebuilt.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
