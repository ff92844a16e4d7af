/*
 * Carries a PICTURE_INFO packet: a cross-reference plus one PictureInfoDetail, on top of the
 * AbstractRequestData fields. The JSON constructor accepts two input shapes, but toJSONObject
 * always writes the nested picture_info form, so a flat request is sent back out in nested form.
 */
package com.belretix.values.mobile.request;

import com.belretix.values.XREF;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class PictureInfoRequest extends AbstractRequestData {
	public static final String JSON_XREF = "xref";
	public static final String JSON_PICTURE_INFO = "picture_info";

	private XREF xref;
	private PictureInfoDetail pictureInfoDetail;

	@SneakyThrows
	public PictureInfoRequest(JSONObject json) {
		super(json);
		// A top-level label key selects the flat shape, read with the key image_data and without
		// any description. Otherwise the detail is parsed from the nested picture_info object,
		// whose image key is imageData; both shapes require xref.
		if(json.has("label")){
			setXREF(json.getString(JSON_XREF));
			PictureInfoDetail pictureInfoDetail = new PictureInfoDetail();
			pictureInfoDetail.setFilename(json.getString("filename"));
			pictureInfoDetail.setImageData(json.getString("image_data"));
			pictureInfoDetail.setLabel(json.getString("label"));
			setPictureInfoDetail(pictureInfoDetail);
		} else {
			setXREF(json.getString(JSON_XREF));
			setPictureInfoDetail(new PictureInfoDetail(
					json.getJSONObject(JSON_PICTURE_INFO)));
		}
	}

	public PictureInfoRequest(int routeDate, String company, String driver,
			String vehicle, String route) {
		super(PacketType.PICTURE_INFO, routeDate, company, driver,
				vehicle, route);
	}

	public PictureInfoDetail getPictureInfoDetail() {
		return pictureInfoDetail;
	}

	public XREF getXREF() {
		return xref;
	}

	public void setPictureInfoDetail(PictureInfoDetail pictureInfoDetail) {
		this.pictureInfoDetail = pictureInfoDetail;
	}

	public void setXREF(String xref) {
		if (xref == null)
			this.xref = null;
		else
			setXREF(new XREF(xref));
	}

	public void setXREF(XREF xref) {
		this.xref = xref;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PictureInfoRequest) {
			PictureInfoRequest other = (PictureInfoRequest) obj;
			return super.equals(other)
					&& getPictureInfoDetail().equals(
							other.getPictureInfoDetail())
					&& getXREF().equals(other.getXREF());
		}
		return false;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject json = super.toJSONObject();
		// xref and the detail are dereferenced directly, so both must be set before serializing,
		// which the five-argument constructor alone does not do.
		json.put(JSON_XREF, getXREF().toString());
		json.put(JSON_PICTURE_INFO, getPictureInfoDetail().toJSONObject());
		return json;
	}
}
