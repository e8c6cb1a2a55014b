/*
 * Tests the connected-devices dialog reached from MainActivity's menu. Before each test,
 * ArpTable's file path is pointed at src/test/arp by reflection. scan opens the dialog, and the
 * row helpers build views straight from its adapter to read their texts and icon resource ids. The
 * tests cover the rows and their order, each MAC recorded in MyContentProvider so a second scan
 * drops the "(new!)" marker, the ping dialog, and device customizing gated on the pro flag. The
 * @After method clears that flag so later tests start unpaid.
 */
package com.quasarel.wifiinfoclassic.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quasarel.wifiinfoclassic.Helpers.ArpTable;
import com.quasarel.wifiinfoclassic.Helpers.MyContentProvider;
import com.quasarel.wifiinfoclassic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import billing.BillingStandIn;

public class ConnectedDevicesTest extends MainActivityTestBase {

    @Before
    public void pointArpTableAtFixture() throws Exception {
        // ARP_FILE_PATH is a static field, so set(null, …) changes it for every ArpTable. The
        // relative path requires the project root as the working directory.
        Field path = ArpTable.class.getDeclaredField("ARP_FILE_PATH");
        path.setAccessible(true);
        path.set(null, "src/test/arp");
    }

    @After
    public void unpaid() {
        BillingStandIn.setProPurchasedForTest(false);
    }

    private AlertDialog scan() {
        MenuTest.openMenuRow(activity, 2);
        // The latest dialog may first have no list or a different adapter, so waiting for a
        // ConnectedDevicesAdapter ensures the scan results are in.
        await(() -> {
            ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
            return list != null && list.getAdapter() instanceof ConnectedDevicesAdapter;
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static View row(AlertDialog devices, int position) {
        ListView list = devices.getListView();
        // No view is passed for reuse, so each call builds a row from the adapter without relying
        // on what the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the drawable resource the icon was made from, so icons compare
        // as R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iwDialogConnectedDevicesImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scanListsTheSubnetsDevicesAndRemembersThem() {
        start();
        AlertDialog devices = scan();
        assertEquals(4, devices.getListView().getCount()); // the all-zero MAC row is left out
        assertEquals("IP: 127.0.0.9", text(row(devices, 3), R.id.tvDialogConnectedDevicesAddress));
        View gateway = row(devices, 0);
        assertEquals("IP: 127.0.0.1 (gateway)", text(gateway, R.id.tvDialogConnectedDevicesAddress));
        assertEquals("MAC: 00:00:0c:12:34:56", text(gateway, R.id.tvDialogConnectedDevicesAddressMac));
        assertEquals("Vendor: Cisco Systems, Inc", text(gateway, R.id.tvDialogConnectedDevicesAddressManufacturer));
        assertEquals("Host name: localhost", text(gateway, R.id.tvDialogConnectedDevicesAddressDnsHostName));
        // Ping times vary from run to run, so only the format is checked.
        assertTrue(text(gateway, R.id.tvDialogNetworksPingTime).matches("Ping time: \\d+ ms"));
        String firstSeen = text(gateway, R.id.tvDialogNetworksFirstSeen);
        // A device seen for the first time carries the "(new!)" suffix after its timestamp.
        assertTrue(firstSeen, firstSeen.matches("First seen: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\(new!\\)"));
        assertEquals(R.drawable.router, icon(gateway));
        View self = row(devices, 1);
        assertEquals("IP: 127.0.0.2 (this device)", text(self, R.id.tvDialogConnectedDevicesAddress));
        assertEquals(R.drawable.mobile, icon(self));
        View pi = row(devices, 2);
        assertEquals("IP: 127.0.0.5", text(pi, R.id.tvDialogConnectedDevicesAddress));
        assertEquals("Vendor: Raspberry Pi Foundation", text(pi, R.id.tvDialogConnectedDevicesAddressManufacturer));
        assertEquals("Host name: unknown", text(pi, R.id.tvDialogConnectedDevicesAddressDnsHostName));
        assertEquals(R.drawable.unknown_device, icon(pi));
        Cursor recorded = activity.getContentResolver().query(MyContentProvider.CONTENT_URI, null, "mac = ?", new String[]{"b8:27:eb:aa:bb:cc"}, null);
        assertEquals(1, recorded.getCount());
        recorded.close();

        devices.dismiss();
        AlertDialog again = scan();
        // On the second scan the record already exists, so the same time comes back without the
        // marker.
        assertEquals(firstSeen.replace(" (new!)", ""), text(row(again, 0), R.id.tvDialogNetworksFirstSeen));
    }

    @Test
    public void pingFromARowShowsItsOutput() {
        start();
        row(scan(), 0).findViewById(R.id.btnConnectedDevicesPing).performClick();
        await(() -> {
            CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
            // Waits until the message holds the ping summary for three packets.
            return message != null && message.toString().contains("3 packets transmitted");
        });
        assertEquals("Ping", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private AlertDialog customize(AlertDialog devices) {
        row(devices, 2).findViewById(R.id.btnConnectedDevicesRename).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void customizeIsAProFeature() {
        start();
        AlertDialog devices = scan();
        AlertDialog free = customize(devices);
        // Without pro, the save and reset buttons are disabled and the note explains why.
        assertFalse(free.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertFalse(free.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        assertEquals("Customizing devices is a pro feature.", ((TextView) free.findViewById(R.id.tvDeviceCustomizeNote)).getText());
        free.dismiss();

        BillingStandIn.setProPurchasedForTest(true);
        // With the flag set, a new customize dialog for the same row has its buttons usable.
        AlertDialog pro = customize(devices);
        ((EditText) pro.findViewById(R.id.editTextDeviceCustomName)).setText("Media box");
        ((RadioButton) pro.findViewById(R.id.radioTypeNas)).setChecked(true);
        pro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the save finish before the list is dismissed and scanned again.
        shadowOf(Looper.getMainLooper()).idle();
        devices.dismiss();

        devices = scan();
        // The next scan shows the saved name, and the NAS type switches the icon.
        assertEquals("Name: Media box", text(row(devices, 2), R.id.tvDialogConnectedDevicesNetBiosHostName));
        assertEquals(R.drawable.nas, icon(row(devices, 2)));
        pro = customize(devices);
        assertTrue(((RadioButton) pro.findViewById(R.id.radioTypeNas)).isChecked());
        // The neutral button with pro clears the customization, so the following scan shows an
        // unknown name and the default icon again.
        pro.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        devices.dismiss();

        devices = scan();
        assertEquals("Name: unknown", text(row(devices, 2), R.id.tvDialogConnectedDevicesNetBiosHostName));
        assertEquals(R.drawable.unknown_device, icon(row(devices, 2)));
    }
}
