/*
 * readShort builds each value low byte first. So FF 12 gives 0x12FF, with the FF not
 * sign-extended, and 34 80 gives 0x8034, negative as a short.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class DataReaderTest {

    @Test
    public void readsLowByteFirstWithoutSignExtensionAndZeroPastTheEnd() {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[] {(byte) 0xFF, 0x12, 0x34, (byte) 0x80, 0x7B}));
        assertEquals(0x12FF, DataReader.readShort(in));
        assertEquals((short) 0x8034, DataReader.readShort(in));
        // Only one byte, 7B, remains, so no full short can be read, and the result is 0.
        assertEquals(0, DataReader.readShort(in));
    }
}
