/*
 * Builds advertisement records from int lists and checks whether the shared parser finds the HT
 * service UUID, 0x1809, in them.
 */
package com.lorbemex.ble.scanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lorbemex.ble.service.BLEControlService;

import org.junit.Test;

public class ScannerServiceParserTest {
    /**
     * getParser returns one shared instance, but each decode clears the flag first, so no result
     * carries over to the next record.
     */
    private final ScannerServiceParser parser = ScannerServiceParser.getParser();

    private boolean lists(int... bytes) throws Exception {
        byte[] record = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            record[i] = (byte) bytes[i];
        }
        parser.decodeDeviceAdvData(record, BLEControlService.HT_SERVICE_UUID);
        return parser.isValidSensor();
    }

    @Test
    public void findsTheServiceIn16_32And128BitListsAmongOthers() throws Exception {
        // The type 1 structure is skipped. The type 2 list holds 0x180F, then 0x1809, each low
        // byte first, and the zero length ends the record.
        assertTrue(lists(2, 0x01, 0x06, 5, 0x02, 0x0F, 0x18, 0x09, 0x18, 0, 0));
        // A 32-bit list holding 0x00001809.
        assertTrue(lists(5, 0x05, 0x09, 0x18, 0, 0));
        // The full 128-bit UUID, low byte first.
        assertTrue(lists(17, 0x07, 0xFB, 0x34, 0x9B, 0x5F, 0x80, 0, 0, 0x80, 0, 0x10, 0, 0, 0x09, 0x18, 0, 0));
    }

    @Test
    public void aRecordWithoutTheServiceIsNotASensor() throws Exception {
        // 09 18 does appear, but in a type 0xFF structure, which is not a service list.
        assertFalse(lists(2, 0x01, 0x06, 3, 0x03, 0x0F, 0x18, 3, 0xFF, 0x09, 0x18));
        // The last byte makes the high half 0x0100180900001000, which is not the HT service.
        assertFalse(lists(17, 0x07, 0xFB, 0x34, 0x9B, 0x5F, 0x80, 0, 0, 0x80, 0, 0x10, 0, 0, 0x09, 0x18, 0, 1));
    }

    @Test
    public void aMalformedRecordThrows() {
        // The length 9 at index 3 runs past the seven-byte record.
        assertThrows(Exception.class, () -> lists(2, 0x01, 0x06, 9, 0x03, 0x09, 0x18));
        // length - 1 must split into two-byte UUIDs; here 4 - 1 = 3 does not.
        assertThrows(Exception.class, () -> lists(4, 0x03, 0x09, 0x18, 0x0F));
    }
}
