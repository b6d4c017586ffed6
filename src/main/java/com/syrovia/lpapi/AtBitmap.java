package com.syrovia.lpapi;

import android.graphics.Bitmap;

import com.syrovia.printer.IDzPrinter;

import java.io.InputStream;
import java.util.List;

/** Declarations only: the drawing engine is written by its own issue. */
public class AtBitmap implements IAtBitmap {
    public AtBitmap(IDzPrinter printer) {
    }

    @Override
    public void setBackground(int bkColor) {
        
    }

    @Override
    public int startJob(int labelWidth, int labelHeight) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int startJob(int labelWidth, int labelHeight, int labelGap) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int startJob(int labelWidth, int labelHeight, int labelGap, int densityDpi) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int startJob(int labelWidth, int labelHeight, int labelGap, int widthDpi, int heightDpi) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int startJob(int labelWidth, int labelHeight, int labelGap, int widthDpi, int heightDpi, String jobName, int labelScale) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int abortJob() {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int endJob() {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int getJobPages(List<Bitmap> bitmaps) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int startPage() {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int endPage() {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int setItemOrientation(int orientation) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int getItemOrientation() {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int setItemHorizontalAlignment(int textAlignment) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int getItemHorizontalAlignment() {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int setItemVerticalAlignment(int textAlignment) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int getItemVerticalAlignment() {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int setItemPenAlignment(int penAlignment) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int getItemPenAlignment() {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int getStrPrintLength(String strText, int height, int fontStyle) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawText(String text, int x, int y, int width, int height, int hAlign, int vAlign) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawText(String text, int x, int y, int height) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawText(String text, int x, int y, int width, int height) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawRichText(String richText, int x, int y, int radius, int xRatio, int hAlign, int vAlign) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int draw1DBarcode(String barcodeData, int x, int y, int barcodeWidth, int barcodeHeight, int codeScheme, int showText) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int draw1DBarcode(String barcodeData, int x, int y, int barcodeWidth, int barcodeHeight) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int draw2DQRCode(String QrCodeData, int x, int y, int QrCodeWidth, int QrCodeLevel) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int draw2DQRCode(String QrCodeData, int x, int y, int QrCodeWidth) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int draw2DPdf417(String PdfCodeData, int x, int y, int PdfCodeWidth, int PdfCodeHeight) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawRectangle(int x, int y, int width, int height, int minNum) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawFillRectangle(int x, int y, int width, int height) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawRoundRectangle(int x, int y, int width, int height, int filletWidth, int filletHeight, int minNum) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawRoundRectangle(int x, int y, int width, int height, int minNum, int filletNum) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawFillRoundRectangle(int x, int y, int width, int height, int filletWidth, int filletHeight) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawFillRoundRectangle(int x, int y, int width, int height, int filletNum) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawEllipse(int x, int y, int width, int height, int minNum) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawEllipse(int x, int y, int diameter, int minNum) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawFillEllipse(int x, int y, int width, int height) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawFillEllipse(int x, int y, int diameter) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawLine(int startX, int startY, int endX, int endY, int lineW) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawDashLine(int startX, int startY, int endX, int endY, int lineW, int[] styles, int phase) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawDashLine(int startX, int startY, int endX, int endY, int lineW, int interval, int dotNum) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawDashLine(int startX, int startY, int endX, int endY, int lineW, int interval, int dotNum, int offset, int offCount) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawImage(String imageUri, int x, int y, int width, int height, int type) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawImage(String imageUri, int x, int y) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawImage(String imageUri, int x, int y, int width, int height) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawBitmap(Bitmap bitmap, int x, int y, int width, int height, int type) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawBitmap(Bitmap bitmap, int x, int y) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawBitmap(InputStream bitmapDataStream, int x, int y, int width, int height, int type) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawBitmap(InputStream bitmapDataStream, int bmpWidth, int bmpHeight) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public int drawBitmap(InputStream bitmapDataStream, int bmpWidth, int bmpHeight, int desWidth, int desHeight) {
        return ResultCode.SYSTEM_ERROR;
    }

    @Override
    public List<Bitmap> getJobPages() {
        return null;
    }

}
