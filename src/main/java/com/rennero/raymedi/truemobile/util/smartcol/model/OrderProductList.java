/*
 * Holds one line of a sales order as a mutable bean that JAXB maps to XML, and serves as the
 * element type of OrderList's item list. As in the header, only the public getter/setter pairs are
 * bound, and each one just stores or returns a single field. Nothing computes amounts, taxes or
 * discounts from other values.
 */
package com.rennero.raymedi.truemobile.util.smartcol.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Gives the root name orderProductList, which only matters when an item is marshalled on its own;
 * inside an order, the items name set on OrderList's getter applies.
 */
@XmlRootElement
public class OrderProductList {

    private int sodcompid;
    /**
     * Kept as a String, unlike the int outlet id on OrderList.
     */
    private String retailoutletid;
    private String sodpcode;
    private String sodbatch;
    private String sodpack;
    private String soded;
    /**
     * Quantities and prices are floats, so fractional quantities pass through. sodqty, sodrate and
     * sodamount are independent: with sodqty 3 and sodrate 2.5, the item keeps whatever sodamount
     * was set, not 7.5.
     */
    private float sodqty;
    private float sodfqty;
    private float sodrate;
    private float sodamount;
    private float sodmrp;
    private float sodpdis;
    private float sodpdisamt;
    private float sodpdisperlt;
    /**
     * Primitive ints and longs here default to 0, so an item read without sodsno, sodstatus or an
     * offer id reports 0, the same as an explicit 0; they are always written on output.
     */
    private int sodsno;
    private int sodpackcode;
    private int sodstatus;
    private String soddeldate;
    private long sodschofferid;
    private long sodsplofferid;
    private float sodvolperunit;
    private float retailerStock;
    /**
     * The tax code and tax amounts are stored as given. No check ties the parts to taxAmount, or
     * these line values to the header totals on OrderList.
     */
    private int taxCode;
    private float taxAmount;
    private float igstAmount;
    private float sgstAmount;
    private float cgstAmount;
    private float cessAmount;
    /**
     * The cash discount amount and percentage are separate values: setting the percentage to 10
     * leaves cashDiscountAmount as it was, so callers must keep the two consistent.
     */
    private float cashDiscountAmount;
    private float cashDiscountPercentage;

    private String ts;

    public int getsodcompid(){
        return sodcompid;
    }
    public void setsodcompid(int sodcompid){
        this.sodcompid=sodcompid;
    }

    public String getsodpcode(){
        return sodpcode;
    }
    public void setsodpcode(String sodpcode){
        this.sodpcode=sodpcode;
    }

    public String getsodbatch(){
        return sodbatch;
    }
    public void setsodbatch(String sodbatch){
        this.sodbatch=sodbatch;
    }

    public String getsodpack(){
        return sodpack;
    }
    public void setsodpack(String sodpack){
        this.sodpack=sodpack;
    }

    public String getsoded(){
        return soded;
    }
    public void setsoded(String soded){
        this.soded=soded;
    }

    public float getsodqty(){
        return sodqty;
    }
   public void setsodqty(float sodqty){
      this.sodqty=sodqty;
    }

    public float getsodfqty(){
        return sodfqty;
    }
    public void setsodfqty(float sodfqty){
        this.sodfqty=sodfqty;
    }

    public float getsodrate(){
        return sodrate;
    }
    public void setsodrate(float sodrate){
        this.sodrate=sodrate;
    }

    public float getsodmrp(){
         return sodmrp;
    }
    public void setsodmrp(float sodmrp){
        this.sodmrp=sodmrp;
    }

    public float getsodamount(){
        return sodamount;
    }
    public void setsodamount(float sodamount){
        this.sodamount=sodamount;
    }

    /**
     * Accessors mix two styles, lowercase after the prefix as in getsodqty and capitalised as in
     * getTaxCode. JAXB lowers the first letter, so both give element names matching their fields,
     * sodqty and taxCode.
     */
    public int getTaxCode(){
        return taxCode;
    }
    public void setTaxCode(int taxCode){
        this.taxCode=taxCode;
    }

    public float getTaxAmount(){
        return taxAmount;
    }
    public void setTaxAmount(float taxAmount){
        this.taxAmount=taxAmount;
    }

    public float getIgstAmount(){
        return igstAmount;
    }
    public void setIgstAmount(float igstAmount){
        this.igstAmount=igstAmount;
    }

    public float getSgstAmount(){
        return sgstAmount;
    }
    public void setSgstAmount(float sgstAmount){
        this.sgstAmount=sgstAmount;
    }

    public float getCgstAmount(){
        return cgstAmount;
    }
    public void setCgstAmount(float cgstAmount){
        this.cgstAmount=cgstAmount;
    }

    public float getCessAmount(){
        return cessAmount;
    }
    public void setCessAmount(float cessAmount){
        this.cessAmount=cessAmount;
    }
    public int getsodsno(){
        return sodsno;
    }
    public void setsodsno(int sodsno){
        this.sodsno=sodsno;
    }

    public int getsodpackcode(){
        return sodpackcode;
    }
    public void setsodpackcode(int sodpackcode){
        this.sodpackcode=sodpackcode;
    }

    public int getsodstatus(){
        return sodstatus;
    }
    public void setsodstatus(int sodstatus){
        this.sodstatus=sodstatus;
    }

    public String getsoddeldate(){
        return soddeldate;
    }
    public void setsoddeldate(String soddeldate){
        this.soddeldate=soddeldate;
    }

    public long getsodschofferid(){
        return sodschofferid;
    }
    public void setsodschofferid(long sodschofferid){
        this.sodschofferid=sodschofferid;
    }

    public long getsodsplofferid(){
        return sodsplofferid;
    }
    public void setsodsplofferid(long sodsplofferid){
        this.sodsplofferid=sodsplofferid;
    }

    public float getsodvolperunit(){
        return sodvolperunit;
    }
    public void setsodvolperunit(float sodvolperunit){
        this.sodvolperunit=sodvolperunit;
    }

    public float getsodpdis(){
        return sodpdis;
    }
    public void setsodpdis(float sodpdis){
        this.sodpdis=sodpdis;
    }

    public float getsodpdisamt(){
        return sodpdisamt;
    }
    public void setsodpdisamt(float sodpdisamt){
        this.sodpdisamt=sodpdisamt;
    }

    public float getsodpdisperlt(){
        return sodpdisperlt;
    }
    public void setsodpdisperlt(float sodpdisperlt){
        this.sodpdisperlt=sodpdisperlt;
    }

    public String getts(){
        return ts;
    }
    public void setts(String ts){
        this.ts=ts;
    }

    /**
     * Paired with setretailoutletid below to form the retailoutletid element, which therefore
     * carries the id as text rather than as a number.
     */
    public String getretailoutletid(){
        return retailoutletid;
    }
    public void setretailoutletid(String retailoutletid){
        this.retailoutletid=retailoutletid;
    }

    public float getRetailerStock() {
        return retailerStock;
    }

    public void setRetailerStock(float retailerStock) {
        this.retailerStock = retailerStock;
    }

    public float getCashDiscountAmount() {
        return cashDiscountAmount;
    }

    public void setCashDiscountAmount(float cashDiscountAmount) {
        this.cashDiscountAmount = cashDiscountAmount;
    }

    /**
     * The element is named cashDiscountPercentage. The value is whatever was set, with no range
     * check, so values above 100 or below 0 pass through.
     */
    public float getCashDiscountPercentage() {
        return cashDiscountPercentage;
    }

    public void setCashDiscountPercentage(float cashDiscountPercentage) {
        this.cashDiscountPercentage = cashDiscountPercentage;
    }
}
