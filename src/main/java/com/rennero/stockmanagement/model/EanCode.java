/*
 * Plain bean pairing a numeric item code with its EAN code text; both fields start null and carry
 * no JSON annotations.
 */
package com.rennero.stockmanagement.model;

public class EanCode {

    private Long itemCode;

    private String eanCode;

    public Long getItemCode() {
        return itemCode;
    }

    public void setItemCode(Long itemCode) {
        this.itemCode = itemCode;
    }

    public String getEanCode() {
        return eanCode;
    }

    public void setEanCode(String eanCode) {
        this.eanCode = eanCode;
    }
}
