/*
 * One static int shared by the whole process, starting at zero.
 */
package com.rallerex.android.sdk.core;

public class SdkState {
    public static int counter;
}
