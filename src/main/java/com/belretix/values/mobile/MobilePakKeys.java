package com.belretix.values.mobile;

/**
 * Centralized list of key string values found in the MobilePak data schema, to prevent copy and paste errors.
 * @deprecated
 */
@Deprecated
public class MobilePakKeys 
{
	/**
	 * Application key.
	 */
	public static final String APPLICATION = "application";
	
	/**
	 * Date vehicle arrived at facility.
	 */
	public static final String ARRIVAL_DATE = "arrivalDate";
	
	/**
	 * Time vehicle arrived at facility.
	 */
	public static final String ARRIVAL_TIME = "arrivalTime";
	
	/**
	 * Bin identifier.
	 */
	public static final String BIN = "bin";
	
	/**
	 * Code of customer billing item.
	 */
	public static final String CHARGE_CODE = "chargeCode";
	
	/**
	 * Code identifier.
	 */
	public static final String CODE = "code";
	
	/**
	 * Company to which packet belongs.
	 */
	public static final String COMPANY = "company";
	
	/**
	 * Date field was created in SQL (mobile device).
	 */
	public static final String CREATED_DATE = "createdDate";
	
	/**
	 * Program field was created through (SQL).
	 */
	public static final String CREATED_PROGRAM = "createdProgram";
	
	/**
	 * Time field was created in SQL (mobile device).
	 */
	public static final String CREATED_TIME = "createdTime";
	
	/**
	 * User that created field through (SQL).
	 */
	public static final String CREATED_USER = "createdUser";
	
	/**
	 * Customer name.
	 */
	public static final String CUSTOMER = "customer";

	/**
	 * Customer Company name.
	 */
	public static final String CUSTOMER_COMPANY = "customerCompany";
	
	/**
	 * Key for assigning data to a customer.
	 */
	public static final String CUSTOMER_KEY = "customerKey";

	/**
	 * Customer number.
	 */
	public static final String CUSTOMER_NUMBER = "customerNumber";

	/**
	 * Driver activity code.
	 */
	public static final String DAC_CODE = "driverActivityCode";
	
	/**
	 * Key mapping to the JSON data object.
	 * JSON id: "data".
	 */
	public static final String DATA = "data";
	
	/**
	 * API Response Key for Date.
	 */
	public static final String DATE = "date";
	
	/**
	 * Time based date
	 */
	public static final String DATETIME = "dateTime";
	
	/**
	 * For responses, "Monday", "Wednesday", etc.
	 */
	public static final String DAY_OF_WEEK = "dayOfWeek";
	
	/**
	 * Time vehicle departed from facility.
	 */
	public static final String DEPARTURE_TIME = "departureTime";
	
	/**
	 * Device identifier.
	 */
	public static final String DEVICE = "device";
	
	/**
	 * Name or ID for driver.
	 */
	public static final String DRIVER = "driver";
	
	/**
	 * End time.
	 */
	public static final String END_TIME = "endTime";
	
	/**
	 * The name of the facility (landfill, yard, etc.).
	 */
	public static final String FACILITY = "facility";
	
	/**
	 * ISO formatted date/time string for packet creation.
	 */
	public static final String ISO_TIMESTAMP = "isoTimestamp";
	
	/**
	 * Item of intermediate destination relative to Ticket.
	 */
	public static final String LANDFILL = "landfill";

	/**
	 * Latitude coordinate.
	 */
	public static final String LATITUDE = "latitude";

	/**
	 * Represents the Lift Number for the current Ticket.
	 */
	public static final String LIFT_NUMBER = "liftNumber";

	/**
	 * Location.
	 */
	public static final String LOCATION = "location";

	/**
	 * Log entry.
	 */
	public static final String LOG_ENTRY = "logEntry";

	/**
	 * Longitude coordinate.
	 */
	public static final String LONGITUDE = "longitude";
	
	/**
	 * Material ticket is carrying.
	 */
	public static final String MATERIAL = "material";
	
	/**
	 * Breakdown of materials.
	 */
	public static final String MATERIAL_BREAKDOWN = "materialBreakdown";
		
