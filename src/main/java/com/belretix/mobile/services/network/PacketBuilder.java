/*
 * Builds the request packets the app sends to its server. Each create method starts a typed
 * request from the active session: the route date as a yyyyMMdd integer, plus company, driver,
 * vehicle and route. It then adds stop, odometer or location data read through MobilePakDb,
 * usually with a timestamp and time zone offset, and passes the request to one of two getRequest
 * overloads. Those wrap the payload in an envelope with the next packet number, the device ID and
 * the app build number. Route-level envelopes also carry the customer key and the session id.
 * Packet numbers and the device ID live in stored preferences shared by every call, and the
 * numbering runs under the class lock.
 */
package com.belretix.mobile.services.network;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.belretix.mobile.data.GeocodeUpdateSource;
import com.belretix.mobile.data.MaterialBreakdown;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.data.RouteStopItem;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.features.core.utils.DeviceId;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.XREF;
import com.belretix.values.mobile.master.AbstractMasterRequest;
import com.belretix.values.mobile.master.MasterCompanyRequest;
import com.belretix.values.mobile.master.MasterDataRequest;
import com.belretix.values.mobile.master.MasterResetRequest;
import com.belretix.values.mobile.master.MasterVehicleRequest;
import com.belretix.values.mobile.request.AbstractRequestData;
import com.belretix.values.mobile.request.ContainerRequest;
import com.belretix.values.mobile.request.DisposalRequest;
import com.belretix.values.mobile.request.DriverActivityRequest;
import com.belretix.values.mobile.request.ExtraServiceRequest;
import com.belretix.values.mobile.request.FuelRequest;
import com.belretix.values.mobile.request.GPSRequest;
import com.belretix.values.mobile.request.GeocodeUpdateRequest;
import com.belretix.values.mobile.request.HoldStopRequest;
import com.belretix.values.mobile.request.InspectionDetail;
import com.belretix.values.mobile.request.InspectionListRequest;
import com.belretix.values.mobile.request.LiftDetail;
import com.belretix.values.mobile.request.LogDataRequest;
import com.belretix.values.mobile.request.LoginRequest;
import com.belretix.values.mobile.request.LogoffRequest;
import com.belretix.values.mobile.request.MessageUpRequest;
import com.belretix.values.mobile.request.MobilePakRequest;
import com.belretix.values.mobile.request.MoreDataRequest;
import com.belretix.values.mobile.request.PacketType;
import com.belretix.values.mobile.request.PauseRequest;
import com.belretix.values.mobile.request.PictureDeleteRequest;
import com.belretix.values.mobile.request.PictureInfoDetail;
import com.belretix.values.mobile.request.PictureInfoRequest;
import com.belretix.values.mobile.request.ReloadXREFRequest;
import com.belretix.values.mobile.request.ResendRequest;
import com.belretix.values.mobile.request.RfidIssueRequest;
import com.belretix.values.mobile.request.RouteListRequest;
import com.belretix.values.mobile.request.SkipDetail;
import com.belretix.values.mobile.request.StatusRequest;
import com.belretix.values.mobile.request.WorkOrderRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * MobilePak Send Packet Builder.
 */
public final class PacketBuilder {

	/** Database helper object. */
	private final static MobilePakDb dbHelper = MobilePakDb.getInstance();

	/** Database and other date format objects. */
	public final static DateTimeFormatter format_ISO_Timestamp = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
	/**
	 * Every session-based constructor gets its route date by printing with this pattern and
	 * passing the eight-digit result to Integer.parseInt.
	 */
	public final static DateTimeFormatter format_CYMD = DateTimeFormat.forPattern("yyyyMMdd");
	/**
	 * In Joda patterns "hh" is the 12-hour clock and no AM/PM marker is added, so 13:05:09 prints
	 * as 010509.
	 */
	public final static DateTimeFormatter format_HMS = DateTimeFormat.forPattern("hhmmss");
	/**
	 * Same 12-hour hour field as format_HMS, with colons between the fields.
	 */
	public final static DateTimeFormatter format_Time = DateTimeFormat.forPattern("hh:mm:ss");

