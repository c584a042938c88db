/*
 * Builds outgoing frames as int arrays of start marker, command code, payload length, payload and
 * end marker; each builder keeps one cached array per command and refills it in place, so every
 * call returns the same array and overwrites its previous contents.
 */
package com.gardavik.bluetooth;

import com.gardavik.utils.Ctes;

public class CommandFactory {
	
	private static int[] mCmdSet;
	private static int[] mCmdGetValue;
	private static int[] mCmdSetNewPin;
	private static int[] mCmdSetNewName;
	private static int[] mCmdGetFactoryValues;
	private static int[] mCmdSendValue;
	private static int[] mCmdSaveValue;
	
	public static int[] getCmd_Set(int lValue){
		
		if(mCmdSet == null){
			mCmdSet = new int[5];
			mCmdSet[0] = Ctes.INICIO_TRAMA;//start
			mCmdSet[1] = 0x03;//comando 'SET'
			mCmdSet[2] = 0x01;//lenght
			mCmdSet[4] = Ctes.FIN_TRAMA;//stop
		}
		
		mCmdSet[3] = lValue;
		
		return mCmdSet;
	}
	
	public static int[] getCmd_GetValue(){
		
		if(mCmdGetValue == null){
			// Slot 2, the payload length, keeps Java's default 0, since GET has no payload.
			mCmdGetValue = new int[4];
			mCmdGetValue[0] = Ctes.INICIO_TRAMA;//start
			mCmdGetValue[1] = 0x04;//comando 'GET'
			mCmdGetValue[3] = Ctes.FIN_TRAMA;//stop
		}	
		
		return mCmdGetValue;
	}
	
	/**
	 * Only the first four bytes of the string, in the platform charset, are copied into slots 3 to
	 * 6.
	 */
	public static int[] getCmd_SetNewPin(String lNewPin){
		
		byte[] lNP = lNewPin.getBytes();
		
		if(mCmdSetNewPin == null)
			mCmdSetNewPin = new int[]{Ctes.INICIO_TRAMA, 7, 4, lNP[0], lNP[1], lNP[2], lNP[3], Ctes.FIN_TRAMA};
		else
			for(int i = 0; i < 4; i++)
				mCmdSetNewPin[3+i] = lNP[i];
		
		return mCmdSetNewPin;
	}
	
		/**
		 * Payload is 21 bytes in slots 3 to 23; the name's bytes start at slot 3.
		 */
		public static int[] getCmd_SetNewName(String lNewName){
			
			byte[] lNN = lNewName.getBytes();
			
			if(mCmdSetNewName == null){
				mCmdSetNewName = new int[25];
				mCmdSetNewName[0] = Ctes.INICIO_TRAMA;     //Start
				mCmdSetNewName[1] = 0x06;     //06--> Comando cambiar nombre
				mCmdSetNewName[2] = 21;       //Longitud carga util
				mCmdSetNewName[24] = Ctes.FIN_TRAMA;    //Stop
			}
				
			// Zeroing first keeps a shorter name from carrying over the tail of the previous one.
			for(int i = 0; i < 21; i++)   //Rellenar con ceros los huecos
				mCmdSetNewName[i+3] = 0x00; 
			
			for(int i = 0; i < lNN.length; i++)
				mCmdSetNewName[i+3] = lNN[i];
			
			return mCmdSetNewName;
		}
	
	public static int[] getCmd_GetFactoryValues(){
			
			if(mCmdGetFactoryValues == null){
				mCmdGetFactoryValues = new int[4];
				mCmdGetFactoryValues[0] = Ctes.INICIO_TRAMA;//start
				mCmdGetFactoryValues[1] = 0x02;//comando 'GET' datos de fabrica
				mCmdGetFactoryValues[3] = Ctes.FIN_TRAMA;//stop
			}	
			
			return mCmdGetFactoryValues;
		}
	
	public static int[] getCmd_SendValue(int lValue){
		
		// Slot 3 is the only byte that changes between calls.
		if(mCmdSendValue == null)
			mCmdSendValue = new int[]{Ctes.INICIO_TRAMA, 0x03, 0x01, lValue, Ctes.FIN_TRAMA};
		else
			mCmdSendValue[3] = lValue;
		
		return mCmdSendValue;
	}
	
	public static int[] getCmd_SaveValue(){

		if(mCmdSaveValue == null){
			mCmdSaveValue = new int[4];
			mCmdSaveValue[0] = Ctes.INICIO_TRAMA;//start
			mCmdSaveValue[1] = 0x08;//comando 'SaveValue'  '0x08'
			mCmdSaveValue[3] = Ctes.FIN_TRAMA;//stop
		}

		return mCmdSaveValue;
	}
}
