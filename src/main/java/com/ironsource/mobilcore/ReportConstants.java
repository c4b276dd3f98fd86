/*
 * Holds the report type and result code enums; result codes carry explicit ints, so RESULT_FAILURE
 * sends 1.
 */
package com.ironsource.mobilcore;

final class ReportConstants {

	// ReportIntent sends the ordinal: append new types, never reorder
	enum ReportType {
		REPORT_TYPE_EVENT, REPORT_TYPE_ERROR
	}

	enum ResultCode {
		RESULT_SUCCESS(0), RESULT_FAILURE(1);

		private final int code;

		ResultCode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
