package com.belretix.values.mobile.response;

import com.belretix.values.Material;

import lombok.Lombok;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterMaterialResponse extends AbstractResponseData {

	public static final String JSON_MATERIAL = "material";

	private Material material;

	public MasterMaterialResponse() {
		super(ResponseType.MATERIAL);
	}

	public MasterMaterialResponse(final JSONObject json) {
		super(json);
		try {
			// getJSONObject throws JSONException when the key is missing or its value is not a
			// JSON object.
			setMaterial(new Material(json.getJSONObject(JSON_MATERIAL)));
		}
		catch (final JSONException e) {
			throw Lombok.sneakyThrow(e);
		}
	}

	public Material getMaterial() {
		return this.material;
	}

	public void setMaterial(final Material material) {
		this.material = material;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MasterMaterialResponse) {
			MasterMaterialResponse mat = (MasterMaterialResponse)object;
			return super.equals(mat) &&
					getMaterial().equals(mat.getMaterial());
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			final JSONObject json = super.toJSONObject();
			json.put(JSON_MATERIAL, getMaterial().toJSONObject());
			return json;
		}
		catch (final JSONException e) {
			throw Lombok.sneakyThrow(e);
		}
	}
}
