/*
 * Carries one sales order header and its line items as a mutable bean that JAXB turns into XML and
 * back. The class has no field or access-type annotations, so under JAXB's default access the
 * public getter/setter pairs are what get bound. Each pair becomes a child element named after the
 * accessor without its get or set prefix, and the private fields are reached only through those
 * accessors. Every accessor only stores or returns its field, with no checks or derived values.
 */
package com.rennero.raymedi.truemobile.util.smartcol.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Without a name argument, the root element is named from the class, giving orderList.
 */
@XmlRootElement
public class OrderList {
	/**
	 * XML names come from the accessors, not the fields: getcompid and setcompid give compid, so
	 * renaming them to getCompId and setCompId would change the element to compId and break
	 * documents already exchanged.
	 */
	private String compid;
	/**
	 * This is an int here, while OrderProductList keeps the outlet id as a String, so copying it
	 * between the header and its items needs a conversion.
	 */
	private int retailoutletid;
	private String repid;
	private String remarks;
	/**
	 * Like every primitive field here, this cannot be null: it is always written, and an order
	 * read without the element keeps 0, which looks the same as an explicit 0.
	 */
	private long sohrefno;
	private long sohsono;
	/**
	 * Dates and times in this class are plain Strings passed through unparsed, so their format is
	 * whatever the code that fills them uses.
	 */
	private String trdate;
	private String sohitype;
	/**
	 * Money values are floats and therefore approximate: 0.1f is stored as 0.100000001490116, and
	 * adding it ten times gives 1.0000001, not 1. Nothing here ties amount to the tax fields.
	 */
	private float amount;
	private String ccode;
	private String cname;
	private String cmobile;
	private String caddress;
	private int doctorId;
	/**
	 * The tax total and the igst, sgst, cgst and cess parts are set separately, and nothing here
	 * checks that the parts add up to taxAmount.
	 */
	private float taxAmount;
	private float igstAmount;
	private float sgstAmount;
	private float cgstAmount;
	private float cessAmount;
	private int locationId;
	private String sohdespatchdate;
	private String sohfromdt;
	private String sohtodt;
	private String sohserial;
	private int visitid;
	private int portid;
	private int sohautobill;
	private String ts;

	private int sohbillno;
	private float sohcdis;
	private float sohcdisamt;
	private String sohstatus;
	private String sohmulticompanycode;
	private String sohmastercompany;
	private String sohcreatedat;
	private String sohdeviceid;
	private int isGST;
	private String createdTime;
	private String SyncedTime;
	private int manufacturerId;
	private String deliveryDate;
	private String customerGSTNumber;
	private String customerDlNo1;
	private String customerDlNo2;

    public String getCustomerDlNo1() {
        return customerDlNo1;
    }

    public void setCustomerDlNo1(String customerDlNo1) {
        this.customerDlNo1 = customerDlNo1;
    }

    public String getCustomerDlNo2() {
        return customerDlNo2;
    }

    public void setCustomerDlNo2(String customerDlNo2) {
        this.customerDlNo2 = customerDlNo2;
    }

    /**
     * Each getter and setter must keep the same spelling after its prefix; if only one of them
     * were renamed, JAXB would no longer see the two as one property and the element would drop
     * out.
     */
    public String getsohmastercompany() {
		return sohmastercompany;
	}

	public void setsohmastercompany(String sohmastercompany) {
		this.sohmastercompany = sohmastercompany;
	}

	public String getcompid() {
		return compid;
	}

