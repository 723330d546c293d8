/*
 * Masks text character by character: each of the 95 printable ASCII characters, space through '~',
 * maps to '*', and other characters show unchanged. The static tables are built once and shared.
 */
package com.belmedor.zhengzhouxing.view;

import android.text.method.ReplacementTransformationMethod;

/**
 * 密码输入：可见字符均显示为 *
 */
public class WordReplacement extends ReplacementTransformationMethod {
	private static final char[] ORIGINAL = new char[95];
	private static final char[] REPLACEMENT = new char[95];

	static {
		for (int i = 0; i < ORIGINAL.length; i++) {
			ORIGINAL[i] = (char) (' ' + i);
			REPLACEMENT[i] = '*';
		}
	}

	@Override
	protected char[] getOriginal() {
		return ORIGINAL;
	}

	@Override
	protected char[] getReplacement() {
		return REPLACEMENT;
	}
}
