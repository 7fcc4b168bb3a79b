/**
 * Builds an outgoing packet whose first 8 bytes are a header of four big-endian shorts (length,
 * command, state, sequence), followed by body fields appended by writeBoolean and writeInt. Each
 * body write calls ensureCapacity to grow the array and then stores bytes after position, which
 * always points at the last written byte. toBytes fills the header once, from the final array
 * length and a sequence counter shared by all writers. Because of that, every body field must be
 * written before toBytes is called.
 */
public final class DataWriter extends PacketBase {
  private byte[] buffer;
  /**
   * Shared by all instances. It starts at 1 and is reset to 0 when it reaches 30000, so 30000
   * itself is never sent.
   */
  private static short sequence = (short) 1;
  private boolean headBuilt = false;

  public DataWriter() {
    headBuilt = false;
    buffer = null;
  }

  // Writes a big-endian short into the named slot of the 8-byte header.
  private void writeField(String name, short value) {
    if (buffer == null) {
      // This allocates only the 8 header bytes, which matters when no body field was written.
      ensureCapacity(0);
    }
    if (name == "length") {
      position = 0;
    } else if (name == "Command") {
      position = 2;
    } else if (name == "State") {
      position = 4;
    } else if (name == "Sequence") {
      position = 6;
    }
    // Index 1 shifts by 8 and then index 0 by 0, so the high byte comes first: 0x1234 becomes 0x12
    // then 0x34.
    for (int index = 1; index >= 0; index--) {
      buffer[position++] = (byte) (value >>> (index << 3));
    }
    position = -1;
  }

  public final byte[] toBytes() {
    if (!headBuilt) {
      if (command == -1) {
        Logger.logDebug("ProtocolResponse.createHead():发送指令不能为空",
            new NullPointerException());
      } else {
        // The length counts the header too: one int body gives 8 + 4 = 12.
        writeField("length", (short) (buffer == null ? 0 : buffer.length));
        writeField("Command", command);
        writeField("State", (short) 0);
        if (sequence == 30000) {
          sequence = 0;
        }
        writeField("Sequence", sequence++);
      }
      headBuilt = true;
    }
    return buffer;
  }

  public final void writeBoolean(boolean z) {
    int value = z ? 1 : 0;
    ensureCapacity(1);
    buffer[++position] = (byte) value;
  }

  public final void writeInt(int i) {
    ensureCapacity(4);
    // Shifts of 24, 16, 8 and 0 write the int in big-endian order.
    for (int shift = 3; shift >= 0; shift--) {
      buffer[++position] = (byte) (i >>> (shift << 3));
    }
  }

  // Grows the buffer by the given number of bytes; the first 8 bytes are reserved for the header.
  private void ensureCapacity(int size) {
    if (size < 0) {
      Logger.logDebug("ProtocolResponse.addArray(int): 添加的数组长度必须大于0",
          new IllegalArgumentException());
    }
    if (buffer == null) {
      buffer = new byte[8];
      // Set to the last header byte, so the first pre-incremented body write lands at index 8.
      position = 7;
    }
    if (size == 0) {
      return;
    }
    int newLength;
    if ((newLength = size + buffer.length) > 1500) {
      Logger.logDebug("ProtocolResponse.addArray(int): 发送包数据超出包的最大长度限度",
          new IllegalArgumentException());
    }
    byte[] grown = new byte[newLength];
    // The old bytes are copied, so the header slots and earlier fields keep their places.
    System.arraycopy(buffer, 0, grown, 0, buffer.length);
    buffer = null;
    buffer = grown;
  }
}
