/*
 * Pairs a material identifier string with an integer quantity, read from and written to JSON under
 * the "material" and "quantity" keys. Equality covers both fields, and the hash comes from the
 * JSON text, so equal breakdowns hash alike.
 */
package com.belretix.values;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class MaterialBreakdown {
    public static final String JSON_MATERIAL = "material";
    public static final String JSON_QUANTITY = "quantity";

    private String material;
    private int quantity;

    public MaterialBreakdown(String material, int quantity) {
        this();
        setMaterial(material);
        setQuantity(quantity);
    }

    @SneakyThrows
    public MaterialBreakdown(JSONObject json) {
        this();
        setMaterial(json.getString(JSON_MATERIAL));
        setQuantity(json.getInt(JSON_QUANTITY));
    }

    public MaterialBreakdown() {
    }

    public int getQuantity() {
        return this.quantity;
    }

    public String getMaterial() {
        return this.material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MaterialBreakdown) {
            MaterialBreakdown materialBreakdown = (MaterialBreakdown) o;
            // The other object's material is dereferenced, so it must be non-null; a null material
            // on this side just compares unequal.
            return materialBreakdown.getMaterial().equals(this.getMaterial()) && materialBreakdown.getQuantity() == this.getQuantity();
        } else {
            return false;
        }
    }

    @SneakyThrows
    public JSONObject toJSONObject() {
        JSONObject jsonTicket = new JSONObject();
        jsonTicket.put(JSON_QUANTITY, this.getQuantity());
        jsonTicket.put(JSON_MATERIAL, this.getMaterial());
        return jsonTicket;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    @Override
    public int hashCode() {
        // Equal material and quantity give the same JSON text, which keeps the hash consistent
        // with equals.
        return this.toString().hashCode();
    }
}
