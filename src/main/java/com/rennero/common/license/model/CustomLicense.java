/*
 * Carries one custom licence granted with the product. status is kept as raw text, and STATUS maps
 * that text to ACTIVE or INACTIVE using the LicenseConstants values.
 */
package com.rennero.common.license.model;

/**
 * A custom licence granted with the product licence (row of custom_license_mast).
 */
public class CustomLicense {

    public static enum STATUS {
        ACTIVE(LicenseConstants.ACTIVE), INACTIVE(LicenseConstants.INACTIVE);

        private final String status;

        private STATUS(String status) {
            this.status = status;
        }

        public final String getStatus() {
            return status;
        }

        /**
         * Compares against each constant's text without regard to case. null or any unrecognised
         * text falls back to INACTIVE, so an unexpected stored value disables the licence rather
         * than throwing.
         */
        public static STATUS getStatus(String status) {
            for (STATUS value : STATUS.values()) {
                if (value.getStatus().equalsIgnoreCase(status)) {
                    return value;
                }
            }
            return INACTIVE;
        }
    }

    private String skewCode;

    private int productId;

    private String menuName;

    private String orderNo;

    private String type;

    /**
     * No range check is made here, and a new instance holds 0.
     */
    private int count;

    /**
     * Raw status text; this getter does not convert it, so pass it to STATUS.getStatus to get the
     * enum.
     */
    private String status;

    public String getSkewCode() {
        return skewCode;
    }

    public void setSkewCode(String skewCode) {
        this.skewCode = skewCode;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "CustomLicense [skewCode=" + skewCode + ", productId=" + productId + ", menuName=" + menuName
                + ", orderNo=" + orderNo + ", type=" + type + ", count=" + count + ", status=" + status + "]";
    }
}
