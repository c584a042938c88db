/*
 * Screen that asks for a new PIN. It rejects empty input or any length other than four with a
 * toast, and on confirm returns the PIN under Ctes.RESULT_PIN before finishing.
 */
package com.gardavik.dimmer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gardavik.utils.Ctes;

public class DoCambiarPin extends DoBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cambiar_pin);
	}
	
	public void onClick(View v)
	{

		EditText lEditTxt = (EditText) findViewById(R.id.editTextNewPin);
		String lNuevoPin = lEditTxt.getText().toString();
		
		switch (v.getId())
		{
		case R.id.btnConfirmacionCambiarPin:
			
			if ( lNuevoPin.equals("") )
			{
				Toast.makeText(this, "Debe indicar un nuevo pin", Toast.LENGTH_LONG).show();

				break;
			}
			
			// Only the length is checked: "123" and "12345" are both rejected, and four characters
			// pass.
			if ( lNuevoPin.length() != 4)
			{
				Toast.makeText(this, "El pin debe ser de 4 dígitos", Toast.LENGTH_LONG).show();
				
				break;
				
			}
			
    		Intent i = new Intent();
    		i.putExtra(Ctes.RESULT_PIN, lNuevoPin);
    		finishActivity(Ctes.REQUEST_CAMBIO_PIN);
    		setResult(Ctes.RESULT_OK, i);
    		finish();
    		break;
			
		// Cancel returns no Intent, so the caller leaves the PIN unchanged.
		case R.id.btnCancelar:
			finish();
			break;
		}		
	}
	

}
