/*
 * Checks that PackageBroadcaster.sendPackageBroadcast sends a broadcast on each call but raises
 * SdkState.counter only while the static enabled flag is 1, and that the broadcast carries the
 * app's package name as its single extra.
 */
package com.rallerex.android.sdk.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rallerex.android.sdk.core.SdkState;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageBroadcasterTest {
	@Test
	public void broadcastsThePackageNameAndCountsOnlyWhenEnabled() {
		Application app = RuntimeEnvironment.getApplication();
		int counter = SdkState.counter;
		PackageBroadcaster.sendPackageBroadcast(app);
		assertEquals(counter, SdkState.counter);

		// The flag is static, so it is set to 1 for this one call and put back to 0 at once,
		// before any assertion can fail and leave it on.
		PackageBroadcaster.enabled = 1;
		PackageBroadcaster.sendPackageBroadcast(app);
		PackageBroadcaster.enabled = 0;
		assertEquals(counter + 1, SdkState.counter);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Both calls broadcast, the disabled one included, so two intents are recorded and the
		// second one comes from the enabled call.
		assertEquals(2, sent.size());
		Intent intent = sent.get(1);
		assertEquals(1, intent.getExtras().size());
		// The extra's key is not fixed here, so the value is read through the first key of the
		// bundle, which is its only key.
		assertEquals(app.getPackageName(), intent.getExtras().getString(intent.getExtras().keySet().iterator().next()));
	}
}
