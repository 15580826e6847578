/*
 * Lists bonded Bluetooth devices and devices found by a scan, and lets the user pair a found
 * device or remove the bond of a paired one. onCreate fills the paired list, registers
 * discoveryReceiver and wires the scan button to startDiscovery. The receiver fills the new-device
 * list, then resets the labels and the button when discovery finishes. Tapping an entry opens a
 * dialog whose button calls pairDevice or unpairDevice; these invoke BluetoothDevice methods by
 * reflection and close the activity.
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.tools.honeywelllauncher.R;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Bluetooth Settings Activity for UI and other task
 * handling for bluetooth devices.
 */
public class BluetoothListActivity extends Activity {
    /**
     * The activity itself, used for the dialogs and toasts raised from the inner listeners.
     */
    private Context context;
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private Button scanButton;
    private ArrayAdapter<DeviceEntry> newDevicesAdapter;
    /**
     * Addresses already added to newDevicesAdapter during the current scan, so a device reported
     * several times does not show up twice.
     */
    private final Set<String> discoveredAddresses = new HashSet<>();

    /**
     * Starts a fresh scan: the list and the address set are emptied first, the scanning labels are
     * shown, and any scan in progress is cancelled before a new one starts.
     */
    private void startDiscovery() {
        Log.d("BluetoothListActivity", "doDiscovery()");
        newDevicesAdapter.clear();
        discoveredAddresses.clear();

        setProgressBarIndeterminateVisibility(true);
        findViewById(R.id.label_none_found).setVisibility(View.GONE);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        findViewById(R.id.label_scanning).setVisibility(View.VISIBLE);

        // Cancelling first makes the new scan begin from an empty list instead of continuing a
        // running one.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    // The BroadcastReceiver that listens for discovered devices and
    // updates the labels when discovery is finished
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    String address = device.getAddress();
                    // A device is listed once per scan, keyed by address; for example, two
                    // ACTION_FOUND broadcasts for the same address add one row.
                    if (!discoveredAddresses.contains(address)) {
                        discoveredAddresses.add(address);
                        newDevicesAdapter.add(new DeviceEntry(device.getName(), address, device));
                    }
                } else {
                    Log.e("BluetoothListActivity", "Could not get parcelable extra: " + BluetoothDevice.EXTRA_DEVICE);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // When discovery ends, the progress indicator and scanning label go away, and the
                // scan button, hidden by its click handler, comes back.
                setProgressBarIndeterminateVisibility(false);
                findViewById(R.id.label_scanning).setVisibility(View.GONE);
                // The none-found label depends on the address set, which holds exactly the devices
                // listed in this scan.
                if (discoveredAddresses.isEmpty()) {
                    findViewById(R.id.label_none_found).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.label_none_found).setVisibility(View.GONE);
                }
                scanButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Calls createBond through reflection. The success toast and finish happen only when it
     * returns true; any exception is logged and the activity stays open.
     */
    private void pairDevice(BluetoothDevice device) {
        try {

            Log.d("BluetoothListActivity", "Start Pairing...");
            Method method = device.getClass().getMethod("createBond");
            // createBond answers false when the request could not be started.
            if ((Boolean) method.invoke(device)) {
                Toast.makeText(context, getString(R.string.toast_pairing_completed), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            Log.e("BluetoothListActivity", e.getMessage());
        }
    }

    /**
     * Calls removeBond through reflection and closes the activity whatever it returns; exceptions
     * are logged and the activity stays open.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond");
            method.invoke(device);
            finish();
        } catch (Exception e) {
            Log.e("BluetoothListActivity", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // requestWindowFeature has to run before setContentView; it enables the progress indicator
        // that the scan toggles.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_bluetooth_list);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.icon_users);
            actionBar.setTitle(R.string.title_bluetooth_settings);
        }

        // Find and set up the ListView for paired devices
        final TextView noDevicesFound = (TextView) findViewById(R.id.no_paired_devices);

        // The paired list is filled once here and not refreshed after a later pair or unpair,
        // since both of those close the activity.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices(); //Bluetooth devices reference
        if (pairedDevices != null && !pairedDevices.isEmpty()) {
            ArrayAdapter<DeviceEntry> pairedDevicesAdapter = new ArrayAdapter<DeviceEntry>(this, R.layout.device_name);
            ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
            pairedListView.setAdapter(pairedDevicesAdapter);
            // Paired entries get the forget dialog, while the new-devices list below gets the pair
            // dialog.
            pairedListView.setOnItemClickListener(new PairedDevicesClickListener(pairedDevicesAdapter));

            for (BluetoothDevice device : pairedDevices) {
                pairedDevicesAdapter.add(new DeviceEntry(device.getName(), device.getAddress(), device));
            }

            noDevicesFound.setVisibility(View.GONE);
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
        } else {
            noDevicesFound.setVisibility(View.VISIBLE);
        }

        // Find and set up the ListView for newly discovered devices
        newDevicesAdapter = new ArrayAdapter<DeviceEntry>(this, R.layout.device_name);
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(new NewDevicesClickListener(newDevicesAdapter));

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered twice, once per action, and the single
        // unregisterReceiver in onDestroy removes both registrations.
        this.registerReceiver(discoveryReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(discoveryReceiver, filter);

        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setVisibility(View.VISIBLE);

        // The button hides itself while scanning and reappears only when discoveryReceiver sees
        // discovery finish.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiscovery();
                noDevicesFound.setVisibility(View.GONE);
                scanButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Discovery runs in the adapter independently of this activity, so it is cancelled here
        // before the receiver is removed.
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        bluetoothAdapter.cancelDiscovery();

        // Unregister broadcast listeners
        this.unregisterReceiver(discoveryReceiver);
    }

    /**
     * ArrayAdapter shows each row by toString, so every row reads as the name on the first line
     * and the address on the second; a device with no name shows as null.
     */
    private abstract static class DeviceEntryBase {
        abstract String getName();

        abstract String getAddress();

        @Override
        public String toString() {
            return String.format("%s%n%s", getName(), getAddress());
        }
    }

    /**
     * Holds the BluetoothDevice with its name and address as read when the entry was created; the
     * dialogs read these fields directly.
     */
    private static class DeviceEntry extends DeviceEntryBase {
        private final String name;
        private final String address;
        private final BluetoothDevice device;

        DeviceEntry(String name, String address, BluetoothDevice device) {
            this.name = name;
            this.address = address;
            this.device = device;
        }

        @Override
        protected String getName() {
            return name;
        }

        @Override
        protected String getAddress() {
            return address;
        }
    }

	/**
     * The on-click listener that offers to pair a device from a ListView
     */
    private abstract class PairDeviceListener<T> implements AdapterView.OnItemClickListener {
        final ArrayAdapter<T> adapter;

        private PairDeviceListener(ArrayAdapter<T> adapter) {
            this.adapter = adapter;
        }

        /**
         * Looks up the tapped entry in its own adapter and, if it is not null, opens a dialog
         * showing name and address whose pair button calls pairDevice.
         */
        @Override
        public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {

            final T item = adapter.getItem(index);
            if (item != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(getString(R.string.title_device_bluetooth));
                // The cast relies on T being DeviceEntry, which holds for NewDevicesClickListener,
                // the only subclass shown.
                alertDialog.setMessage(((DeviceEntry) item).name + "\n" + ((DeviceEntry) item).address);
                alertDialog.setPositiveButton(getString(R.string.dialog_button_pair), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pairDevice(((DeviceEntry) item).device);
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Binds PairDeviceListener to the new-devices adapter; it adds no behavior of its own.
     */
    private class NewDevicesClickListener extends PairDeviceListener<DeviceEntry> {
        private NewDevicesClickListener(ArrayAdapter<DeviceEntry> adapter) {
            super(adapter);
        }
    }

    private abstract class ForgetDeviceListener<T> implements AdapterView.OnItemClickListener {
        final ArrayAdapter<T> adapter;

        private ForgetDeviceListener(ArrayAdapter<T> adapter) {
            this.adapter = adapter;
        }

        /**
         * Same flow as the pair listener, but the dialog button is labelled forget and calls
         * unpairDevice on the stored device.
         */
        @Override
        public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
            final T item = adapter.getItem(index);
            if (item != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(getString(R.string.title_device_bluetooth));
                alertDialog.setMessage(((DeviceEntry) item).name + "\n" + ((DeviceEntry) item).address);
                alertDialog.setPositiveButton(getString(R.string.dialog_button_forget), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        unpairDevice(((DeviceEntry) item).device);
                    }
                });

                alertDialog.show();
            }
        }
    }

    /**
     * Binds ForgetDeviceListener to the paired-devices adapter created in onCreate.
     */
    private class PairedDevicesClickListener extends ForgetDeviceListener<DeviceEntry> {
        private PairedDevicesClickListener(ArrayAdapter<DeviceEntry> adapter) {
            super(adapter);
        }
    }
}
