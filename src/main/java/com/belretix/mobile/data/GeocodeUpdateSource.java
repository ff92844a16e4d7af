/*
 * Enumerates two geocode update sources: GOOGLE and THIRD_EYE.
 */
package com.belretix.mobile.data;

public enum GeocodeUpdateSource
{
	GOOGLE,
	THIRD_EYE
}
