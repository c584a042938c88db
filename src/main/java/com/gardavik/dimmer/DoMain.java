/*
 * Main dimmer screen. On resume it makes sure Bluetooth is on, shows the UI as connected or greyed
 * by connection state, and auto-connects to the last saved device when allowed. Connection
 * requests start in BTMngr and finish in the static mHandler, which removes the connecting spinner
 * and then either shows the received value or greys the UI. Exiting disconnects; if Bluetooth was
 * off at creation, it also turns Bluetooth off and waits for MSG_BT_OFF before finishing. mCtxt,
 * mPeticionSalir and mBTInicialmenteActivado are static so the activity and the handler can share
 * them.
 */
package com.gardavik.dimmer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavik.bluetooth.BTMngr;
import com.gardavik.utils.Ctes;
import com.gardavik.utils.PrefMngr;

public class DoMain extends DoBase implements IShowValue {

	/**
	 * Set in onCreate; the handler casts it to DoMain and Activity.
	 */
	private static Context mCtxt;

	private static final String tag = "DoMain";

	private SelectorView mSelView;
	private TextView mTxtNombreDisp;

	private RelativeLayout mLayout;

	private Button mBtnExit;
	
	/**
	 * True only between salir (when it turns Bluetooth off) and the next onResume. MSG_BT_OFF
	 * closes the screen only while this is set.
	 */
	private static boolean mPeticionSalir = false;
	/**
	 * Captured in onCreate, before onResume can switch Bluetooth on, so salir turns Bluetooth off
	 * only when this app turned it on.
	 */
	private static boolean mBTInicialmenteActivado = false;

	public static Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
		        super.handleMessage(msg);

