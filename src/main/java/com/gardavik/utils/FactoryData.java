package com.gardavik.utils;

/**
 * Model and version data reported by the dimmer.
 */
public class FactoryData {

	/** Dimmer device code */
	private String mModelo;
	
	/** Hardware version */
	private int mVersionHW;
	/** Hardware revision */
	private int mRevisionHW;
	/** Firmware version */
	private int mVersionFW;
	/** Firmware revision */
	private int mRevisionFW;

	/**
	 * set the dimmer device code
	 * @param lVal dimmer device code
	 */
	public void setModelo(int lVal) {
		// Only code 1 maps to a model name. getModelo returns null until this is called.
		if (lVal == 1)
			mModelo = "DIM-12DC-1CH";
		else
			mModelo  = "UNDEFINED";
	}
	
	/*
	 * Models related
	 */
	public String getModelo()
	{
		return mModelo;
	}
	
	/*
	 * Versions / Revisions related
	 */
	public int getmVersionHW() {
		return mVersionHW;
	}

	public void setmVersionHW(int mVersionHW) {
		this.mVersionHW = mVersionHW;
	}

	public int getmRevisionHW() {
		return mRevisionHW;
	}

	public void setmRevisionHW(int mRevisionHW) {
		this.mRevisionHW = mRevisionHW;
	}

	public int getmVersionFW() {
		return mVersionFW;
	}

	public void setmVersionFW(int mVersionFW) {
		this.mVersionFW = mVersionFW;
	}

	public int getmRevisionFW() {
		return mRevisionFW;
	}

	public void setmRevisionFW(int mRevisionFW) {
		this.mRevisionFW = mRevisionFW;
	}

	public String getHW_FW_Info() {
		// '.' is appended as text because the left side is already a String. Versions 1, 2, 3, 4
		// give "HW: 1.2   FW: 3.4".
		return "HW: " + mVersionHW  + "." + mRevisionHW + "   FW: " + mVersionFW +'.'+ mRevisionFW;
	}
	
}
