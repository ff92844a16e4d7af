/*
 * Pass, fail and unset results, with the one-letter codes stored in inspection details.
 */
package com.belretix.mobile.features.inspection;

public enum InspectionResult {
	
	TRUE ("P"),
	
	FALSE ("F"),
	
	UNSET ("U");
	
	private String id;
	
	private InspectionResult(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Unknown codes map to UNSET.
	 */
	public static InspectionResult fromValue(String value){
		
		for(InspectionResult result : InspectionResult.values()){
			if(value.equals(result.getId())){
				return result;
			}
		}
		
		return UNSET;
	}
}