		        switch (msg.what) {
		        case Ctes.MSG_RESULT_CONN:
		        	
		        	Log.v(tag, "Result conn recibido");

		    		((Activity) mCtxt).removeDialog(DIALOG_CONECTANDO);
		        	
		    		// The received value goes both to the selector wheel and, through showValue,
		    		// to the percentage text.
		    		SelectorView lSelectorView = (SelectorView) ((Activity) mCtxt).findViewById(R.id.viewSelector); 
		    		
		    		lSelectorView.setValor(BTMngr.mValor);
		    		((DoMain) mCtxt).showValue(BTMngr.mValor);
		    		
		            break;

		        case Ctes.MSG_ERROR_CONN:
		        	
	            	Log.v(tag, "Result error conn");
	            	
	            	Toast.makeText(mCtxt, "Error en la conexion", Toast.LENGTH_LONG).show();
	            	
	            	DoMain lDoMain = (DoMain) mCtxt;
	                lDoMain.setDrawablesOff();
	            	
	            	((Activity) mCtxt).removeDialog(DIALOG_CONECTANDO);
		        	
		            break;
		            
		        case Ctes.MSG_BT_OFF:
		        	
		        	// Without an exit request, Bluetooth turning off leaves the screen open.
		        	if ( mPeticionSalir ) {
		        		 ((Activity) mCtxt).removeDialog(DIALOG_CERRANDO_BT);
		        		 ((Activity) mCtxt).finish();
		        		 
		        	}
		            
		            break;		        
		            
		            
		        }
		}
	};
			
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Exo-ExtraLight.ttf"); 
		
		//Comprobamos si el Bluetooth está actualmente encendido.
		mBTInicialmenteActivado = BTMngr.isBT_Enabled();
		
		mLayout = (RelativeLayout) findViewById(R.id.mainLinearLayout);
		
		mSelView = (SelectorView) findViewById(R.id.viewSelector);
		mBtnExit = (Button) findViewById(R.id.btnExit);
		mTxtNombreDisp = (TextView) findViewById(R.id.txtNombreDisp);
		mTxtNombreDisp.setTypeface(type);
		mTxtDisplay = (TextView) findViewById(R.id.txtSelector);
		mTxtDisplay.setTypeface(type);
		
		mCtxt = this;
		
		PrefMngr.setContext(this);
		
		// The selector reports values back through IShowValue.showValue on this activity.
		mSelView.setDimmerDisplay(this);
		
	}

	/**
	 * Declared here but assigned in onCreate, before onResume uses it.
	 */
	private TextView mTxtDisplay;
	
	@Override
	protected void onResume() {
		
		super.onResume();

		// Cleared so a later Bluetooth shutdown after returning to this screen does not finish it.
		mPeticionSalir = false;
		
		if ( !BTMngr.activaBT() ) {
			
			setDrawablesOff();
			Toast.makeText(this, "Atención: no se pudo activar el bluetooth", Toast.LENGTH_LONG).show();
			
		}
		else {

			// Elegimos una IU activada o desactivada en caso de que estemos o no conectados.
			if ( BTMngr.isConectado() ) {				
				// When returning while connected, requests the current value again to refresh the
				// display.
				BTMngr.sendGetValue();
				setDrawablesOn();
				
			}
			else                        
				//Solo si no hay ninguna petición en marcha. Me explico: si intentamos conectar, inmediatamente
				//ponemos los UI como desconectados, sin embargo, el proceso de petición de conexión tarda, por lo
				//que hay que comprobar si hay una petición en curso o no.
				if ( !BTMngr.isPetConIniciada() )
					setDrawablesOff();
			
			//Si estamos en modo automático y no estamos conectados, comprobamos si está activo el bluetooth y
			//si lo está, conectamos. Si no, encolamos la petición de conexión.
			String lAddrUltDisp = PrefMngr.getAddrUltDispConectado();
			// Auto-connects only when the preference is on, no connection or request is active,
			// and a saved address differs from Ctes.DISP_NULO.
			if ( PrefMngr.isAutoconectarActivado() && !BTMngr.isConectado() && !BTMngr.isPetConIniciada()
					&& !Ctes.DISP_NULO.equals(lAddrUltDisp)) {
				
				String lNombUltDisp = PrefMngr.getNombreUltDispConectado();
				
				// If Bluetooth is still switching on, the request is queued in BTMngr instead of
				// connecting now.
				if ( BTMngr.isBT_Enabled() )
					BTMngr.contecta(lAddrUltDisp);
				else //Esperamos 
					BTMngr.encolaPetConexion(lAddrUltDisp);

           	    Bundle lBundle = new Bundle();
	        	lBundle.putString(Ctes.KEY_DIALOG_NOBRE_DISP, lNombUltDisp);
	        	
	        	showDialog(DIALOG_CONECTANDO, lBundle);
	        	
	        	// The UI shows as connected straight away; the handler greys it out if the
	        	// connection fails.
	        	setDrawablesOn();
			}
			
		}
			
	}

	private void setDrawablesOn() {
		// Shows the last saved name; after a new selection, onActivityResult overwrites it with
		// the chosen name.
		mTxtNombreDisp.setText(PrefMngr.getNombreUltDispConectado());
		mTxtNombreDisp.setTextColor(Color.parseColor("#46c4f2"));
		mTxtDisplay.setTextColor(Color.parseColor("#46c4f2"));
		mLayout.setBackgroundResource(R.drawable.fondo);
		
		mSelView.setBackgroundResource(R.drawable.rueda);
		mBtnExit.setBackgroundResource(R.drawable.boton_exit);
		
	}
	
	public void setDrawablesOff() {
		mTxtNombreDisp.setText("Desconectado");
		mTxtNombreDisp.setTextColor(Color.GRAY);		
		mTxtDisplay.setTextColor(Color.GRAY);
		// The display is reset to "0 %" along with the grey colours.
		mTxtDisplay.setText("0 %");
		
		mLayout.setBackgroundResource(R.drawable.fondo_off);
		
		mSelView.setBackgroundResource(R.drawable.rueda_off);
		mBtnExit.setBackgroundResource(R.drawable.boton_exit_off);
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_conectar:
			// Launch the DeviceListActivity to pick a device
			Intent serverIntent = new Intent(this, DoDeviceList.class);
			startActivityForResult(serverIntent, Ctes.REQUEST_NEW_CONNECTION);
			break;

		
		case R.id.menu_ajustes:
			// Launch the settings activity
			serverIntent = new Intent(this, DoAjustes.class);
			startActivity(serverIntent);
			break;

		 	 
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
	
		case Ctes.REQUEST_NEW_CONNECTION:
			// data is null when the device list closes without a choice.
			if (data != null ) {
				String lAddr = data.getStringExtra(Ctes.EXTRA_DIRECC_DISP);
				String lNomb = data.getStringExtra(Ctes.EXTRA_NOMBRE_DISP);

				BTMngr.contecta(lAddr);
				
				setDrawablesOn();
				mTxtNombreDisp.setText(lNomb);

				// Saved so that auto-connect in onResume targets this device next time.
				PrefMngr.guardaDispositivo(lAddr, lNomb);

				Bundle lBundle = new Bundle();
				lBundle.putString(Ctes.KEY_DIALOG_NOBRE_DISP, lNomb);

				// The spinner stays until the handler's result or error branch removes it.
				showDialog(DIALOG_CONECTANDO, lBundle);

			} 

			break;

		default:
			
			break;

		}
	}

	@Override
	public void showValue(int lValue) {

		// For example, a value of 40 shows as "40 %".
		TextView lTxtSelector = (TextView) findViewById(R.id.txtSelector);
		lTxtSelector.setText(Integer.toString(lValue) + " %");
		
	}
	
	public void salir(View v)
	{

		//Desconectamos antes.
    	if ( BTMngr.isConectado() )
    		BTMngr.desconecta();
    	
    	// If Bluetooth was already on at creation, it is left on and the screen closes at once.
    	if ( !mBTInicialmenteActivado ) {
    		
    		mPeticionSalir = true;
    	
        	// The spinner stays until MSG_BT_OFF arrives, and the handler then removes it and
        	// finishes.
        	showDialog(DIALOG_CERRANDO_BT);

        	//Desactivamos el bluetooth solo si se activó manualmente. Si ya estaba activo,
        	//entonces no debemos cerrarlo.
        	BTMngr.desactivaBT();
    	}
    	else
    		finish();
	}
	
}