	public void setcompid(String compid) {
		this.compid = compid;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public int getretailoutletid() {
		return retailoutletid;
	}

	public void setretailoutletid(int retailoutletid) {
		this.retailoutletid = retailoutletid;
	}

	public String getrepid() {
		return repid;
	}

	public void setrepid(String repid) {
		this.repid = repid;
	}

	public String gettrdate() {
		return trdate;
	}

	public void settrdate(String trdate) {
		this.trdate = trdate;
	}

	public String getsohdespatchdate() {
		return sohdespatchdate;
	}

	public void setsohdespatchdate(String sohdespatchdate) {
		this.sohdespatchdate = sohdespatchdate;
	}

	public String getsohfromdt() {
		return sohfromdt;
	}

	public void setsohfromdt(String sohfromdt) {
		this.sohfromdt = sohfromdt;
	}

	public String getsohtodt() {
		return sohtodt;
	}

	public void setsohtodt(String sohtodt) {
		this.sohtodt = sohtodt;
	}

	public String getts() {
		return ts;
	}

	public void setts(String ts) {
		this.ts = ts;
	}

	public int getsohbillno() {
		return sohbillno;
	}

	public void setsohbillno(int sohbillno) {
		this.sohbillno = sohbillno;
	}

	public float getsohcdis() {
		return sohcdis;
	}

	public void setsohcdis(float sohcdis) {
		this.sohcdis = sohcdis;
	}

	public float getsohcdisamt() {
		return sohcdisamt;
	}

	public void setsohcdisamt(float sohcdisamt) {
		this.sohcdisamt = sohcdisamt;
	}

	public String getsohstatus() {
		return sohstatus;
	}

	public void setsohstatus(String sohstatus) {
		this.sohstatus = sohstatus;
	}

	public String getremarks() {
		return remarks;
	}

	public void setremarks(String remarks) {
		this.remarks = remarks;
	}

	public long getsohrefno() {
		return sohrefno;
	}

	public void setsohrefno(long sohrefno) {
		this.sohrefno = sohrefno;
	}

	public long getsohsono() {
		return sohsono;
	}

	public void setsohsono(long sohsono) {
		this.sohsono = sohsono;
	}

	public String getsohitype() {
		return sohitype;
	}

	public void setsohitype(String sohitype) {
		this.sohitype = sohitype;
	}

	public String getccode() {
		return ccode;
	}

	public void setccode(String ccode) {
		this.ccode = ccode;
	}

	public String getcname() {
		return cname;
	}

	public void setcname(String cname) {
		this.cname = cname;
	}

	public String getcmobile() {
		return cmobile;
	}

	public void setcmobile(String cmobile) {
		this.cmobile = cmobile;
	}

	public String getcaddress() {
		return caddress;
	}

	public void setcaddress(String caddress) {
		this.caddress = caddress;
	}

	public int getdoctorId() {
		return doctorId;
	}

	public void setdoctorId(int doctorId) {
		this.doctorId = doctorId;
	}

	public String getsohmulticompanycode() {
		return sohmulticompanycode;
	}

	public void setsohmulticompanycode(String sohmulticompanycode) {
		this.sohmulticompanycode = sohmulticompanycode;
	}

	public String getsohserial() {
		return sohserial;
	}

	public void setsohserial(String sohserial) {
		this.sohserial = sohserial;
	}

	public float getamount() {
		return amount;
	}

	public void setamount(float amount) {
		this.amount = amount;
	}

	public int getvisitid() {
		return visitid;
	}

	public void setvisitid(int visitid) {
		this.visitid = visitid;
	}

	public int getsohautobill() {
		return sohautobill;
	}

	public void setsohautobill(int sohautobill) {
		this.sohautobill = sohautobill;
	}

	public int getportid() {
		return portid;
	}

	public void setportid(int portid) {
		this.portid = portid;
	}

	public String getsohcreatedat() {
		return sohcreatedat;
	}

	public void setsohcreatedat(String sohcreatedat) {
		this.sohcreatedat = sohcreatedat;
	}

	public String getsohdeviceid() {
		return sohdeviceid;
	}

	public void setsohdeviceid(String sohdeviceid) {
		this.sohdeviceid = sohdeviceid;
	}

	public float getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(float taxAmount) {
		this.taxAmount = taxAmount;
	}

	public float getIgstAmount() {
		return igstAmount;
	}

	public void setIgstAmount(float igstAmount) {
		this.igstAmount = igstAmount;
	}

	public float getSgstAmount() {
		return sgstAmount;
	}

	public void setSgstAmount(float sgstAmount) {
		this.sgstAmount = sgstAmount;
	}

	public float getCgstAmount() {
		return cgstAmount;
	}

	public void setCgstAmount(float cgstAmount) {
		this.cgstAmount = cgstAmount;
	}

	public float getCessAmount() {
		return cessAmount;
	}

	public void setCessAmount(float cessAmount) {
		this.cessAmount = cessAmount;
	}

	public int getIsGST() {
		return isGST;
	}

	public void setIsGST(int isGST) {
		this.isGST = isGST;
	}

	public int getManufacturerId() {
		return manufacturerId;
	}

	public void setManufacturerId(int manufacturerId) {
		this.manufacturerId = manufacturerId;
	}

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getCustomerGSTNumber() {
		return customerGSTNumber;
	}

	public void setCustomerGSTNumber(String customerGSTNumber) {
		this.customerGSTNumber = customerGSTNumber;
	}

	/**
	 * The explicit name replaces the derived one, and with no wrapper each entry is written as its
	 * own items element under orderList: two entries give two sibling items elements, and a null
	 * or empty list gives none.
	 */
	@XmlElement(name = "items")
	public List<OrderProductList> getOrderProductList() {
		return orderproductlist;
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it, or makes
	 * through the getter, affect this order.
	 */
	public void setOrderProductList(List<OrderProductList> list) {
		this.orderproductlist = list;
	}

	/**
	 * Declared after the accessors, which Java allows. Its own name never reaches the XML, because
	 * JAXB binds it only through the annotated getter and this setter.
	 */
	private List<OrderProductList> orderproductlist;

}
