package org.welrerio.msp.lcdui;

/**
 * 문자열로 바꾸기
 */
public final class Text {
    private Text() {
    }

    /**
     * 바이트 배열을 문자열로 변환
     *
     * @param b byte[]
     * @return String
     */
    public static String decode(final byte[] b) {
	// Null in gives null out; an empty array returns an empty string without guessing a charset.
	if (b == null)
	    return null;

	// euc-kr인지, utf-8인지 판단한다
	int highBytes = 0;
	for (int i = 0; i < b.length; i++) {
	    if ((b[i] & 0xff) >= 0x80)
		highBytes++;
	}
	// With no byte at or above 0x80 there is nothing to guess, so default decoding is used.
	if (highBytes == 0)
	    return new String(b);

	String str;
	// utf-8인가 검사해본다
	if (isValidUtf8(b)) {
	    // Valid UTF-8 is kept only if it holds a character from the listed ranges. Otherwise, for
	    // example with accented Latin text, it falls through to EUC-KR.
	    str = newString(b, "UTF-8");
	    // 동아시아 문자가 들어있는 UTF-8 문자열만 UTF-8로 취급
	    if (str != null && hasIdeo(str))
		return str;
	}

	// 그 외에는 euc-kr, 8859_1 순서로 새 문자열 생성
	str = newString(b, "EUC-KR");
	if (str != null)
	    return str;
	str = newString(b, "8859_1");
	if (str != null)
	    return str;
	else
	    return new String(b);
    }

    /**
     * UTF-8 판단하는 버전입니다.
     *
     * @param b byte[]
     * @return boolean
     */
    private static boolean isValidUtf8(final byte b[]) {
	int i = 0;
	final int len = b.length;
	while (i < len) {
	    final int x = b[i] & 0xff;
	    if (x < 0x80) {
		// 1바이트
		i++;
		continue;
	    }
	    int extra;
	    int codePoint;
	    if (x >= 0xC2 && x <= 0xDF) {
		// 2바이트
		extra = 1;
		codePoint = x & 0x1F;
	    } else if (x >= 0xE0 && x <= 0xEF) {
		// 3바이트
		extra = 2;
		codePoint = x & 0x0F;
	    } else if (x >= 0xF0 && x <= 0xF4) {
		// 4바이트
		extra = 3;
		codePoint = x & 0x07;
	    } else {
		return false;
	    }
	    // All continuation bytes must fit. With len 3, i 1 and extra 2, 3 > 2 rejects the cut-off
	    // sequence.
	    if (i + extra > len - 1)
		return false;
	    for (int k = 1; k <= extra; k++) {
		final int next = b[i + k] & 0xff;
		if ((next & 0xC0) != 0x80)
		    return false;
		codePoint = codePoint << 6 | next & 0x3F;
	    }
	    // 필요 이상으로 긴 인코딩은 거부
	    if (extra == 1 && codePoint < 0x80)
		return false;
	    // E0 80 80 decodes to 0 here and is rejected as overlong.
	    if (extra == 2 && codePoint < 0x800)
		return false;
	    if (extra == 3 && codePoint < 0x10000)
		return false;
	    if (codePoint > 0x10FFFF)
		return false;
	    // 서로게이트 영역은 거부
	    if (codePoint >= 0xD800 && codePoint <= 0xDFFF)
		return false;
	    i += extra + 1;
	}
	return true;
    }

    private static boolean hasIdeo(final String str) {
	final int len = str.length();
	for (int i = 0; i < len; i++) {
	    final char c = str.charAt(i);
	    if (c >= 0x4E00 && c <= 0x9FFF) {
		// 한문, 일본 한자
		return true;
	    }
	    if (c >= 0x3000 && c <= 0x303F) {
		// CJK 심볼과 구두점
		return true;
	    }
	    if (c >= 0xFF00 && c <= 0xFFEF) {
		// Half-width and Full-width Forms
		return true;
	    }
	    if (c >= 0x3040 && c <= 0x30FF) {
		// 히라가나, 카타카나
		return true;
	    }
	    if (c >= 0xAC00 && c <= 0xD7A3) {
		// 한글 완성형
		return true;
	    }
	    if (c >= 0x1100 && c <= 0x11FF) {
		// 한글 자모
		return true;
	    }
	    if (c >= 0x3130 && c <= 0x318F) {
		// 한글 자모
		return true;
	    }
	    if (c >= 0x2000 && c <= 0x206F) {
		// General Punctuation
		return true;
	    }
	}
	return false;
    }

    /**
     * Any failure, including an unknown charset name, gives null so the caller tries the next
     * encoding.
     */
    private static String newString(final byte[] b, final String enc) {
	try {
	    return new String(b, enc);
	} catch (final Throwable e) {
	    return null;
	}
    }

}
