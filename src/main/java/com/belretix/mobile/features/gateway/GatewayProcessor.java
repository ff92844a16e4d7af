/*
 * Runs this phone's side of a JSON packet exchange with a gateway device, writing either to an
 * accessory output stream or to a USB bulk endpoint, depending on which constructor was used.
 * Outgoing handlers build a packet from the current State, serialize it with Gson, write and log
 * it, then advance the State. Incoming handlers check required fields, the auth key and the
 * transaction id, then advance the State with next() or next(statusCode). The gateway id learned
 * in Handshake2 is the shared state every later auth key derives from, and close() clears it.
 * Outcomes reach the caller through OnStateProcessedListener and app-local broadcasts.
 */
package com.belretix.mobile.features.gateway;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Bundle;
import android.util.Base64;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.data.gateway.Acknowledgement;
import com.belretix.mobile.data.gateway.AcknowledgementAction;
import com.belretix.mobile.data.gateway.Handshake1;
import com.belretix.mobile.data.gateway.Handshake2;
import com.belretix.mobile.data.gateway.Handshake3;
import com.belretix.mobile.data.gateway.Handshake4;
import com.belretix.mobile.data.gateway.Heartbeat;
import com.belretix.mobile.data.gateway.Media;
import com.belretix.mobile.data.gateway.MediaContentType;
import com.belretix.mobile.data.gateway.MediaRequest;
import com.belretix.mobile.data.gateway.MediaRequestConfirm;
import com.belretix.mobile.data.gateway.Packet;
import com.belretix.mobile.data.gateway.PacketStatusCode;
import com.belretix.mobile.data.gateway.PacketType;
import com.belretix.mobile.data.gateway.ServiceException;
import com.belretix.mobile.data.gateway.ServiceExceptionConfirm;
import com.belretix.mobile.data.gateway.ServiceVerification;
import com.belretix.mobile.data.gateway.ServiceVerificationConfirm;
import com.belretix.mobile.data.gateway.StopAddress;
import com.belretix.mobile.features.gateway.state.ServiceExceptionState;
import com.belretix.mobile.features.gateway.state.ServiceVerificationState;
import com.belretix.mobile.features.gateway.state.State;
import com.belretix.mobile.features.gateway.state.StateType;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.mobile.request.LogDataRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import timber.log.Timber;

public class GatewayProcessor {
    private final Context mContext;
    /**
     * Set only in stream mode; when it is non-null, write prefers it over USB.
     */
    private final FileOutputStream mOutputStream;
    private final OnStateProcessedListener mStateProcessedListener;
    private final UsbDeviceConnection mUsbDeviceConnection;
    private final UsbEndpoint mUsbEndpoint;
    private final String mDeviceId;
    /**
     * The gateway's unique id from Handshake2. It is null before that packet arrives and after
     * close(), and getAuthKey returns null while it is null.
     */
    private String mGatewayDeviceId;

    /**
     * Stream mode: the USB fields stay null, so write sends through the stream, and
     * processVerifyConnection cannot be used with this instance.
     */
    public GatewayProcessor(Context context, FileOutputStream outputStream, OnStateProcessedListener listener) {
        mContext = context;
        mOutputStream = outputStream;
        mStateProcessedListener = listener;
        // This phone's id as text. Incoming auth keys are checked against it, while outgoing keys
        // derive from the gateway's id.
        mDeviceId = String.valueOf(PacketBuilder.getDeviceID(context));
        mUsbDeviceConnection = null;
        mUsbEndpoint = null;
    }

    /**
     * USB mode: the stream stays null, so write uses bulkTransfer on the given endpoint and
     * close() has no stream to close.
     */
    public GatewayProcessor(Context context, UsbDeviceConnection usbDeviceConnection,
                            UsbEndpoint usbEndpoint, OnStateProcessedListener listener) {
        mContext = context;
        mUsbDeviceConnection = usbDeviceConnection;
        mUsbEndpoint = usbEndpoint;
        mStateProcessedListener = listener;
        mDeviceId = String.valueOf(PacketBuilder.getDeviceID(context));
        mOutputStream = null;
    }

