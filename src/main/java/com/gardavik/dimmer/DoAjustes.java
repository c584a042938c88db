/*
 * Settings screen for the dimmer. It shows model and hardware/firmware info while BTMngr reports a
 * connection, stores the autoconnect preference, and opens the rename and PIN screens for a
 * result. Each confirmed result is passed to BTMngr, and the outcome comes back later through the
 * static mHandlerToast. That handler shows a toast and, on success, disconnects and opens the
 * system wireless settings after a delay. Static fields carry state between the activity and that
 * handler: mCtxt is set in onCreate, and mNuevoNombreDisp holds the requested name until the
 * success message saves it.
 */
package com.gardavik.dimmer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavik.bluetooth.BTMngr;
import com.gardavik.utils.Ctes;
import com.gardavik.utils.PrefMngr;

import java.util.Timer;
import java.util.TimerTask;

public class DoAjustes extends DoBase implements View.OnClickListener {

	/**
	 * Name sent to the device; kept static so mHandlerToast can store it in preferences only after
	 * the device confirms the change.
	 */
	static String mNuevoNombreDisp;
		
	/**
	 * Replaced by a new Timer on every message that mHandlerToast receives.
	 */
	static Timer mTimer;

	static TimerTask mTimerTaskShowAjustesBluetooth;

