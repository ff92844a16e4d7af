/*
 * Holds four strings describing a skip (xrefs, record source, record type and service code) and
 * converts them to and from a flat JSON object with matching keys. Unlike the request classes, it
 * does not extend AbstractRequestData and carries no header. equals compares all four fields in a
 * null-safe way. hashCode is computed from the JSON text that toString produces.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

import java.util.Objects;

public class SkipDetail {

    public static final String JSON_XREFS = "xrefs";
    public static final String JSON_RECORD_SOURCE = "recordSource";
    public static final String JSON_RECORD_TYPE = "recordType";
    public static final String JSON_SERVICE_CODE = "serviceCode";
    
    private String xrefs;
    private String recordSource;
    private String recordType;
    private String serviceCode;

    @SneakyThrows
    public SkipDetail(JSONObject obj) {
        // Each getString throws when its key is missing, so all four keys are required in the JSON
        // form.
        setXrefs(obj.getString(JSON_XREFS));
        setRecordSource(obj.getString(JSON_RECORD_SOURCE));
        setRecordType(obj.getString(JSON_RECORD_TYPE));
        setServiceCode(obj.getString(JSON_SERVICE_CODE));
    }

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public SkipDetail() {
    }
    
    public SkipDetail(String xrefs, String recordSource, String recordType, String serviceCode) {
        setXrefs(xrefs);
        setRecordSource(recordSource);
        setRecordType(recordType);
        setServiceCode(serviceCode);
    }


    /**
     * @return the xrefs
     */
    public String getXrefs() {
        return xrefs;
    }

    /**
     * @param xrefs the xrefs to set
     */
    public void setXrefs(String xrefs) {
        this.xrefs = xrefs;
    }

    /**
     * @return the recordSource
     */
    public String getRecordSource() {
        return recordSource;
    }

    /**
     * @param recordSource the recordSource to set
     */
    public void setRecordSource(String recordSource) {
        this.recordSource = recordSource;
    }

    /**
     * @return the recordType
     */
    public String getRecordType() {
        return recordType;
    }

    /**
     * @param recordType the recordType to set
     */
    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    /**
     * @return the serviceCode
     */
    public String getServiceCode() {
        return serviceCode;
    }

    /**
     * @param serviceCode the serviceCode to set
     */
    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }
    
    @Override
    public boolean equals(Object object) {
        if (object instanceof SkipDetail) {
            SkipDetail that = (SkipDetail) object;
            // Objects.equals treats two nulls as equal, so fields left unset on both sides still
            // match.
            return Objects.equals(getXrefs(), that.getXrefs())
                    && Objects.equals(getRecordSource(), that.getRecordSource())
                    && Objects.equals(getRecordType(), that.getRecordType())
                    && Objects.equals(getServiceCode(), that.getServiceCode());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @SneakyThrows
    public JSONObject toJSONObject() {
        final JSONObject obj = new JSONObject();
        // In org.json, put with a null value removes the key instead of storing JSON null, so
        // unset fields are absent from the output.
        obj.put(JSON_XREFS, xrefs);
        obj.put(JSON_RECORD_SOURCE, recordSource);
        obj.put(JSON_RECORD_TYPE, recordType);
        obj.put(JSON_SERVICE_CODE, serviceCode);
        return obj;
    }

    @Override
    public String toString() {
        // The text comes straight from the JSON form, so hashCode and logging both see the same
        // key/value rendering.
        return toJSONObject().toString();
    }
}