    /**
     * Callbacks for transaction outcomes. Receive handlers that only advance the State do not call
     * them.
     */
    public interface OnStateProcessedListener {
        void onTransactionRetry(StateType state, PacketType packetType, PacketStatusCode statusCode);

        void onTransactionAbort(StateType state, PacketType packetType, PacketStatusCode statusCode);

        void onTransactionSuccess(PacketType packetType);

        void onGatewayInfoReceived(GatewayDevice gatewayDevice);

        void onGatewayRestart();
    }

    /**
     * Sends a vendor-type, device-to-host USB control request (bmRequestType 0xC0) that reads two
     * status bytes, with a timeout of 0, which waits indefinitely.
     */
    public void processVerifyConnection(State state) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) 0xFF;
        // Both bytes start as 0xFF, so if nothing is written into the buffer, bit 0x02 stays set
        // and the check below aborts.
        bytes[1] = (byte) 0xFF;

        mUsbDeviceConnection.controlTransfer(0xC0, 0xFB, 0x0000, 0x0000, bytes, 2, 0);

        // Look at the 2nd byte of the get status
        int val = (bytes[1] & 0x02);

        // A status byte of 0x03 gives 0x03 & 0x02 = 2, so the check aborts with INVALID_MESSAGE. A
        // byte of 0x01 gives 0, so the State advances and success is reported.
        if (val > 0) {
            mStateProcessedListener.onTransactionAbort(state.getStateType(), PacketType.VERIFY_CONNECTION, PacketStatusCode.INVALID_MESSAGE);
        } else {
            state.next();
            mStateProcessedListener.onTransactionSuccess(PacketType.VERIFY_CONNECTION);
        }
    }

    /**
     * Turns the status code recorded in the current State into an acknowledgement action, sends
     * it, then applies that action to the State. Codes in neither list, such as OK, leave the
     * action as SUCCESS.
     */
    public void processAcknowledgement(State state, boolean persistentConnection) {
        AcknowledgementAction action = AcknowledgementAction.SUCCESS;
        PacketStatusCode statusCode = state.get().getStatusCode();
        if (statusCode == PacketStatusCode.INVALID_MESSAGE
                || statusCode == PacketStatusCode.INVALID_TOKEN
                || statusCode == PacketStatusCode.INVALID_TYPE
                || statusCode == PacketStatusCode.INVALID_SEQUENCE) {
            action = AcknowledgementAction.RETRY;
        } else if (statusCode == PacketStatusCode.UNKNOWN_MESSAGE
                || statusCode == PacketStatusCode.NOT_REGISTERED
                || statusCode == PacketStatusCode.TOO_MANY_RETRIES
                || statusCode == PacketStatusCode.INVALID_TRANSID) {
            action = AcknowledgementAction.ABORT;
        }

        // Once retries are used up, RETRY becomes ABORT. INVALID_TOKEN is reported as
        // NOT_REGISTERED and every other retryable code as TOO_MANY_RETRIES, and the rewritten
        // code is both sent and passed to the listener.
        if (action == AcknowledgementAction.RETRY) {
            if (!state.get().isRetryAllowed()) {
                action = AcknowledgementAction.ABORT;
                if (statusCode == PacketStatusCode.INVALID_TOKEN) {
                    statusCode = PacketStatusCode.NOT_REGISTERED;
                } else {
                    statusCode = PacketStatusCode.TOO_MANY_RETRIES;
                }
            }
        }

        //Send Acknowledgement for the packet, using the current transaction id
        Acknowledgement ackPacket = new Acknowledgement(
                state.getTransactionId(),
                getAuthKey(),
                statusCode,
                state.getPreviousPacketType().toString(),
                action);

        // getAuthKey above is null until Handshake2 has stored the gateway id.
        ackPacket.setKeepAlive(persistentConnection);

        sendPacket(ackPacket);

        PacketType packetType = state.getPreviousPacketType();
        // The listener reads state.getStateType() after retry() or abort() has run, so it sees the
        // State as it is after the transition.
        switch (action) {
            case SUCCESS:
                state.next();
                mStateProcessedListener.onTransactionSuccess(packetType);
                break;
            case RETRY:
                state.retry();
                mStateProcessedListener.onTransactionRetry(state.getStateType(), packetType, statusCode);
                break;
            case ABORT:
                state.abort();
                mStateProcessedListener.onTransactionAbort(state.getStateType(), packetType, statusCode);
                break;
        }
    }

    /**
     * The first outgoing handshake carries only the transaction id, because no gateway id exists
     * yet to derive an auth key from.
     */
    public void processHandshake1(State state, boolean persistentConnection) {
        Handshake1 handshake1 = new Handshake1(state.getTransactionId());
        handshake1.setKeepAlive(persistentConnection);
        sendPacket(handshake1);
        state.next();
    }

    /**
     * Sends this app's fixed identity values, this phone's device id, and the status code the
     * State recorded while handling Handshake2.
     */
    public void processHandshake3(State state, boolean persistentConnection) {
        Handshake3 handshake3 = new Handshake3(
                state.getTransactionId(),
                getAuthKey(),
                state.get().getStatusCode(),
                "com.belretix.mobile",
                String.valueOf(10008),
                "Mobile-Pak 10.0.08",
                getDeviceId(),
                "1.6.1.0");

        handshake3.setKeepAlive(persistentConnection);

        sendPacket(handshake3);
        state.next();
    }

    public void processServiceException(State state, boolean persistentConnection) {
        //Get the current state so we can read the values
        ServiceExceptionState exceptionState = (ServiceExceptionState) state;
        RouteStop stop = exceptionState.getRouteStop();
        String reason = exceptionState.getReason();
        Double latitude = exceptionState.getLatitude();
        Double longitude = exceptionState.getLongitude();
        ArrayList<String> mediaIds = exceptionState.getRequestedMediaIds();

        //Create the packet
        ServiceException serviceException = new ServiceException(
                state.getTransactionId(),
                getAuthKey(),
                reason);

        serviceException.setRequestedMediaIds(mediaIds);

        // Stop fields are added only when a stop is set; otherwise the packet carries just the
        // reason and media ids.
        if (stop != null) {
            serviceException.setStopId(stop.getThirdEyeStopId());
            serviceException.setStopNumber(stop.getAccount());
            serviceException.setStopName(stop.getServiceName());
            serviceException.setStopAddress(new StopAddress(stop));
        }

        // Coordinates are sent only as a pair, and a zero in either drops both. For example, (0.0,
        // 12.5) sends no location.
        if (latitude != null && longitude != null && latitude != 0 && longitude != 0) {
            serviceException.setLatitude(latitude);
            serviceException.setLongitude(longitude);
        }


        serviceException.setKeepAlive(persistentConnection);
        //Send the packet
        sendPacket(serviceException);
        state.next();
    }

    /**
     * Always asks for images; saveMedia also keeps only IMAGE content.
     */
    public void processMediaRequest(State state, boolean persistentConnection) {
        MediaRequest mediaRequest = new MediaRequest(
                state.getTransactionId(),
                getAuthKey(),
                MediaContentType.IMAGE);

        mediaRequest.setKeepAlive(persistentConnection);

        sendPacket(mediaRequest);
        state.next();
    }

    public void processServiceVerificationConfirm(State state,
                                                  boolean persistentConnection) {
        //Get the current state so we can read the values
        ServiceVerificationState verificationState = (ServiceVerificationState) state;
        RouteStop stop = verificationState.getRouteStop();

        //Create the packet
        ServiceVerificationConfirm verificationConfirm = new ServiceVerificationConfirm(
                state.getTransactionId(),
                getAuthKey(),
                state.get().getStatusCode());

        if (stop != null) {
            verificationConfirm.setStopId(stop.getThirdEyeStopId());
            verificationConfirm.setStopNumber(stop.getAccount());
            verificationConfirm.setStopName(stop.getServiceName());
            verificationConfirm.setStopAddress(new StopAddress(stop));
        }

        verificationConfirm.setKeepAlive(persistentConnection);

        //Send the packet
        sendPacket(verificationConfirm);
        state.next();
    }



    private void sendPacket(Packet packet) {
        // Gson serializes the runtime packet subclass, so its own fields are included. The write
        // happens before logging, and a failed write still reaches the log call.
        String json = new Gson().toJson(packet);
        write(json.getBytes());

        Timber.d("** Sent");
        Timber.d(json);
        log(json);
    }

    /**
     * Handles an acknowledgement from the gateway. It acts on the packet's action field as sent,
     * and status codes come from the packet rather than the State.
     */
    public void processAcknowledgement(State currentState, Acknowledgement packet) {
        PacketType packetType = currentState.getPreviousPacketType();
        switch (packet.getAction()) {
            case SUCCESS:
                currentState.next();
                mStateProcessedListener.onTransactionSuccess(packetType);
                break;
            case RETRY:
                currentState.retry();
                mStateProcessedListener.onTransactionRetry(currentState.getStateType(), packetType, packet.getStatusCode());
                break;
            case ABORT:
                currentState.abort();
                mStateProcessedListener.onTransactionAbort(currentState.getStateType(), packetType, packet.getStatusCode());
                break;
        }
    }

    /**
     * Missing fields map to INVALID_MESSAGE, and failed checks pass their code on through
     * next(statusCode). Nothing is sent here and the listener is not called.
     */
    public void processHeartbeat(State currentState, Heartbeat packet) {
        if (Strings.isNullOrEmpty(packet.getAuthKey()) || Strings.isNullOrEmpty(packet.getTransactionId())) {
            currentState.next(PacketStatusCode.INVALID_MESSAGE);
            return;
        }

        PacketStatusCode statusCode = isPacketValid(currentState, packet.getAuthKey(), packet.getTransactionId());
        if (statusCode != PacketStatusCode.OK) {
            currentState.next(statusCode);
            return;
        }
        currentState.next();
    }

    /**
     * The beacon needs no fields, so the State advances and success is reported at once.
     */
    public void processAuthenticationBeacon(State currentState) {
        currentState.next();
        mStateProcessedListener.onTransactionSuccess(PacketType.AUTHENTICATION_BEACON);
    }

    public void processHandshake2(State currentState, Handshake2 packet) {
        // Only the unique id is required, because it becomes the base of every later auth key.
        if (Strings.isNullOrEmpty(packet.getUniqueId())) {
            currentState.next(PacketStatusCode.INVALID_MESSAGE);
            return;
        }

        GatewayDevice gatewayDeviceInfo = new GatewayDevice();
        gatewayDeviceInfo.setManufacturer(packet.getManufacturer());
        gatewayDeviceInfo.setModel(packet.getModelName());
        gatewayDeviceInfo.setId(packet.getUniqueId());
        gatewayDeviceInfo.setSupportedAPI(new GatewayVersion(packet.getSupportedAPI()));
        gatewayDeviceInfo.setVersion(packet.getVersion());
        gatewayDeviceInfo.setMessageTimeout(packet.getMessageTimeout());
        gatewayDeviceInfo.setMaxRetries(packet.getMaxRetry());
        gatewayDeviceInfo.setHeartbeatInterval(packet.getHeartbeatInterval());

        // The listener runs before mGatewayDeviceId is updated, so getAuthKey still returns the
        // previous value during this callback.
        mStateProcessedListener.onGatewayInfoReceived(gatewayDeviceInfo);

        // From here on getAuthKey returns a key, so isPacketValid can get past its NOT_REGISTERED
        // check.
        mGatewayDeviceId = gatewayDeviceInfo.getId();

        currentState.next();
    }

    public void processHandshake4(State currentState, Handshake4 packet) {
        if (Strings.isNullOrEmpty(packet.getAuthKey()) || Strings.isNullOrEmpty(packet.getTransactionId())) {
            currentState.next(PacketStatusCode.INVALID_MESSAGE);
            return;
        }

        PacketStatusCode statusCode = isPacketValid(currentState, packet.getAuthKey(), packet.getTransactionId());
        if (statusCode != PacketStatusCode.OK) {
            currentState.next(statusCode);
            return;
        }

        currentState.next();
    }

    public void processServiceExceptionConfirm(State currentState, ServiceExceptionConfirm packet) {
        // The reference id is also required. The coordinates the gateway returns are stored on the
        // exception State.
        if (Strings.isNullOrEmpty(packet.getAuthKey()) || Strings.isNullOrEmpty(packet.getTransactionId()) || Strings.isNullOrEmpty(packet.getReferenceId())) {
            currentState.next(PacketStatusCode.INVALID_MESSAGE);
            return;
        }

        PacketStatusCode statusCode = isPacketValid(currentState, packet.getAuthKey(), packet.getTransactionId());
        if (statusCode != PacketStatusCode.OK) {
            currentState.next(statusCode);
            return;
        }

        ServiceExceptionState exceptionState = (ServiceExceptionState) currentState;
        exceptionState.setNewLatitude(packet.getLatitude());
        exceptionState.setNewLongitude(packet.getLongitude());

        currentState.next();
    }

    public void processServiceVerification(State currentState, ServiceVerification packet) {
        // Also requires a timestamp and a reference id before the coordinates are accepted.
        if (Strings.isNullOrEmpty(packet.getAuthKey()) || Strings.isNullOrEmpty(packet.getTransactionId()) || Strings.isNullOrEmpty(packet.getTimeStamp()) || Strings.isNullOrEmpty(packet.getReferenceId())) {
            currentState.next(PacketStatusCode.INVALID_MESSAGE);
            return;
        }

        PacketStatusCode statusCode = isPacketValid(currentState, packet.getAuthKey(), packet.getTransactionId());
        if (statusCode != PacketStatusCode.OK) {
            currentState.next(statusCode);
            return;
        }

        ServiceVerificationState verificationState = (ServiceVerificationState) currentState;
        verificationState.setNewLatitude(packet.getLatitude());
        verificationState.setNewLongitude(packet.getLongitude());

        Bundle gatewayData = new Bundle();
        gatewayData.putDouble("latitude", packet.getLatitude());
        gatewayData.putDouble("longitude", packet.getLongitude());
        // Receivers get the coordinates inside the "data" bundle extra, not as top-level extras.
        broadcast("com.belretix.mobile.GATEWAY_AUTOCOMPLETE", gatewayData);
        currentState.next();
    }

    public void processMediaRequestConfirm(State currentState, MediaRequestConfirm packet) {
        if (Strings.isNullOrEmpty(packet.getAuthKey()) || Strings.isNullOrEmpty(packet.getTransactionId())) {
            currentState.next(PacketStatusCode.INVALID_MESSAGE);
            return;
        }

        PacketStatusCode statusCode = isPacketValid(currentState, packet.getAuthKey(), packet.getTransactionId());
        if (statusCode != PacketStatusCode.OK) {
            currentState.next(statusCode);
            return;
        }

        // Only ids of images that were saved are collected. A null media list still broadcasts an
        // empty list.
        ArrayList<String> mediaIds = new ArrayList<>();

        if (packet.getMedias() != null) {
            for (Media media : packet.getMedias()) {
                String returnedId = saveMedia(media);

                if (returnedId != null) {
                    mediaIds.add(returnedId);
                }
            }
        }

        Bundle gatewayData = new Bundle();
        gatewayData.putStringArrayList("data", mediaIds);
        broadcast("com.belretix.mobile.GATEWAY_MEDIA_RETRIEVED", gatewayData);
        currentState.next();
    }

    /**
     * Forwards a status code to the State and does nothing when there is no State.
     */
    public void next(State currentState, PacketStatusCode statusCode) {
        if (currentState == null) {
            return;
        }

        currentState.next(statusCode);
    }

    /**
     * The checks run in order and the first failure wins. A wrong key with a wrong transaction id
     * returns INVALID_TOKEN. The incoming key is checked against this phone's id, and currentState
     * must hold a non-null transaction id.
     */
    private PacketStatusCode isPacketValid(State currentState, String authKey, String transactionId) {
        if (!AuthKey.isValid(authKey, getDeviceId())) {
            return PacketStatusCode.INVALID_TOKEN;
        }

        if (getAuthKey() == null) {
            return PacketStatusCode.NOT_REGISTERED;
        }

        if (!currentState.getTransactionId().equals(transactionId)) {
            return PacketStatusCode.INVALID_TRANSID;
        }

        return PacketStatusCode.OK;
    }

    private String getAuthKey() {
        // Derived from the gateway id, so outgoing keys are the ones the gateway can check against
        // its own id.
        return mGatewayDeviceId == null ? null : AuthKey.generate(mGatewayDeviceId);
    }

    private String getDeviceId() {
        return mDeviceId;
    }

    /**
     * setPackage limits delivery to receivers in this app. The payload is nested under the "data"
     * extra, so media ids sit at data → data.
     */
    private void broadcast(String packetConstant, Bundle dataBundle) {
        Intent gatewayIntent = new Intent();
        gatewayIntent.setAction(packetConstant);
        gatewayIntent.setPackage(mContext.getPackageName());
        gatewayIntent.putExtra("data", dataBundle);

        mContext.sendBroadcast(gatewayIntent);
    }

    /**
     * Writes the decoded image into the cache directory under its media id and returns that id as
     * the lookup key. Non-image media and failed writes return null.
     */
    private String saveMedia(Media media) {
        if (media.getContentType() == MediaContentType.IMAGE) {
            try {
                File cacheDir = mContext.getCacheDir();
                File image = new File(cacheDir, media.getMediaId());
                // Ids that resolve outside the cache directory, such as "../x", are rejected
                // before any file is opened.
                if (!isInsideDirectory(cacheDir, image)) {
                    return null;
                }
                try (FileOutputStream fos = new FileOutputStream(image)) {
                    image.deleteOnExit();
                    fos.write(Base64.decode(
                            media.getMediaBytes().getBytes(StandardCharsets.UTF_8),
                            Base64.DEFAULT));
                }
                return media.getMediaId();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Canonical paths resolve ".." and links. The appended separator stops a sibling such as
     * "/data/cache2/x" from matching base "/data/cache", and the directory itself does not count
     * as inside.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    private void write(byte[] data) {
        try {
            if (mOutputStream != null) {
                // Writers that share this stream are serialized, so two packets cannot interleave
                // their bytes.
                synchronized (mOutputStream) {
                    mOutputStream.write(data);
                }
            } else if (mUsbDeviceConnection != null) {
                // The bulk transfer uses a 3000 ms timeout. Only a thrown exception leads to the
                // restart path below.
                mUsbDeviceConnection.bulkTransfer(mUsbEndpoint, data, data.length, 3000);
            }
        } catch (Exception exception) {
            Timber.e(exception, "Exception writing to output stream");
            // On any exception the listener is asked to restart the gateway, and close() clears
            // the gateway id, so later packets fail as NOT_REGISTERED until a new Handshake2
            // arrives.
            mStateProcessedListener.onGatewayRestart();
            close();
        }
    }

    private void log(String json) {
        // Each sent JSON packet is logged at TRACE level through MobilePakTools.
        MobilePakTools.log(mContext, json, "3EGP", LogDataRequest.LogLevel.TRACE);
    }

    /**
     * Clears the gateway id and closes only the stream; the USB connection is not touched. A close
     * failure is printed and ignored.
     */
    public void close() {
        mGatewayDeviceId = null;
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
