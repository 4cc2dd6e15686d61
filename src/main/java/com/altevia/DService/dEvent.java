package com.altevia.DService;

public class dEvent {
    int mType;
    int mCode;
    int mValue;
    long mTimeInterval;   // 이벤트 발생 시간 간격
}
