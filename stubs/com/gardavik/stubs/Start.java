package com.gardavik.stubs;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The start: runs the app under Robolectric (the Android host here) on a phone whose Bluetooth is
 * off and that is paired with the dimmer stand-in, opens it through the manifest's launcher intent
 * and prints what its screen shows. Then it takes commands from standard input, one a line, and
 * prints the screen after each (README: "Start").
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result lResult = new JUnitCore().run(Start.class);
		for (Failure lFailure : lResult.getFailures())
			System.err.println(lFailure.getTrace());
		System.exit(lResult.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws IOException {
		Dimmer lDimmer = new Dimmer();
		Phone.pair("Dimmer", Dimmer.ADDRESS);
		Phone lPhone = Phone.start(false);
		System.out.print(lPhone.screen());

		BufferedReader lIn = new BufferedReader(new InputStreamReader(System.in));
		String lLine;
		while (lPhone.isOpen() && (lLine = lIn.readLine()) != null) {
			String[] lCmd = lLine.trim().split(" ", 2);
			String lArg = lCmd.length > 1 ? lCmd[1] : "";
			System.out.println("> " + lLine.trim());
			switch (lCmd[0]) {
			case "menu": lPhone.menu(lArg); break;
			case "tap": lPhone.tap(lArg); break;
			case "type": lPhone.type(lArg); break;
			case "turn": lPhone.turn(Integer.parseInt(lArg)); break;
			case "back": lPhone.back(); break;
			case "wait": lPhone.await(() -> false, Integer.parseInt(lArg)); break;
			case "dimmer":
				lDimmer.reachable = !lArg.equals("away");
				lDimmer.silent = lArg.equals("silent");
				lDimmer.refusing = lArg.equals("refusing");
				System.out.println("  dimmer: level " + lDimmer.level + ", name " + lDimmer.name
						+ ", PIN " + lDimmer.pin);
				break;
			case "":
				break;
			default:
				System.out.println("  commands: menu TITLE | tap TEXT-OR-ID | type TEXT | turn DEGREES"
						+ " | back | wait SECONDS | dimmer ok|away|silent|refusing");
				continue;
			}
			System.out.print(lPhone.screen());
		}
	}
}
