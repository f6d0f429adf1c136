/*
 * Sends a broadcast carrying the app's package name, using an action and an extra key that are
 * built once at class load. The static initializer fills a two-entry table by XOR-transforming two
 * source strings. sendPackageBroadcast reuses one shared Intent and bumps SdkState.counter when
 * enabled is nonzero.
 */
package com.rallerex.android.sdk.broadcast;

import android.content.Context;
import android.content.Intent;

import com.rallerex.android.sdk.core.SdkState;

public class PackageBroadcaster {
    private static final String[] stringTable;
    /**
     * This Intent is shared across calls, so each send overwrites the extra and action left by the
     * previous one.
     */
    private static final Intent broadcastIntent = new Intent();
    public static int enabled = 0;

    static {
        String[] strings = new String[2];
        String s = "";
        int stringIndex = 0;
        while (true) {
            char chars[] = s.toCharArray();
            int charsLength = chars.length;
            int i2 = 0;
            // XOR every character with a five-value rolling key
            while (charsLength > i2) {
                int key;
                // The key cycles by position: the sixth character (i2 = 5) reuses the key of the
                // first.
                switch (i2 % 5) {
                    case 0:
                        key = 98;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 46;
                        break;
                    case 3:
                        key = 103;
                        break;
                    default:
                        key = 104;
                        break;
                }
                chars[i2] = (char) (key ^ chars[i2]);
                i2++;
            }
            strings[stringIndex] = new String(chars).intern();
            // The loop runs exactly twice. Pass 0 fills index 0, then the index switches to 1, and
            // the second pass breaks after storing that entry.
            if (stringIndex == 1) {
                break;
            }
            s = "";
            stringIndex = 1;
        }
        stringTable = strings;
    }

    public static void sendPackageBroadcast(Context context) {
        // enabled is read before sending, so the counter follows the flag's value at the start of
        // the call.
        int flag = enabled;
        String packagename;
        packagename = context.getPackageName();
        broadcastIntent.putExtra(stringTable[0], packagename);
        broadcastIntent.setAction(stringTable[1]);
        context.sendBroadcast(broadcastIntent);
        if (flag != 0) {
            SdkState.counter++;
        }
    }
}
