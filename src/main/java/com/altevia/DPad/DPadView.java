package com.altevia.DPad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Directional pad view of the multi pad. dWinMultiPad only declares a slot for two of them
 * (left and right); the pads themselves are drawn by dWinSinglePad.
 */
public class DPadView extends View {

	public DPadView(Context aContext) {
		super(aContext);
	}

	public DPadView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}
}
