/*
 * Carries a server verification request made of the shared header alone, tagged VERIFY_SERVER. The
 * no-argument constructor sets the route date to 0 and each identifying string to an empty string,
 * so one can be built without any route details.
 */
package com.belretix.values.mobile.request;

import org.json.JSONObject;

public class VerifyServerRequest extends AbstractRequestData {

    public VerifyServerRequest(JSONObject obj) {
        super(obj);
    }

    public VerifyServerRequest() {
        super(PacketType.VERIFY_SERVER, 0, "", "", "", "");
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof VerifyServerRequest) {
            return super.equals(object);
        }
        return false;
    }

    @Override
    public JSONObject toJSONObject() {
        return super.toJSONObject();
    }
}
