/*
 * Shared constants: codes for intent requests, messages and results, byte values for frames
 * exchanged with the dimmer, a polling period, and the SharedPreferences and intent-extra keys.
 * PrefMngr reads and writes its settings through the preference names and keys defined here.
 */
package com.gardavik.utils;

public class Ctes {
 // Intent request codes
	public static final int REQUEST_NEW_CONNECTION = 0;
	
	
	
    // Message types
	public static final int MSG_RESULT_CONN = 1;
	
	/**
	 * Not a message type, though it sits among them; 6000 lies well outside the 1 to 11 range of
	 * the MSG_ codes.
	 */
	public static final int DELAY_START_ACTIVITY_AFTER_TOAST = 6000;

	public static final int MSG_ERROR_CONN = 2;
	public static final int MSG_CH_NAME_OK = 3;
	public static final int MSG_CH_NAME_ERROR = 4;
	public static final int MSG_CH_PIN_OK = 5;
	public static final int MSG_CH_PIN_ERROR = 6;
	public static final int MSG_DO_TEST_OK = 7;
	public static final int MSG_DO_TEST_ERROR = 8;
	public static final int MSG_NO_RESPONDE = 9;
	public static final int MSG_BT_OFF = 10;
	public static final int MSG_SOLICITAR_REINICIO_BT_MANUAL = 11;
	/**
	 * These reuse the values 1 and 2 of MSG_RESULT_CONN and MSG_ERROR_CONN, so the two sets are
	 * told apart only by context.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_KO = 2;
	
	/**
	 * With REQUEST_NEW_CONNECTION (0), these give three distinct request codes.
	 */
	public static final int REQUEST_CAMBIO_NOMBRE = 1;
	public static final int REQUEST_CAMBIO_PIN = 2;
	
	
	public static final int MAX_INTENTOS_CONEXION_GLOBALES = 5;
	// Trames used on comunication with dimmer
	public static final int INICIO_TRAMA = 0xAA;
	public static final int FIN_TRAMA = 0x0A;
	public static final int RESP_OK = 0x88;
	public static final int RESP_ERROR = 0x66;
	public static final int CMD_GET_OK = 0x04;
	public static final int GET_CMD_ERROR = -1;
	
	
	// Period for response incoming frames checking time
	public static final int SENDING_PERIOD = 300;
	
	// Values to save on SharedPrefs
	public static final String PREF_NOMBRE_ULT_DISP_CON = "ultimo_disp_conectado";
	public static final String PREF_ADDR_ULT_DISP_CON = "direccion_ult_disp";
	public static final String PREF_AUTOCONECTAR = "autoconectar";
	/**
	 * File name PrefMngr opens in private mode; the three PREF_ keys above are stored in it.
	 */
	public static final String PREF_NAME = "my_prefs";
	
	// Intent extras names
	public static final String EXTRA_DIRECC_DISP = "extr_direcc_disp";
	public static final String EXTRA_NOMBRE_DISP = "extr_nombre_disp";
	public static final String KEY_DIALOG_NOBRE_DISP = "key_nombre_disp_dialog";
	public static final String RESULT_NOMBRE = "result_nombre";
	public static final String RESULT_PIN = "result_pin";
	
	
	/**
	 * Default PrefMngr returns when no device address or name has been saved.
	 */
	public static final String DISP_NULO = "disp_null";
	
}
