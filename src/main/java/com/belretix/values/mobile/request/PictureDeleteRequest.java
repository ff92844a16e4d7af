/*
 * Carries a PICTURE_DEL packet that names one picture by its label, written under the picLabel key
 * next to the AbstractRequestData fields.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class PictureDeleteRequest extends AbstractRequestData {
	public static final String JSON_PICTURE_DEL = "pictureDel";

	private String picLabel;


	@SneakyThrows
	public PictureDeleteRequest(JSONObject json) {
		super(json);
		// Without picLabel, the label is set to the fixed text "BAD!!". A value that is not a
		// string fails the cast in setPicLabel with ClassCastException.
		if(json.has("picLabel")){
			setPicLabel(json.get("picLabel"));
		} else {
			setPicLabel("BAD!!");
		} 
	}

	public PictureDeleteRequest(int routeDate, String company, String driver,
			String vehicle, String route, String picLabel) {
		super(PacketType.PICTURE_DEL, routeDate, company, driver, vehicle, route);
		setPicLabel(picLabel);
	}
		public String getPicLabel() {
		return picLabel;
	}


	private void setPicLabel(Object picLabel){
		this.picLabel = (String) picLabel;
	}


	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject json = super.toJSONObject();
		json.put("picLabel", getPicLabel());
		return json;
	}

	@Override
	public String toString() {
		return getPicLabel() + " " + super.toString();
	}
}
