/*
 * Checks that a MasterDataRequest rebuilt from its JSON equals the one written out. It also checks
 * that JSON without a data field yields packet -1 and null data.
 */
package com.belretix.values.mobile.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belretix.values.mobile.request.PacketType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterDataRequestTest {

    @Test
    public void masterCompanyRequestSurvivesItsJson() throws Exception {
        MasterDataRequest sent = new MasterDataRequest(7, 42, 3, new MasterCompanyRequest("ACME"));
        JSONObject json = new JSONObject()
                .put(MasterDataRequest.JSON_PACKET, sent.getPacket())
                .put(MasterDataRequest.JSON_DEVICE, sent.getDevice())
                .put(MasterDataRequest.JSON_VERSION, sent.getVersion())
                .put(MasterDataRequest.JSON_DATA, sent.getData().toJSONObject());

        // Parsing the serialized string makes the constructor read the fields back from text, not
        // from the object that was built.
        MasterDataRequest received = new MasterDataRequest(new JSONObject(json.toString()));

        assertEquals(sent, received);
        assertEquals(PacketType.MASTER_COMPANY, received.getData().getType());
        assertEquals("ACME", received.getData().getCompany());
    }

    @Test
    public void aPacketWithoutDataIsABadRequest() throws Exception {
        MasterDataRequest received = new MasterDataRequest(new JSONObject("{\"packet\":7,\"device\":42,\"version\":3}"));

        // Packet 7 is present in the JSON but still reads back as -1, so a missing data field
        // marks the whole request bad.
        assertEquals(-1, received.getPacket());
        assertNull(received.getData());
    }
}
