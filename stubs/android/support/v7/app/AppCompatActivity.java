/* Stand-in for the Android support library's AppCompatActivity (not served by any reachable registry): the code only uses plain Activity members. */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
