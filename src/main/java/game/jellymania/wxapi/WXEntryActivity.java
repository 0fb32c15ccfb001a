/*
 * Declares an activity that takes all its behavior from BaseWXEntryActivity and adds none.
 */
package game.jellymania.wxapi;

import android.os.Bundle;

import com.evsara.apphelper.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Android requires the super call, which passes the saved state up unchanged.
        super.onCreate(savedInstanceState);
    }
}
