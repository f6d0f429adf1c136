package unigo.utility;

import android.app.Activity;

/**
 * Base of the app's own windows.
 */
public class ActivityEx extends Activity {
}
