/*
 * Holds the state of one package download: display name, local and remote paths, the indicator
 * that pairs it with its request, and byte counts. publishProgress stores the counts as the
 * transfer advances. getProgress and getTvProgress turn them into a percentage and a size label
 * for the list row. A curSize of -1 marks a failed download, and then both formatters report
 * nothing.
 */
package com.zl.ksassist.activity.download;

import com.zl.ksassist.network.http.file.ProgressCallback;

import java.math.BigDecimal;

public class DownloadEntity implements ProgressCallback {
    private String name;
    private String localRoute;
    private String remoteRoute;
    private long  totalSize;
    private long  curSize;
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    private String indicator;

    public  String getIndicator(){
        return indicator;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    public DownloadEntity( String name, String localRoute, String remoteRoute,String indicator) {
        this.name = name;
        this.localRoute = localRoute;
        this.remoteRoute = remoteRoute;
        this.indicator = indicator;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getLocalRoute() {
        return localRoute;
    }

    public void setLocalRoute(String localRoute) {
        this.localRoute = localRoute;
    }

    public String getRemoteRoute() {
        return remoteRoute;
    }

    public void setRemoteRoute(String remoteRoute) {
        this.remoteRoute = remoteRoute;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurSize() {
        return curSize;
    }

    /**
     * Both sizes are scaled by the same factor, so the ratio stays the same; the result is a whole
     * percent, truncated. For 524288 of 2097152 bytes: 512k of 2048k, total/1024 = 2 > 1, so both
     * become 0.5 and 2, giving 25.
     */
    public int getProgress(){
        int progress=0;
        if(totalSize !=0 && curSize != -1){
            double cur = curSize * 1.0/ 1024;
            double total = totalSize * 1.0 / 1024;
            if ((total / 1024) > 1) {
                cur /= 1024;
                total /= 1024;
            }
            progress=  (int)(100.0 * cur / total);
        }
        return progress;
    }

    /**
     * Cur and total pick their unit separately, each switching to M above 1024k. For 524288 of
     * 3145728 bytes the label is "512.0k/3.0M", because get2 returns a double.
     */
    public String getTvProgress(){
        String result = "";
        if(totalSize ==0){
            return "";
        }else{
            if(curSize ==-1){
                return "";
            }

            String unit = "k";
            double cur = curSize * 1.0/ 1024;
            if (cur > 1024) {
                cur /= 1024;
                unit = "M";
            }

            String totalUnit = "k";
            double total = totalSize * 1.0 / 1024;
            if (total > 1024) {
                total /= 1024;
                totalUnit = "M";
            }
            result = get2(cur) + unit + "/" + get2(total) + totalUnit;

        }
        return result;
    }
    /**
     * Rounds half-up to two decimal places through BigDecimal.
     */
    public double get2(double num){
        BigDecimal b = new BigDecimal(num);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public void setCurSize(int curSize) {
        this.curSize = curSize;
    }

    /**
     * Only the lengths are stored; the indicator argument is not compared with this entity's own.
     */
    @Override
    public void publishProgress(String indicator, long curLen, long totalLen) {
        this.curSize=curLen;
        this.totalSize=totalLen;
    }
}
