/*
 * Drives the IDzPrinter2 singleton against a StandInPrinter that is paired and attached before
 * every test, and checks each call by its return value and by the strings PrinterCallbacks
 * records. setUp must call init with the shared callbacks before anything else. @After runs even
 * when a test fails, so quit always releases the singleton before the next test's init. Parameter
 * tests compare getPrinterParam with the printer's params map. Bluetooth tests push broadcasts
 * through the main looper by hand. The raw-send test compares the exact bytes the printer
 * received.
 */
package com.syrovia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Bundle;
import android.os.Looper;

import com.syrovia.common.DzApplication;
import com.syrovia.data.Command;
import com.syrovia.data.PackageBuffer;
import com.syrovia.stubs.StandInPrinter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IDzPrinter2 calls, against the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class Printer2JobsTest {
    /**
     * The address the printer from setUp answers on; connectSync, the NFC frame and the final
     * address check all use it.
     */
    static final String MAC = "00:15:83:30:45:67";
    StandInPrinter printer;
    PrinterCallbacks callbacks = new PrinterCallbacks();
    /**
     * One instance serves every test, which is why each test depends on tearDown quitting it.
     */
    IDzPrinter2 dz = DzPrinter.getInstance();

    @Before
    public void setUp() throws Exception {
        // Pairing and attaching together leave the device bonded and ready to answer a connection;
        // the result is kept so its received bytes and params can be inspected.
        printer = new StandInPrinter("DP30-10004567", MAC).pair().attach();
        // All reports go to callbacks, which the tests then wait on by prefix.
        dz.init(null, callbacks);
    }

    @After
    public void tearDown() {
        dz.quit();
    }

    /**
     * Robolectric queues a sent broadcast on the main looper; idle runs it now, so receivers have
     * acted before the next assertion.
     */
    static void broadcast(Intent intent) {
        DzApplication.getContext().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setsParametersAndReadsThemBack() throws Exception {
        // connectSync returns only once connected, so the parameters can be read straight away.
        assertTrue(dz.connectSync(MAC));
        assertEquals(Command.DEFAULT_PRINT_DARKNESS, dz.getPrinterParam().printDensity);
        Bundle params = new Bundle();
        params.putInt(IDzPrinter2.PrinterParamName.PRINT_DENSITY, 8);
        params.putInt(IDzPrinter2.PrinterParamName.GAP_TYPE, Command.GAP_BLACK);
        assertTrue(dz.setPrinterParam(params));
        // The change report carries the old and new density, 5 before and 8 after.
        assertEquals("changed 5->8", callbacks.await("changed"));
        // Awaiting each prefix proves both steps were reported; the list order comes from the call
        // order, not from arrival order.
        assertEquals(Arrays.asList("param Start", "param Success"), Arrays.asList(callbacks.await("param Start"),
                callbacks.await("param Success")));
        assertEquals(8, dz.getPrinterParam().printDensity);
        assertEquals(Command.GAP_BLACK, dz.getPrinterParam().gapType);
        // The printer side must hold the new darkness too, keyed by the command byte that sets it.
        assertEquals(Integer.valueOf(8), printer.params.get(Command.CMD_DARKNESS));
    }

    @Test
    public void aValueOutOfRangeSendsNothing() throws Exception {
        assertTrue(dz.connectSync(MAC));
        // A baseline count, so only bytes caused by the calls below are compared.
        int sent = printer.received().length;
        Bundle params = new Bundle();
        params.putInt(IDzPrinter2.PrinterParamName.PRINT_SPEED, 1);
        // Density 99 is out of range, so the whole bundle is refused even though speed 1 on its
        // own is accepted.
        params.putInt(IDzPrinter2.PrinterParamName.PRINT_DENSITY, 99);
        assertFalse(dz.setPrinterParam(params));
        params.putInt(IDzPrinter2.PrinterParamName.PRINT_DENSITY, 1);
        // Density is back in range, but GAP_UNSET as the gap type makes the bundle fail as well.
        params.putInt(IDzPrinter2.PrinterParamName.GAP_TYPE, Command.GAP_UNSET);
        assertFalse(dz.setPrinterParam(params));
        // Sending runs in the background, so a short pause gives any queued bytes time to arrive
        // before the count is compared.
        Thread.sleep(200);
        assertEquals(sent, printer.received().length);
    }

    @Test
    public void refreshReadsWhatThePrinterChangedItself() throws Exception {
        assertTrue(dz.connectSync(MAC));
        // The printer changes its own darkness, and refresh must read the new value back without
        // the host setting it.
        printer.params.put(Command.CMD_DARKNESS, 12);
        assertTrue(dz.refreshPrinterParam());
        assertEquals("changed 5->12", callbacks.await("changed"));
        // A refresh reports only the change and never set-parameter progress.
        assertFalse(callbacks.has("param"));
    }

    /**
     * Puts the frame as the payload of a MIME-typed NDEF record inside the extra that an NDEF
     * discovery intent carries.
     */
    static Intent nfcIntent(byte[] frame) {
        Intent intent = new Intent("android.nfc.action.NDEF_DISCOVERED");
        NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "application/x-printer".getBytes(), new byte[0], frame);
        intent.putExtra("android.nfc.extra.NDEF_MESSAGES", new NdefMessage[] { new NdefMessage(record) });
        return intent;
    }

    @Test(timeout = 15000)
    public void anNfcTagConnectsToItsPrinter() throws Exception {
        // A 49-byte frame bracketed by 0xAA and 0xBB, with the MAC in reverse byte order at
        // indices 7 down to 2, the device type at 10 and the 13-byte name from 24.
        byte[] frame = new byte[49];
        frame[0] = (byte) 0xAA;
        frame[1] = 46;
        byte[] mac = { 0x00, 0x15, (byte) 0x83, 0x30, 0x45, 0x67 };
        for (int i = 0; i < 6; i++) frame[7 - i] = mac[i];
        frame[10] = Command.DEVICE_TYPE_HEAT_SENSITIVE;
        frame[15] = 0x10;
        System.arraycopy("DP30-10004567".getBytes(), 0, frame, 24, 13);
        frame[48] = (byte) 0xBB;
        // True means the frame was accepted; connecting goes on in the background, hence the wait
        // for Connected.
        assertTrue(dz.onNfcDiscovery(nfcIntent(frame)));
        assertTrue(dz.waitPrinterState(IDzPrinter.PrinterState.Connected, 10000));
        assertEquals(MAC, dz.getPrinterInfo().deviceAddress);

        // Changing byte 1 from 46 to 45 gets the same frame rejected, and an intent with another
        // action is rejected too.
        frame[1] = 45;
        assertFalse(dz.onNfcDiscovery(nfcIntent(frame)));
        assertFalse(dz.onNfcDiscovery(new Intent("android.intent.action.VIEW")));
    }

    @Test
    public void bondsFollowTheBondState() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:83:40:00:02");
        // setCreatedBond(true) lets bonding start on the shadow device.
        shadowOf(device).setCreatedBond(true);
        assertTrue(dz.bond(device.getAddress()));
        assertEquals("bond Start", callbacks.await("bond"));
        Intent request = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // When no PIN is given, the pairing request is answered with 0000.
        broadcast(request);
        assertArrayEquals("0000".getBytes(), shadowOf(device).getPin());
        Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        // Only the BOND_BONDED change ends the bond as Success.
        broadcast(bonded);
        assertEquals("bond Success", callbacks.await("bond Success"));

        // A second bond with an explicit PIN; a change to BOND_NONE ends it as Failed.
        assertTrue(dz.bond(device.getAddress(), "1234"));
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        assertEquals("bond Failed", callbacks.await("bond Failed"));
        // An address that cannot be parsed is refused at once.
        assertFalse(dz.bond("not an address"));
    }

    @Test
    public void discoveryReportsPrintersUntilCancelled() throws Exception {
        // Discovery starts only with an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(dz.startDeviceDiscovery(IDzPrinter.AddressType.SPP));
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:83:00:00:09");
        // A found device that is not a printer still gets a discovery event, but no printer event.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer.device));
        // The printer event gives the shown name followed by the info's device name.
        assertEquals("printer DP30-10004567 DP30-10004567", callbacks.await("printer"));
        assertEquals(4, callbacks.events.size()); // Start, two devices, one printer
        dz.cancel(DzPrinter.METHOD_DISCOVERY);
        assertEquals("discovery Cancelled", callbacks.await("discovery Cancelled"));
        // The expected 5 is the four earlier events plus Cancelled, so a printer found after
        // cancelling adds nothing.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer.device));
        assertEquals(5, callbacks.events.size());
        // Starting discovery for the BLE type returns false here.
        assertFalse(dz.startDeviceDiscovery(IDzPrinter.AddressType.BLE));
    }

    @Test
    public void rawPackagesReachThePrinterUnchanged() throws Exception {
        assertTrue(dz.connectSync(MAC));
        // Clearing drops the connection bytes, so only the package's own bytes are compared.
        printer.clear();
        PackageBuffer.PackageBufferList packages = new PackageBuffer.PackageBufferList();
        byte[] raw = { 0x1B, 0x40, 'o', 'k', 0x0A };
        packages.push(raw);
        assertTrue(dz.sendDataPackage(packages));
        assertEquals("send Success", callbacks.await("send Success"));
        // send Success can come before the bytes land, so the loop polls up to 100 times 20 ms,
        // about 2 s.
        for (int i = 0; i < 100 && printer.received().length < raw.length; i++) Thread.sleep(20);
        assertArrayEquals(raw, printer.received());
        // An empty package list is refused.
        assertFalse(dz.sendDataPackage(new PackageBuffer.PackageBufferList()));
    }
}
