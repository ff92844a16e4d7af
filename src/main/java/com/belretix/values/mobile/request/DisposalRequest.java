/*
 * Represents a DISPOSAL packet: the common header plus an xref, material, facility, weight,
 * ticket, work order, arrival time and a list of material breakdown entries. A weight or work
 * order of 0 means the value was not given: the getters return null, toJSONObject then omits the
 * key, and the JSON constructor leaves the field at 0 when the key is absent. A round trip
 * therefore keeps such a value unset. The setters likewise turn blank xref and ticket strings into
 * null.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import com.belretix.values.MaterialBreakdown;
import com.belretix.values.XREF;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class DisposalRequest extends AbstractRequestData {
	public static final String JSON_XREF = "xref";
	public static final String JSON_MATERIAL = "material";
	public static final String JSON_FACILITY = "facility";
	public static final String JSON_WEIGHT = "weight";
	public static final String JSON_TICKET = "ticket";
	public static final String JSON_WORK_ORDER = "workOrder";
	public static final String JSON_ARRIVAL_TIMESTAMP = "arrivalTimestamp";
	public static final String JSON_BREAKDOWN = "breakdown";

	// ---------------------------------------------------
	// Instance Data
	// ---------------------------------------------------
	private XREF xref;
	private String material;
	private String facility;
	private double weight;
	private String ticket;
	private int workOrder;
	private DateTime arrival;
	/**
	 * Both constructors create this list empty, so it is never null. getMaterialBreakdown returns
	 * this same list, so callers can change it directly.
	 */
	private List<MaterialBreakdown> materials;

	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------
	public DisposalRequest(int routeDate, String company, String driver, String vehicle, String route) {
		super(PacketType.DISPOSAL, routeDate, company, driver, vehicle, route);
		materials = new ArrayList<MaterialBreakdown>();
	}

	@SneakyThrows
	public DisposalRequest(JSONObject data) {
		super(data);
		this.materials = new ArrayList<MaterialBreakdown>();
		// optString gives an empty string for a missing key, and setXREF turns that into a null
		// xref.
		setXREF(data.optString(JSON_XREF));
		setMaterial(data.getString(JSON_MATERIAL));
		setFacility(data.getString(JSON_FACILITY));
		// optDouble yields NaN for a missing or non-numeric weight. In that case the check leaves
		// weight at 0, which getWeight reports as null.
		if (!Double.isNaN(data.optDouble(JSON_WEIGHT))) {
			setWeight(data.optDouble(JSON_WEIGHT));
		}
		setTicket(data.optString(JSON_TICKET));
		// optInt gives 0 when the key is missing, which is the value getWorkOrder treats as no
		// work order.
		setWorkOrder(data.optInt(JSON_WORK_ORDER));
		if (!data.optString(JSON_ARRIVAL_TIMESTAMP).isEmpty()) {
			// A present arrival string must match FMT_JSON, milliseconds included; otherwise
			// parseDateTime throws.
			setArrival(FMT_JSON.parseDateTime(data.optString(JSON_ARRIVAL_TIMESTAMP)));
		}
		// Format is JSONArray of JSONObjects of MaterialBreakdown properties
		JSONArray breakdownJson = data.optJSONArray(JSON_BREAKDOWN);
		if (breakdownJson != null) {
			for (int i = 0; i < breakdownJson.length(); i++) {
				// Each array element must be a JSON object, or getJSONObject throws; entries are
				// kept in array order.
				addMaterialBreakdown(new MaterialBreakdown(breakdownJson.getJSONObject(i)));
			}
		}
	}

	// ---------------------------------------------------
	// Getter Methods
	// ---------------------------------------------------
	public XREF getXREF() {
		return xref;
	}

	public String getMaterial() {
		return material;
	}

	public String getFacility() {
		return facility;
	}

	public Double getWeight() {
		// Maps 0.0 to null, which covers a weight that was never set or was read from a missing
		// key; any other value is returned boxed.
		return weight == 0.0d ? null : weight;
	}

	public String getTicket() {
		return ticket;
	}

	public Integer getWorkOrder() {
		return workOrder == 0 ? null : workOrder;
	}

	public List<MaterialBreakdown> getMaterialBreakdown() {
		return materials;
	}

	public DateTime getArrival() {
		// Falls back to the header timestamp when no arrival was set, so the result is null only
		// when both are null.
		return arrival == null ? getTimestamp() : arrival;
	}

	// ---------------------------------------------------
	// Setter Methods
	// ---------------------------------------------------
	public void setXREF(String value) {
		// Null, empty or whitespace-only strings clear the xref; for example, two spaces trim to
		// length 0 and give null.
		if ((value == null) || (value.trim().length() <= 0)) {
			this.xref = null;
		} else {
			setXREF(new XREF(value));
		}
	}

	public void setXREF(XREF xref) {
		this.xref = xref;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public void setFacility(String facility) {
		this.facility = facility;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void setTicket(String ticket) {
		// Blank tickets are stored as null, so an empty string and a missing ticket look the same.
		if ((ticket == null) || (ticket.trim().length() <= 0)) {
			this.ticket = null;
		} else {
			this.ticket = ticket;
		}
	}

	public void setWorkOrder(int workOrder) {
		this.workOrder = workOrder;
	}

	public void setArrival(DateTime arrival) {
		this.arrival = arrival;
	}

	public void addMaterialBreakdown(MaterialBreakdown breakdownItem) {
		materials.add(breakdownItem);
	}

	// ---------------------------------------------------
	// Methods
	// ---------------------------------------------------
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o instanceof DisposalRequest) {
			DisposalRequest disposalRequest = (DisposalRequest) o;

			// Optional fields are compared null-safely through their getters. As a result, a
			// weight of 0 matches an absent weight, and an unset arrival is compared as the header
			// timestamp. The breakdown lists must hold equal entries in the same order.
			isEquals = super.equals(o) && (getXREF() != null ? getXREF().equals(disposalRequest.getXREF()) : disposalRequest.getXREF() == null)
					&& (getMaterial().equals(disposalRequest.getMaterial())) && (getFacility().equals(disposalRequest.getFacility()))
					&& (getWeight() != null ? getWeight().equals(disposalRequest.getWeight()) : disposalRequest.getWeight() == null)
					&& (getTicket() != null ? getTicket().equals(disposalRequest.getTicket()) : disposalRequest.getTicket() == null)
					&& (getWorkOrder() != null ? getWorkOrder().equals(disposalRequest.getWorkOrder()) : disposalRequest.getWorkOrder() == null)
					&& (getArrival() != null ? getArrival().equals(disposalRequest.getArrival()) : disposalRequest.getArrival() == null)
					&& (getMaterialBreakdown().equals(disposalRequest.getMaterialBreakdown()));
		}
		return isEquals;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject data = super.toJSONObject();

		data.putOpt(JSON_XREF, getXREF() == null ? null : getXREF().toString());
		data.put(JSON_MATERIAL, getMaterial());
		data.put(JSON_FACILITY, getFacility());
		data.putOpt(JSON_WEIGHT, getWeight()) ;
		data.put(JSON_TICKET, getTicket());
		data.putOpt(JSON_WORK_ORDER, getWorkOrder());
		// Tests the field rather than getArrival, so the header timestamp is never copied into
		// arrivalTimestamp.
		if (arrival != null) {
			data.putOpt(JSON_ARRIVAL_TIMESTAMP, FMT_JSON.print(getArrival()));
		}

		JSONArray breakdownJson = null;

		// The breakdown key is written only for a non-empty list. For an empty list, breakdownJson
		// stays null and putOpt omits the key, which the JSON constructor reads back as an empty
		// list.
		if (materials.size() > 0) {
			breakdownJson = new JSONArray();
			for (MaterialBreakdown breakdownItem : materials) {
				breakdownJson.put(breakdownItem.toJSONObject());
			}
		}
		data.putOpt(JSON_BREAKDOWN, breakdownJson);

		return data;
	}
}
