// Stand-in for the ad service's request (not the real ads library): only the Builder that Help
// calls, which builds an empty request for the stand-in AdView.
package com.google.android.gms.ads;

public class AdRequest {
	AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
