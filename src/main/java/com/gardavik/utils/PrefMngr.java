package com.gardavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every method reads mCtxt, so setContext must run first; otherwise a NullPointerException is
 * thrown.
 */
public class PrefMngr {
	private static Context mCtxt;
	
	/**
	 * Sets the application's context
	 * @param lCtxt application context
	 */
	public static void setContext (Context lCtxt)
	{
		mCtxt = lCtxt;
	}
	
	public static void setAutoconectar(boolean lAutoCon)
	{
		SharedPreferences lShPref = mCtxt.getSharedPreferences(Ctes.PREF_NAME, Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor lEditor = lShPref.edit();
		lEditor.putBoolean(Ctes.PREF_AUTOCONECTAR, lAutoCon);
		// commit writes synchronously on the calling thread.
		lEditor.commit();
	}
	
	public static boolean isAutoconectarActivado()
	{
		SharedPreferences lShPref = mCtxt.getSharedPreferences(Ctes.PREF_NAME, Context.MODE_PRIVATE);
		// Autoconnect stays off until it has been explicitly saved.
		return lShPref.getBoolean(Ctes.PREF_AUTOCONECTAR, false);
	}
	
	/**
	 * Saves the last connected device address and name
	 * @param lAddr device address
	 * @param lNombre device name
	 */
	public static void guardaDispositivo(String lAddr, String lNombre)
	{
		SharedPreferences lShPref = mCtxt.getSharedPreferences(Ctes.PREF_NAME, Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor lEditor = lShPref.edit();
		
		// Saves address
		lEditor.putString(Ctes.PREF_ADDR_ULT_DISP_CON, lAddr);
		// Saves name
		lEditor.putString(Ctes.PREF_NOMBRE_ULT_DISP_CON, lNombre);
		
		// Address and name are written in one commit, so both are stored together.
		lEditor.commit();
	}
	
	/**
	 * Sets the last device name
	 * @param lNombre device name
	 */
	public static void guardarNombreDisp(String lNombre)
	{
		 SharedPreferences lShPref = mCtxt.getSharedPreferences(Ctes.PREF_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor lEditor = lShPref.edit();

		 // Only the name is replaced. The saved address is kept.
		 lEditor.putString(Ctes.PREF_NOMBRE_ULT_DISP_CON, lNombre);
		 lEditor.commit();
	}
	
	/**
	 * Get saved last device address 
	 * @return the last device address connected, or Ctes.DISP_NULO if not exists (first use)
	 */
	public static String getAddrUltDispConectado()
	{
		SharedPreferences lShPref = mCtxt.getSharedPreferences(Ctes.PREF_NAME, Context.MODE_PRIVATE);
		// Callers compare against Ctes.DISP_NULO to detect first use.
		return lShPref.getString(Ctes.PREF_ADDR_ULT_DISP_CON, Ctes.DISP_NULO);
	}
	
	/**
	 * Get saved last device name 
	 * @return the previously connected device name, or Ctes.DISP_NULO if not exists
	 */
	public static String getNombreUltDispConectado()
	{
		SharedPreferences lShPref = mCtxt.getSharedPreferences(Ctes.PREF_NAME, Context.MODE_PRIVATE);
		return lShPref.getString(Ctes.PREF_NOMBRE_ULT_DISP_CON, Ctes.DISP_NULO);
	}
}