	/**
	 * Builds a CONFIRMATION work-order packet for a finished stop. Its timestamp is the stop's
	 * stored completion time rather than the current time. Start, arrival and depart fall back
	 * through the find* helpers when the stop lacks them.
	 */
	public static MobilePakRequest createCompletion(Context context,
			SessionData activeSession,
			XREF activeXref,
			String serviceCode,
			WorkOrderRequest.RecordType serviceType,
			WorkOrderRequest.RecordSource recordSource) {
		WorkOrderRequest mRequest = new WorkOrderRequest(PacketType.CONFIRMATION, 
				Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());
		// The stop returned here is dereferenced without a null check, so a stop must exist for
		// this XREF.
		RouteStop mRouteStop = MobilePakDb.getInstance().getRouteStop(context.getContentResolver(), activeXref);

		// The odometer comes back as a double and the (int) cast below drops the fraction, so
		// 1234.9 is sent as 1234. Login and logoff round instead.
		double activeOdometer = MobilePakDb.getInstance().getOdometer(context.getContentResolver());
		// Location is looked up by XREF through getNewLocation, while most other builders use
		// getCurrentLocation.
		Location activeLocation = MobilePakDb.getInstance().getNewLocation(context.getContentResolver(), activeXref);

		// getComplete is epoch milliseconds; no zero check is made here, unlike createWIP.
		DateTime mComplete = new DateTime(mRouteStop.getComplete());
		// Each helper picks the first non-zero stored stamp in its own order and falls back to
		// mComplete, so all three end up equal when the stop has only a completion time.
		DateTime mStart = findStartTime(mRouteStop, mComplete);
		DateTime mArrival = findArriveTime(mRouteStop, mComplete);
		DateTime mDepart = findDepartTime(mRouteStop, mComplete);

		mRequest.setXREF(activeXref);
		mRequest.setTimestamp(mComplete);
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		mRequest.setStart(mStart);
		mRequest.setArrival(mArrival);
		mRequest.setDepart(mDepart);
		mRequest.setWeight(mRouteStop.getWeight());
		mRequest.setNote(mRouteStop.getServiceNote());
		mRequest.setLocation(activeLocation.getLatitude(), activeLocation.getLongitude());
		mRequest.setServiceCode(serviceCode, serviceType);
		mRequest.setInSerial(mRouteStop.getInSerial());
		mRequest.setOutSerial(mRouteStop.getOutSerial());
		mRequest.setOdometer((int)activeOdometer);
		// An empty work order is sent as 0; any other non-numeric text makes Integer.parseInt
		// throw NumberFormatException.
		mRequest.setWorkOrder( Integer.parseInt(mRouteStop.getWorkOrder().isEmpty() ? "0" :  mRouteStop.getWorkOrder()) );

		// The sequence is set only when getOldSequence is not -1; otherwise the request keeps
		// whatever sequence its constructor gave it.
		if(mRouteStop.getOldSequence() != -1) {
			mRequest.setSequence(mRouteStop.getSequence());
		}
		mRequest.setRecordSource(recordSource);

		// The four customer and landfill odometer readings are copied from the stop as stored,
		// with no conversion.
		mRequest.setOdometerCustomerArrival(mRouteStop.getOdometerCustomerArrive());
		mRequest.setOdometerCustomerDeparture(mRouteStop.getOdometerCustomerDepart());
		mRequest.setOdometerLandfillArrival(mRouteStop.getOdometerLandfillArrive());
		mRequest.setOdometerLandfillDeparture(mRouteStop.getOdometerLandfillDepart());

		// Wrapping assigns this packet its number, so the counter advances even if the caller
		// never sends the result.
		return getRequest(context, mRequest);
	}

	/**
	 * Builds a WIP (work in progress) packet for a stop. It uses the same fields as
	 * createCompletion, but the timestamp is the current time and the serials are taken from
	 * different stop fields.
	 */
	public static MobilePakRequest createWIP(Context context,
			SessionData activeSession,
			XREF activeXref,
			String serviceCode,
			WorkOrderRequest.RecordType serviceType,
			WorkOrderRequest.RecordSource recordSource) {
		WorkOrderRequest mRequest = new WorkOrderRequest(PacketType.WIP, 
				Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());
		RouteStop mRouteStop = MobilePakDb.getInstance().getRouteStop(context.getContentResolver(), activeXref);

		double activeOdometer = MobilePakDb.getInstance().getOdometer(context.getContentResolver());
		Location activeLocation = MobilePakDb.getInstance().getNewLocation(context.getContentResolver(), activeXref);

		DateTime mComplete = new DateTime(mRouteStop.getComplete());
		// A stop with no completion time gets the DateTime(1, 1, 1, 0, 0) value instead of the
		// epoch instant. The find* helpers then return that value for any of start, arrival or
		// depart the stop has not recorded.
		if(mRouteStop.getComplete() == 0) {
			mComplete = new DateTime(1, 1, 1, 0, 0);
		}
		DateTime mStart = findStartTime(mRouteStop, mComplete);
		DateTime mArrival = findArriveTime(mRouteStop, mComplete);
		DateTime mDepart = findDepartTime(mRouteStop, mComplete);

		mRequest.setXREF(activeXref);
		// The timestamp is the current time because the stop may not have been completed yet.
		mRequest.setTimestamp( new DateTime() );
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		mRequest.setStart(mStart);
		mRequest.setArrival(mArrival);
		mRequest.setDepart(mDepart);
		mRequest.setWeight(mRouteStop.getWeight());
		mRequest.setNote(mRouteStop.getServiceNote());
		mRequest.setLocation(activeLocation.getLatitude(), activeLocation.getLongitude());
		mRequest.setServiceCode(serviceCode, serviceType);
		// Here the in serial is the stop's out serial and the out serial is its current serial.
		// createCompletion instead sends getInSerial and getOutSerial.
		mRequest.setInSerial(mRouteStop.getOutSerial());
		mRequest.setOutSerial(mRouteStop.getSerial());
		mRequest.setOdometer((int)activeOdometer);
		mRequest.setWorkOrder( Integer.parseInt(mRouteStop.getWorkOrder().isEmpty() ? "0" :  mRouteStop.getWorkOrder()) );

		if(mRouteStop.getOldSequence() != -1) {
			mRequest.setSequence(mRouteStop.getSequence());
		}

		mRequest.setRecordSource(recordSource);

		mRequest.setOdometerCustomerArrival(mRouteStop.getOdometerCustomerArrive());
		mRequest.setOdometerCustomerDeparture(mRouteStop.getOdometerCustomerDepart());
		mRequest.setOdometerLandfillArrival(mRouteStop.getOdometerLandfillArrive());
		mRequest.setOdometerLandfillDeparture(mRouteStop.getOdometerLandfillDepart());
		return getRequest(context, mRequest);

	}

