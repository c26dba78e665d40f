/*
 * Integer result codes; JSCallbackAction puts OK into every result and uses Error as the
 * pageAppear custom code.
 */
package com.nornemex.shop;

public final class OperationResult {
	public static final int OperationResultOK = 1;
	public static final int OperationResultError = 0;
	public static final int OperationResultUnknow = -1;
	public static final int OperationResultWarning = 2;
	public static final int OperationResultUnsecurity = 3;
	public static final int OperationResultSecurity = 4;
}