	/**
	 * Message.
	 */
	public static final String MESSAGE = "message";
	
	/**
	 * Value of predefined Note Code.
	 */
	public static final String NOTE_CODE = "noteCode";
	
	/**
	 * The odometer reading at the time of transmission.
	 */
	public static final String ODOMETER = "odometer";
	
	/**
	 * The odometer reading at the time of arrival to facility/refueling.
	 */
	public static final String ODOMETER_ARRIVAL = "odometerArrival";
	
	/**
	 * Packet identifier.
	 */
	public static final String PACKET = "packet";

	/**
	 * Date of the ticket picture.
	 */
	public static final String PIC_DATE = "pictureDate";
	
	/**
	 * Filename for Image of Ticket.
	 */
	public static final String PIC_FILENAME = "pictureFilename";
	
	/**
	 * Label of "Ticket Picture".
	 */
	public static final String PIC_LABL = "pictureLabel";

	/**
	 * Location of the ticket picture.
	 */
	public static final String PIC_LOC = "pictureLocation";
	
	/**
	 * Time of the ticket picture.
	 */
	public static final String PIC_TIME = "pictureTime";
	
	/**
	 * Quantity Number.
	 */
	public static final String QUANTITY = "quantity";

	/**
	 * Resequence value.
	 */
	public static final String RESEQUENCE_VALUE = "resequenceValue";

	/**
	 * Name of the route the vehicle is operating (and the driver was assigned to complete).
	 */
	public static final String ROUTE = "route";

	/**
	 * Date of current route.
	 */
	public static final String ROUTE_DATE = "routeDate";
	
	/**
	 * Serial number of the device originating the message.
	 */
	public static final String SERIAL = "serial";
	
	/**
	 * Alternate key for {@link #SERIAL}.
	 */
	public static final String SERIAL_OUT = "serialNew";
	
	/**
	 * Service Note.
	 */
	public static final String SERVICE_NOTE = "serviceNote";
	
	/**
	 * Session identifier.
	 */
	public static final String SESSION = "session";

	/**
	 * Container size code.
	 */
	public static final String SIZE_CODE = "sizeCode";
	
	/**
	 * Vehicle speed, as captured and reported by the vehicle.
	 */
	public static final String SPEED = "speed";
	
	/**
	 * Start time.
	 */
	public static final String START_TIME = "startTime";

	/**
	 * Key for a ticket.
	 */
	public static final String TICKET = "ticket";
	
	/**
	 * Alternate key for 24-hour <code>HH:mm:ss</code> date/time string for packet creation.
	 */
	public static final String TIMESTAMP_24HMS = "24hmsTimestamp";
	
	/**
	 * Alternate key for <code>yyyy-MM-dd HH:mm:ss</code> date/time string for packet creation.
	 * It is up to the recipient to determine what time zone must be used for the value if it is used.
	 */
	public static final String TIMESTAMP_CYMD = "cymdTimestamp";
	
	/**
	 * Alternate key for <code>HH:mm:ss</code> date/time string for packet creation.
	 * It is up to the recipient to determine what local time zone must be used for the value.
	 */
	public static final String TIMESTAMP_HMS = "hmsTimestamp";
	
	/**
	 * Alternate key for ISO date/time string for packet creation.
	 * It is up to the recipient to determine what time zone must be used for the value if it is used.
	 */
	public static final String TIMESTAMP_ISO = "isoTimestamp";

	/**
	 * Type of packet being sent by the source and to be used to determine handling by the recipient.
	 */
	public static final String TYPE = "type";
	
	/**
	 * Name or ID for vehicle.
	 */
	public static final String VEHICLE = "vehicle";

	/**
	 * Version that the device is running.
	 */
	public static final String VERSION = "version";
	
	/**
	 * Weight value.
	 */
	public static final String WEIGHT = "weight";

	/**
	 * Work order.
	 */
	public static final String WORK_ORDER = "workOrder";
	
	/**
	 * Ticket Text Key for Cross-Referencing the Ticket Item.
	 */
	public static final String XREF = "xref";

	/**
	 * Yard and Facility grouping of Ticket.
	 */
	public static final String YARD = "yard";
}
