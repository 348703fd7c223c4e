/*
 * Reads 16-bit values stored low byte first from a DataInputStream.
 */
import java.io.DataInputStream;

public abstract class DataReader {
  // Reads a 16-bit value stored low byte first.
  public static final short readShort(DataInputStream stream) {
	byte lowByte = 0;
	byte highByte = 0;
	
	try {
	  lowByte = stream.readByte();
	  highByte = stream.readByte();
	  
	  return combineBytes(highByte, lowByte);
	} catch (Exception exception) {
	  // A failed read, including end of stream, returns 0.
	  return 0;
	} 
  }
  
  public static final short combineBytes(byte highByte, byte lowByte) {
	short result = 0;
	
	// Masking stops sign extension: a high byte of -1 and a low byte of 1 give 0xFF01, which as a
	// short is -255.
	result = (short)(result | (highByte & 0xFF) << 8);
	result = (short)(result | lowByte & 0xFF);
	
	return result;
  }
}
