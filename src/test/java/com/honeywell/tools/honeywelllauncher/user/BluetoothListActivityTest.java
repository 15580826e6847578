/*
 * Drives BluetoothListActivity under Robolectric with Bluetooth devices faked through shadows.
 * Each test builds and sets up the activity, then works its lists the way a user would: it taps a
 * row, confirms the dialog and idles the main looper so the posted work runs. For scans, the tests
 * fake the adapter's found and discovery-finished broadcasts. The checks cover which rows show,
 * which labels are visible, bond states after pair or forget, and that the activity finishes once
 * the action is confirmed.
 */
package com.honeywell.tools.honeywelllauncher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.honeywell.tools.honeywelllauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashSet;
import java.util.Set;

/** Bluetooth list: paired devices, scan, pair and forget. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothListActivityTest {

    /**
     * Gets the adapter's remote device for the address and gives it a display name through its
     * shadow, so list rows can show "name/address".
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    /**
     * Joins the adapter item texts, each followed by ';'. An item whose text holds a line break,
     * such as "Printer", a break, then the address, reads "Printer/00:11:22:33:44:01;".
     */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(list.getAdapter().getItem(i)).append(';');
        // Both the platform line separator and a bare "\n" are replaced, so the expected strings
        // hold whichever break the item text uses.
        return b.toString().replace(System.lineSeparator(), "/").replace("\n", "/");
    }

    /**
     * Assumes the click opens an AlertDialog, because the latest dialog is cast and its positive
     * button pressed with no check.
     */
    private static void tapAndConfirm(ListView list, int index) {
        // The index serves as both position and row id.
        list.performItemClick(null, index, index);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the confirmation posted before the test checks bond
        // states.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pairedDevicesAreListedAndForgetRemovesTheChosenBond() {
        BluetoothDevice a = device("00:11:22:33:44:01", "Printer"), b = device("00:11:22:33:44:02", "Scanner");
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(a);
        bonded.add(b);
        // A LinkedHashSet keeps insertion order, and the row assertion below relies on Printer
        // coming before Scanner.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        // Both devices are marked as created bonds and as BOND_BONDED, so the list treats them as
        // paired before the forget.
        shadowOf(a).setCreatedBond(true);
        shadowOf(b).setCreatedBond(true);
        shadowOf(a).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(b).setBondState(BluetoothDevice.BOND_BONDED);
        // setup() takes the activity through create, start and resume, so the lists are filled
        // before the first check.
        BluetoothListActivity activity = Robolectric.buildActivity(BluetoothListActivity.class).setup().get();

        ListView paired = activity.findViewById(R.id.paired_devices);
        // With paired devices present, the "no paired devices" label is hidden.
        assertEquals("Printer/00:11:22:33:44:01;Scanner/00:11:22:33:44:02;", rows(paired));
        assertEquals(View.GONE, activity.findViewById(R.id.no_paired_devices).getVisibility());
        // Row 1 is Scanner (b), so only b loses its bond while Printer (a) stays bonded.
        tapAndConfirm(paired, 1);
        assertEquals(BluetoothDevice.BOND_NONE, b.getBondState());
        assertEquals(BluetoothDevice.BOND_BONDED, a.getBondState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScanListsEachFoundDeviceOnceAndPairsTheChosenOne() {
        BluetoothListActivity activity = Robolectric.buildActivity(BluetoothListActivity.class).setup().get();
        // With no bonded devices set, the empty-paired label is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_paired_devices).getVisibility());
        activity.findViewById(R.id.button_scan).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.label_scanning).getVisibility());

        BluetoothDevice a = device("00:11:22:33:44:0A", "Headset"), b = device("00:11:22:33:44:0B", "Tag");
        // Device a is sent twice; the found list must still hold it once.
        for (BluetoothDevice d : new BluetoothDevice[] {a, b, a})
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)); // no device: ignored
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Broadcast receivers run on the main looper, so idling it delivers the queued broadcasts
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        ListView found = activity.findViewById(R.id.new_devices);
        assertEquals("Headset/00:11:22:33:44:0A;Tag/00:11:22:33:44:0B;", rows(found));
        assertEquals(View.GONE, activity.findViewById(R.id.label_scanning).getVisibility());
        // After discovery finishes with devices found, the scanning and none-found labels are
        // hidden and the scan button shows again.
        assertEquals(View.GONE, activity.findViewById(R.id.label_none_found).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_scan).getVisibility());

        // Only b can be bonded. Tapping row 1 (Tag) pairs it and leaves a at BOND_NONE.
        shadowOf(b).setCreatedBond(true);
        tapAndConfirm(found, 1);
        assertEquals(BluetoothDevice.BOND_BONDED, b.getBondState());
        assertEquals(BluetoothDevice.BOND_NONE, a.getBondState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScanThatFindsNothingSaysSo() {
        BluetoothListActivity activity = Robolectric.buildActivity(BluetoothListActivity.class).setup().get();
        // The scan starts and finishes with no device found, so the none-found label shows and the
        // new-devices adapter stays empty.
        activity.findViewById(R.id.button_scan).performClick();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.label_none_found).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.new_devices)).getAdapter().getCount());
    }
}
