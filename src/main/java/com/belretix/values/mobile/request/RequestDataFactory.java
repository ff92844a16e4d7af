/*
 * Turns an incoming JSON packet into the matching request object. It reads the "type" field,
 * converts it with PacketType.fromString, and hands the whole object to the subclass constructor
 * chosen for that type, which then parses the rest including the shared header. Callers must be
 * ready for a null result for any type without a case here.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class RequestDataFactory {
    
    @SneakyThrows
    public static AbstractRequestData getInstance(JSONObject obj) {
        // getString throws when "type" is missing, and SneakyThrows lets that JSONException escape
        // unchecked.
        final PacketType type = PacketType.fromString(obj.getString("type"));
        
        switch (type) {
            case LOGON:
                return new LoginRequest(obj);
            case LOGOFF:
                return new LogoffRequest(obj);
            case VALIDATE_ROUTE:
                return new RouteListRequest(obj);
            case WIP:
                return new WorkOrderRequest(obj);
            case CONTAINER:
                return new ContainerRequest(obj);
            case GPS:
                return new GPSRequest(obj);
            case STATUS:
                return new StatusRequest(obj);
            case DISPOSAL:
                return new DisposalRequest(obj);
            case INSPECTION_LIST:
                return new InspectionListRequest(obj);
            case PICTURE_INFO:
                return new PictureInfoRequest(obj);
            case PICTURE_DEL:
                return new PictureDeleteRequest(obj);
            case PAUSE:
                return new PauseRequest(obj);
            case HOLD_STOP:
                return new HoldStopRequest(obj);
            // CONFIRMATION packets are parsed by the same class as WIP packets, so both yield a
            // WorkOrderRequest.
            case CONFIRMATION:
                return new WorkOrderRequest(obj);
            case CUSTOM:
                return new CustomRequest(obj);
            case MESSAGE_UP:
                return new MessageUpRequest(obj);
            case DRIVER_ACTIVITY:
                return new DriverActivityRequest(obj);
            case FUEL:
                return new FuelRequest(obj);
            case EXTRA_SERVICE:
                return new ExtraServiceRequest(obj);
            // LLU packets are built as GeocodeUpdateRequest objects.
            case LLU:
                return new GeocodeUpdateRequest(obj);
            case RFID_ISSUE:
                return new RfidIssueRequest(obj);
            case RELOAD_XREF:
                return new ReloadXREFRequest(obj);
            case VERIFY_SERVER:
                return new VerifyServerRequest(obj);
            case MORE:
                return new MoreDataRequest(obj);
            case LOG_DATA:
                return new LogDataRequest(obj);
            case RESEND:
                return new ResendRequest(obj);
            // Any PacketType constant not listed above ends here and produces null rather than an
            // exception.
            default:
                return null;
        }

    }
}
