package com.belretix.values.mobile.response;

import org.json.JSONObject;

/**
 * This factory is used to return specific AbstractResponseData objects depending on what is needs to be returned.
 */
public class ResponseDataFactory {

    /**
     * Creates a specific AbstractResponseData object based on the JSONObject
     * @param jsonObj that needs to be parsed
     * @return a AbstractResponseData object that has been unmarshalled from JSON, or null for unsupported types
     */
    public static AbstractResponseData getInstance(JSONObject jsonObj) {
        AbstractResponseData response = null;

        try {
            // "type" is required. fromString never returns null: unmatched or null codes give
            // INVALID_TYPE, so the switch below is always given a value.
            ResponseType type = ResponseType.fromString(jsonObj.getString("type"));
            
             // CONFIGURATION and INVALID_TYPE have no case. For those, response stays null and is
             // returned as null.
             switch (type) {
                case ADD:
                    response = new AddResponse(jsonObj);
                    break;
                // Both the "CAN" and "CAX" codes produce a CancelResponse.
                case CANCEL:
                case CAX:
                    response = new CancelResponse(jsonObj);
                    break;
                case MESSAGE:
                    response = new MessageResponse(jsonObj);
                    break;
                case CHARGE:
                    response = new MasterChargeResponse(jsonObj);
                    break;
                case COMPANY:
                    response = new MasterCompanyResponse(jsonObj);
                    break;
                case DELAY_CODE:
                    response = new MasterDelayCodeResponse(jsonObj);
                    break;
                case DRIVER:
                    response = new MasterDriverResponse(jsonObj);
                    break;
                case FACILITY:
                    response = new MasterFacilityResponse(jsonObj);
                    break;
                case MATERIAL:
                    response = new MasterMaterialResponse(jsonObj);
                    break;
                case NOTE_CODE:
                    response = new MasterNoteCodeResponse(jsonObj);
                    break;
                case ROUTE:
                    response = new MasterRouteResponse(jsonObj);
                    break;
                case ROUTE_LIST_ENTRY:
                    response = new RouteListEntryResponse(jsonObj);
                    break;
                case SERVICE_CODE:
                    response = new MasterServiceCodeResponse(jsonObj);
                    break;
                case VEHICLE:
                    response = new MasterVehicleResponse(jsonObj);
                    break;
                case YARD:
                    response = new MasterYardResponse(jsonObj);
                    break;
                case TERMS_CONDITIONS:
                    response = new MasterTermsResponse(jsonObj);
                    break;
            }
        } catch (Throwable t) {
            // Errors from JSON access or from the concrete constructors propagate unchanged,
            // including checked ones.
            throw sneakyThrow(t);
        }

        return response;
    }

    /**
     * Rethrows the given throwable unchanged, even if it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
