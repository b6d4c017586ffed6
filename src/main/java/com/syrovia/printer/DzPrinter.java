package com.syrovia.printer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.data.PackageBuffer;

/** Declarations only: the printer driver is written by its own issue. */
public class DzPrinter implements IDzPrinter2 {
    private static final DzPrinter sInstance = new DzPrinter();

    public static DzPrinter getInstance() {
        return sInstance;
    }

    public static boolean getSupportOldPackage() {
        return false;
    }

    @Override
    public boolean init(Context context, IDzPrinterCallback callback) {
        return false;
    }

    @Override
    public void quit() {
        
    }

    @Override
    public boolean connect(PrinterAddress printer) {
        return false;
    }

    @Override
    public boolean connect(String address) {
        return false;
    }

    @Override
    public boolean connectSync(PrinterAddress printer) {
        return false;
    }

    @Override
    public boolean connectSync(String address) {
        return false;
    }

    @Override
    public void disconnect() {
        
    }

    @Override
    public boolean reconnect() {
        return false;
    }

    @Override
    public boolean reconnectSync() {
        return false;
    }

    @Override
    public PrinterState getPrinterState() {
        return null;
    }

    @Override
    public PrinterInfo getPrinterInfo() {
        return null;
    }

    @Override
    public boolean waitPrinterState(PrinterState newState, long maxWaitMilliseconds) {
        return false;
    }

    @Override
    public boolean print(Bitmap printData, Bundle printParam) {
        return false;
    }

    @Override
    public boolean print(IAtBitmap printData, Bundle printParam) {
        return false;
    }

    @Override
    public boolean print(IAtESCPOS printData, Bundle printParam) {
        return false;
    }

    @Override
    public void cancel() {
        
    }

    @Override
    public boolean onNfcDiscovery(Intent intent) {
        return false;
    }

    @Override
    public boolean startDeviceDiscovery(AddressType type) {
        return false;
    }

    @Override
    public boolean sendDataPackage(PackageBuffer.PackageBufferList packages) {
        return false;
    }

    @Override
    public boolean bond(String addr) {
        return false;
    }

    @Override
    public boolean bond(String addr, String password) {
        return false;
    }

    @Override
    public void cancel(int method) {
        
    }

    @Override
    public PrinterParam getPrinterParam() {
        return null;
    }

    @Override
    public boolean refreshPrinterParam() {
        return false;
    }

    @Override
    public boolean setPrinterParam(Bundle params) {
        return false;
    }

}
