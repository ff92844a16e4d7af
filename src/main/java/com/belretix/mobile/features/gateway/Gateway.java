/*
 * Opens one USB link to a gateway, in accessory or device mode, and runs a queue of protocol
 * states over it. The open methods claim the hardware and start two threads: this object's run()
 * loop, which takes states from the queue and acts on each one's current transaction, and a
 * GatewayReceiver, which parses incoming data and calls onMessageReceived. Outgoing packets go
 * through a GatewayProcessor, whose success, retry and abort callbacks move the device status
 * between WAITING, CONNECTED, AUTHENTICATED and NO_COMMUNICATION and reset the idle timer.
 * Broadcast commands from the rest of the app arrive on a separate receiver, so most work on the
 * queue and the current state is done inside synchronized(lock). Nothing is sent until a
 * GATEWAY_START broadcast sets isStarted.
 */
package com.belretix.mobile.features.gateway;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.belretix.mobile.data.GeocodeUpdateSource;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.data.gateway.Acknowledgement;
import com.belretix.mobile.data.gateway.AuthenticationBeacon;
import com.belretix.mobile.data.gateway.Handshake2;
import com.belretix.mobile.data.gateway.Handshake4;
import com.belretix.mobile.data.gateway.Heartbeat;
import com.belretix.mobile.data.gateway.MediaRequestConfirm;
import com.belretix.mobile.data.gateway.Packet;
import com.belretix.mobile.data.gateway.PacketStatusCode;
import com.belretix.mobile.data.gateway.PacketType;
import com.belretix.mobile.data.gateway.ServiceExceptionConfirm;
import com.belretix.mobile.data.gateway.ServiceVerification;
import com.belretix.mobile.features.gateway.state.AuthenticationBeaconState;
import com.belretix.mobile.features.gateway.state.HandshakeState;
import com.belretix.mobile.features.gateway.state.HeartbeatState;
import com.belretix.mobile.features.gateway.state.MediaRequestState;
import com.belretix.mobile.features.gateway.state.ServiceExceptionState;
import com.belretix.mobile.features.gateway.state.ServiceVerificationState;
import com.belretix.mobile.features.gateway.state.State;
import com.belretix.mobile.features.gateway.state.StateType;
import com.belretix.mobile.features.gateway.state.Transaction;
import com.belretix.mobile.features.gateway.state.TransactionAction;
import com.belretix.mobile.features.gateway.state.VerifyConnectionState;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.Constants;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.XREF;
import com.belretix.values.mobile.request.LogDataRequest;
import com.belretix.values.mobile.request.MobilePakRequest;
import com.belretix.values.mobile.request.StatusRequest;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Kept as a single instance: getInstance builds it once, and close() clears the static field so
 * the next getInstance builds a new one and registers its receivers again.
 */
public class Gateway implements GatewayReceiver.OnMessageReceivedListener, GatewayProcessor.OnStateProcessedListener, Runnable {
	// comms stuff
	private final Context context;
	/**
	 * Holds the current status and the timeout, retry and heartbeat values copied in by
	 * onGatewayInfoReceived; close() replaces it with a fresh object.
	 */
	private GatewayDevice gatewayDevice;
	/**
	 * Set only in accessory mode; both the processor's output stream and the receiver's input
	 * stream are built on its descriptor.
	 */
	private ParcelFileDescriptor parcelFileDescriptor;
	private GatewayReceiver receiver;
	private GatewayProcessor processor;
	/**
	 * Set only in device mode, together with usbInterface; close() releases the interface before
	 * it closes the connection.
	 */
	private UsbDeviceConnection usbDeviceConnection;
	private UsbInterface usbInterface;
	private final UsbManager usbManager;

	// states
	private final LinkedList<State> states;
	/**
	 * Shared by the run loop, the receiver callbacks and the broadcast handlers; the run loop
	 * holds it for each whole pass.
	 */
	private final Object lock;
	/**
	 * The state being worked on; while it is null, run() takes the head of the queue, and setting
	 * it to null drops a state without further sending.
	 */
	private State currentState;
	private RouteStop currentStop;
	/**
	 * Timestamp in milliseconds of the last activity, reset on open, start, auth, resume and every
	 * success, retry or abort; run() measures all idle timeouts from it.
	 */
	private long time = 0;

	// static variables
	public static final String SUPPORTED_API = "1.6.1.0";
	/**
	 * Set by getInstance and cleared by close().
	 */
	private static Gateway gateway = null;

	// holds params
	private GatewayConnection.Mode connectionMode;
	/**
	 * Stops a second permission request; once it is set, open(mode) returns NO_DEVICE for an
	 * unpermitted gateway until close() clears it.
	 */
	private boolean permissionRequested;
	/**
	 * Read by the run loop outside the lock; close() clears it, and the loop stops at its next
	 * check.
	 */
	private volatile boolean isConnectionOpen;
	/**
	 * Set by GATEWAY_START; until then run() only polls with GATEWAY_CHECK_STARTED, and auth()
	 * does nothing.
	 */
	private boolean isStarted;

	/**
	 * Shared by verifyConnection and auth: calls 1 to 3 queue a state, the 4th broadcasts
	 * GATEWAY_RESTART instead. It is reset to 0 only by a successful HANDSHAKE4 or
	 * VERIFY_CONNECTION.
	 */
	private int authRetryCount;

	/**
	 * Last fix from locationChanged, boxed, so both stay null until the first fix arrives; they
	 * are passed to ServiceExceptionState.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * Chooses the idle check for AUTHENTICATED in run(): the heartbeat timeout when true, a silent
	 * 15 second verify when false.
	 */
	private boolean isHeartbeatEnabled;

