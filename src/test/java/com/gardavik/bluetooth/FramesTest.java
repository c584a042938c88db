/*
 * Checks the int-array frames that CommandFactory builds and ResponseParser reads. The encoder
 * checks fix each command code and payload, and that a frame built earlier leaves nothing in a
 * later one. The decoder checks fix which command code each parser accepts, and what it gives for
 * a reply to another command or for null.
 */
package com.gardavik.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardavik.utils.FactoryData;

import org.junit.Test;

/** The dimmer's frames: 0xAA, command, payload length, payload, 0x0A. */
public class FramesTest {

	@Test
	public void commandFramesCarryTheirPayload() {
		assertArrayEquals(new int[] {0xAA, 0x03, 0x01, 57, 0x0A}, CommandFactory.getCmd_SendValue(57));
		assertArrayEquals(new int[] {0xAA, 0x04, 0x00, 0x0A}, CommandFactory.getCmd_GetValue());
		assertArrayEquals(new int[] {0xAA, 0x02, 0x00, 0x0A}, CommandFactory.getCmd_GetFactoryValues());
		assertArrayEquals(new int[] {0xAA, 0x08, 0x00, 0x0A}, CommandFactory.getCmd_SaveValue());
		// Built first so that the 1234 frame proves none of the earlier PIN's digits carry over.
		CommandFactory.getCmd_SetNewPin("9876");
		assertArrayEquals(new int[] {0xAA, 0x07, 0x04, '1', '2', '3', '4', 0x0A}, CommandFactory.getCmd_SetNewPin("1234"));
	}

	@Test
	public void nameFrameIsZeroPaddedOverAnEarlierLongerName() {
		// The 20-character name fills the 21-byte name field first. Salon must then overwrite the
		// remaining bytes with zeros: 3 header bytes, 5 letters at indices 3 to 7, 16 zeros, and
		// 0x0A at index 24.
		CommandFactory.getCmd_SetNewName("Dormitorio principal");
		int[] lFrame = CommandFactory.getCmd_SetNewName("Salon");

		int[] lExpected = new int[25];
		lExpected[0] = 0xAA;
		lExpected[1] = 0x06;
		lExpected[2] = 21;
		System.arraycopy(new int[] {'S', 'a', 'l', 'o', 'n'}, 0, lExpected, 3, 5);
		lExpected[24] = 0x0A;
		assertArrayEquals(lExpected, lFrame);
	}

	@Test
	public void getReplyGivesTheLevelOnlyForCommand4() {
		assertEquals(63, ResponseParser.parseGetResponse(new int[] {0xAA, 0x04, 0x01, 63, 0x0A}));
		assertEquals(-1, ResponseParser.parseGetResponse(new int[] {0xAA, 0x88, 0x00, 0x0A}));
		// A null reply gives 99, which tells it apart from the -1 of a reply to another command.
		assertEquals(99, ResponseParser.parseGetResponse(null));
	}

	@Test
	public void changeRepliesAreOkOnlyFor0x88() {
		assertTrue(ResponseParser.parseGenericRespons(new int[] {0xAA, 0x88, 0x00, 0x0A}));
		assertFalse(ResponseParser.parseGenericRespons(new int[] {0xAA, 0x66, 0x00, 0x0A}));
		assertFalse(ResponseParser.parseGenericRespons(null));
	}

	@Test
	public void factoryReplyGivesVersionsAndModel() {
		FactoryData lData = new FactoryData();
		// Before the model byte, the four payload bytes read as HW version 2, revision 0, FW
		// version 1, revision 7. Model code 1 has a name; code 3 gives UNDEFINED.
		assertTrue(ResponseParser.parseFactoryInformation(lData,
				new int[] {0xAA, 0x02, 0x08, 0, 0, 0, 2, 0, 1, 7, 1, 0x0A}));
		assertEquals("DIM-12DC-1CH", lData.getModelo());
		assertEquals("HW: 2.0   FW: 1.7", lData.getHW_FW_Info());

		assertTrue(ResponseParser.parseFactoryInformation(lData,
				new int[] {0xAA, 0x02, 0x08, 0, 0, 0, 2, 0, 1, 7, 3, 0x0A}));
		assertEquals("UNDEFINED", lData.getModelo());
	}

	@Test
	public void factoryReplyWithAnotherHeaderIsIgnored() {
		FactoryData lData = new FactoryData();
		assertFalse(ResponseParser.parseFactoryInformation(lData,
				new int[] {0xAA, 0x04, 0x08, 0, 0, 0, 2, 0, 1, 7, 1, 0x0A}));
		// Neither a reply to another command nor a null holder fills anything, and both report
		// false.
		assertNull(lData.getModelo());
		assertFalse(ResponseParser.parseFactoryInformation(null,
				new int[] {0xAA, 0x02, 0x08, 0, 0, 0, 2, 0, 1, 7, 1, 0x0A}));
	}
}
