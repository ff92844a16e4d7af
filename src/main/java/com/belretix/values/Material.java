/*
 * A material record that converts to and from JSON under the JSON_* keys. Company, code, sequence
 * and description are required when reading. The leed method, material type and allocation type
 * are optional letter codes, mapped through each enum's fromValue to an enum constant, and NONE
 * when the code is missing or unknown. toJSONObject writes the codes back, so a record read from
 * JSON can be written in the same shape. equals compares every field, and hashCode hashes the JSON
 * text.
 */
package com.belretix.values;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class Material {
    /**
     * The constructor and toJSONObject share these keys, so renaming one changes both the format
     * that is read and the format that is written.
     */
    public static final String JSON_COMPANY = "company";
    public static final String JSON_CODE = "code";
    public static final String JSON_SEQUENCE = "sequence";
    public static final String JSON_DESCRIPTION = "description";
    public static final String JSON_MATERIAL_TYPE = "materialType";
    public static final String JSON_LEED_METHOD = "leedMethod";
    public static final String JSON_ALLOCATION_TYPE = "allocationType";

    private String company;
    private String code;
    private int sequence;
    private String description;
    /**
     * The enum fields default to NONE, so their getters return a constant even after the
     * no-argument constructor.
     */
    private LeedMethod leedMethod = LeedMethod.NONE;
    private MaterialType materialType = MaterialType.NONE;
    private AllocationType allocationType = AllocationType.NONE;

    public Material() { }

    @SneakyThrows
    public Material(JSONObject jsonMaterial) {
        this();
        setCompany(jsonMaterial.getString(JSON_COMPANY));
        setCode(jsonMaterial.getString(JSON_CODE));
        setSequence(jsonMaterial.getInt(JSON_SEQUENCE));
        setDescription(jsonMaterial.getString(JSON_DESCRIPTION));
        // optString gives an empty string for a missing key, which matches NONE's code, so absent
        // optional fields become NONE.
        setLeedMethod(jsonMaterial.optString(JSON_LEED_METHOD));
        setMaterialType(jsonMaterial.optString(JSON_MATERIAL_TYPE));
        setAllocationType(jsonMaterial.optString(JSON_ALLOCATION_TYPE));
    }

    public String getCompany() {
        return company;
    }

    public String getCode() {
        return code;
    }

    public int getSequence() {
        return sequence;
    }

    public String getDescription() {
        return description;
    }

    public LeedMethod getLeedMethod() {
        return leedMethod;
    }

    public MaterialType getMaterialType() {
        return materialType;
    }

    public AllocationType getAllocationType() {
        return allocationType;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLeedMethod(LeedMethod leedMethod) {
        this.leedMethod = leedMethod;
    }

    /**
     * The String overloads convert through fromValue, so any code string, null included, ends as
     * an enum constant, never null.
     */
    public void setLeedMethod(String leedMethod) {
        setLeedMethod(LeedMethod.fromValue(leedMethod));
    }

    public void setMaterialType(MaterialType materialType) {
        this.materialType = materialType;
    }

    public void setMaterialType(String materialType) {
        setMaterialType(MaterialType.fromValue(materialType));
    }

    public void setAllocationType(AllocationType allocationType) {
        this.allocationType = allocationType;
    }

    public void setAllocationType(String allocationType) {
        setAllocationType(AllocationType.fromValue(allocationType));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Material) {
            Material material = (Material) o;
            // This object's company, code and description are dereferenced, so they must be set
            // before comparing. The other object's values may be null and then simply compare
            // unequal.
            return getCompany().equals(material.getCompany()) &&
                    getCode().equals(material.getCode()) &&
                    getSequence() == material.getSequence() &&
                    getDescription().equals(material.getDescription()) &&
                    getLeedMethod().equals(material.getLeedMethod()) &&
                    getMaterialType().equals(material.getMaterialType()) &&
                    getAllocationType().equals(material.getAllocationType());
        } else {
            return false;
        }
    }

    @SneakyThrows
    public JSONObject toJSONObject() {
        JSONObject material = new JSONObject();
        material.put(JSON_COMPANY, getCompany());
        material.put(JSON_CODE, getCode());
        material.put(JSON_DESCRIPTION, getDescription());
        material.put(JSON_SEQUENCE, getSequence());
        // Each enum writes its letter code, for example BOTH becomes "B", which fromValue maps
        // back to the same constant.
        material.put(JSON_ALLOCATION_TYPE, getAllocationType().toString());
        material.put(JSON_LEED_METHOD, getLeedMethod().toString());
        material.put(JSON_MATERIAL_TYPE, getMaterialType().toString());
        return material;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    @Override
    public int hashCode() {
        // Equal materials hold equal fields and insert them in the same order, so they produce the
        // same JSON text and therefore the same hash.
        return this.toString().hashCode();
    }

    /**
     * Each constant carries the code used in JSON, and toString returns that code rather than the
     * constant's name.
     */
    public enum MaterialType {
        PRIMARY("P"),
        COMPONENT("C"),
        BOTH("B"),
        NONE("");

        private String value;

        MaterialType(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }

        /**
         * Compares v with each constant's code in turn; null or an unmatched code falls through to
         * NONE.
         */
        public static MaterialType fromValue(String v) {
            for (MaterialType m : MaterialType.values()) {
                if (m.toString().equals(v)) {
                    return m;
                }
            }
            return NONE;
        }
    }

    public enum AllocationType {
        MALL("M"),
        LEED("L"),
        NONE("");

        private String value;

        AllocationType(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }

        /**
         * Same lookup as MaterialType.fromValue: the first constant whose code equals v, otherwise
         * NONE.
         */
        public static AllocationType fromValue(String v) {
            for (AllocationType m : AllocationType.values()) {
                if (m.toString().equals(v)) {
                    return m;
                }
            }
            return NONE;
        }
    }

    public enum LeedMethod {
        YARDAGE("Y"),
        PERCENTAGE("P"),
        NONE("");

        private String value;

        LeedMethod(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }

        /**
         * Same lookup again; note that "P" means PERCENTAGE here but PRIMARY in MaterialType, so
         * the enum decides the meaning.
         */
        public static LeedMethod fromValue(String v) {
            for (LeedMethod m : LeedMethod.values()) {
                if (m.toString().equals(v)) {
                    return m;
                }
            }
            return NONE;
        }
    }
}
