package com.lorbemex.ble.scanner;

import java.util.UUID;

/**
 * Reads a device's advertisement, a run of length-type-data structures, and tells whether the
 * service UUIDs it lists hold the one asked for.
 */
public class ScannerServiceParser {
    private static final int SERVICES_MORE_AVAILABLE_16_BIT = 0x02;
    private static final int SERVICES_COMPLETE_LIST_16_BIT = 0x03;
    private static final int SERVICES_MORE_AVAILABLE_32_BIT = 0x04;
    private static final int SERVICES_COMPLETE_LIST_32_BIT = 0x05;
    private static final int SERVICES_MORE_AVAILABLE_128_BIT = 0x06;
    private static final int SERVICES_COMPLETE_LIST_128_BIT = 0x07;
    /** The Bluetooth base UUID that 16- and 32-bit service UUIDs stand in. */
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    private static ScannerServiceParser mParserInstance;

    private boolean mIsValidSensor = false;

    public static synchronized ScannerServiceParser getParser() {
        if (mParserInstance == null) {
            mParserInstance = new ScannerServiceParser();
        }
        return mParserInstance;
    }

    public boolean isValidSensor() {
        return mIsValidSensor;
    }

    /**
     * A structure longer than the record left, or a UUID list that does not split into whole
     * UUIDs, throws; a zero length ends the record (the rest is padding).
     */
    public void decodeDeviceAdvData(byte[] data, UUID requiredUUID) throws Exception {
        mIsValidSensor = false;
        int index = 0;
        while (index < data.length) {
            int length = data[index] & 0xFF;
            if (length == 0) {
                break;
            }
            if (index + length >= data.length) {
                throw new Exception("advertisement structure at " + index + " overruns the record");
            }
            int type = data[index + 1] & 0xFF;
            int size = 0;
            if (type == SERVICES_MORE_AVAILABLE_16_BIT || type == SERVICES_COMPLETE_LIST_16_BIT) {
                size = 2;
            } else if (type == SERVICES_MORE_AVAILABLE_32_BIT || type == SERVICES_COMPLETE_LIST_32_BIT) {
                size = 4;
            } else if (type == SERVICES_MORE_AVAILABLE_128_BIT || type == SERVICES_COMPLETE_LIST_128_BIT) {
                size = 16;
            }
            if (size > 0) {
                if ((length - 1) % size != 0) {
                    throw new Exception("service UUID list at " + index + " has a broken length");
                }
                for (int i = index + 2; i < index + 1 + length; i += size) {
                    if (decodeUuid(data, i, size).equals(requiredUUID)) {
                        mIsValidSensor = true;
                    }
                }
            }
            index += length + 1;
        }
    }

    /** A UUID of the given size, stored least significant byte first. */
    private static UUID decodeUuid(byte[] data, int start, int size) {
        long value = 0;
        for (int i = Math.min(size, 8) - 1; i >= 0; i--) {
            value = (value << 8) | (data[start + i] & 0xFF);
        }
        if (size < 16) {
            return new UUID((value << 32) | 0x1000L, BASE_UUID_LSB);
        }
        long msb = 0;
        for (int i = 15; i >= 8; i--) {
            msb = (msb << 8) | (data[start + i] & 0xFF);
        }
        return new UUID(msb, value);
    }
}
