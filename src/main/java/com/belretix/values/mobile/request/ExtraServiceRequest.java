/*
 * Adds a customer company and account, an optional work order, size and charge codes, a quantity
 * and an XREF to the common request header for EXTRA_SERVICE packets. The JSON constructor fills
 * the header first and then reads these keys. Two-argument setters pair company with account and
 * size with charge. toJSONObject writes the same keys back onto the superclass's object. A work
 * order of 0 means none: getWorkOrder reports it as null, and serialization then omits the key.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import com.belretix.values.XREF;

import org.json.JSONObject;

public class ExtraServiceRequest extends AbstractRequestData {
	public static final String JSON_CUST_COMPANY = "custCompany";
	public static final String JSON_ACCOUNT = "account";
	/**
	 * The work order key is spelled workorder here, unlike the workOrder key in DisposalRequest;
	 * parsing and writing in this class both use this spelling.
	 */
	public static final String JSON_WORK_ORDER = "workorder";
	public static final String JSON_SIZE = "size";
	public static final String JSON_CHARGE = "charge";
	public static final String JSON_QUANTITY = "quantity";
	public static final String JSON_XREF = "xref";

	// ---------------------------------------------------
	// Instance Data
	// ---------------------------------------------------
	private String customerCompany;
	private int account;
	private int workOrder;
	private String size;
	private String charge;
	private double quantity;
	private XREF xref;

	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------
	@SneakyThrows
	public ExtraServiceRequest(JSONObject data) {
		super(data);
		// Customer company and account are both required; getString and getInt throw JSONException
		// when a key is missing or has the wrong type.
		setAccount(data.getString(JSON_CUST_COMPANY), data.getInt(JSON_ACCOUNT));
		// optInt yields 0 for a missing work order, which getWorkOrder turns into null.
		setWorkOrder(data.optInt(JSON_WORK_ORDER));
		// Size, charge and quantity are also required keys.
		setSizeCharge(data.getString(JSON_SIZE), data.getString(JSON_CHARGE));
		setQuantity(data.getDouble(JSON_QUANTITY));
		// The xref key is required here, so a request built from JSON always carries an XREF.
		setXREF(data.getString(JSON_XREF));
	}

	/**
	 * Field constructor that leaves all service fields unset: strings and xref null, numbers 0.
	 */
	public ExtraServiceRequest(int routeDate, String company, String driver, String vehicle, String route) {
		super(PacketType.EXTRA_SERVICE, routeDate, company, driver, vehicle, route);
	}

	// ---------------------------------------------------
	// Getter Methods
	// ---------------------------------------------------
	public String getCustomerCompany() {
		return customerCompany;
	}

	public int getAccount() {
		return account;
	}

	public String getChargeCode() {
		return charge;
	}

	public double getQuantity() {
		return quantity;
	}

	public String getSizeCode() {
		return size;
	}

	public Integer getWorkOrder() {
		return workOrder == 0 ? null : workOrder;
	}

	public XREF getXREF() {
		return xref;
	}

	// ---------------------------------------------------
	// Setter Methods
	// ---------------------------------------------------
	public void setAccount(String customerCompany, int account) {
		this.customerCompany = customerCompany;
		this.account = account;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public void setSizeCharge(String size, String charge) {
		this.size = size;
		this.charge = charge;
	}

	public void setWorkOrder(int workOrder) {
		this.workOrder = workOrder;
	}

	public void setXREF(String value) {
		// A null string clears the xref. Any other string, an empty one included, is passed to the
		// XREF constructor.
		if (value == null) {
			xref = null;
		} else {
			setXREF(new XREF(value));
		}
	}

	public void setXREF(XREF xref) {
		this.xref = xref;
	}

	// ---------------------------------------------------
	// Methods
	// ---------------------------------------------------
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o instanceof ExtraServiceRequest) {
			ExtraServiceRequest extraServiceRequest = (ExtraServiceRequest) o;

			// After the header check, compares account, company, size, charge, quantity and xref
			// directly, then the work order null-safely; quantity uses ==.
			isEquals = super.equals(o) && (getAccount() == extraServiceRequest.getAccount()) && (getCustomerCompany().equals(extraServiceRequest.getCustomerCompany()))
					&& (getSizeCode().equals(extraServiceRequest.getSizeCode())) && (getChargeCode().equals(extraServiceRequest.getChargeCode()))
					&& (getQuantity() == extraServiceRequest.getQuantity()) && (getXREF().equals(extraServiceRequest.getXREF()))
					&& (getWorkOrder() != null ? getWorkOrder().equals(extraServiceRequest.getWorkOrder()) : extraServiceRequest.getWorkOrder() == null);
		}
		return isEquals;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject data = super.toJSONObject();

		data.put(JSON_ACCOUNT, getAccount());
		data.put(JSON_CUST_COMPANY, getCustomerCompany());
		// putOpt omits the key when getWorkOrder returns null, that is, when the work order is 0.
		data.putOpt(JSON_WORK_ORDER, getWorkOrder());
		data.put(JSON_SIZE, getSizeCode());
		data.put(JSON_CHARGE, getChargeCode());
		data.put(JSON_QUANTITY, getQuantity());
		// Writes the XREF's toString form, which is the string the JSON constructor passes back to
		// setXREF(String).
		data.put(JSON_XREF, getXREF().toString());

		return data;
	}
}
