/*
 * Lets the user pick a Bluetooth LE card reader. onCreate builds the list and gets the LE scanner.
 * onResume starts the scan and onPause stops it, so the scan runs only while the screen is in
 * front. Each scan result goes to scanCallback, which adds each new address to devices and a
 * matching row to adapter. Keeping both in the same order lets a tapped row's position pick its
 * device, which choose then returns.
 */
package com.wellevel.ems.approve.pluginApprove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Card reader scan screen: scans Bluetooth LE, lists the readers it finds, and returns the chosen
 * one's CONNECTION_TYPE (BLEEMV), DEVICE_NAME and DEVICE_ADDRESS with RESULT_OK; cancel returns
 * RESULT_CANCELED without them.
 */
@SuppressLint("MissingPermission")
public class DeviceScanActivity extends Activity
{

	/**
	 * Kept aligned with adapter's rows by index: both grow only in onScanResult, by one entry
	 * each.
	 */
	private final List<BluetoothDevice> devices = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	private BluetoothLeScanner scanner;

	private final ScanCallback scanCallback = new ScanCallback()
	{
		@Override
		public void onScanResult(int callbackType, ScanResult result)
		{
			BluetoothDevice device = result.getDevice();
			// Duplicates are found by address with a linear search, so a reader that reports again
			// and again adds no second row.
			for (BluetoothDevice known : devices)
			{
				if (known.getAddress().equals(device.getAddress()))
				{
					return;
				}
			}
			devices.add(device);
			// Each row shows the name over the address, or "Unknown reader" when the device has no
			// name.
			adapter.add((device.getName() != null ? device.getName() : "Unknown reader") + "\n" + device.getAddress());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(id("device_scan", "layout"));
		setTitle("Select a card reader");
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		ListView list = findViewById(id("device_list", "id"));
		list.setAdapter(adapter);
		// The position indexes devices directly, which depends on the list and adapter growing
		// together.
		list.setOnItemClickListener((parent, view, position, rowId) -> choose(devices.get(position)));
		findViewById(id("device_scan_cancel", "id")).setOnClickListener(v ->
		{
			setResult(RESULT_CANCELED);
			finish();
		});
		// getBluetoothLeScanner returns null when Bluetooth is off; onResume and onPause then skip
		// the scan, and the list stays empty.
		scanner = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
	}

	private int id(String name, String type)
	{
		return getResources().getIdentifier(name, type, getPackageName());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (scanner != null)
		{
			scanner.startScan(scanCallback);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (scanner != null)
		{
			scanner.stopScan(scanCallback);
		}
	}

	private void choose(BluetoothDevice device)
	{
		Intent result = new Intent();
		result.putExtra(PluginApprove.EXTRAS_CONNECTION_TYPE, PluginApprove.EXTRAS_CONNECTION_TYPE_VALUE_BLE_EMV);
		// The name may be null and is passed as is, unlike the list row, which shows fallback
		// text.
		result.putExtra(PluginApprove.EXTRAS_DEVICE_NAME, device.getName());
		result.putExtra(PluginApprove.EXTRAS_DEVICE_ADDRESS, device.getAddress());
		setResult(RESULT_OK, result);
		finish();
	}
}
