/*
 * Replacement for the crop-image library's MonitoredActivity (stubs/): the app only extends it, so
 * it is a plain Activity.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;

public class MonitoredActivity extends Activity {
}
