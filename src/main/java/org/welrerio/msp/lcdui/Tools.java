/*
 * Translates a raw key code into an internal key value: fixed negative codes map by table, listed
 * codes pass through unchanged, and the rest go through Card.nativeGameAction and a second table.
 */
package org.welrerio.msp.lcdui;

public final class Tools {
    private Tools() {
    }

    /**
     * 키 코드를 내부 키 값으로 변환한다.
     *
     * @param val int
     * @return int
     */
    public static int convertKey(final int val) {
	switch (val) {
	case -8:
	    return 8;
	case -7:
	    return 99;
	case -6:
	    return 90;
	case -5:
	    return 8;
	case -4:
	    return 5;
	case -3:
	    return 2;
	case -2:
	    return 6;
	case -1:
	    return 1;
	case 35:
	case 42:
	case 48:
	case 49:
	case 50:
	case 51:
	case 52:
	case 53:
	case 54:
	case 55:
	case 56:
	case 57:
	    // 번호키값들은 그대로 쓴다
	    return val;
	case 90:
	case 96:
	case 97:
	case 99:
	    return val;
	default:
	    // 게임용 키값
	    int action = 0;
	    // An exception leaves action at 0, so the raw code comes back unchanged; unmatched actions
	    // such as 7 also fall through to val.
	    try {
		action = Card.nativeGameAction(val);
	    } catch (final Exception e) {
	    }
	    if (action <= 0)
		return val;
	    switch (action) {
	    case 1:
		return 1;
	    case 2:
		return 2;
	    case 3:
		return 2;
	    case 4:
		return 2;
	    case 5:
		return 5;
	    case 6:
		return 6;
	    case 8:
		return 8;
	    case 9:
		return 90;
	    case 10:
		return 99;
	    case 11:
		return 8;
	    }
	    return val;
	}
    }

}