	/**
	 * Handles the app's gateway commands; since it is registered without a Handler, onReceive runs
	 * on the main thread, not on the run loop thread.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent == null) return;
			if (intent.getAction() == null) {
				return;
			}

			switch (intent.getAction()) {
				// Reflects only whether the USB link is open, not whether the gateway has
				// authenticated.
				case "com.belretix.mobile.GATEWAY_CHECK_CONNECTION":
					if (isConnectionOpen) {
						context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_CONNECTED"));
					} else {
						context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_DISCONNECTED"));
					}
					break;
				case "com.belretix.mobile.GATEWAY_START":
					// Ignored while the link is closed or after a first start, so a repeated START
					// does not clear the queue again.
					if (!isConnectionOpen || isStarted) {
						return;
					}

					log("Gateway Started");
					isStarted = true;
					start();
					sendStatus();
					break;
				case "com.belretix.mobile.GATEWAY_REQUEST_MEDIA":
					// Appended to the back of the queue, so it runs after any state already
					// waiting.
					addNewState(StateType.MEDIA_REQUEST, false, null);
					break;
				case "com.belretix.mobile.GATEWAY_MEDIA_CANCEL":
					cancelMediaRequest();
					break;
				case "com.belretix.mobile.GATEWAY_SERVICE_EXCEPTION":
					// The "data" bundle must carry codeSelectionReturnCode and
					// photoSelectionResult, which addNewState reads.
					addNewState(StateType.SERVICE_EXCEPTION, false, intent.getBundleExtra("data"));
					break;
				case "com.belretix.mobile.GATEWAY_KEEP_ALIVE_CONTINUE":
					continueFromKeepAlive();
					break;
				case "com.belretix.mobile.GATEWAY_KEEP_ALIVE_CANCEL":
					cancelKeepAlive();
					break;
				case "com.belretix.mobile.GATEWAY_PAUSE":
					log("Gateway Paused");
					// While PAUSED, onMessageReceived drops every packet, and the run loop's idle
					// switch has no PAUSED case, so no timeout fires.
					gatewayDevice.setStatus(GatewayStatus.PAUSED);
					break;
				case "com.belretix.mobile.GATEWAY_RESUME":
					log("Gateway Resumed");
					// Resetting time makes the heartbeat timeout count from the resume; the status
					// goes straight to AUTHENTICATED without a new handshake.
					time = System.currentTimeMillis();
					gatewayDevice.setStatus(GatewayStatus.AUTHENTICATED);
					sendStatus();
					break;
				case "com.belretix.mobile.GATEWAY_REQUEST_STATUS":
					sendStatus();
					break;
				case "com.belretix.mobile.locationChanged":
					// LocationService sends the fix as a Location under "location".
					final Location location = intent.getParcelableExtra("location");
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					break;
				case "com.belretix.mobile.ROUTE_STOP_CHANGED":
					// Read when ServiceVerification and ServiceException states are built; a
					// SERVICE_EXCEPTION request is aborted while it is null.
					currentStop = intent.getParcelableExtra("routeStop");
					break;
			}
		}
	};

	/**
	 * All good things with the gateway are started from this class.  Since contructor is private, this is
	 * the only way to acquire it.
	 */
	public static Gateway getInstance(final Context context) {
		// The Context from the first call is the one kept for the life of the instance.
		if (gateway == null) {
			gateway = new Gateway(context);
		}
		return gateway;
	}

	/**
	 * Registers the receivers at once, so connection checks are answered before any open() call.
	 */
	private Gateway(final Context context) {
		this.permissionRequested = false;
		this.isConnectionOpen = false;
		this.context = context;
		this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		this.states = new LinkedList<>();
		this.gatewayDevice = new GatewayDevice();
		this.lock = new Object();
		this.connectionMode = GatewayConnection.Mode.NONE;

		registerBroadcastReceiver();
	}

	/**
	 * Initialize a connection to the various modes of a gateway
	 */
	public GatewayConnection.Status open(final GatewayConnection.Mode mode) {
		Timber.d("Connecting to Gateway...");

		if (isConnectionOpen) {
			return GatewayConnection.Status.CONNECTED;
		}

		// Accessory mode looks only at the first accessory in the list.
		if (mode == GatewayConnection.Mode.ACCESSORY) {
			final UsbAccessory[] usbAccessories = usbManager.getAccessoryList();
			if (usbAccessories != null) {
				if (usbAccessories.length > 0) {
					if (usbManager.hasPermission(usbAccessories[0])) {

						return open(usbAccessories[0]);
					} else if (!permissionRequested) {

						Timber.d("Requesting USB permission; Accessory Mode");
						// The grant result arrives as a com.belretix.mobile.USB_PERMISSION
						// broadcast. The system adds the accessory and the grant to the intent, so
						// it must be mutable, and a mutable one must name this package (Android 14).
						final PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.belretix.mobile.USB_PERMISSION").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
						usbManager.requestPermission(usbAccessories[0], pi);
						Timber.d(usbAccessories[0].toString());
						// Later calls now fall through to NO_DEVICE until the grant broadcast
						// leads to a new open or close() clears the flag.
						permissionRequested = true;
						return GatewayConnection.Status.REQUESTING_PERMISSION;
					}
				}
			}
		} else if (mode == GatewayConnection.Mode.DEVICE) {
			final HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
			// Only a device with the vendor and product ids in Constants is taken; the first match
			// decides the result.
			for (final UsbDevice device : devices.values()) {
				//check vid/pid here
				if (Constants.GATEWAY_VENDOR_ID == device.getVendorId() && Constants.GATEWAY_PRODUCT_ID == device.getProductId()) {
					Timber.d("Accepting device: " + device.getVendorId() + ", " + device.getProductId() + ", " + device.getDeviceClass());
					if (usbManager.hasPermission(device)) {
						return open(device);
					} else if (!permissionRequested) {

						Timber.d("Requesting USB permission; Device Mode");
						final PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.belretix.mobile.USB_PERMISSION").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
						usbManager.requestPermission(device, pi);
						permissionRequested = true;
						return GatewayConnection.Status.REQUESTING_PERMISSION;
					} else {
						// Permission was already requested and not granted: stop scanning and
						// report NO_DEVICE.
						break;
					}
				} else {
					Timber.d("Ignoring unknown device: " + device.getVendorId() + ", " + device.getProductId());
				}
			}
		}

		return GatewayConnection.Status.NO_DEVICE;
	}

