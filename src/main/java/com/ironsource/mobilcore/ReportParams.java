/*
 * Pairs a parameter name with any value, so several parameters can be passed at once.
 */
package com.ironsource.mobilcore;

final class ReportParams {

	static final class ParamPair {
		final String key;
		final Object value;

		ParamPair(String key, Object value) {
			this.key = key;
			this.value = value;
		}
	}
}
