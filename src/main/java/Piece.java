/*
 * Abstract base for a board piece. It holds a rank, team, state, facing and an optional item card,
 * and leaves drawing and state changes to subclasses.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Piece {
    public ItemCard item = null;
   public static final String[] rankNames = new String[]{"旗", "地雷", "炸弹", "司令", "军长", "师长", "旅长", "团长", "营长", "连长", "排长", "工兵"};
   public int rank = -1;
   public byte state = 0;
   public byte team = 0;
   public int facing = 0;

    public abstract void drawHidden(Graphics graphics, int x, int y);

    public abstract void drawPiece(Graphics graphics, int x, int y);

    public abstract void drawSelected(Graphics graphics, int x, int y);

    public abstract void setState(byte state);

    public Piece(int rank, byte team) {
        this.rank = rank;
        this.team = team;
    }

    /**
     * Indexed by rank, in parallel with rankNames; getValue needs a rank from 0 to 11, so the
     * default -1 is not a valid index.
     */
    public static final int[] rankValues = new int[]{300, 2, 5, 20, 18, 16, 14, 12, 10, 8, 6, 4};

    public static int getValue(Piece piece) {
        return rankValues[piece.rank];
    }
}