	/**
	 * Builds a disposal packet from form values. Empty strings for the work order and weight
	 * become zero. An optional XREF and the material breakdown rows are attached.
	 */
	public static MobilePakRequest createDisposal(Context context,
			SessionData activeSession,
			String facility, 
			String material, 
			String weight, 
			String ticket, 
			String workOrder, 
			DateTime arrivalTime,
			XREF xRef,
			ArrayList<MaterialBreakdown> arrayList) {
		DisposalRequest mRequest = new DisposalRequest(
				Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		// The device's current location at build time is sent as the disposal location.
		Location mLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		// The arrival defaults to now. A caller's arrivalTime is used only when it is non-null and
		// not at epoch millisecond 0.
		DateTime arrival = new DateTime();
		if (arrivalTime != null && arrivalTime.getMillis() != 0L) {
			arrival = arrivalTime;
		}

		// XREF is optional here and is sent in its toString form, while other builders pass the
		// XREF object itself.
		if (xRef != null) {
			mRequest.setXREF(xRef.toString());
		}
		mRequest.setWorkOrder(Integer.parseInt(workOrder.isEmpty() ? "0" :  workOrder ));
		mRequest.setArrival(arrival);
		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		mRequest.setMaterial(material);
		mRequest.setFacility(facility);
		mRequest.setTicket(ticket);

		// An empty weight is sent as 0.0, and "12.5" becomes 12.5; non-numeric text throws
		// NumberFormatException.
		mRequest.setWeight( Double.parseDouble(weight.isEmpty() ? "0.0" : weight) );
		mRequest.setLatitude(mLocation.getLatitude());
		mRequest.setLongitude(mLocation.getLongitude());

		// Add the arrayList data to the request to send back to server
		for (MaterialBreakdown data : arrayList) {
			mRequest.addMaterialBreakdown(data);
		}

		return getRequest(context, mRequest);
	}

	public static MobilePakRequest createDriverActivity(Context context,
			SessionData activeSession,
			String activityCode,
			DateTime startTime,
			DateTime endTime) {

		// Builds a driver activity packet. Only endTime affects the content, through the
		// start/stop mode below. endTime must be non-null because getMillis is called on it.
		DriverActivityRequest mRequest = new DriverActivityRequest(Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		Location activeLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		mRequest.setActivityCode(activityCode);
		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		mRequest.setLatitude(activeLocation.getLatitude());
		mRequest.setLongitude(activeLocation.getLongitude());

		// No end time yet means the activity is starting
		if(endTime.getMillis() == 0l) {
			mRequest.setMode("start");
		} else {
			mRequest.setMode("stop");
		}

		return getRequest(context, mRequest);
	}

	/**
	 * Builds a container packet tagged with the current time and the device's current location. No
	 * XREF is attached.
	 */
	public static MobilePakRequest createContainer(Context context,
			SessionData activeSession,
			String id,
			String recordType,
			String serialNo) {
		ContainerRequest mRequest = new ContainerRequest(
				Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		Location mLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		mRequest.setId(id);
		mRequest.setSerialNo(serialNo);
		mRequest.setRecordType(recordType);
		mRequest.setLatitude(mLocation.getLatitude());
		mRequest.setLongitude(mLocation.getLongitude());

		return getRequest(context, mRequest);
	}

	/**
	 * Builds an extra-service packet for a stop's account. The service code is split into two
	 * parts and the quantity and work order are parsed from text.
	 */
	public static MobilePakRequest createExtraService(Context context,
			SessionData activeSession,
			XREF activeXref,
			String serviceCode,
			String quantity,
			String workOrder) {

		ExtraServiceRequest mRequest = new ExtraServiceRequest(Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		Location activeLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		mRequest.setLatitude(activeLocation.getLatitude());
		mRequest.setLongitude(activeLocation.getLongitude());
		// Customer company and account both come from the XREF, not from the session.
		mRequest.setAccount(activeXref.getCustomerCompany(), activeXref.getAccount());
		// Unlike the other builders, quantity has no empty-string guard. An empty or non-numeric
		// value throws NumberFormatException.
		mRequest.setQuantity( Double.parseDouble(quantity) );
		// The first two characters and the remainder go as separate values, so "04XY" becomes "04"
		// and "XY". A code shorter than two characters throws StringIndexOutOfBoundsException.
		mRequest.setSizeCharge(serviceCode.substring(0,2), serviceCode.substring(2));
		mRequest.setWorkOrder(Integer.parseInt(workOrder.isEmpty() ? "0" : workOrder));
		mRequest.setXREF(activeXref);

		return getRequest(context, mRequest);
	}

	/**
	 * Builds a hold packet for a stop, with a hold code, the current time and the device's current
	 * location.
	 */
	public static MobilePakRequest createHold(Context context,
			SessionData activeSession,
			XREF activeXref,
			String hold) {
		HoldStopRequest mRequest = new HoldStopRequest(Integer.parseInt( activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		Location location = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		mRequest.setXREF(activeXref);
		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		mRequest.setHoldCode(hold);
		mRequest.setLatitude(location.getLatitude());
		mRequest.setLongitude(location.getLongitude());

		return getRequest(context, mRequest);
	}

	/**
	 * Builds a vehicle inspection packet with pre and post mileage and timestamps, the detail
	 * rows, and an optional image read from internal storage and Base64-encoded.
	 */
	public static MobilePakRequest createInspectionList(Context context, SessionData activeSession,
		  List<InspectionDetail> alInspectionDetails, String mode, String inspectionName, double preMileage, double postMileage, DateTime mPreStartTime, DateTime mPostStartTime, String remarks, String imageFile) {

		InspectionListRequest request = new InspectionListRequest(Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
			  activeSession.getCompany(),
			  activeSession.getDriver(),
			  activeSession.getVehicle(),
			  activeSession.getRoute());

		// The mode text is converted to an inspection type by the request class's fromString.
		request.setInspectionType(InspectionListRequest.InspectionType.fromString(mode));
		request.setInspectionName(inspectionName);
		request.setRemarks(remarks);
		request.setTimestamp(new DateTime());
		request.setTimezoneOffset(getTimeZoneOffset());
		request.setPreTimestamp(mPreStartTime);
		request.setPostTimestamp(mPostStartTime);
		request.setPreMileage(preMileage);
		request.setPostMileage(postMileage);

		for (InspectionDetail data : alInspectionDetails) {
			request.addInspectionDetail(data);
		}

		// A PictureInfoDetail is always attached. When imageFile is "" it stays empty, with no
		// filename, label or data set.
		PictureInfoDetail pictureInfo = new PictureInfoDetail();
		if( !imageFile.equals("") ) {
			// The first four characters are dropped and ".png" is added, so "ABCD1234" becomes
			// "1234.png". A name shorter than four characters throws
			// StringIndexOutOfBoundsException.
			String fileWithoutPrefix = imageFile.substring(4).concat(".png");
			pictureInfo.setFilename(fileWithoutPrefix);
			pictureInfo.setLabel(fileWithoutPrefix);

			try {
				// On disk the image is stored with a .jpeg extension, even though the name sent in
				// the packet ends in .png.
				if(!imageFile.endsWith(".jpeg")) {
					imageFile = imageFile.concat(".jpeg");
				}
				// The file is read from the app's private files directory.
				File path = new File(context.getFilesDir().getPath() + "/" + imageFile);
				try (FileInputStream fileStream = new FileInputStream(path)) {
					byte[] byteArray = IOUtils.toByteArray(fileStream);
					pictureInfo.setImageData(Base64.encodeToString(byteArray, Base64.NO_WRAP));
				}
			} catch (IOException e) {
				// A read failure is only logged. The packet still goes out with the filename and
				// label but no image data.
				e.printStackTrace();
			}
		}
		request.setPictureInfoDetail(pictureInfo);

		return getRequest(context, request);
	}

	/**
	 * Returns a bare LiftDetail instead of a packet, so no packet number is used. Coordinates,
	 * weight and serial come from the stored route stop item for this XREF and lift number, and
	 * the timestamp is the current time.
	 */
	public static LiftDetail createLiftCompletion(Context context,
			SessionData activeSession, XREF xref, int liftNumber, String serviceCode) {
		// Yank object with liftNumber and service code.
		LiftDetail detail = new LiftDetail(liftNumber, serviceCode);
		RouteStopItem routeStopItem = dbHelper.getRouteStopItem(context.getContentResolver(), xref, liftNumber);
		detail.setLatitude(routeStopItem.getLatitude());
		detail.setLongitude(routeStopItem.getLongitude());
		detail.setWeight(routeStopItem.getWeight());
		detail.setTimestamp(new DateTime());
		detail.setSerial(routeStopItem.getSerialNumber());

		return detail;
	}

	/**
	 * Builds a log packet. It also works without a session, so logging stays possible before
	 * login.
	 */
	public static MobilePakRequest createLogEntry(Context context,
			SessionData activeSession, String tag, LogDataRequest.LogLevel level, String message) {

		LogDataRequest mRequest;
		if(activeSession != null) {
			mRequest = new LogDataRequest(
					Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
					activeSession.getCompany(),
					activeSession.getDriver(),
					activeSession.getVehicle(),
					activeSession.getRoute());
		} else {
			// Without a session the route date is 0 and company, driver, vehicle and route are
			// empty strings.
			mRequest = new LogDataRequest(0, "", "", "", "");
		}

		Location mLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		mRequest.setLatitude(mLocation.getLatitude());
		mRequest.setLongitude(mLocation.getLongitude());
		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		mRequest.setTag(tag);
		mRequest.setMessage(message);
		mRequest.setLevel(level);
		return getRequest(context, mRequest);
	}

	/**
	 * Builds the login packet. The route date comes from epoch milliseconds, not from a session.
	 * It also reports the device model, Android release and battery level.
	 */
	public static MobilePakRequest createLogin(Context context, Location location, String customerCompany, 
			String route, 
			long date, 
			String vehicleCode,
			String systemType,
			String driverCode, 
			String template, 
			String odometer) {        
		// The date is formatted in the default time zone, so the same millisecond value can give a
		// different yyyyMMdd on a device in another zone.
		LoginRequest mRequest = new LoginRequest(Integer.parseInt(format_CYMD.print(new DateTime(date))),
				customerCompany,
				driverCode,
				vehicleCode,
				route);

		Location currentLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		// The caller's location is used only when the stored location is exactly 0,0 and a
		// location was passed.
		if (currentLocation.getLatitude() == 0 && currentLocation.getLongitude() == 0 && location != null) {
			currentLocation.setLatitude(location.getLatitude());
			currentLocation.setLongitude(location.getLongitude());
		}

		mRequest.setLatitude(currentLocation.getLatitude());
		mRequest.setLongitude(currentLocation.getLongitude());
		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		// Adding 0.5 before the cast rounds a positive reading to the nearest whole number:
		// "1234.5" gives 1235, "1234.4" gives 1234, and "" gives 0.
		mRequest.setOdometer((int)(Double.parseDouble(odometer.isEmpty() ? "0" :  odometer) + 0.5));
		mRequest.setTemplate(template);
		mRequest.setVehicleType(systemType);
		mRequest.setDeviceName(Build.MODEL);
		mRequest.setBattery(MobilePakTools.getBattery(context));
		mRequest.setAndroidVersion(Build.VERSION.RELEASE);

		return getRequest(context, mRequest);
	}

	/**
	 * Builds the logoff packet with a rounded odometer and battery level. When a skip code is
	 * given, it also attaches a skip record covering every stop the database reports as active.
	 */
	public static MobilePakRequest createLogoff(Context context, SessionData activeSession,
			String odometer,
			String skipServiceCode) {
		LogoffRequest mRequest = new LogoffRequest(
				Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		SkipDetail detail = new SkipDetail();

		Location activeLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());
		// The text is parsed by MobilePakTools.getOdometer and then rounded the same way as at
		// login.
		double doubleOdometer = MobilePakTools.getOdometer(odometer);

		mRequest.setLatitude(activeLocation.getLatitude());
		mRequest.setLongitude(activeLocation.getLongitude());
		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		mRequest.setOdometer( (int)(doubleOdometer + 0.5) );

		// The skip detail is attached only for a non-null code. Active stop XREFs are joined with
		// commas, so A and B become "A,B", and no active stops gives "".
		if( skipServiceCode != null ) {
			detail.setXrefs( String.join(",", dbHelper.getActiveStopsXrefs(context.getContentResolver())) );
			detail.setServiceCode(skipServiceCode);
			mRequest.setSkipDetail(detail);
		}

		mRequest.setBattery(MobilePakTools.getBattery(context));

		return getRequest(context, mRequest);
	}

	/**
	 * The master-data overloads wrap through the AbstractMasterRequest getRequest, so their
	 * envelopes carry no customer key or route id. This one asks by company code alone.
	 */
	public static MasterDataRequest createMaster(Context context, String companyCode) {
		MasterCompanyRequest mRequest = new MasterCompanyRequest(companyCode);
		return getRequest(context, mRequest);
	}

	/**
	 * This overload adds an equipment number, which builds a vehicle-level master request.
	 */
	public static MasterDataRequest createMaster(Context context, String companyCode, String equipmentNumber) {
		MasterVehicleRequest mRequest = new MasterVehicleRequest(companyCode, equipmentNumber);
		return getRequest(context, mRequest);
	}

	/**
	 * Builds a master reset request for a company and device number; it uses the same envelope as
	 * the master-data requests.
	 */
	public static MasterDataRequest createMasterReset(Context context, String company, String deviceNumber) {
		MasterResetRequest mRequest = new MasterResetRequest(company, deviceNumber);
		return getRequest(context, mRequest);
	}

	/**
	 * Builds a free-text message packet stamped with the current time and the device's current
	 * location.
	 */
	public static MobilePakRequest createMessageUp(Context context, SessionData activeSession, String message) {
		MessageUpRequest mRequest = new MessageUpRequest(Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		Location mLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		mRequest.setMessage(message);
		mRequest.setLatitude(mLocation.getLatitude());
		mRequest.setLongitude(mLocation.getLongitude());
		return getRequest(context, mRequest);
	}

	/**
	 * Builds a packet that has only the session identity. No timestamp or location is set.
	 */
	public static MobilePakRequest createMore(Context context, SessionData activeSession) {
		return getRequest(context,  new MoreDataRequest(Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute()));
	}

	/**
	 * Builds a pause packet for a stop. The start time and service code come from the stop's
	 * stored pause time and pause code.
	 */
	public static MobilePakRequest createPause(Context context, SessionData activeSession, XREF activeXref) {
		PauseRequest mRequest = new PauseRequest(Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		RouteStop mRouteStop = MobilePakDb.getInstance().getRouteStop(context.getContentResolver(), activeXref);

		Location mLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		// getPause is epoch milliseconds; a stored 0 gives the epoch instant.
		DateTime mPause = new DateTime(mRouteStop.getPause());

		mRequest.setXREF(activeXref);
		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		mRequest.setStart(mPause);
		mRequest.setLocation(mLocation.getLatitude(), mLocation.getLongitude());
		mRequest.setServiceCode(mRouteStop.getPauseCode());
		mRequest.setWorkOrder( Integer.parseInt(mRouteStop.getWorkOrder().isEmpty() ? "0" :  mRouteStop.getWorkOrder()) );

		return getRequest(context, mRequest);
	}

	/**
	 * Builds a geocode update that sends the stop's stored coordinates, not the device's. The stop
	 * is read first because the packet's company comes from the stop, not the session.
	 */
	public static MobilePakRequest createGeocodeUpdate(Context context, SessionData activeSession, XREF activeXref, GeocodeUpdateSource geocodeUpdateSource) {
		RouteStop mRouteStop = MobilePakDb.getInstance().getRouteStop(context.getContentResolver(), activeXref);

		GeocodeUpdateRequest mRequest = new GeocodeUpdateRequest(Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				mRouteStop.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		mRequest.setCustomerId(mRouteStop.getAccount());
		mRequest.setLocation(mRouteStop.getLatitude(), mRouteStop.getLongitude());
		// The bin number from the XREF is sent as text.
		mRequest.setBin(String.valueOf(activeXref.getBinNumber()));
		// Only GOOGLE maps to "GOOGLE"; any other value, including null, is sent as "THIRD_EYE".
		mRequest.setSource(geocodeUpdateSource == GeocodeUpdateSource.GOOGLE ? "GOOGLE" : "THIRD_EYE");
		return getRequest(context, mRequest);
	}

	/**
	 * Builds a picture packet for a stop. The image is read from internal storage and
	 * Base64-encoded under a derived .png name.
	 */
	public static MobilePakRequest createPicture(Context context,
			SessionData activeSession, XREF activeXref, String imageFile) {
		PictureInfoRequest request = new PictureInfoRequest(
				Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		PictureInfoDetail pictureInfo = new PictureInfoDetail();
		String suffix = generateImageSuffix(imageFile);
		// "SIG_1234" becomes "1234SIG.png", while a name with any other four-character prefix gets
		// no suffix, so "IMG_1234" becomes "1234.png".
		String fileWithoutPrefix = imageFile.substring(4).concat(suffix).concat(".png");

		Location mLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		request.setLongitude(mLocation.getLongitude());
		request.setLatitude(mLocation.getLatitude());
		request.setTimestamp(new DateTime());
		request.setTimezoneOffset(getTimeZoneOffset());
		request.setXREF(activeXref);
		pictureInfo.setFilename(fileWithoutPrefix);
		pictureInfo.setLabel(fileWithoutPrefix);

		try {
			if(!imageFile.endsWith(".jpeg")) {
				imageFile = imageFile.concat(".jpeg");
			}

			// The image is read from the app's private files directory under its .jpeg name.
			File path = new File(context.getFilesDir().getPath() + "/" + imageFile);
			FileInputStream fileStream = new FileInputStream(path);
			byte[] byteArray = IOUtils.toByteArray(fileStream);
			pictureInfo.setImageData(Base64.encodeToString(byteArray, Base64.NO_WRAP));
			fileStream.close();
		} catch (IOException exception) {
			// On a read failure the user sees a Toast with the reason. The packet is still
			// returned, with filename and label but no image data.
			Toast.makeText(context, "Unable to process Image with reason: " + exception.getMessage(), Toast.LENGTH_LONG).show();
		}

		request.setPictureInfoDetail(pictureInfo);
		return getRequest(context, request);
	}

	/**
	 * Builds a GPS ping from the coordinates and speed the caller passes, not from the database,
	 * and adds the battery level.
	 */
	public static MobilePakRequest createPing(Context context,
			SessionData activeSession,
			double latitude,
			double longitude,
			double speed) {

		GPSRequest request = new GPSRequest(Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		request.setLatitude(latitude);
		request.setLongitude(longitude);
		request.setSpeed(speed);
		request.setBattery(MobilePakTools.getBattery(context));
		request.setTimestamp(new DateTime());
		request.setTimezoneOffset(getTimeZoneOffset());

		return getRequest(context, request);
	}

	/**
	 * Builds a request that sends the given XREF strings as an array, in list order.
	 */
	public static MobilePakRequest createReloadXREF(Context context,
			SessionData activeSession, ArrayList<String> xrefs) {
		ReloadXREFRequest mRequest = new ReloadXREFRequest(Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		mRequest.setXREFs(xrefs.toArray(new String[0]));
		return getRequest(context, mRequest);
	}

	/**
	 * Asks the server to resend a packet number, using the active session's identity.
	 */
	public static MobilePakRequest createResend(Context context,
			SessionData activeSession, int packet) {
		ResendRequest mRequest = new ResendRequest(Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		// Add packet to request
		mRequest.setPacket(packet);

		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		return getRequest(context, mRequest);
	}

	/**
	 * Builds the same resend request when no session is available. The route date is formatted
	 * from milliseconds in the default zone. Note that the constructor takes driver before vehicle
	 * while this signature lists vehicle first.
	 */
	public static MobilePakRequest createResend(Context context,
			String company,
			String route,
			long date,
			String vehicle, 
			String driver, 
			int packet) {
		ResendRequest mRequest = new ResendRequest(Integer.parseInt(format_CYMD.print(new DateTime(date))), company,
				driver,
				vehicle,
				route);

		// Add packet to request
		mRequest.setPacket(packet);

		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		return getRequest(context, mRequest);
	}

	/**
	 * Builds an RFID issue packet with the issue type, tag identifier, current time and current
	 * location.
	 */
	public static MobilePakRequest createRfidIssue(Context context,
			SessionData activeSession,
			RfidIssueRequest.RfidIssueType issueType,
			String guid) {
		RfidIssueRequest mRequest = new RfidIssueRequest(
				Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		Location mLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		mRequest.setLatitude(mLocation.getLatitude());
		mRequest.setLongitude(mLocation.getLongitude());
		mRequest.setTimestamp(new DateTime());
		mRequest.setTimezoneOffset(getTimeZoneOffset());
		mRequest.setRfidIssueType(issueType);
		mRequest.setRfid(guid);
		return getRequest(context, mRequest);
	}

	/**
	 * Builds a route list request that carries only the session identity, with no timestamp or
	 * location.
	 */
	public static MobilePakRequest createValidateRoute(Context context, SessionData activeSession) {
		return getRequest(context, new RouteListRequest(
				Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute()));
	}

	/**
	 * Builds a picture deletion request that passes imageFile unchanged, with none of the prefix
	 * or suffix handling used in createPicture.
	 */
	public static MobilePakRequest deletePicture(Context context, SessionData activeSession,
			XREF activeXref, String imageFile) {
		return getRequest(context, new PictureDeleteRequest(
				Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute(),
				imageFile));
	}

	/**
	 * Builds a fuel packet with the amount, current location and current time.
	 */
	public static MobilePakRequest createFuel(Context context,
			SessionData activeSession,
			double fuel) {

		FuelRequest request = new FuelRequest(Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		Location mLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		request.setFuel(fuel);
		request.setLatitude(mLocation.getLatitude());
		request.setLongitude(mLocation.getLongitude());
		request.setTimestamp(new DateTime());
		request.setTimezoneOffset(getTimeZoneOffset());

		return getRequest(context, request);
	}

	/**
	 * Builds a status packet for a service event. The JSON data is attached only when non-null,
	 * otherwise the request keeps its default.
	 */
	public static MobilePakRequest createServiceStatusUpdate(Context context,
															 SessionData activeSession,
															 StatusRequest.ServiceType serviceType,
															 StatusRequest.ServiceEvent serviceEvent,
															 JSONObject statusData) {
		StatusRequest request = new StatusRequest(Integer.parseInt(activeSession.getRouteDate(format_CYMD)),
				activeSession.getCompany(),
				activeSession.getDriver(),
				activeSession.getVehicle(),
				activeSession.getRoute());

		Location mLocation = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());

		request.setService(serviceType);
		request.setEvent(serviceEvent);

		if (statusData != null) {
			request.setData(statusData);
		}

		request.setLatitude(mLocation.getLatitude());
		request.setLongitude(mLocation.getLongitude());
		request.setTimestamp(new DateTime());
		request.setTimezoneOffset(getTimeZoneOffset());

		return getRequest(context, request);
	}

	/**
	 * Return a suffix depending on filename.
	 */
	private static String generateImageSuffix (String imageFile) {
		// indexOf returning 0 means the name starts with "SIG_"; a match later in the name does
		// not count.
		return imageFile.indexOf("SIG_") == 0 ? "SIG" : "";
	}

	/**
	 * Treats a stored 0 as unset and prefers arrival, then start, then depart, then completeTime.
	 * With only depart set, depart is returned.
	 */
	private static DateTime findArriveTime(RouteStop routeStop, DateTime completeTime) {
		long start = routeStop.getStart();
		long arrival = routeStop.getArrival();
		long depart = routeStop.getDepart();

		if (arrival != 0L) {
			return new DateTime(arrival);
		}
		if (start != 0L) {
			return new DateTime(start);
		}
		if (depart != 0L) {
			return new DateTime(depart);
		}
		return completeTime;
	}

	/**
	 * Returns the stored depart time, or completeTime when depart is 0.
	 */
	private static DateTime findDepartTime(RouteStop routeStop, DateTime completeTime) {
		long depart = routeStop.getDepart();
		if (depart != 0L) {
			return new DateTime(depart);
		}
		return completeTime;
	}

	/**
	 * Same fallback as findArriveTime with start and arrival swapped: start, then arrival, then
	 * depart, then completeTime.
	 */
	private static DateTime findStartTime(RouteStop routeStop, DateTime completeTime) {
		long start = routeStop.getStart();
		long arrival = routeStop.getArrival();
		long depart = routeStop.getDepart();

		if (start != 0L) {
			return new DateTime(start);
		}
		if (arrival != 0L) {
			return new DateTime(arrival);
		}
		if (depart != 0L) {
			return new DateTime(depart);
		}
		return completeTime;
	}

	/**
	 * @param context
	 * @return unique long used for generating deviceId
	 */
	public static long getDeviceID(Context context) {
		// A stored 0 means no ID yet. A generated ID is saved as a string, so later calls read the
		// same value back.
		long deviceId = dbHelper.getPreference(context.getContentResolver(), "deviceId", 0l);
		if (deviceId == 0) {
			deviceId = DeviceId.generateDeviceId();
			dbHelper.setPreference(context.getContentResolver(), "deviceId", String.valueOf(deviceId));
		}

		return deviceId;
	}

	/**
	 * Generates the next unique packet number. <br/>
	 * Thread Safe
	 */
	public synchronized static int getNextPacket(Context context) {
		// A missing preference reads as 1, so the first packet on a fresh install is 2. A stored
		// 41 is saved as 42 and 42 is returned. Being static synchronized, the read-then-write
		// runs under the class lock, so concurrent callers in this process get distinct numbers.
		int lastPacket = dbHelper.getPreference(context.getContentResolver(), "packet", 1);
		dbHelper.setPreference(context.getContentResolver(), "packet", lastPacket + 1);
		return lastPacket + 1;
	}

	/**
	 * Returns a packet containing just data. Thread Safe
	 */
	private synchronized static MasterDataRequest getRequest(Context context, AbstractMasterRequest sendData) {
		// Generate a new packet number
		int packetId = getNextPacket(context);
		// The device ID is loaded, or created and stored, on every wrap.
		long deviceId = getDeviceID(context);

		int buildNumber = MobilePakTools.getAppBuildNumber();

		return new MasterDataRequest(packetId, deviceId, buildNumber, sendData);
	}

	/**
	 * Returns a packet containing just data. Thread Safe
	 */
	private synchronized static MobilePakRequest getRequest(Context context, AbstractRequestData sendData) {
		// Get the customer key
		String customerKey = dbHelper.getPreference(context.getContentResolver(), "customerKey", "");

		// The session is read from the database again, not taken from the SessionData the create
		// method received.
		SessionData sessionData = dbHelper.getSession(context);

		// Generate a new packet number
		long packetId = getNextPacket(context);

		// With no stored session the route id is -1, for example for log entries sent before
		// login.
		long routeId = -1;
		if( sessionData != null ) {
			routeId = sessionData.getId();
		}

		long deviceId = getDeviceID(context);
		int buildNumber = MobilePakTools.getAppBuildNumber();

		return new MobilePakRequest(packetId, deviceId, routeId, customerKey, buildNumber, sendData);
	}

	private static double getTimeZoneOffset() {
		// Converts the default zone's current millisecond offset to hours, so -18000000 gives -5.0
		// and 19800000 gives 5.5. The offset is taken at build time, so a packet built after a
		// daylight saving change reports the new offset even for an earlier event.
		return ((double) TimeZone.getDefault().getOffset(new Date().getTime()) / (1000 * 60 * 60));
	}

}
