package net.ixleria.mobilelibrary.mine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import stub.StandInServer;

/** Pumps the paused main looper until the stand-in has had no new request for a while. */
final class Settle {

	private Settle() {
	}

	static void settle(StandInServer server) throws InterruptedException {
		for (int quiet = 0, seen = -1; quiet < 20; quiet = server.received.size() == seen ? quiet + 1 : 0) {
			seen = server.received.size();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
