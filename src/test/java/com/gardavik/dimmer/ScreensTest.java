/*
 * Drives the whole app under Robolectric through Phone, which opens screens, taps, types and turns
 * the wheel. The app talks to a Dimmer that answers its frames over a shadowed Bluetooth socket.
 * JUnit makes a new instance per test, so each test gets a fresh Dimmer and builds its own Phone.
 * Checks are on what a person sees (texts, background drawables, toasts, dialogs) and on what
 * BTMngr and PrefMngr report. The Dimmer answers on its own thread, so anything that depends on it
 * is waited for with await, which keeps running the main looper between checks.
 */
package com.gardavik.dimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.gardavik.bluetooth.BTMngr;
import com.gardavik.stubs.Dimmer;
import com.gardavik.stubs.Phone;
import com.gardavik.utils.PrefMngr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** What the app does for its user, each through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Creating it makes it the dimmer in reach before any connection; tests set its fields to
	 * shape its replies.
	 */
	private final Dimmer mDimmer = new Dimmer();
	private Phone mPhone;

	@After
	public void dropLink() {
		// BTMngr is reached through static calls, so a connection left open by one test would
		// otherwise carry into the next.
		BTMngr.desconecta();
	}

	private String text(int lId) {
		return ((TextView) mPhone.top().findViewById(lId)).getText().toString();
	}

	private int background(int lId) {
		// Backgrounds are compared by the drawable resource they were made from, which tells the
		// connected look (fondo) from the off look (fondo_off).
		return shadowOf(mPhone.top().findViewById(lId).getBackground()).getCreatedFromResId();
	}

	/** Whether a dialog whose message begins so was shown */
	private static boolean dialogShown(String lMessage) {
		// Looks at every dialog shown during the test, so an alert that has already closed still
		// counts, unlike Phone.dialog().
		for (Dialog lDialog : ShadowDialog.getShownDialogs())
			if (lDialog instanceof AlertDialog && String.valueOf(
					shadowOf((AlertDialog) lDialog).getMessage()).startsWith(lMessage))
				return true;
		return false;
	}

	private void await(String lWhat, BooleanSupplier lCondition, int lSeconds) {
		assertTrue(lWhat, mPhone.await(lCondition, lSeconds));
	}

	/** Starts with Bluetooth on, paired with the dimmer, and connects to it through the menu */
	private void connect() {
		Phone.pair("Dimmer", Dimmer.ADDRESS);
		mPhone = Phone.start(true);
		pickDimmer();
	}

	/** Picks the dimmer from the menu's device list and waits until its level shows */
	private void pickDimmer() {
		mPhone.menu("Conectar");
		mPhone.tap("Dimmer");
		// The wheel text must also equal the Dimmer's level. Since the app can learn that level
		// only from the Dimmer, a match proves the link carries replies, not just that the socket
		// opened.
		await("connected", () -> BTMngr.isConectado() && text(R.id.txtSelector).equals(mDimmer.level + " %"), 5);
	}

	@Test
	public void startSwitchesBluetoothOnAndShowsTheDisconnectedScreen() {
		// Bluetooth is off at start, so the app has to switch it on itself.
		mPhone = Phone.start(false);

		assertEquals("DoMain", mPhone.top().getClass().getSimpleName());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals("Desconectado", text(R.id.txtNombreDisp));
		assertEquals("0 %", text(R.id.txtSelector));
		assertEquals(R.drawable.fondo_off, background(R.id.mainLinearLayout));
		assertEquals(R.drawable.rueda_off, background(R.id.viewSelector));
		assertEquals(R.drawable.boton_exit_off, background(R.id.btnExit));
	}

	@Test
	public void startWithoutBluetoothWarns() {
		// Without an adapter, Phone.start sets no state. The app must warn with a toast and still
		// show the disconnected screen.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		mPhone = Phone.start(false);

		assertEquals("Atención: no se pudo activar el bluetooth", ShadowToast.getTextOfLatestToast());
		assertEquals("Desconectado", text(R.id.txtNombreDisp));
	}

	@Test
	public void connectShowsTheDimmersLevelAndSavesTheDevice() {
		mDimmer.level = 42;
		// A second bonded device makes the list two rows long, so picking by the text "Dimmer"
		// checks that the tap maps to the right device.
		Phone.pair("Otro", "00:12:6F:00:00:02");
		connect();

		assertEquals("Dimmer", text(R.id.txtNombreDisp));
		assertEquals(R.drawable.fondo, background(R.id.mainLinearLayout));
		assertNull(Phone.dialog());
		assertEquals(Dimmer.ADDRESS, PrefMngr.getAddrUltDispConectado());
		assertEquals("Dimmer", PrefMngr.getNombreUltDispConectado());
	}

	@Test
	public void deviceListSaysWhenNoneIsPairedAndBackPicksNone() {
		mPhone = Phone.start(true);
		mPhone.menu("Conectar");
		// With nothing bonded, the only row is the placeholder, and tapping it must leave the list
		// open.
		mPhone.tap("No hay dispositivos vinculados");
		assertEquals("DoDeviceList", mPhone.top().getClass().getSimpleName());

		// Back returns no data, so the main screen must not begin a connection.
		mPhone.back();
		assertEquals("Desconectado", text(R.id.txtNombreDisp));
		assertFalse(BTMngr.isPetConIniciada());
	}

	@Test
	public void failedConnectionsWarnAndTheFifthAsksToRestartBluetooth() {
		mDimmer.reachable = false;
		Phone.pair("Dimmer", Dimmer.ADDRESS);
		mPhone = Phone.start(true);
		// Every attempt fails because the Dimmer is out of reach. After each of the first four,
		// the toast is cleared so the next await sees a new one rather than the old.
		for (int i = 1; i <= 5; i++) {
			mPhone.menu("Conectar");
			mPhone.tap("Dimmer");
			if (i < 5) {
				await("failure " + i, () -> "Error en la conexion".equals(ShadowToast.getTextOfLatestToast()), 5);
				assertEquals("Desconectado", text(R.id.txtNombreDisp));
				assertEquals(R.drawable.fondo_off, background(R.id.mainLinearLayout));
				ShadowToast.reset();
			}
		}
		await("fifth failure", () -> dialogShown("Se han realizado 5 intentos de conexión sin éxito"), 5);
		// The fifth failure brings a dialog instead of the toast; the reset after the fourth is
		// what lets this null check prove it.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectingWhileBluetoothIsOffFailsAndTheNextConnects() {
		Phone.pair("Dimmer", Dimmer.ADDRESS);
		mPhone = Phone.start(true);
		mPhone.menu("Conectar");
		// Bluetooth goes off after the list is open, so the socket is asked for while it is off,
		// and the device shadow throws.
		BluetoothAdapter.getDefaultAdapter().disable();
		mPhone.tap("Dimmer");
		await("failure", () -> "Error en la conexion".equals(ShadowToast.getTextOfLatestToast()), 5);
		assertEquals("Desconectado", text(R.id.txtNombreDisp));

		// Turning it back on must let the next pick connect without restarting the app.
		BluetoothAdapter.getDefaultAdapter().enable();
		pickDimmer();
	}

	@Test
	public void dimmingSendsEachStepAndSavesWhenLeft() {
		mDimmer.level = 42;
		connect();

		// 1 % each 5 degrees or a little more, as the finger's moves fall
		mPhone.turn(56);
		// Turning clockwise from 42 may end anywhere from 50 to 52, depending on how the moves
		// fall in time. The Dimmer must then match exactly the value shown.
		final int lShown = Integer.parseInt(text(R.id.txtSelector).replace(" %", ""));
		assertTrue(lShown + " %", lShown >= 50 && lShown <= 52);
		await("dimmer at the level shown", () -> mDimmer.level == lShown, 2);
		// savedLevel starts at -1, so a match means a save arrived after the turn; it gets the
		// longer wait.
		await("saved", () -> mDimmer.savedLevel == lShown, 4);
	}

	@Test
	public void wheelStaysWithin0And100() {
		mDimmer.level = 98;
		connect();
		// 40 degrees from 98 would pass 100, so the wheel must stop at 100 and send 100.
		mPhone.turn(40);
		assertEquals("100 %", text(R.id.txtSelector));
		await("dimmer at 100", () -> mDimmer.level == 100, 2);

		mDimmer.level = 2;
		pickDimmer();
		// reconnecting while connected keeps the connected screen
		assertEquals("Dimmer", text(R.id.txtNombreDisp));
		assertEquals(R.drawable.fondo, background(R.id.mainLinearLayout));
		mPhone.turn(-40);
		assertEquals("0 %", text(R.id.txtSelector));
		await("dimmer at 0", () -> mDimmer.level == 0, 2);
	}

	@Test
	public void silentDimmerIsDroppedFromTheMainScreen() {
		connect();
		// Going silent after connecting, the Dimmer still reads frames but never answers. The app
		// must notice on its own within 10 s.
		mDimmer.silent = true;

		await("alert", () -> dialogShown("El dispositivo no responde correctamente"), 10);
		assertFalse(BTMngr.isConectado());
		assertEquals("Desconectado", text(R.id.txtNombreDisp));
		assertEquals(R.drawable.fondo_off, background(R.id.mainLinearLayout));
	}

	@Test
	public void silentDimmerIsDroppedFromTheSettingsScreen() {
		connect();
		mPhone.menu("Ajustes");
		mDimmer.silent = true;

		await("alert", () -> dialogShown("El dispositivo no responde correctamente"), 10);
		// The alert comes over the settings screen, which stays in front and switches to its
		// disconnected look.
		assertEquals("DoAjustes", mPhone.top().getClass().getSimpleName());
		assertEquals("Desconectado", text(R.id.txtModelo));
		assertEquals(View.GONE, mPhone.top().findViewById(R.id.txtHWFW).getVisibility());
	}

	@Test
	public void settingsShowModelAndVersionsWhenConnected() {
		connect();
		mPhone.menu("Ajustes");

		// Read from the Dimmer's defaults: model 1, and versions 1, 2, 3, 4 shown as HW 1.2 and FW
		// 3.4.
		assertEquals("DIM-12DC-1CH", text(R.id.txtModelo));
		assertEquals("HW: 1.2   FW: 3.4", text(R.id.txtHWFW));
	}

	@Test
	public void settingsSayDisconnectedAndOpenTheWebAddress() {
		mPhone = Phone.start(true);
		mPhone.menu("Ajustes");
		assertEquals("Desconectado", text(R.id.txtModelo));
		assertEquals(View.GONE, mPhone.top().findViewById(R.id.txtHWFW).getVisibility());

		// The link is found by its view id name. The page belongs to another app, so Phone only
		// records the intent.
		mPhone.tap("txtDirWeb");
		Intent lOpened = mPhone.opened.get(0);
		assertEquals(Intent.ACTION_VIEW, lOpened.getAction());
		assertEquals("http://www.fabricante.example", lOpened.getDataString());
	}

	@Test
	public void autoconnectReconnectsWhenBluetoothComesOn() {
		mDimmer.level = 30;
		Phone.pair("Dimmer", Dimmer.ADDRESS);
		mPhone = Phone.start(true);
		mPhone.menu("Ajustes");
		mPhone.tap("checkBoxAutoconectar");
		mPhone.back();
		// no dimmer saved yet to reconnect to
		assertNull(Phone.dialog());
		assertEquals("Desconectado", text(R.id.txtNombreDisp));
		// Connecting saves the dimmer. Exit then closes both the app and the link, leaving
		// autoconnect and the saved device for the next start.
		pickDimmer();
		mPhone.tap("Salir");
		assertFalse(mPhone.isOpen());
		assertFalse(BTMngr.isConectado());

		mDimmer.level = 70;
		// The level changed while the app was closed, so showing 70 proves the restart read it
		// from the Dimmer. Bluetooth starts off here and must end on.
		mPhone = Phone.start(false);
		assertTrue(dialogShown("Conectando con Dimmer"));
		await("reconnected", () -> BTMngr.isConectado() && text(R.id.txtSelector).equals("70 %"), 5);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals("Dimmer", text(R.id.txtNombreDisp));
	}

	/** Connects, opens the settings and the change screen behind the given button */
	private void openChange(String lButton) {
		connect();
		mPhone.menu("Ajustes");
		mPhone.tap(lButton);
	}

	private void awaitWirelessSettings() {
		// The request for Android's wireless settings is expected as the first intent the app sent
		// out.
		await("wireless settings", () -> !mPhone.opened.isEmpty()
				&& Settings.ACTION_WIRELESS_SETTINGS.equals(mPhone.opened.get(0).getAction()), 8);
	}

	@Test
	public void changeNameRenamesTheDimmerAndDropsTheLink() {
		openChange("btnCambiarName");
		mPhone.type("Salon");
		mPhone.tap("btnConfirmacionCambiarName");

		await("renamed", () -> "Salon".equals(mDimmer.name) && !BTMngr.isConectado(), 5);
		assertTrue(ShadowToast.showedToast("Nombre cambiado correctamente\nApague el Dimmer y reinicielo transcurridos 20 segundos"));
		assertEquals("Salon", PrefMngr.getNombreUltDispConectado());
		awaitWirelessSettings();
	}

	@Test
	public void changeNameRefusesEmptyAndLongNamesAndCancelChangesNothing() {
		openChange("btnCambiarName");
		// First empty, then 21 characters, one over the limit; both are refused before anything is
		// sent, and the change screen stays open.
		mPhone.tap("btnConfirmacionCambiarName");
		assertEquals("Debe indicar un nuevo nombre", ShadowToast.getTextOfLatestToast());
		mPhone.type("123456789012345678901");
		mPhone.tap("btnConfirmacionCambiarName");
		assertEquals("El nombre no puede exceder los 20 caracteres", ShadowToast.getTextOfLatestToast());
		assertEquals("DoCambiarNombre", mPhone.top().getClass().getSimpleName());

		mPhone.tap("btnCancelar");
		assertEquals("DoAjustes", mPhone.top().getClass().getSimpleName());
		assertNull(mDimmer.name);
		assertTrue(BTMngr.isConectado());
	}

	@Test
	public void changesNeedAConnection() {
		mPhone = Phone.start(true);
		mPhone.menu("Ajustes");
		// Without a link, the app warns and goes back to the main screen rather than opening the
		// change screen.
		mPhone.tap("btnCambiarPin");

		assertEquals("Disculpe. Necesita estar conectado para realizar esta acción", ShadowToast.getTextOfLatestToast());
		assertEquals("DoMain", mPhone.top().getClass().getSimpleName());
	}

	@Test
	public void changePinSetsTheDimmersPinAndDropsTheLink() {
		openChange("btnCambiarPin");
		mPhone.type("123");
		mPhone.tap("btnConfirmacionCambiarPin");
		assertEquals("El pin debe ser de 4 dígitos", ShadowToast.getTextOfLatestToast());

		mPhone.type("1234");
		mPhone.tap("btnConfirmacionCambiarPin");
		await("PIN set", () -> "1234".equals(mDimmer.pin) && !BTMngr.isConectado(), 5);
		assertTrue(ShadowToast.showedToast("PIN cambiado correctamente.\nApague el Dimmer y reinicielo transcurridos 20 segundos"));
		awaitWirelessSettings();
	}

	@Test
	public void changesRefusedByTheDimmerAreReported() {
		// A refusing Dimmer still sets levels and answers reads, but answers 0x66 to the name and
		// PIN changes.
		mDimmer.refusing = true;
		openChange("btnCambiarName");
		mPhone.type("Salon");
		mPhone.tap("btnConfirmacionCambiarName");
		await("name refused", () -> "No se pudo cambiar el nombre".equals(ShadowToast.getTextOfLatestToast()), 5);
		assertEquals("Dimmer", PrefMngr.getNombreUltDispConectado());

		// The refused rename leaves the link up and the settings screen in front, so the PIN
		// button is there to tap next.
		mPhone.tap("btnCambiarPin");
		mPhone.type("1234");
		mPhone.tap("btnConfirmacionCambiarPin");
		await("PIN refused", () -> "No se pudo cambiar el PIN".equals(ShadowToast.getTextOfLatestToast()), 5);
		assertTrue(BTMngr.isConectado());
		assertNull(mDimmer.name);
		assertNull(mDimmer.pin);
	}

	@Test
	public void exitSwitchesOffTheBluetoothItSwitchedOn() {
		// Bluetooth starts off, so the app switched it on and must switch it off again on exit.
		mPhone = Phone.start(false);
		mPhone.tap("Salir");

		assertTrue(dialogShown("Cerrando bluetooth"));
		assertFalse(mPhone.isOpen());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void exitLeavesOnTheBluetoothThatWasOn() {
		// Bluetooth was already on at start, so exit drops the link but leaves the adapter on.
		connect();
		mPhone.tap("Salir");

		assertFalse(mPhone.isOpen());
		assertFalse(BTMngr.isConectado());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}
}
