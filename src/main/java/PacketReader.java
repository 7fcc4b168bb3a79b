/*
 * Reads one framed packet from a stream into a byte buffer that later readByte and readInt calls
 * consume. The frame starts with a two-byte big-endian length that counts itself, followed by
 * command, status and one further short before any payload. position starts at -1 because readByte
 * increments before reading. On end of stream, a length under 8, or an IOException, command and
 * status stay -1.
 */
import java.io.IOException;
import java.io.InputStream;

public final class PacketReader extends PacketBase
{
  private byte[] buffer = null;
  
  public final void receive(InputStream in)
  {
    command = -1;
    status = -1;
    this.buffer = null;
    try
    {
      int i = in.read();
      if (i == -1) {
        return;
      }
      this.buffer = new byte[2];
      this.buffer[0] = ((byte)i);
      this.buffer[1] = ((byte)in.read());
      this.position = -1;
      

      int sizs = readShort();
      this.buffer = null;
      // 8 is the smallest frame: length, command, status and the extra short, two bytes each. A
      // length of 20 reads 18 more bytes.
      if (sizs < 8) {
        return;
      }
      sizs -= 2;
      

      this.position = -1;
      this.buffer = new byte[sizs];
      int n = 0;
      byte[] bytes = this.buffer;
      int len = bytes.length;
      // read may return fewer bytes than asked, so it loops; end of stream mid-packet ends in the
      // catch and leaves buffer null.
      while (n < len){
    	  int actual = in.read(bytes, n, len - n);
    	  if (actual == -1){
    		  throw new IOException();
    	  }else{
    		  n += actual;
    	  } 
      }

      this.command = readShort();
      status = readShort();
      Logger.logDebug(new StringBuffer().append("socket receive.............").append(this.command).append("........").append(status).toString());
      
      // The third short is skipped, so payload reads start at buffer offset 6.
      readShort();
    }
    catch (IOException e)
    {
      this.buffer = null;
    }
  }
  
  public final byte readByte()
  {
    this.position += 1;
    if (this.position >= this.buffer.length) {
    	Logger.logDebug("ProtocolRequest.readByte():数据包没有更多数据可以读取", new ArrayIndexOutOfBoundsException());
    }
    return this.buffer[this.position];
  }
  
  private short readShort()
  {
    // Java evaluates left to right, so the first byte is the high one: 0x01, 0x2C gives 300, and
    // 0xFF, 0xFF gives -1 after the cast.
    return (short)((readByte() & 0xFF) << 8 | readByte() & 0xFF);
  }
  
  public final int readInt()
  {
    return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | readByte() & 0xFF;
  }
}
