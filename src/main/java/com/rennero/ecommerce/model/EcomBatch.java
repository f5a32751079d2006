/*
 * Holds one batch record of an item as a Jackson-mapped JSON object: public fields carry
 * @JsonProperty names, some of which differ from the Java names (MRP, PTR, PTS and Cat1 to Cat10
 * are capitalised in JSON), and each field has a matching getter and setter. Quantities and prices
 * are Integers while sgst and cgst are Doubles, and dates are kept as plain strings with no
 * parsing. toString lists every field in declaration order for logging.
 */
package com.rennero.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * NON_EMPTY drops null fields and empty strings from the serialised output, so a batch with only
 * batchId and qty set produces JSON with just those two keys.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class EcomBatch {
    
    /**
     * The annotation sits on the field while the getter and setter share its logical name, so
     * Jackson treats field, getter and setter as one property and writes it once under the
     * annotated key.
     */
    @JsonProperty("batchId")
	public String batchId;

    @JsonProperty("batchName")
    public String batchName;

    @JsonProperty("expiryDate")
    public String expiryDate;

    @JsonProperty("qty")
    public Integer qty;

    @JsonProperty("freeQty")
    public Integer freeQty;

    @JsonProperty("scheme")
    public String scheme;

    /**
     * Read and written under the key MRP, not mrp; the getter getMrp does not change this because
     * the field annotation renames the whole property. PTR and PTS below follow the same pattern.
     */
    @JsonProperty("MRP")
    public Integer mrp;
    
    @JsonProperty("PTR")
    public Integer ptr;
    
    @JsonProperty("PTS")
    public Integer pts;

    /**
     * Dates here and in expiryDate are opaque strings; no format is enforced, so whatever text
     * arrives is stored and echoed back.
     */
    @JsonProperty("purchaseDate")
    public String purchaseDate;

    @JsonProperty("isActive")
    public Integer isActive;

    /**
     * An Integer, so a JSON timestamp must fit in 32 bits; a larger number fails deserialisation
     * rather than being truncated.
     */
    @JsonProperty("timestamp")
    public Integer timestamp;

    @JsonProperty("hsnCode")
    public String hsnCode;

    @JsonProperty("sgst")
    public Double sgst;

    @JsonProperty("cgst")
    public Double cgst;

    /**
     * Typed Integer, unlike the Double sgst and cgst above, so only whole-number values round-trip
     * through this field.
     */
    @JsonProperty("igst")
    public Integer igst;

    @JsonProperty("vat")
    public String vat;

    /**
     * Ten free-form category slots mapped to the capitalised JSON keys Cat1 to Cat10; under
     * NON_EMPTY, slots left null or empty simply vanish from the output.
     */
    @JsonProperty("Cat1")
    public String cat1;

    @JsonProperty("Cat2")
    public String cat2;

    @JsonProperty("Cat3")
    public String cat3;

    @JsonProperty("Cat4")
    public String cat4;

    @JsonProperty("Cat5")
    public String cat5;

    @JsonProperty("Cat6")
    public String cat6;

    @JsonProperty("Cat7")
    public String cat7;

    @JsonProperty("Cat8")
    public String cat8;

    @JsonProperty("Cat9")
    public String cat9;

    @JsonProperty("Cat10")
    public String cat10;


	public String getBatchId() {
		return this.batchId;
	}

	public String getBatchName() {
		return this.batchName;
	}

	public String getExpiryDate() {
		return this.expiryDate;
	}

	public Integer getQty() {
		return this.qty;
	}

	public Integer getFreeQty() {
		return this.freeQty;
	}

	public String getScheme() {
		return this.scheme;
	}

	public Integer getMrp() {
		return this.mrp;
	}

	public Integer getPtr() {
		return this.ptr;
	}

	public Integer getPts() {
		return this.pts;
	}

	public String getPurchaseDate() {
		return this.purchaseDate;
	}

	public Integer getIsActive() {
		return this.isActive;
	}

	public Integer getTimestamp() {
		return this.timestamp;
	}

	public String getHsnCode() {
		return this.hsnCode;
	}

	public Double getSgst() {
		return this.sgst;
	}

	public Double getCgst() {
		return this.cgst;
	}

	public Integer getIgst() {
		return this.igst;
	}

	public String getVat() {
		return this.vat;
	}

	public String getCat1() {
		return this.cat1;
	}

	public String getCat2() {
		return this.cat2;
	}

	public String getCat3() {
		return this.cat3;
	}

	public String getCat4() {
		return this.cat4;
	}

	public String getCat5() {
		return this.cat5;
	}

	public String getCat6() {
		return this.cat6;
	}

	public String getCat7() {
		return this.cat7;
	}

	public String getCat8() {
		return this.cat8;
	}

	public String getCat9() {
		return this.cat9;
	}

	public String getCat10() {
		return this.cat10;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public void setBatchName(String batchName) {
		this.batchName = batchName;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public void setFreeQty(Integer freeQty) {
		this.freeQty = freeQty;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public void setMrp(Integer mrp) {
		this.mrp = mrp;
	}

	public void setPtr(Integer ptr) {
		this.ptr = ptr;
	}

	public void setPts(Integer pts) {
		this.pts = pts;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public void setIsActive(Integer isActive) {
		this.isActive = isActive;
	}

	public void setTimestamp(Integer timestamp) {
		this.timestamp = timestamp;
	}

	public void setHsnCode(String hsnCode) {
		this.hsnCode = hsnCode;
	}

	public void setSgst(Double sgst) {
		this.sgst = sgst;
	}

	public void setCgst(Double cgst) {
		this.cgst = cgst;
	}

	public void setIgst(Integer igst) {
		this.igst = igst;
	}

	public void setVat(String vat) {
		this.vat = vat;
	}

	public void setCat1(String cat1) {
		this.cat1 = cat1;
	}

	public void setCat2(String cat2) {
		this.cat2 = cat2;
	}

	public void setCat3(String cat3) {
		this.cat3 = cat3;
	}

	public void setCat4(String cat4) {
		this.cat4 = cat4;
	}

	public void setCat5(String cat5) {
		this.cat5 = cat5;
	}

	public void setCat6(String cat6) {
		this.cat6 = cat6;
	}

	public void setCat7(String cat7) {
		this.cat7 = cat7;
	}

	public void setCat8(String cat8) {
		this.cat8 = cat8;
	}

	public void setCat9(String cat9) {
		this.cat9 = cat9;
	}

	public void setCat10(String cat10) {
		this.cat10 = cat10;
	}

	/**
	 * Builds the string through the getters rather than the fields, so a subclass overriding a
	 * getter changes what is printed; null fields appear as the text null.
	 */
	public String toString() {
		return "EcomBatch(batchId=" + this.getBatchId() + ", batchName=" + this.getBatchName() + ", expiryDate=" + this.getExpiryDate() + ", qty=" + this.getQty() + ", freeQty=" + this.getFreeQty() + ", scheme=" + this.getScheme() + ", mrp=" + this.getMrp() + ", ptr=" + this.getPtr() + ", pts=" + this.getPts() + ", purchaseDate=" + this.getPurchaseDate() + ", isActive=" + this.getIsActive() + ", timestamp=" + this.getTimestamp() + ", hsnCode=" + this.getHsnCode() + ", sgst=" + this.getSgst() + ", cgst=" + this.getCgst() + ", igst=" + this.getIgst() + ", vat=" + this.getVat() + ", cat1=" + this.getCat1() + ", cat2=" + this.getCat2() + ", cat3=" + this.getCat3() + ", cat4=" + this.getCat4() + ", cat5=" + this.getCat5() + ", cat6=" + this.getCat6() + ", cat7=" + this.getCat7() + ", cat8=" + this.getCat8() + ", cat9=" + this.getCat9() + ", cat10=" + this.getCat10() + ")";
	}
}
