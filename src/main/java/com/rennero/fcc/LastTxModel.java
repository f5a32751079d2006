/*
 * A plain bean for one pump transaction: setters fill it, getters read it back, and toString
 * prints every field for logging.
 */
package com.rennero.fcc;

import java.util.Date;

/**
 * The last transaction of a pump as the forecourt controller reports it.
 */
public class LastTxModel {

    private String txId;
    /**
     * A mutable Date shared with callers: the getter and setter pass this same instance, so
     * changing it outside changes this model.
     */
    private Date txDate;
    /**
     * A primitive int, so an unset pump number reads as 0 rather than null.
     */
    private int pumpNo;
    /**
     * The volume and money figures are boxed Doubles, so each can stay null when no value was set;
     * callers that unbox them must check for null first.
     */
    private Double volume;
    private Double amount;
    private Double price;
    private Double discount;
    private String vehicleNo;
    private String grade;
    private String nozzle;

    public String getTxId() {
        return txId;
    }

    public void setTxId(String txId) {
        this.txId = txId;
    }

    public Date getTxDate() {
        return txDate;
    }

    public void setTxDate(Date txDate) {
        this.txDate = txDate;
    }

    public int getPumpNo() {
        return pumpNo;
    }

    public void setPumpNo(int pumpNo) {
        this.pumpNo = pumpNo;
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getNozzle() {
        return nozzle;
    }

    public void setNozzle(String nozzle) {
        this.nozzle = nozzle;
    }

    /**
     * Null fields print as "null" through string concatenation, so the output cannot fail on an
     * unset field.
     */
    @Override
    public String toString() {
        return "LastTxModel [txId=" + txId + ", txDate=" + txDate + ", pumpNo=" + pumpNo + ", volume=" + volume + ", amount=" + amount
                + ", price=" + price + ", discount=" + discount + ", vehicleNo=" + vehicleNo + ", grade=" + grade + ", nozzle=" + nozzle + "]";
    }
}
