/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a pass-through message, which
 * this stand-in never delivers.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
