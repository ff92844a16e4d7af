/*
 * Carries the reply to a service verification. The constructor fixes the auth key, status code and
 * SERVICE_VERIFICATION_CONFIRM type. The stop, material, business, service and equipment details
 * start null and are filled afterwards through setters, so a caller must allow for any of them
 * being absent. The scale reading is held as a nullable Integer but read back as an int.
 */
package com.belretix.mobile.data.gateway;

public class ServiceVerificationConfirm extends Packet {
    private final String authKey;
    /**
     * Boxed so that an unset reading stays null rather than 0.
     */
    private Integer scaleMeasurement;
    private String stopName;
    private String stopId;
    private String stopNumber;
    private StopAddress stopAddress;
    private String materialType;
    private String lineOfBusiness;
    private String serviceCode;
    private String equipmentType;

    public ServiceVerificationConfirm(String transId, String authKey, PacketStatusCode statusCode) {
        super(transId);
        this.authKey = authKey;
        setStatusCode(statusCode);
        setType(PacketType.SERVICE_VERIFICATION_CONFIRM);
    }

    public String getAuthKey() {
        return authKey;
    }

    /**
     * Returns 0 when no measurement was set, so through this getter an unset reading looks the
     * same as a real 0.
     */
    public int getScaleMeasurement() {
        return scaleMeasurement != null ? scaleMeasurement : 0;
    }

    public void setScaleMeasurement(int scaleMeasurement) {
        this.scaleMeasurement = scaleMeasurement;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public String getStopNumber() {
        return stopNumber;
    }

    public void setStopNumber(String stopNumber) {
        this.stopNumber = stopNumber;
    }

    public StopAddress getStopAddress() {
        return stopAddress;
    }

    public void setStopAddress(StopAddress stopAddress) {
        this.stopAddress = stopAddress;
    }

    public String getMaterialType() {
        return materialType;
    }

    /**
     * Stores the argument, named materialCategory, into materialType.
     */
    public void setMaterialType(String materialCategory) {
        this.materialType = materialCategory;
    }

    public String getLineOfBusiness() {
        return lineOfBusiness;
    }

    public void setLineOfBusiness(String lineOfBusiness) {
        this.lineOfBusiness = lineOfBusiness;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }
}
