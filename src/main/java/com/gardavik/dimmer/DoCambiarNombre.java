/*
 * Screen that asks for a new device name. It rejects empty input or names over 20 characters with
 * a toast, and on confirm returns the name under Ctes.RESULT_NOMBRE. It extends Activity rather
 * than DoBase, so it does not update DoBase's shared context.
 */
package com.gardavik.dimmer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gardavik.utils.Ctes;

public class DoCambiarNombre extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cambiar_name);
	}
	
	public void onClick(View v)
	{

		EditText lEditTxt = (EditText) findViewById(R.id.editTextNewName);
		String lNuevoName = lEditTxt.getText().toString();
		
		switch (v.getId())
		{
		case R.id.btnConfirmacionCambiarName:
			
			if ( lNuevoName.equals("") )
			{
				Toast.makeText(this, "Debe indicar un nuevo nombre", Toast.LENGTH_LONG).show();

				break;
			}
			
			// Exactly 20 characters is accepted and 21 is rejected; the screen stays open so the
			// user can correct it.
			if ( lNuevoName.length() > 20)
			{
				Toast.makeText(this, "El nombre no puede exceder los 20 caracteres", Toast.LENGTH_LONG).show();
				
				break;
				
			}
			
    		Intent i = new Intent();
    		i.putExtra(Ctes.RESULT_NOMBRE, lNuevoName);
    		setResult(Ctes.RESULT_OK, i);
    		finish();
    		break;
			
		// Finishes without setResult, so the caller gets null data and sends nothing.
		case R.id.btnCancelar:
			finish();
			break;
		}		
	}
	

	
}
