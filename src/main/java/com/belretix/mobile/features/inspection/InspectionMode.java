/*
 * Tells the inspection screen whether it collects pre or post results.
 */
package com.belretix.mobile.features.inspection;

public enum InspectionMode {
	
	PRE_INSPECTION,
	
	POST_INSPECTION
}
