package com.gardavik.stubs;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Stand-in for the phone around the app under Robolectric (the Android host here), used by the
 * start and the tests. Its Bluetooth adapter (the shadow Adapter) goes through a transition when
 * switched on or off and then broadcasts ACTION_STATE_CHANGED, as Android does and Robolectric's
 * adapter does not; its screens show managed dialogs as Android does (the shadow ManagedDialogs).
 * The rest plays Android's activity stack, which Robolectric does not run by itself: a screen that
 * the app starts is opened, a finished one is closed and its result handed back; and it reads the
 * screen as a person sees it.
 */
public class Phone {

	private static final String PACKAGE = "com.gardavik.dimmer";

	@Implements(BluetoothAdapter.class)
	public static class Adapter extends ShadowBluetoothAdapter {

		@Implementation
		protected boolean enable() {
			return turn(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON);
		}

		@Implementation
		protected boolean disable() {
			return turn(BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF);
		}

		private boolean turn(int lTransition, final int lFinal) {
			setState(lTransition);
			new Handler(Looper.getMainLooper()).post(() -> {
				setState(lFinal);
				// The broadcast carries only EXTRA_STATE, while Android's ACTION_STATE_CHANGED
				// always carries EXTRA_PREVIOUS_STATE as well.
				RuntimeEnvironment.getApplication().sendBroadcast(
						new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
								.putExtra(BluetoothAdapter.EXTRA_STATE, lFinal));
			});
			return true;
		}
	}

	/**
	 * Robolectric's activity shows a managed dialog through onCreateDialog(int) alone, where
	 * Android calls onCreateDialog(int, Bundle), the one the app implements: Android's own
	 * showDialog and removeDialog run instead.
	 */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {

		@RealObject
		private Activity mReal;

		@Implementation
		protected boolean showDialog(int lId, Bundle lArgs) {
			return reflector(AndroidDialogs.class, mReal).showDialog(lId, lArgs);
		}

		@Implementation
		protected void showDialog(int lId) {
			reflector(AndroidDialogs.class, mReal).showDialog(lId);
		}

		@Implementation
		protected void removeDialog(int lId) {
			reflector(AndroidDialogs.class, mReal).removeDialog(lId);
		}
	}

	@ForType(Activity.class)
	interface AndroidDialogs {
		@Direct
		boolean showDialog(int lId, Bundle lArgs);

		@Direct
		void showDialog(int lId);

		@Direct
		void removeDialog(int lId);
	}

	private static class Screen {
		final ActivityController<? extends Activity> mController;
		final int mRequest;

		Screen(ActivityController<? extends Activity> lController, int lRequest) {
			mController = lController;
			mRequest = lRequest;
		}
	}

	private final Deque<Screen> mStack = new ArrayDeque<Screen>();
	/** What the app asked other apps to open (browser, system settings), in order */
	public final List<Intent> opened = new ArrayList<Intent>();
	private int mToastsSeen;
	private int mOpenedSeen;

	/** Pairs the phone with a device of that name and address */
	public static BluetoothDevice pair(String lName, String lAddress) {
		BluetoothAdapter lAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice lDev = lAdapter.getRemoteDevice(lAddress);
		shadowOf(lDev).setName(lName);
		Set<BluetoothDevice> lBonded = new LinkedHashSet<BluetoothDevice>(lAdapter.getBondedDevices());
		lBonded.add(lDev);
		shadowOf(lAdapter).setBondedDevices(lBonded);
		return lDev;
	}

	/** Sets the phone's Bluetooth, if it has any, on or off, then opens the app as the launcher does */
	public static Phone start(boolean lBluetoothOn) {
		BluetoothAdapter lAdapter = BluetoothAdapter.getDefaultAdapter();
		if (lAdapter != null)
			shadowOf(lAdapter).setState(lBluetoothOn ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
		Phone lPhone = new Phone();
		lPhone.open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(PACKAGE), -1);
		lPhone.settle();
		return lPhone;
	}

	public boolean isOpen() {
		return !mStack.isEmpty();
	}

	/** The screen in front */
	public Activity top() {
		return mStack.peek().mController.get();
	}

