package com.belretix.values.mobile.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents all of the data returned by MobilePak
 */
public class MobilePakResponse {

    public static final String JSON_RESULT = "result";
    public static final String JSON_DATA = "data";

    private List<AbstractResponseData> listData = new ArrayList<>();
    private ResultCode resultCode;

    public MobilePakResponse() {

    }

    public MobilePakResponse(ResultCode resultCode) {
        setResultCode(resultCode);
    }

    /**
     * Reads the required "result" key and the optional "data" array. A missing "result" throws
     * JSONException, which is rethrown unchecked. An unknown code becomes EOD_INVALID_PARAMETERS.
     */
    public MobilePakResponse(JSONObject jsonObj) {
        try {
            setResultCode(ResultCode.fromValue(jsonObj.getString(JSON_RESULT)));

            JSONArray arrayData = jsonObj.optJSONArray(JSON_DATA);
            if (arrayData != null) {
                for (int i = 0; i < arrayData.length(); i++) {
                    // Unsupported types come back from the factory as null and are left out.
                    AbstractResponseData response = ResponseDataFactory.getInstance(arrayData.getJSONObject(i));
                    if (response != null) addResponse(response);
                }
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public List<AbstractResponseData> getListData() {
        return listData;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public void addResponse(AbstractResponseData r) {
        this.listData.add(r);
    }

    @Override
    public boolean equals(Object obj) {

        boolean matching = false;
        if (obj instanceof MobilePakResponse) {
            MobilePakResponse resp = (MobilePakResponse) obj;
            // Enum constants are singletons, so identity comparison is enough. The list comparison
            // is element by element, in order.
            matching = this.getResultCode() == resp.getResultCode() && this.getListData().equals(resp.getListData());
        }

        return matching;
    }

    /**
     * Converts this object to a JSONObject
     * @return a JSONObject representing this object
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();
            json.put(JSON_RESULT, getResultCode().toString());

            // An empty list leaves this null, and putOpt then omits "data". Parsing that back
            // gives an empty list again.
            JSONArray arrayData = null;
            if (listData.size() > 0) {
                arrayData = new JSONArray();
                for (AbstractResponseData r : listData) {
                    arrayData.put(r.toJSONObject());
                }
            }

            json.putOpt(JSON_DATA, arrayData);

            return json;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Gets the String representation of the JSONObject representing this object
     * @return a String representing this object
     */
    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    /**
     * Rethrows the given throwable unchanged, even if it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The unchecked cast lets a checked exception pass without a throws clause. The return
        // type lets callers write "throw sneakyThrow(t)" so the branch ends.
        throw (T) t;
    }
}
