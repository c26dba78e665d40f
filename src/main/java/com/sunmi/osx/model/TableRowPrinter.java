/*
 * A print command for one table row. It passes parallel arrays of column texts, widths and
 * alignments to the service's printColumnsText, but only after checking that the three arrays line
 * up and hold valid values. A row that fails the check is skipped with no error.
 */
package com.sunmi.osx.model;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class TableRowPrinter implements Worker {
    private String[] colsTextArr;// colsTextArr	Array of String	true	列内容
    private int[] colsWidthArr;// colsWidthArr	Array of int	true	列宽
    private int[] colsAlign;// colsAlign	Array of int	true	列对齐方式

    public String[] getColsTextArr() {
        return colsTextArr;
    }

    public void setColsTextArr(String[] colsTextArr) {
        this.colsTextArr = colsTextArr;
    }

    public int[] getColsWidthArr() {
        return colsWidthArr;
    }

    public void setColsWidthArr(int[] colsWidthArr) {
        this.colsWidthArr = colsWidthArr;
    }

    public int[] getColsAlign() {
        return colsAlign;
    }

    public void setColsAlign(int[] colsAlign) {
        this.colsAlign = colsAlign;
    }

    /**
     * All three arrays must be non-null, of equal and non-zero length, with no null text, no
     * negative width and every alignment from 0 to 2. Texts ["Item","Qty"], widths [20,10] and
     * aligns [0,2] pass, while aligns [0] fails on length.
     */
    private boolean canPrint(){

        if (colsWidthArr==null || colsTextArr == null || colsAlign == null || colsTextArr.length != colsWidthArr.length || colsAlign.length != colsWidthArr.length){
            return false;
        }
        return textIsOk() && widthIsOk() && alignIsOk();
    }

    /**
     * Null entries are rejected, but empty strings are allowed.
     */
    private boolean textIsOk(){
        if (colsTextArr == null || colsTextArr.length == 0){
            return false;
        }
        for (String txt : colsTextArr){
            if (txt == null){
                return false;
            }
        }
        return true;
    }

    /**
     * A width of zero passes; only negative widths fail.
     */
    private boolean widthIsOk(){
        if (colsWidthArr == null || colsWidthArr.length == 0){
            return false;
        }
        for (int w : colsWidthArr){
            if (w < 0){
                return false;
            }
        }
        return true;
    }

    private boolean alignIsOk(){
        if (colsAlign == null || colsAlign.length == 0){
            return false;
        }
        for (int align : colsAlign){
            if (align < 0 || align > 2){
                return false;
            }
        }
        return true;
    }

    @Override
    public void work(IWoyouService woyouService, ICallback callback) {
        if (woyouService != null && canPrint()){
            try {
                woyouService.printColumnsText(colsTextArr,colsWidthArr,colsAlign,callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