	/**
	 * Context the static handler uses for toasts and for opening settings; it points at the most
	 * recently created instance.
	 */
	static Context mCtxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ajustes);
		
		mCtxt = this;
		
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Exo-ExtraLight.ttf"); 

		TextView lTxtModelo = (TextView) findViewById(R.id.txtModelo);
		TextView lTxtHWFW = (TextView) findViewById(R.id.txtHWFW);
		TextView lTxtVersSW = (TextView) findViewById(R.id.txtVersionSW);
		TextView lTxtDirWeb = (TextView) findViewById(R.id.txtDirWeb);

		lTxtModelo.setTypeface(type);
		lTxtHWFW.setTypeface(type);
		lTxtVersSW.setTypeface(type);
		lTxtDirWeb.setTypeface(type);
		
		TextView lTxtAuto = (TextView) findViewById(R.id.txtViewAutoconectar);
		lTxtAuto.setTypeface(type);
		
		//Establecemos el checkBoxAutoconectar a lo que este en las preferencias.
		PrefMngr.setContext(this);
		
		// Reading the preference relies on PrefMngr having just been given this context.
		CheckBox lChkBx = (CheckBox) findViewById(R.id.checkBoxAutoconectar);
		lChkBx.setChecked(PrefMngr.isAutoconectarActivado());
		
		// When disconnected, the HW/FW line is set to GONE, so it takes no space in the layout,
		// and the model line shows "Desconectado" instead.
		if ( BTMngr.isConectado() ) {
			lTxtModelo.setText(BTMngr.mFactData.getModelo());
			lTxtHWFW.setText(BTMngr.mFactData.getHW_FW_Info());
			lTxtHWFW.setVisibility(View.VISIBLE);	
		}
		else {

			lTxtModelo.setText("Desconectado");
			lTxtHWFW.setVisibility(View.GONE);
		}		

	}

	@Override
	public void onClick(View v) {

		// This first switch only guards the two actions that talk to the device; without a
		// connection it closes the whole settings screen. The checkbox case is not listed, so it
		// falls through to the second switch.
		switch (v.getId())
		{

		case R.id.btnCambiarPin:
		case R.id.btnCambiarName:

			//Compruebo si estamos conectados
			if ( !BTMngr.isConectado() )
			{
				Toast.makeText(this, "Disculpe. Necesita estar conectado para realizar esta acción", Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}
		}


		switch (v.getId())
		{

		case R.id.btnCambiarPin:
			Intent intentPIN = new Intent(this, DoCambiarPin.class);
			startActivityForResult(intentPIN, Ctes.REQUEST_CAMBIO_PIN);    

			break;

		case R.id.btnCambiarName:
			Intent intent = new Intent(this, DoCambiarNombre.class);
			startActivityForResult(intent, Ctes.REQUEST_CAMBIO_NOMBRE);    
			break;

		case R.id.checkBoxAutoconectar:

			// The checkbox has already toggled when onClick runs, so isChecked is the new state,
			// and that value is what gets persisted.
			CheckBox lChkBx = (CheckBox) v;
			PrefMngr.setAutoconectar(lChkBx.isChecked());

			break;
			
		}	

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both child screens attach an Intent only on confirm; cancelling returns null data, so
		// nothing is sent to the device.
		if ( data != null )
			switch (requestCode) {

			case Ctes.REQUEST_CAMBIO_NOMBRE:
				String lNuevoName = data.getStringExtra(Ctes.RESULT_NOMBRE);

				// This only starts the change; the result arrives later as MSG_CH_NAME_OK or
				// MSG_CH_NAME_ERROR in mHandlerToast.
				BTMngr.sendNewName(lNuevoName);

				Toast.makeText(this, "Cambiando el nombre a " + lNuevoName, Toast.LENGTH_LONG).show();

				// Kept until the success message, when it is written to preferences.
				mNuevoNombreDisp = lNuevoName;
				break;

			case Ctes.REQUEST_CAMBIO_PIN:
				String lNuevoPin = data.getStringExtra(Ctes.RESULT_PIN);

				BTMngr.sendNewPin(lNuevoPin);

				Toast.makeText(this, "Cambiando el PIN a " + lNuevoPin, Toast.LENGTH_LONG).show();

				break;

			}

	}
	
	//Aunque no esté conectado, seguimos en la pantalla de ajustes.
	public void setDrawablesOff() {
	
		// Greys out the device info when DoBase's handler reports that the device stopped
		// responding.
		TextView lTxtModelo = (TextView) findViewById(R.id.txtModelo);
		TextView lTxtHWFW = (TextView) findViewById(R.id.txtHWFW);
		
		lTxtModelo.setText("Desconectado");
		lTxtHWFW.setVisibility(View.GONE);
	}
	
	public static Handler mHandlerToast = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// lTimer captures this particular timer, so the task cancels and purges the timer that
			// ran it, even if mTimer has been replaced since.
			final Timer lTimer = mTimer = new Timer();
			mTimerTaskShowAjustesBluetooth = new TimerTask() {

				@Override
				public void run() {								
					// Runs on the timer thread once the delay has passed, giving the toast time to
					// be read before settings covers the screen.
					mCtxt.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

					lTimer.cancel();
					lTimer.purge();
				}
			};

			switch (msg.what) {

			case Ctes.MSG_CH_PIN_OK:

				Toast.makeText(mCtxt, "PIN cambiado correctamente.\nApague el Dimmer y reinicielo transcurridos 20 segundos", Toast.LENGTH_LONG).show();

				// Disconnects because the toast asks the user to power-cycle the dimmer before the
				// change takes effect.
				BTMngr.desconecta();
				mTimer.schedule(mTimerTaskShowAjustesBluetooth, Ctes.DELAY_START_ACTIVITY_AFTER_TOAST);

				break;

			case Ctes.MSG_CH_PIN_ERROR:

				Toast.makeText(mCtxt, "No se pudo cambiar el PIN", Toast.LENGTH_LONG).show();
				break;

			case Ctes.MSG_CH_NAME_OK:

				Toast.makeText(mCtxt, "Nombre cambiado correctamente\nApague el Dimmer y reinicielo transcurridos 20 segundos", Toast.LENGTH_LONG).show();

				BTMngr.desconecta();

				// The new name is persisted only here, on confirmation, using the value stored
				// when the request was sent.
				PrefMngr.guardarNombreDisp(mNuevoNombreDisp);

				mTimer.schedule(mTimerTaskShowAjustesBluetooth, Ctes.DELAY_START_ACTIVITY_AFTER_TOAST);

				break;

			case Ctes.MSG_CH_NAME_ERROR:

				Toast.makeText(mCtxt, "No se pudo cambiar el nombre", Toast.LENGTH_LONG).show();
				break;

			}
		}
	};
	
	//Abrimos el sitio web en el navegador.
	public void goWeb(View v)
	{
		// A browsable VIEW intent lets the system choose a browser to open the address.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse("http://www.fabricante.example"));
		startActivity(intent);
	}
	
}
