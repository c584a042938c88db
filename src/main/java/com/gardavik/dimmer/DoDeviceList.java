/*
 * Shows the phone's bonded Bluetooth devices as a list, one row per device with its name above its
 * address. Tapping a device hands it back to the starting screen as a RESULT_OK intent holding its
 * address and name, then finishes. mDevices and the adapter's rows are filled in the same order,
 * so a row's position is an index into mDevices. When nothing is bonded, a single placeholder row
 * is added that matches no device.
 */
package com.gardavik.dimmer;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardavik.bluetooth.BTMngr;
import com.gardavik.utils.Ctes;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the paired devices. The one picked goes back to DoMain by address and name; closing the
 * list without a choice returns no data.
 */
public class DoDeviceList extends Activity implements AdapterView.OnItemClickListener {

	/** The paired devices, in the order of the list's rows */
	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setTitle(R.string.select_device);

		ArrayAdapter<String> lAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		// A null set is taken as no pairings, which leaves mDevices empty and brings up the
		// placeholder row.
		Set<BluetoothDevice> lBonded = BTMngr.getBondedDevices();
		if (lBonded != null)
			mDevices.addAll(lBonded);

		for (BluetoothDevice lDev : mDevices)
			lAdapter.add(lDev.getName() + "\n" + lDev.getAddress());

		if (mDevices.isEmpty())
			lAdapter.add(getString(R.string.none_paired));

		ListView lList = (ListView) findViewById(R.id.paired_devices);
		lList.setAdapter(lAdapter);
		lList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> lParent, View lView, int lPos, long lId) {

		// The only row of an empty list says that none is paired.
		if (lPos >= mDevices.size())
			return;

		BluetoothDevice lDev = mDevices.get(lPos);

		Intent lData = new Intent();
		lData.putExtra(Ctes.EXTRA_DIRECC_DISP, lDev.getAddress());
		lData.putExtra(Ctes.EXTRA_NOMBRE_DISP, lDev.getName());
		setResult(Activity.RESULT_OK, lData);
		finish();
	}
}
