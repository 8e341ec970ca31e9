/*
 * Plain settings holder read by PdfCreateTask. Defaults are an empty image list, A4 pages and a
 * white background; the other fields start null, which PdfCreateTask treats as fitted images and
 * no page numbers.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.pdf;

import android.graphics.Color;

import java.util.ArrayList;

/** What PdfCreateTask makes: the page images and how the pages look. */
public class PdfOptions {
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Matched case-insensitively by PdfCreateTask; A3, A5, LETTER and LEGAL are known, anything
     * else gives A4.
     */
    private String pageSize = "A4";
    private String imageScaleType;
    private String pageNumberStyle;
    private String pdfTitle;
    private int pageColor = Color.WHITE;
    private String outFileName;

    public ArrayList<String> getImagePaths() { return imagePaths; }
    /**
     * Stores the caller's list itself, not a copy, and getImagePaths returns that same list, so
     * later changes by either side reach the task.
     */
    public void setImagePaths(ArrayList<String> imagePaths) { this.imagePaths = imagePaths; }
    public String getPageSize() { return pageSize; }
    public void setPageSize(String pageSize) { this.pageSize = pageSize; }
    public String getImageScaleType() { return imageScaleType; }
    public void setImageScaleType(String imageScaleType) { this.imageScaleType = imageScaleType; }
    public String getPageNumberStyle() { return pageNumberStyle; }
    public void setPageNumberStyle(String pageNumberStyle) { this.pageNumberStyle = pageNumberStyle; }
    public String getPdfTitle() { return pdfTitle; }
    public void setPdfTitle(String pdfTitle) { this.pdfTitle = pdfTitle; }
    public int getPageColor() { return pageColor; }
    public void setPageColor(int pageColor) { this.pageColor = pageColor; }
    public String getOutFileName() { return outFileName; }
    public void setOutFileName(String outFileName) { this.outFileName = outFileName; }
}
