package com.evsara.apphelper;

import android.app.Activity;

/**
 * A loading screen.
 */
public class SnsLoadingActivity extends Activity {
}
