/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): the result of a registration,
 * which this stand-in never makes.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
