package game.jellymania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsara.apphelper.SNSGameHelper;

import org.junit.Test;

import stubs.server.GameServer;

public class LaunchTest extends AppTest {

	@Test
	public void launcherReachesGameActivity() {
		JellyMania act = launch();
		System.out.println("program: game activity " + act.getClass().getName() + " started from " + act.getIntent().getStringExtra("fromActivity"));
		assertEquals("logo", act.getIntent().getStringExtra("fromActivity"));
		assertTrue(act == running());
	}
}
