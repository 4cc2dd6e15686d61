package com.android.vending.billing;

import android.content.Context;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers every
 * purchase query as unpaid.
 */
public class BillingStandIn {
	public static boolean isPurchased(Context aContext, String aItemID) {
		return false;
	}
}
