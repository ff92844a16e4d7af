/*
 * Holds one picture: file name, label, image data and an optional description. It is built either
 * from a JSON object, which must supply filename, label and imageData, or directly from those
 * three values. toJSONObject writes the same keys back and leaves imageDescription out when no
 * description is set.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class PictureInfoDetail {
	public static final String JSON_FILE_NAME = "filename";
	public static final String JSON_LABEL = "label";
	public static final String JSON_IMAGE_DESCRIPTION = "imageDescription";
	public static final String JSON_IMAGE_DATA = "imageData";

	private String filename;
	private String label;
	private String description;
	private String imageData;

	public PictureInfoDetail() {
	}

	@SneakyThrows
	public PictureInfoDetail(JSONObject json) {
		setFilename(json.getString(JSON_FILE_NAME));
		setLabel(json.getString(JSON_LABEL));
		setImageData(json.getString(JSON_IMAGE_DATA));
		// optString returns an empty string for a missing key, so an absent description and an
		// empty one both leave description null.
		if (!json.optString(JSON_IMAGE_DESCRIPTION).isEmpty())
			setDescription(json.getString(JSON_IMAGE_DESCRIPTION));
	}

	public PictureInfoDetail(String filename, String label, String imageData){
		setFilename(filename);
		setLabel(label);
		setImageData(imageData);
	}
	
	public String getFilename() {
		return filename;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public String getImageData() {
		return imageData;
	}

	// FIXME Determine format of Picture Data

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}

	/**
	 * Only the description is compared null-safely. filename, label and imageData are called
	 * through this object's getters directly, so a null in any of them here throws
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PictureInfoDetail) {
			PictureInfoDetail other = (PictureInfoDetail) obj;
			return getFilename().equals(other.getFilename())
					&& getLabel().equals(other.getLabel())
					&& getImageData().equals(other.getImageData())
					&& (getDescription() != null ? getDescription().equals(
							other.getDescription())
							: other.getDescription() == null);
		}
		return false;
	}

	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		json.put(JSON_FILE_NAME, getFilename());
		json.put(JSON_LABEL, getLabel());
		if (getDescription() != null)
			json.put(JSON_IMAGE_DESCRIPTION, getDescription());
		json.put(JSON_IMAGE_DATA, getImageData());
		return json;
	}

	@Override
	public String toString() {
		return toJSONObject().toString();
	}
}
