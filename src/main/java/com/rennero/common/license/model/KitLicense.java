/*
 * Plain bean with no checks. Nothing keeps usedCount at or below licensedCount, so code that
 * assigns outlets must compare the two itself; for example, licensedCount 5 with usedCount 5
 * leaves no outlet free.
 */
package com.rennero.common.license.model;

/**
 * One kit of a kit based licence (row of kit_license_mast): POS skew, edition, licensed and used outlet counts.
 */
public class KitLicense {

    private String skewCode;

    private String editionName;

    private int licensedCount;

    /**
     * Both counts start at 0 on a new instance, which reads as a kit with no outlets free.
     */
    private int usedCount;

    public String getSkewCode() {
        return skewCode;
    }

    public void setSkewCode(String skewCode) {
        this.skewCode = skewCode;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public int getLicensedCount() {
        return licensedCount;
    }

    public void setLicensedCount(int licensedCount) {
        this.licensedCount = licensedCount;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    @Override
    public String toString() {
        return "KitLicense [skewCode=" + skewCode + ", editionName=" + editionName + ", licensedCount="
                + licensedCount + ", usedCount=" + usedCount + "]";
    }
}
