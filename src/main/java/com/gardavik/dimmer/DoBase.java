/*
 * Base activity for the app's screens. It records the last resumed activity in a static context
 * and builds the app's dialogs by id. The static mHandlerDialog handles Bluetooth events that can
 * arrive while any screen is in front. If the device does not respond, it disconnects, greys out
 * DoMain or DoAjustes, and shows an alert. After repeated failed connections, it replaces the
 * connecting spinner with an alert advising a manual Bluetooth restart. Both branches act on
 * mCtxt_base, so a subclass must have resumed before the handler gets a message.
 */
package com.gardavik.dimmer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gardavik.bluetooth.BTMngr;
import com.gardavik.utils.Ctes;

public class DoBase extends Activity {

	/**
	 * Dialog ids passed to showDialog; the handler in this class also uses the private
	 * DIALOG_ALERT.
	 */
	private static final int DIALOG_ALERT = 0;
	protected static final int DIALOG_CONECTANDO = 1;
	protected static final int DIALOG_MAX_NUM_INT_CONEX_GLOBALES_ALCANZADO = 3;
	protected static final int DIALOG_CERRANDO_BT = 2;

	//Cada actividad que hereda de esta base actualiza el contexto al reanudarse.
	protected static Context mCtxt_base;

	protected void onResume() {
		super.onResume();
		// Subclasses must call super.onResume so that this points at the activity now in front.
		mCtxt_base = this;
	};

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		// Ids not handled below return null.
		Dialog lDialog = null;

		switch (id) {

		case DIALOG_ALERT:
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("El dispositivo no responde correctamente. Por favor, trate de reiniciarlo o trate de conectarse a otro dispositivo");
	        builder.setCancelable(true);
	        builder.setPositiveButton("Ok",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                         dialog.dismiss();
	                         dialog.cancel();
	                    }
	                });
	        lDialog = builder.create();
	        // The dialog is shown here as well as by the framework once onCreateDialog returns.
	        lDialog.show();		
			
			break;
			
		case DIALOG_CONECTANDO:

			// Without args the message ends right after "Conectando con ". The dialog is cached
			// per id, so the name stays fixed until removeDialog is called.
			String lNombre = "";

			if (args != null)
				lNombre = args.getString(Ctes.KEY_DIALOG_NOBRE_DISP);

			lDialog = new ProgressDialog(this);
			lDialog.setCancelable(true);
			((ProgressDialog) lDialog)
			.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			((ProgressDialog) lDialog).setMessage("Conectando con "
					+ lNombre);  

			lDialog.show();

			break;

		case DIALOG_CERRANDO_BT:

			lDialog = new ProgressDialog(this);
			((ProgressDialog) lDialog)
			.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			((ProgressDialog) lDialog).setMessage("Cerrando bluetooth");

			lDialog.show();

			break;

		case DIALOG_MAX_NUM_INT_CONEX_GLOBALES_ALCANZADO:
			
			
		       AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		        builder2.setMessage("Se han realizado 5 intentos de conexión sin éxito. Se recomienda reiniciar manualmente el Bluetooth de su dispositivo.");
		        builder2.setCancelable(true);
		        builder2.setPositiveButton("Ok",
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
		                         dialog.dismiss();
		                         dialog.cancel();
		                    }
		                });
		        
		        lDialog = 	builder2.create();	
		        
		        lDialog.show();		
		        
			break;

		}

		return lDialog;

	}

    public static Handler mHandlerDialog = new Handler() {

        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case Ctes.MSG_NO_RESPONDE:

                	BTMngr.desconecta();

                	// Matches on the simple class name; only these two screens have a greyed-out
                	// state to switch to.
                	if (mCtxt_base.getClass().getSimpleName().compareTo(
										"DoMain") == 0) {

 						DoMain lDoMain = (DoMain) mCtxt_base;
 						lDoMain.setDrawablesOff();
 						
					} else if (mCtxt_base.getClass().getSimpleName()
							.compareTo("DoAjustes") == 0) {

						DoAjustes lDoAjustes = (DoAjustes) mCtxt_base;
						lDoAjustes.setDrawablesOff();
					}						
					
                	((Activity) mCtxt_base).showDialog(DIALOG_ALERT);
                	
                    break;
                    
                case Ctes.MSG_SOLICITAR_REINICIO_BT_MANUAL:

                	//Esto es que tenemos que reiniciar manualmente el Bluetooth.
                	((Activity) mCtxt_base).removeDialog(DIALOG_CONECTANDO);
                	((Activity) mCtxt_base).showDialog(DIALOG_MAX_NUM_INT_CONEX_GLOBALES_ALCANZADO);
					 
					 break;

                }
                
        }

	};

	
}