	private void open(Intent lIntent, int lRequest) {
		Class<? extends Activity> lClass;
		try {
			lClass = Class.forName(lIntent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Screen lBelow = mStack.peek();
		if (lBelow != null)
			lBelow.mController.pause();
		mStack.push(new Screen(Robolectric.buildActivity(lClass, lIntent).setup(), lRequest));
		if (lBelow != null)
			lBelow.mController.stop();
	}

	private void close() {
		Screen lDone = mStack.pop();
		lDone.mController.pause();
		Screen lBelow = mStack.peek();
		if (lBelow != null) {
			lBelow.mController.restart();
			ShadowActivity lResult = shadowOf(lDone.mController.get());
			if (lDone.mRequest >= 0)
				shadowOf(lBelow.mController.get()).callOnActivityResult(lDone.mRequest,
						lResult.getResultCode(), lResult.getResultIntent());
			lBelow.mController.resume();
		}
		lDone.mController.stop().destroy();
	}

	/** Runs what the app has posted, opens the screens it started and closes the finished ones */
	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		IntentForResult lStarted;
		while (isOpen() && (lStarted = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			ComponentName lComp = lStarted.intent.getComponent();
			// Screens of other apps are only recorded in opened and never started. An intent
			// without a component lands there too, where Android would resolve it and launch a
			// matching activity.
			if (lComp != null && PACKAGE.equals(lComp.getPackageName()))
				open(lStarted.intent, lStarted.requestCode);
			else
				opened.add(lStarted.intent);
		}
		while (isOpen() && top().isFinishing())
			close();
	}

	private static void sleep(int lMs) {
		try {
			Thread.sleep(lMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Lets the app run until the condition holds; false if it still doesn't after that long */
	public boolean await(BooleanSupplier lCondition, int lSeconds) {
		long lEnd = System.currentTimeMillis() + lSeconds * 1000L;
		while (true) {
			step();
			if (lCondition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > lEnd)
				return false;
			sleep(20);
		}
	}

	/** Lets the app run for about half a second */
	private void settle() {
		for (int i = 0; i < 25; i++) {
			step();
			sleep(20);
		}
	}

	/** The options menu of the screen in front, as the app fills it */
	private Menu optionsMenu() {
		Menu lMenu = new PopupMenu(top(), top().getWindow().getDecorView()).getMenu();
		// Only onCreateOptionsMenu runs, on a new menu each time. Android keeps the menu between
		// showings and calls onPrepareOptionsMenu before each one, so changes made there never
		// show here.
		top().onCreateOptionsMenu(lMenu);
		return lMenu;
	}

	/** Picks an item of the options menu by its title */
	public void menu(String lTitle) {
		Menu lMenu = optionsMenu();
		for (int i = 0; i < lMenu.size(); i++) {
			MenuItem lItem = lMenu.getItem(i);
			if (lItem.getTitle().toString().equals(lTitle))
				top().onOptionsItemSelected(lItem);
		}
		settle();
	}

	/** The dialog showing, or null */
	public static Dialog dialog() {
		Dialog lDialog = ShadowDialog.getLatestDialog();
		return lDialog != null && lDialog.isShowing() ? lDialog : null;
	}

	/** Taps the view shown with that id name, or whose text begins so; the dialog's first */
	public void tap(String lWhat) {
		View lView = null;
		if (dialog() != null)
			lView = find(dialog().getWindow().getDecorView(), named(lWhat));
		if (lView == null)
			lView = find(top().findViewById(android.R.id.content), named(lWhat));
		if (lView == null)
			throw new IllegalArgumentException("nothing on the screen is " + lWhat);
		if (lView.getParent() instanceof AdapterView) {
			AdapterView<?> lList = (AdapterView<?>) lView.getParent();
			int lPos = lList.getPositionForView(lView);
			lList.performItemClick(lView, lPos, lList.getItemIdAtPosition(lPos));
		} else
			lView.performClick();
		settle();
	}

	private static Predicate<View> named(String lWhat) {
		return lView -> lWhat.equals(idName(lView)) || (lView instanceof TextView
				&& ((TextView) lView).getText().toString().startsWith(lWhat));
	}

	/** The first view shown under lView that is what is looked for, or null */
	private static View find(View lView, Predicate<View> lIs) {
		if (!lView.isShown())
			return null;
		if (lIs.test(lView))
			return lView;
		if (lView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) lView).getChildCount(); i++) {
				View lFound = find(((ViewGroup) lView).getChildAt(i), lIs);
				if (lFound != null)
					return lFound;
			}
		return null;
	}

	private static String idName(View lView) {
		try {
			return lView.getId() == View.NO_ID ? null
					: lView.getResources().getResourceEntryName(lView.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/** Types into the screen's text field */
	public void type(String lText) {
		((EditText) find(top().findViewById(android.R.id.content), lView -> lView instanceof EditText))
				.setText(lText);
		settle();
	}

	/** Drags a finger round the wheel by that many degrees, clockwise when positive */
	public void turn(int lDegrees) {
		View lWheel = find(top().findViewById(android.R.id.content), named("viewSelector"));
		float lCx = lWheel.getWidth() / 2f, lCy = lWheel.getHeight() / 2f, lR = lCy * 0.8f;
		long lDown = SystemClock.uptimeMillis();
		int lSign = lDegrees < 0 ? -1 : 1;
		float lX = lCx, lY = lCy - lR;
		touch(lWheel, lDown, MotionEvent.ACTION_DOWN, lX, lY);
		double lAngle = -90;
		for (int i = 0; i < Math.abs(lDegrees); i++) {
			lAngle += lSign;
			lX = lCx + lR * (float) Math.cos(Math.toRadians(lAngle));
			lY = lCy + lR * (float) Math.sin(Math.toRadians(lAngle));
			touch(lWheel, lDown, MotionEvent.ACTION_MOVE, lX, lY);
			// A finger's moves come some milliseconds apart.
			sleep(10);
			step();
		}
		touch(lWheel, lDown, MotionEvent.ACTION_UP, lX, lY);
		settle();
	}

	private static void touch(View lView, long lDown, int lAction, float lX, float lY) {
		MotionEvent lEvent = MotionEvent.obtain(lDown, SystemClock.uptimeMillis(), lAction, lX, lY, 0);
		lView.dispatchTouchEvent(lEvent);
		lEvent.recycle();
	}

	/** Presses the back key */
	public void back() {
		top().onBackPressed();
		settle();
	}

	/** What the screen shows now, and what appeared since the last look */
	public String screen() {
		StringBuilder lOut = new StringBuilder();
		if (!isOpen())
			return "(the app is closed)\n";
		lOut.append("== ").append(top().getClass().getSimpleName()).append(": ")
				.append(top().getTitle()).append('\n');
		describe(top().findViewById(android.R.id.content), lOut);
		Menu lMenu = optionsMenu();
		if (lMenu.size() > 0) {
			lOut.append("  menu:");
			for (int i = 0; i < lMenu.size(); i++)
				lOut.append(" [").append(lMenu.getItem(i).getTitle()).append(']');
			lOut.append('\n');
		}
		if (dialog() != null) {
			lOut.append("  -- dialog --\n");
			describe(dialog().getWindow().getDecorView(), lOut);
		}
		if (ShadowToast.shownToastCount() > mToastsSeen) {
			mToastsSeen = ShadowToast.shownToastCount();
			lOut.append("  toast: ").append(ShadowToast.getTextOfLatestToast().replace("\n", " / ")).append('\n');
		}
		for (; mOpenedSeen < opened.size(); mOpenedSeen++)
			lOut.append("  opens: ").append(opened.get(mOpenedSeen).getAction()).append(' ')
					.append(opened.get(mOpenedSeen).getDataString()).append('\n');
		return lOut.toString();
	}

	private static void describe(View lView, StringBuilder lOut) {
		if (!lView.isShown())
			return;
		String lLine = "";
		if (lView instanceof CheckBox)
			lLine += ((CheckBox) lView).isChecked() ? "[x] " : "[ ] ";
		if (lView instanceof TextView && ((TextView) lView).getText().length() > 0)
			lLine += ((TextView) lView).getText().toString().replace("\n", " / ") + " ";
		int lBackground = lView.getBackground() == null ? 0
				: shadowOf(lView.getBackground()).getCreatedFromResId();
		if (lBackground != 0 && lView.getResources().getResourcePackageName(lBackground).equals(PACKAGE))
			lLine += "(" + lView.getResources().getResourceEntryName(lBackground) + ") ";
		String lId = idName(lView);
		if (!lLine.isEmpty())
			lOut.append("  ").append(lId == null ? "" : lId + ": ").append(lLine.trim()).append('\n');
		if (lView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) lView).getChildCount(); i++)
				describe(((ViewGroup) lView).getChildAt(i), lOut);
	}
}
