package com.altevia.DKeyboard;

/**
 * Keeps track of the state of a modifier key in the soft keyboard.
 * Transitions between states happen as follows :
 * press -> PRESSING
 * PRESSING, other key pressed -> MOMENTARY
 * release -> RELEASING
 */
class ModifierKeyState {
    public static final int RELEASING = 0;
    public static final int PRESSING = 1;
    public static final int MOMENTARY = 2;

    /**
     * A new key starts released.
     */
    public int mState = RELEASING;
  
    public void onPress() {
        mState = PRESSING;
    }
    
    public void onRelease() {
        mState = RELEASING;
    }
    
    public void onOtherKeyPressed() {
        // Only a held key becomes momentary; once momentary, it stays so until release.
        if (mState == PRESSING) mState = MOMENTARY;
    }

    public boolean isMomentary() {
        return mState == MOMENTARY;
    }
    
    @Override
    public String toString() {
        return "ModifierKeyState:" + mState;
    }
}
