package com.gardavik.dimmer;

/**
 * DoMain implements this and hands itself to SelectorView through setDimmerDisplay.
 */
public interface IShowValue {

	//Queremos ver un valor.
	public void showValue(int lValue);

}