	/**
	 * Connect to a gateway that is connected in "accessory" mode.  3rd Eye is the default
	 * vendor id for this type of gateway.
	 */
	public GatewayConnection.Status open(final UsbAccessory usbAccessory) {
		if (isConnectionOpen) {
			return GatewayConnection.Status.CONNECTED;
		}

		// Only an accessory with this exact manufacturer and model pair is opened; any other gives
		// UNKNOWN_DEVICE without touching the USB manager.
		if ("Environmental Solutions Group".equals(usbAccessory.getManufacturer()) && "3rd Eye Gateway".equals(usbAccessory.getModel())) {
			Timber.d("Opening accessory..");
			final FileDescriptor fd;

			parcelFileDescriptor = usbManager.openAccessory(usbAccessory);

			if (parcelFileDescriptor != null) {
				fd = parcelFileDescriptor.getFileDescriptor();
			} else {
				Timber.d("Couldn't get any ParcelDescriptor");
				return GatewayConnection.Status.NO_PARCEL;
			}

			if (fd.valid()) {
				time = System.currentTimeMillis();

				// Must be true before the threads start, because run() loops only while it holds;
				// set later, the loop thread would exit at once.
				isConnectionOpen = true;
				connectionMode = GatewayConnection.Mode.ACCESSORY;
				// Accessory mode starts at CONNECTED, so start() goes straight to a handshake;
				// device mode starts at WAITING and verifies the connection first.
				gatewayDevice.setStatus(GatewayStatus.CONNECTED);

				Timber.d("Starting threads..");
				processor = new GatewayProcessor(context, new FileOutputStream(fd), this);
				new Thread(this).start();

				receiver = new GatewayReceiver(context, new FileInputStream(fd), this);
				new Thread(receiver).start();
			} else {
				Timber.d("Couldn't get any ParcelDescriptor");
				return GatewayConnection.Status.NO_PARCEL;
			}
		} else {
			Timber.d("Unknown accessory: " + usbAccessory.getManufacturer() + ", " + usbAccessory.getModel());
			return GatewayConnection.Status.UNKNOWN_DEVICE;
		}

		return GatewayConnection.Status.CONNECTED;
	}

	/**
	 * Connect to a gateway that is connected in "device" mode.
	 */
	public GatewayConnection.Status open(final UsbDevice usbDevice) {
		if (isConnectionOpen) {
			return GatewayConnection.Status.CONNECTED;
		}

		Timber.d("Setting up device...");
		// Only interface 0 is used; close() releases this same interface.
		this.usbInterface = usbDevice.getInterface(0);

		// get the endpoints.  output = 0, input = 128
		final Pair<UsbEndpoint, UsbEndpoint> usbEndpoints = getUsbEndpoints(usbInterface);
		final UsbEndpoint usbOutEndpoint = usbEndpoints.first;
		final UsbEndpoint usbInEndpoint = usbEndpoints.second;

		// Both bulk endpoints are required; without them the device is not opened at all.
		if (usbOutEndpoint != null && usbInEndpoint != null) {
			usbDeviceConnection = usbManager.openDevice(usbDevice);
			// force=true lets Android detach a kernel driver that holds the interface.
			final boolean isClaimedInterface = usbDeviceConnection != null && usbDeviceConnection.claimInterface(usbInterface, true);

			if (usbDeviceConnection != null && isClaimedInterface) {
				time = System.currentTimeMillis();

				isConnectionOpen = true;
				connectionMode = GatewayConnection.Mode.DEVICE;
				gatewayDevice.setStatus(GatewayStatus.WAITING);

				Timber.d("Starting threads...");
				processor = new GatewayProcessor(context, usbDeviceConnection, usbOutEndpoint, this);
				new Thread(this).start();

				receiver = new GatewayReceiver(context, usbDeviceConnection, usbInEndpoint, this);
				new Thread(receiver).start();
			} else {
				// Closes a connection that was opened but could not claim the interface, so it is
				// not left open.
				if (usbDeviceConnection != null) {
					usbDeviceConnection.close();
					usbDeviceConnection = null;
				}
				return GatewayConnection.Status.NO_DEVICE;
			}
		} else {
			return GatewayConnection.Status.NO_DEVICE;
		}

		return GatewayConnection.Status.CONNECTED;
	}

	/**
	 * Returns the bulk OUT and bulk IN endpoints as (first, second); other transfer types are
	 * skipped, a later endpoint of the same direction replaces an earlier one, and a missing
	 * direction stays null.
	 */
	private Pair<UsbEndpoint, UsbEndpoint> getUsbEndpoints(final UsbInterface usbInterface) {
		UsbEndpoint usbOutEndpoint = null;
		UsbEndpoint usbInEndpoint = null;
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			final UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);

