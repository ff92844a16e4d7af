/*
 * Turns master-data responses into content provider operations. produceOperation switches on the
 * response type and casts the response to the matching response class. It then pulls the needed
 * fields and passes them to the matching MobilePakDb method, which returns the operation. Service
 * codes first pass their complete and remove flags through generateServiceCodeType to get a
 * one-letter type. The class holds no state, and every method is static.
 */
package com.belretix.mobile.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.util.Log;

import com.belretix.values.mobile.response.AbstractResponseData;
import com.belretix.values.mobile.response.MasterChargeResponse;
import com.belretix.values.mobile.response.MasterCompanyResponse;
import com.belretix.values.mobile.response.MasterDelayCodeResponse;
import com.belretix.values.mobile.response.MasterDriverResponse;
import com.belretix.values.mobile.response.MasterFacilityResponse;
import com.belretix.values.mobile.response.MasterMaterialResponse;
import com.belretix.values.mobile.response.MasterNoteCodeResponse;
import com.belretix.values.mobile.response.MasterRouteResponse;
import com.belretix.values.mobile.response.MasterServiceCodeResponse;
import com.belretix.values.mobile.response.MasterTermsResponse;
import com.belretix.values.mobile.response.MasterVehicleResponse;
import com.belretix.values.mobile.response.MasterYardResponse;
import com.belretix.values.mobile.response.ResponseType;

public class MasterDataFactory
{
	public static final String LOG_TAG = "MasterDataFactory";
	
	/**
	 * Maps two Y/N flags, compared case-insensitively, to a type letter. Complete and remove
	 * together give "C", remove alone gives "S", and neither gives "H". Any value other than Y
	 * counts as not Y, so ("X", "Y") yields "S".
	 */
	private static String generateServiceCodeType(String aCompleteService,String aRemoveFromDevice)
	{
		boolean isRemoveFromDevice = aRemoveFromDevice.equalsIgnoreCase("Y");
		boolean isCompleteService = aCompleteService.equalsIgnoreCase("Y");
		String type = "";
		
		if(isCompleteService && isRemoveFromDevice)
		{
			type = "C";
		}
		else if(!isCompleteService && isRemoveFromDevice)
		{
			type = "S";
		}
		else if(!isCompleteService && !isRemoveFromDevice)
		{
			type = "H";
		}
		else
		{
			// Unexpected flag combination; fall back to "C"
			type = "C";
			// Only reached when complete is Y and remove is not, for example ("Y", "N").
			Log.d(LOG_TAG, "Service type could not be determined via remove from device flag " + aRemoveFromDevice + " and complete service flag " + aCompleteService);
		}
		
		return type;
	}
	
	/**
	 * Delegates the master-type test to ResponseType.isMasterResponse.
	 */
	public static boolean isMasterRecord(ResponseType responseType)
	{
		return ResponseType.isMasterResponse(responseType);
	}
	
	/**
	 * Builds the operation for the response but does not apply it. A type with no case here leaves
	 * the result null, so callers must check for null. Each cast assumes getType matches the
	 * response's concrete class; a mismatch throws ClassCastException.
	 */
	public static ContentProviderOperation produceOperation(MobilePakDb db, ContentResolver contentResolver, AbstractResponseData response)
	{
		ContentProviderOperation operation = null;
		
		switch(response.getType())
		{
			case COMPANY:
			{
				MasterCompanyResponse company = (MasterCompanyResponse) response;
				
				// Companies are always added with a fixed 0L as the last argument.
				operation = db.addCompany(contentResolver, company.getCompany(), company.getName(), 0L);
				
				break;
			}
			case DRIVER:
			{
				MasterDriverResponse driver = (MasterDriverResponse) response;
				operation = db.addDriver(contentResolver, driver.getCode(), driver.getDriver(), driver.getCompany());
				
				break;
			}
			case ROUTE:
			{
				MasterRouteResponse route = (MasterRouteResponse) response;
				operation = db.addRoute(contentResolver, route.getCode(), route.getDescription(), route.getCompany());
				
				break;
			}
			case VEHICLE:
			{
				MasterVehicleResponse vehicle = (MasterVehicleResponse) response;
				operation = db.addVehicle(contentResolver, vehicle.getVehicle(), vehicle.getDescription(), vehicle.getLicense(), vehicle.getVehicleType(), vehicle.getCompany());
				// Logs the vehicle code and vehicle type at debug level for each vehicle record.
				Log.d(LOG_TAG,"The vehicle response: " + vehicle.getVehicle() + " " + vehicle.getVehicleType());
				break;
			}
			case NOTE_CODE:
			{
				MasterNoteCodeResponse note = (MasterNoteCodeResponse) response;
				operation = db.addNoteCode(contentResolver, note.getCompany(), note.getCode(), note.getDescription(), note.getSequence());
				
				break;
			}
			case MATERIAL:
			{
				MasterMaterialResponse material = (MasterMaterialResponse) response;
				// Copies the response into a local Material before passing it to the database.
				operation = db.addMaterial(contentResolver, new Material(material));
				Log.d(LOG_TAG,"The material response: " + material.getMaterial().getDescription() + " " + material.getMaterial().getCompany());
				break;
			}
			case FACILITY:
			{
				MasterFacilityResponse facility = (MasterFacilityResponse) response;
				operation = db.addFacility(contentResolver, facility.getCode(), facility.getDescription(), facility.getSequence(), facility.getCompany());
				break;
			}
			case DELAY_CODE:
			{
				MasterDelayCodeResponse delay = (MasterDelayCodeResponse) response;
				operation = db.addDelayCode(contentResolver, delay.getCode(), delay.getDescription());
				break;
			}
			case CHARGE:
			{
				MasterChargeResponse charge = (MasterChargeResponse) response;
				operation = db.addChargeCode(contentResolver, charge.getSizeCode(), charge.getChargeCode(), charge.getDescription(),
						 charge.getSequence(),charge.getCompany());
				break;
			}
			case SERVICE_CODE:
			{
				MasterServiceCodeResponse serviceCode = (MasterServiceCodeResponse) response;
				// Only the derived letter is passed on, not the raw complete and remove flags.
				String type = generateServiceCodeType(serviceCode.getComplete(),serviceCode.getRemove());
				
				operation = db.addServiceCode(contentResolver, serviceCode.getCode(), serviceCode.getDescription(), 
						serviceCode.getVehicleType(), serviceCode.getSequence(), type);
				break;
			}
			case YARD:
			{
				MasterYardResponse yard = (MasterYardResponse) response;
				// Yards are added from id and description only, with no company argument.
				operation = db.addContainerYard(contentResolver, yard.getId(), yard.getDescription());
				break;
			}
			case TERMS_CONDITIONS:
			{
				MasterTermsResponse terms = (MasterTermsResponse) response;
				// The terms text goes to setPreferenceOperation under the key
				// "terms_and_conditions" instead of an add method.
				operation = db.setPreferenceOperation(contentResolver, "terms_and_conditions", terms.getTerms());
				break;
			}
		}
		
		
		return operation;
	}
}
