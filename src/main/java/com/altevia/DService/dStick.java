/*
 * Holds the tuning of one stick or directional pad: type, coverage, direction, offset scale with
 * its increment, offset time with its decrement, external device and left/right/center side. Each
 * constructor fills these fields its own way; the three-argument one takes the offset values from
 * setDefault by pad type. The LABEL strings are two-line captions split by the platform line
 * separator.
 */
package com.altevia.DService;

public class dStick {
	
	int mType;
	int mCoverage;
	int mDirection = 3;
	int mOffsetScale = 1;
	int mOffsetScaleInc;
	int mOffsetTime;
	int mOffsetTimeDec;
	int mExtDev;	
	int mLR = -1;
	int mRepeat = -1;

	public static final int LR_LEFT   = 0;
	public static final int LR_RIGHT  = 1;
	public static final int LR_CENTER = 2;
	
	public static final String LABEL_MOUSE = "Mouse";
	public static final String LABEL_POINTING = "Object" + System.getProperty("line.separator") + "( Pointing )";
	public static final String LABEL_DRAGGING = "Object" + System.getProperty("line.separator") + "( Dragging )";
	public static final String LABEL_VIEW_WHOLE = "View" + System.getProperty("line.separator") + "( Full )";
	public static final String LABEL_VIEW_LOCAL = "View" + System.getProperty("line.separator") + "( Local )";

	public static final int MAX_OFFSET_SCALE = 10;

	public dStick() {

	}
	
	/**
	 * Offset scale follows the display scale: DService.mScale 1.5 rounds to 2, giving 4.
	 */
	dStick(int aDirection) {
		mType           = 1;
		mCoverage       = 0;
		mDirection      = aDirection;
		mOffsetScale    = Math.round(DService.mScale) * 2;
		mOffsetScaleInc = 5;
		mOffsetTime     = 0;
		mOffsetTimeDec  = 5;
	}
	
	dStick(int aDevice, int aDPadType, int aLR) {
		mExtDev      = aDevice;
		mType        = aDPadType;
		mLR          = aLR;
		mCoverage    = 0;
		mDirection   = 1;
		setDefault(aDPadType);
	}
	
	/**
	 * Every value comes from the caller, while mDirection keeps its initial 3 and mRepeat its -1.
	 */
	dStick(int aDevice, int aType, int aLR, int aCoverage, int aOffsetScale, int aOffsetInc, int aOffsetTime, int aOffsetTimeDec) {
		mExtDev         = aDevice;
		mType           = aType;
		mLR             = aLR;
		mCoverage       = aCoverage;
		mOffsetScale    = aOffsetScale;
		mOffsetScaleInc = aOffsetInc;
		mOffsetTime     = aOffsetTime;
		mOffsetTimeDec  = aOffsetTimeDec;
	}

	/**
	 * Type 1 sets scale 10, increment 0, time 10, decrement 10; types 2 and 3 set scale 1,
	 * increment 0, time 17, decrement 1; any other type sets scale 1 and the other three to 0.
	 */
	void setDefault(int aDPadType) {
		if (aDPadType == 1) {
			mOffsetScale    = MAX_OFFSET_SCALE;
			mOffsetScaleInc = (0 * MAX_OFFSET_SCALE);
			mOffsetTime     = MAX_OFFSET_SCALE;
			mOffsetTimeDec  = (0 * MAX_OFFSET_SCALE) + MAX_OFFSET_SCALE;
		} else if (aDPadType == 3 | aDPadType == 2) {
			mOffsetScale    = (int)(0.1*  MAX_OFFSET_SCALE);
			mOffsetScaleInc = (0 * (MAX_OFFSET_SCALE-mOffsetScale));
			mOffsetTime     = 17;
			mOffsetTimeDec  = (int)(0.1 * MAX_OFFSET_SCALE);
		} else {
			mOffsetScale    = (int)(0.1*  MAX_OFFSET_SCALE);	// 0.1*10 = 1
			mOffsetScaleInc = (0 * (MAX_OFFSET_SCALE-mOffsetScale));
			mOffsetTime     = (int)(0.0*(MAX_OFFSET_SCALE*MAX_OFFSET_SCALE));
			mOffsetTimeDec  = 0;
		}
	}
}