			if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					usbOutEndpoint = usbEndpoint;
				} else {
					usbInEndpoint = usbEndpoint;
				}
			}
		}

		return new Pair<>(usbOutEndpoint, usbInEndpoint);
	}

	/**
	 * Clears the queue and queues the first step for the status: WAITING leads to a connection
	 * check, CONNECTED to a handshake, and any other status queues nothing. The current state is
	 * not touched. Called by GATEWAY_START and by run() after 10 seconds idle.
	 */
	private void start() {
		synchronized (lock) {
			time = System.currentTimeMillis();
			states.clear();
			if (getStatus() == GatewayStatus.WAITING) {
				verifyConnection(false);
			} else if (getStatus() == GatewayStatus.CONNECTED) {
				auth();
			}
		}
	}

	/**
	 * Does nothing in accessory mode. With isSilent the status and the UNAUTHORIZED broadcast are
	 * left alone, as the authenticated idle check in run() needs. A state is queued only when the
	 * queue is empty, and each call counts toward authRetryCount.
	 */
	private void verifyConnection(final boolean isSilent) {
		synchronized (lock) {
			if (connectionMode == GatewayConnection.Mode.ACCESSORY) {
				return;
			}

			Timber.d("Verifying connection...");

			if (!isSilent) {
				context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_UNAUTHORIZED"));
				gatewayDevice.setStatus(GatewayStatus.WAITING);
			}

			if (states.isEmpty()) {
				authRetryCount += 1;

				if (authRetryCount <= 3) {
					addNewState(StateType.VERIFY_CONNECTION, false, null);
				} else {
					log("Verify connection did not work...");
					context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_RESTART"));
				}
			}
		}
	}

	/**
	 * Sets the status only when auth() would act, so a closed or unstarted link keeps its status.
	 */
	private void auth(final GatewayStatus status) {
		if (!isStarted || !isConnectionOpen) return;

		gatewayDevice.setStatus(status);
		auth();
	}

	/**
	 * Each call puts a HandshakeState at the head of the queue so it runs next. With
	 * authRetryCount at 0, three calls queue handshakes (1/3 to 3/3) and the fourth broadcasts
	 * GATEWAY_RESTART and queues nothing.
	 */
	private void auth() {
		synchronized (lock) {
			if (!isStarted || !isConnectionOpen) return;

			time = System.currentTimeMillis();
			authRetryCount += 1;

			if (authRetryCount <= 3) {
				Timber.d("Authenticating... (" + authRetryCount + "/3)");
				log("Gateway Authenticating... (" + authRetryCount + "/3)");
				context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_UNAUTHORIZED"));

				addNewState(StateType.HANDSHAKE, true, null);
			} else {
				log("Authenticating did not work...");
				context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_RESTART"));
			}
		}
	}

	@Override
	public void onMessageReceived(final String gsonString, final PacketType packetType) {
		// Called on the receiver thread. While paused every packet is dropped; only those other
		// than heartbeat and beacon are logged.
		if (gatewayDevice.getStatus() == GatewayStatus.PAUSED) {
			if (packetType != PacketType.HEARTBEAT && packetType != PacketType.AUTHENTICATION_BEACON) {
				log("Paused but received message of " + packetType.toString());
			}
			return;
		}

		Packet packet = null;

		// A packet type with no case here leaves packet null, and the message is ignored.
		final Gson gson = new Gson();
		switch (packetType) {
			case ACKNOWLEDGEMENT:
				packet = gson.fromJson(gsonString, Acknowledgement.class);
				break;
			case AUTHENTICATION_BEACON:
				packet = gson.fromJson(gsonString, AuthenticationBeacon.class);
				break;
			case HANDSHAKE2:
				packet = gson.fromJson(gsonString, Handshake2.class);
				break;
			case HANDSHAKE4:
				packet = gson.fromJson(gsonString, Handshake4.class);
				break;
			case HEARTBEAT:
				packet = gson.fromJson(gsonString, Heartbeat.class);
				break;
			case SERVICE_EXCEPTION_CONFIRM:
				packet = gson.fromJson(gsonString, ServiceExceptionConfirm.class);
				break;
			case SERVICE_VERIFICATION:
				packet = gson.fromJson(gsonString, ServiceVerification.class);
				break;
			case MEDIA_REQUEST_CONFIRM:
				packet = gson.fromJson(gsonString, MediaRequestConfirm.class);
				break;
		}

		synchronized (lock) {
			if (packet != null) {
				// With no active state, an unsolicited packet may open a new state through
				// addNewState(Packet); otherwise it is queued on the current state whatever its
				// type, and readNextPacket filters it with isPacketValid.
				if (currentState == null) {
					addNewState(packet);
				} else {
					currentState.addIncomingPacket(packet);
				}
			}
		}
	}

	@Override
	public void onInvalidMessageReceived(final PacketStatusCode statusCode) {
		synchronized (lock) {
			// An invalid message counts only while a state is active; the processor decides the
			// next step from the status code.
			if (currentState == null) return;
			//handle errors
			log("Error: Invalid message");
			processor.next(currentState, statusCode);
		}
	}

	/**
	 * The timer that control when messages are sent to the gateway
	 */
	@Override
	public void run() {
		// Each pass holds lock, does at most one step and releases it at the end or at continue;
		// the loop has no sleep between passes.
		Transaction transaction;

		while (isConnectionOpen) {
			//synchronized on the shared lock
			synchronized (lock) {
				try {
					// check for start
					if (!isStarted) {
						// Every once in a while ask whether the gateway has been started
						if (System.currentTimeMillis() >= (time + 1000)) {
							// time is reset after each broadcast, so the check repeats about once
							// a second: from time 1000 the next one goes at 2000 or later.
							context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_CHECK_STARTED"));
							time = System.currentTimeMillis();
						}

						continue;
					}

					if (currentState == null) {
						// Idle with nothing queued: the status decides which timeout is checked.
						if (states.isEmpty()) {
							//send verification check here
							switch (getStatus()) {
								case WAITING:
								case CONNECTED:
									//retry auth if timed out
									if (System.currentTimeMillis() >= (time + 10 * 1000)) {
										// Nothing has happened for 10 seconds while WAITING or
										// CONNECTED, so verification or the handshake starts over.
										start();
									}

									break;
								case AUTHENTICATED:
									if (isHeartbeatEnabled) {
										// getHeartbeatTimeout gives (messageTimeout +
										// heartbeatInterval) seconds; with 5 and 30 that is 35000
										// ms. When it passes, the status becomes NO_COMMUNICATION
										// and a handshake is queued.
										if (System.currentTimeMillis() >= (time + getHeartbeatTimeout())) {
											//consider ourselves a disconnect and reconnect
											log("No communication found");
											auth(GatewayStatus.NO_COMMUNICATION);
										}
									}
									//without heartbeats, verify the connection after 15 seconds of no traffic
									else if (System.currentTimeMillis() >= (time + 15 * 1000)) {
										// Silent, so the status stays AUTHENTICATED while the link
										// is checked.
										verifyConnection(true);
									}

									break;
								case NO_COMMUNICATION:
									//retry auth if timed out
									if (System.currentTimeMillis() >= (time + getHeartbeatTimeout())) {
										// Each retry counts toward authRetryCount, so after three
										// of them GATEWAY_RESTART is broadcast.
										auth();
									}

									break;
							}

							continue;
						} else {
							currentState = states.poll();

							if (currentState == null) {
								continue;
							}
						}
					}

					// The state's current transaction; null means there is nothing to do in this
					// pass.
					transaction = currentState.get();

					if (transaction == null) {
						continue;
					}

					switch (transaction.getType()) {
						case INIT:
							currentState.init();
							break;
						case SEND:
							if (transaction.isKeepAlive()) {
								// if the state is not enabled, then it should not be set to "keepalive"
								switch (currentState.getKeepAliveStatus()) {
									case DISABLED:
										Timber.e("Transaction is keep alive but not the state?");
										sendNextPacket(false);
										break;
									case ENABLED:
										break;
									case COMPLETED:
										// have the state rebuild the current keep alive transaction
										sendNextPacket(false);
										continue;
									case CANCELLED:
										sendNextPacket(false);
										currentState = null;
										// have the state process a cancellation
										continue;
									default:
										continue;
								}

								// An allowed keep-alive resends and restarts the state's timeout;
								// once the limit is reached the state times out; otherwise nothing
								// is sent in this pass.
								if (currentState.isKeepAliveAllowed()) {
									sendNextPacket(true);
								} else if (currentState.isMaxKeepAliveReached()) {
									timeout();
								}
							} else {
								// if the state timed out, then fire the timeout event;
								// otherwise, send to gateway
								if (currentState.isTimedOut()) {
									// The timeout is checked before sending, so a state past its
									// limit aborts instead of sending again.
									timeout();
								} else {
									sendNextPacket(false);
								}
							}

							break;
						case RECEIVE:
							// if the state timed out, then fire the timeout event;
							// otherwise, read data
							if (currentState.isTimedOut()) {
								timeout();
							} else {
								// conditions are right, lets read!
								if (currentState.isIncomingPacketAvailable()) {
									// With no packet waiting, the loop just returns here each pass
									// until a packet arrives or the state times out.
									readNextPacket();
								}
							}

							break;
						case COMPLETE:
							// Clearing the state lets the next pass poll the queue.
							Timber.d("Completed state! %s", currentState.getStateType());
							// force the current state to null; next state will take over
							currentState = null;

							break;
					}
				} catch (Exception e) {
					// Any exception is logged and the loop carries on. On a NullPointerException
					// with exactly one queued entry, that entry is removed by poll, and the queue
					// is cleared when it was null.
					Timber.e(e);
					log(e.getMessage());
					if (e instanceof NullPointerException) {
						if (states.size() == 1 && states.poll() == null) {
							states.clear();
						}
					}
				}
			}
		}
	}

	/**
	 * Called from run() under lock. A packet the state rejects is discarded without a reply; an
	 * accepted one goes to the processor method for its type, which reports back through the
	 * callbacks.
	 */
	private void readNextPacket() {
		if (currentState == null) return;

		final Packet packet = currentState.pollIncomingPacket();

		if (packet != null) {
			if (currentState.isPacketValid(packet)) {
				switch (packet.getType()) {
					case HEARTBEAT:
						processor.processHeartbeat(currentState, ((Heartbeat) packet));
						break;
					case AUTHENTICATION_BEACON:
						processor.processAuthenticationBeacon(currentState);
						break;
					case ACKNOWLEDGEMENT:
						processor.processAcknowledgement(currentState, (Acknowledgement) packet);
						break;
					case HANDSHAKE2:
						processor.processHandshake2(currentState, ((Handshake2) packet));
						break;
					case HANDSHAKE4:
						processor.processHandshake4(currentState, ((Handshake4) packet));
						break;
					case SERVICE_EXCEPTION_CONFIRM:
						processor.processServiceExceptionConfirm(currentState, ((ServiceExceptionConfirm) packet));
						log(StateType.SERVICE_EXCEPTION.name() + ": Reference Id " + ((ServiceExceptionConfirm) packet).getReferenceId());
						break;
					case SERVICE_VERIFICATION:
						processor.processServiceVerification(currentState, ((ServiceVerification) packet));
						log(StateType.SERVICE_VERIFICATION.name() + ": Reference Id " + ((ServiceVerification) packet).getReferenceId());
						break;
					case MEDIA_REQUEST_CONFIRM:
						processor.processMediaRequestConfirm(currentState, ((MediaRequestConfirm) packet));
						log(StateType.MEDIA_REQUEST.name());
						break;
				}
			}
		}
	}

	/**
	 * Called from run() only while a state is active. For a keep-alive the state's timeout is
	 * reset before the packet is built again.
	 */
	private void sendNextPacket(final boolean isKeepAlive) {
		final Transaction transaction = currentState.get();

		//if keep alive is valid, then reset for keep alive timer
		if (isKeepAlive) {
			currentState.resetTimeout();
		}

		switch (transaction.getPacketType()) {
			case VERIFY_CONNECTION:
				processor.processVerifyConnection(currentState);
				break;
			case HANDSHAKE1:
				processor.processHandshake1(currentState, isKeepAlive);
				break;
			case HANDSHAKE3:
				processor.processHandshake3(currentState, isKeepAlive);
				break;
			case ACKNOWLEDGEMENT:
				processor.processAcknowledgement(currentState, isKeepAlive);
				break;
			case SERVICE_EXCEPTION:
				processor.processServiceException(currentState, isKeepAlive);
				break;
			case SERVICE_VERIFICATION_CONFIRM:
				processor.processServiceVerificationConfirm(currentState, isKeepAlive);

				//if this is not a keep alive and the verification succeeded, then update the stop's geocode
				if (!isKeepAlive && transaction.getStatusCode() == PacketStatusCode.OK) {
					final ServiceVerificationState state = (ServiceVerificationState) currentState;

					updateGeocodeInfo(state.getRouteStop(), state.getNewLatitude(), state.getNewLongitude());
				}

				break;
			case MEDIA_REQUEST:
				processor.processMediaRequest(currentState, isKeepAlive);
				break;
		}
	}

	/**
	 * Only heartbeat, authentication beacon and service verification packets start a state, and it
	 * is appended to the back; other types are dropped. The caller holds lock.
	 */
	private void addNewState(final Packet packet) {
		State state = null;

		switch (packet.getType()) {
			case HEARTBEAT:
				// Timeout and retry values are read when the state is built, so values from
				// onGatewayInfoReceived apply only to states built after it.
				state = new HeartbeatState(packet, gatewayDevice.getMessageTimeout());
				break;
			case AUTHENTICATION_BEACON:
				state = new AuthenticationBeaconState(packet, gatewayDevice.getMessageTimeout());
				break;
			case SERVICE_VERIFICATION:
				state = new ServiceVerificationState(packet, currentStop, gatewayDevice.getMessageTimeout(), gatewayDevice.getMaxRetries());
				break;
		}

		if (state != null) {
			states.add(state);
		}
	}

	/**
	 * Any type without its own case, HANDSHAKE included, gets a HandshakeState through the default
	 * branch. isFirst puts the state at the head of the queue instead of the back.
	 */
	private void addNewState(final StateType stateType, final boolean isFirst, final Bundle bundle) {
		synchronized (lock) {
			State state;

			switch (stateType) {
				case VERIFY_CONNECTION:
					state = new VerifyConnectionState();
					break;
				default:
					state = new HandshakeState(gatewayDevice.getMessageTimeout(), gatewayDevice.getMaxRetries());
					break;
				case SERVICE_EXCEPTION:
					// With no current stop, an abort naming the state type is broadcast and
					// nothing is queued.
					if (currentStop == null) {
						final Intent intent = new Intent("com.belretix.mobile.GATEWAY_ABORTED");
						intent.putExtra("data", stateType.toString());
						context.sendBroadcast(intent);
						return;
					}

					state = new ServiceExceptionState(currentStop,
							bundle.getString("codeSelectionReturnCode"),
							latitude,
							longitude,
							bundle.getStringArrayList("photoSelectionResult"),
							gatewayDevice.getMessageTimeout(),
							gatewayDevice.getMaxRetries());
					break;
				case MEDIA_REQUEST:
					state = new MediaRequestState(gatewayDevice.getMessageTimeout(), gatewayDevice.getMaxRetries());

					break;
			}

			if (isFirst) {
				states.addFirst(state);
			} else {
				states.add(state);
			}
		}
	}

	/**
	 * Aborts the state, then runs the shared abort path with status OK, which applies the per-type
	 * handling and clears currentState; OK means the NOT_REGISTERED re-auth there does not run.
	 */
	private void timeout() {
		if (currentState == null) return;

		final String text = (currentState.get().getType() == TransactionAction.SEND ? "SEND" : "RECV");
		log(currentState.getStateType() + " (" + currentState.get().getPacketType() +"): " + text + " Timed out");
		Timber.d("%s " + text + " timed out", currentState.getStateType());
		currentState.abort();

		onTransactionAbort(currentState.getStateType(), currentState.get().getPacketType(), PacketStatusCode.OK);
	}

	/**
	 * Marks the keep-alive completed; on its next pass run() sends a normal packet for it. Ignored
	 * when no state or transaction is active or keep-alive is DISABLED.
	 */
	private void continueFromKeepAlive() {
		synchronized (lock) {
			if (currentState == null || currentState.get() == null || currentState.getKeepAliveStatus() == KeepAliveStatus.DISABLED) {
				return;
			}
			log("Keep Alive Continue");

			currentState.completeKeepAlive();
		}
	}

	/**
	 * Marks the keep-alive cancelled; run() then sends one more packet and drops the state.
	 */
	private void cancelKeepAlive() {
		synchronized (lock) {
			if (currentState == null || currentState.get() == null || currentState.getKeepAliveStatus() == KeepAliveStatus.DISABLED) {
				return;
			}

			log("Keep Alive Canceled");
			currentState.cancelKeepAlive();
		}
	}

	/**
	 * Only an active media request is dropped, with nothing sent to the gateway and no abort
	 * broadcast; media requests still in the queue stay there.
	 */
	private void cancelMediaRequest() {
		synchronized (lock) {
			if (currentState == null || currentState.getStateType() != StateType.MEDIA_REQUEST) {
				return;
			}
			log("Media Request Canceled");
			currentState = null;
		}
	}

	@Override
	public void onGatewayInfoReceived(final GatewayDevice gatewayDevice) {
		this.gatewayDevice.setManufacturer(gatewayDevice.getManufacturer());
		this.gatewayDevice.setModel(gatewayDevice.getModel());
		this.gatewayDevice.setId(gatewayDevice.getId());
		this.gatewayDevice.setSupportedAPI(gatewayDevice.getSupportedAPI());
		this.gatewayDevice.setVersion(gatewayDevice.getVersion());
		this.gatewayDevice.setMessageTimeout(gatewayDevice.getMessageTimeout());
		this.gatewayDevice.setMaxRetries(gatewayDevice.getMaxRetries());
		this.gatewayDevice.setHeartbeatInterval(gatewayDevice.getHeartbeatInterval());

		// enable heartbeat support if the supported API is 1.6 or higher, or a heartbeat interval is set
		isHeartbeatEnabled = (gatewayDevice.getSupportedAPI().isGreaterOrEqualTo("1.6.0.0") || gatewayDevice.getHeartbeatInterval() > 0);

		log("Gateway Info: ID " + this.gatewayDevice.getId() +
				" | API " + this.gatewayDevice.getSupportedAPI() +
				" | VERSION " + this.gatewayDevice.getVersion());

		// Reports a START event, with version and API details, to the server.
		updateGatewayStatus(true);
	}

	@Override
	public void onTransactionSuccess(PacketType packetType) {
		Timber.d("%s: Success", packetType.name());

		switch (packetType) {
			case HANDSHAKE4:
				log("Gateway Authenticated");
				authRetryCount = 0;
				gatewayDevice.setStatus(GatewayStatus.AUTHENTICATED);
				sendStatus();
				break;
			case AUTHENTICATION_BEACON:
				log("Gateway Authentication Beacon");
				auth(GatewayStatus.CONNECTED);
				break;
			case VERIFY_CONNECTION:
				authRetryCount = 0;
				if (getStatus() != GatewayStatus.AUTHENTICATED) {
					auth(GatewayStatus.CONNECTED);
				}
				break;
			case SERVICE_EXCEPTION_CONFIRM:
				context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_CONFIRM_SERVICE_EXCEPTION"));
				break;
		}

		time = System.currentTimeMillis();
	}

	@Override
	public void onTransactionRetry(final StateType stateType, final PacketType packetType, final PacketStatusCode statusCode) {
		Timber.d("%s: Retry", stateType.name());
		time = System.currentTimeMillis();
	}

	@Override
	public void onTransactionAbort(final StateType stateType, final PacketType packetType, final PacketStatusCode statusCode) {
		synchronized (lock) {
			if (currentState == null) {
				return;
			}

			log(stateType.name() + " (" + packetType +"): Abort | " + statusCode.getDescription());
			Timber.d("%s: Abort", stateType.name());

			switch (stateType) {
				case HANDSHAKE:
					auth(GatewayStatus.CONNECTED);
					break;
				case VERIFY_CONNECTION:
					gatewayDevice.setStatus(GatewayStatus.WAITING);
					break;
				case SERVICE_EXCEPTION:
				case MEDIA_REQUEST:
					final Intent intent = new Intent("com.belretix.mobile.GATEWAY_ABORTED");
					intent.putExtra("data", stateType.toString());
					context.sendBroadcast(intent);
					break;
			}

			currentState = null;
			time = System.currentTimeMillis();

			if (statusCode == PacketStatusCode.NOT_REGISTERED) {
				auth(GatewayStatus.CONNECTED);
			}
		}
	}

	@Override
	public void onGatewayRestart() {
		Timber.d("Restarting gateway...");
		log("Restarting Gateway");
		context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_RESTART"));
	}

	/**
	 * A zero latitude or longitude counts as no fix. The stop's location is stored locally first,
	 * then a geocode update is queued; both need a session and the stop's XREF.
	 */
	private void updateGeocodeInfo(final RouteStop routeStop, final double latitude, final double longitude) {
		if (routeStop != null && latitude != 0 && longitude != 0) {
			final MobilePakDb db = MobilePakDb.getInstance();
			final SessionData sessionData = db.getSession(context);
			final XREF stopXRef = routeStop.getXREF();

			if (sessionData != null && stopXRef != null) {
				db.setStopLocation(context.getContentResolver(), stopXRef.toString(), latitude, longitude);

				//create geocode update
				final MobilePakRequest geocodeUpdate = PacketBuilder.createGeocodeUpdate(context, sessionData, stopXRef, GeocodeUpdateSource.THIRD_EYE);
				MobilePakTools.submitNetworkRequest(context.getContentResolver(), db, geocodeUpdate);
				log("Updating GEOC... " + routeStop.getCompany() + "-" + routeStop.getAccount() + "@" + routeStop.getXREF().getBinNumber() + " | " + latitude + ", " + longitude );
			}
		} else {
			log("Could not update GEOC... ");
		}
	}

	/**
	 * This will send a status update message to the MP server notifying of the current status of
	 * the gateway
	 *
	 * @param isConnected: true if connected; false otherwise
	 */
	private void updateGatewayStatus(final boolean isConnected) {
		// START carries version and API details, STOP carries none. Any failure while building or
		// submitting is dropped.
		if (context == null) return;

		try {
			if (isConnected) {
				final JSONObject info = new JSONObject();
				if (gatewayDevice != null) {
					info.put("version", gatewayDevice.getVersion());
					info.put("uniqueId", gatewayDevice.getId());
					info.put("supportedAPI", gatewayDevice.getSupportedAPI().toString());
					info.put("mpSupportedAPI", Gateway.SUPPORTED_API);
				}

				final MobilePakRequest request = PacketBuilder.createServiceStatusUpdate(context, MobilePakDb.getInstance().getSession(context), StatusRequest.ServiceType.THIRD_EYE, StatusRequest.ServiceEvent.START, info);
				MobilePakTools.submitNetworkRequest(context.getContentResolver(), MobilePakDb.getInstance(), request);
			} else {
				final MobilePakRequest request = PacketBuilder.createServiceStatusUpdate(context, MobilePakDb.getInstance().getSession(context), StatusRequest.ServiceType.THIRD_EYE, StatusRequest.ServiceEvent.STOP, null);
				MobilePakTools.submitNetworkRequest(context.getContentResolver(), MobilePakDb.getInstance(), request);
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Both filters register the same receiver as not exported, so broadcasts from other apps do
	 * not reach it. The USB_PERMISSION result is not among these actions.
	 */
	private void registerBroadcastReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.belretix.mobile.GATEWAY_CHECK_CONNECTION");
		filter.addAction("com.belretix.mobile.GATEWAY_START");
		filter.addAction("com.belretix.mobile.GATEWAY_REQUEST_MEDIA");
		filter.addAction("com.belretix.mobile.GATEWAY_MEDIA_CANCEL");
		filter.addAction("com.belretix.mobile.GATEWAY_SERVICE_EXCEPTION");
		filter.addAction("com.belretix.mobile.GATEWAY_KEEP_ALIVE_CONTINUE");
		filter.addAction("com.belretix.mobile.GATEWAY_KEEP_ALIVE_CANCEL");
		filter.addAction("com.belretix.mobile.GATEWAY_PAUSE");
		filter.addAction("com.belretix.mobile.GATEWAY_RESUME");
		filter.addAction("com.belretix.mobile.GATEWAY_REQUEST_STATUS");
		filter.addAction("com.belretix.mobile.ROUTE_STOP_CHANGED");
		ContextCompat.registerReceiver(context, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


		final IntentFilter locationFilter = new IntentFilter("com.belretix.mobile.locationChanged");
		ContextCompat.registerReceiver(context, broadcastReceiver, locationFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void unregisterBroadcastReceiver() {
		try {
			// One unregister call removes the receiver from both of its registrations.
			context.unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long getHeartbeatTimeout() {
		// Seconds converted to milliseconds: a message timeout of 10 and an interval of 20 give
		// 30000.
		return (gatewayDevice.getMessageTimeout() + gatewayDevice.getHeartbeatInterval()) * 1000L;
	}

	public GatewayConnection.Mode getConnectionMode() {
		return connectionMode;
	}

	public GatewayStatus getStatus() {
		return gatewayDevice == null ? GatewayStatus.DISCONNECTED : gatewayDevice.getStatus();
	}

	private void log(final String message) {
		// Every entry uses the "3E" tag at INFO level.
		MobilePakTools.log(context, message, "3E", LogDataRequest.LogLevel.INFO);
	}

	/**
	 * Maps the status to a broadcast; WAITING and any status not listed send nothing.
	 */
	private void sendStatus() {
		switch (gatewayDevice.getStatus()) {
			case CONNECTED:
			case NO_COMMUNICATION:
			case PAUSED:
				context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_CONNECTED"));
				break;
			case AUTHENTICATED:
				context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_AUTHORIZED"));
				break;
			case DISCONNECTED:
				context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_DISCONNECTED"));
				break;
		}
	}

	/**
	 * Close connection and release resources used
	 */
	public void close() {
		// Does nothing unless a link is open. The server STOP report and the DISCONNECTED
		// broadcast go first. Clearing isConnectionOpen ends the run loop at its next check.
		// Clearing the static field makes the next getInstance build a new instance. An exception
		// part way stops the remaining steps and is only printed.
		if (!isConnectionOpen) return;

		Timber.d("Closing connection...");
		try {
			updateGatewayStatus(false);
			context.sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_DISCONNECTED"));
			//reset variables
			gatewayDevice = new GatewayDevice();
			isConnectionOpen = false;
			connectionMode = GatewayConnection.Mode.NONE;
			permissionRequested = false;

			if (usbDeviceConnection != null) {
				usbDeviceConnection.releaseInterface(usbInterface);
				usbDeviceConnection.close();
			}

			if (parcelFileDescriptor != null) {
				parcelFileDescriptor.close();
			}

			if (processor != null) {
				processor.close();
			}

			if (receiver != null) {
				receiver.close();
			}

			gateway = null;
			unregisterBroadcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}}
