/**
 * Shared packet state: the write cursor (-1 means nothing written) and the command, which must not
 * stay -1 when the header is built.
 */
abstract class PacketBase {
  protected short position = -1;
  public short status = -1;
  public short command = -1;
}
