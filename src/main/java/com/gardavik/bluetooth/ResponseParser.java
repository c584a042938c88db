package com.gardavik.bluetooth;

import com.gardavik.utils.Ctes;
import com.gardavik.utils.FactoryData;

public class ResponseParser {

	/**
	 * Returns lResp[3] for a reply to command 0x04, -1 for any other command and 99 when lResp is
	 * null, so lResp needs at least four entries.
	 */
	public static int parseGetResponse(int[] lResp) {

		//Hemos esperado que nos llegue información; aquí la extraemos.
		int lRet = 99; 


		if ( lResp != null )
		{
			//Solo se procesa si es una respuesta al comando 0x04
			if ( lResp[1] == Ctes.CMD_GET_OK) {
				lRet = lResp[3];

			} else
				lRet = Ctes.GET_CMD_ERROR;
		}

		return lRet;

	}

	public static boolean parseGenericRespons(int[] lResp) {

		//Hemos esperado que nos llegue información; aquí la extraemos.
		boolean lRet = false; 
		if ( lResp != null )
		{
			//Solo se procesa si es una respuesta al comando 0x88
			if ( lResp[1] == Ctes.RESP_OK) {
				lRet = true;

			} 
		}

		return lRet;

	}

	/**
	 * True only when the header is 0xaa, 0x02, 0x08. Only then are entries 6 to 10 copied, so
	 * lResp needs at least eleven entries.
	 */
	public static boolean parseFactoryInformation(FactoryData lFactData, int[] lResp) { 

		boolean lRet = false; 
		if ( lFactData == null)
			System.err.println("parseFactoryInformation: factory data es null" );
		else {
			//Hemos esperado que nos llegue información; aquí la extraemos.
			if ( lResp != null )
			{
				//Solo se procesa si es una respuesta al comando 0x02
				if ( lResp[0] == Ctes.INICIO_TRAMA && lResp[1] == 0x02 &&  lResp[2] == 0x08) {

					lFactData.setmVersionHW(lResp[6]);  
					lFactData.setmRevisionHW(lResp[7]); 
					lFactData.setmVersionFW(lResp[8]);  
					lFactData.setmRevisionFW(lResp[9]); 
					lFactData.setModelo(lResp[10]);
					lRet = true;

				}

			}

		}

		return lRet;

	}

}
