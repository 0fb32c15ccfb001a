/*
 * Game entry activity; all its behaviour comes unchanged from AppBaseActivity.
 */
package game.jellymania;

import com.evsara.apphelper.AppBaseActivity;

public class JellyMania extends AppBaseActivity {
}
