/*
 * Checks that the game starts its sounds only while sound is on and stops all four players when
 * play pauses. The players are read from MainCanvas by reflection and, on the event thread,
 * swapped for proxies that record every call as the method name and the player's index.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
	@Test
	public void theFourSoundsPlayWhileSoundIsOnAndStopWhenPlayPauses() throws Exception {
		MainCanvas canvas = Phone.toMenu();
		Field field = MainCanvas.class.getDeclaredField("players");
		field.setAccessible(true);
		// The same array the canvas uses, so setting its elements below swaps the players the game
		// calls.
		Player[] players = (Player[]) field.get(canvas);
		for (int i = 0; i < 4; i++) {
			assertNotNull("player " + i + " is made from its sound", players[i]);
		}
		// The emulator's players tell nothing when they start, so each is swapped for one that
		// writes down what the game asks of it.
		List<String> asked = new ArrayList<String>();
		Phone.ui(() -> {
			for (int i = 0; i < 4; i++) {
				String name = " " + i;
				players[i] = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] { Player.class },
						(player, method, args) -> {
							asked.add(method.getName() + name);
							return null;
						});
			}
			// With sound off, startSound(0) must record nothing, so no start 0 appears in the
			// expected list.
			AppState.soundOn = false;
			canvas.startSound(0);
			AppState.soundOn = true;
		});
		Phone.playLevel(1);
		Phone.ui(() -> canvas.startSound(3));
		Phone.tap(550, 18); // pause
		assertEquals(4, AppState.state);
		// start 1 comes from entering play; start 3 from the call above; pausing then stops every
		// player in index order. The list is read on the event thread, where the proxies add to
		// it.
		Phone.ui(() -> assertEquals("[start 1, start 3, stop 0, stop 1, stop 2, stop 3]", asked.toString()));
	}
}
