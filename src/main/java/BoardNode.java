import javax.microedition.lcdui.Graphics;

public final class BoardNode {
  public int x;
  public int y;
  public boolean marked = false;
  /** Zone of this node. */
  public int zone = 0;
  public BoardNode playerMover = null;
  public BoardNode attacker = null;
  public BoardNode computerMover = null;

  private Piece occupant;

  private BoardNode (int x, int y, int zone) {
    this.x = x;
    this.y = y;
    this.zone = zone;
  }


  /**
   * Creates a new {@link BoardNode}.
   * @param x
   * @param y
   * @param zone
   * @return a new BoardNode instance
   */
  public static BoardNode createNode(int x, int y, int zone) {
    return new BoardNode(x, y, zone);
  }

  /**
   * Draws the piece that occupies this node, if any.
   * @param g the Graphics object to be used for rendering.
   * @param x the horizontal screen coordinate of the node
   * @param y the vertical screen coordinate of the node
   * @param alsoBorder drawing flag; for a piece without an effect, true
   * draws only the piece itself
   */
  public final void paint(Graphics g, int x, int y, boolean alsoBorder) {
     if (this.occupant != null) {
         // A piece with no item, or in state 2, is drawn directly. Any other piece is drawn
         // through ReinforcementPanel's effect.
         if (occupant.item == null || occupant.state == 2){
            if (alsoBorder) {
               occupant.drawPiece(g, x, y);
               return;
            } else {
               // in zones 2 and 3 a piece in state 0 shows only its hidden face
               if ( (this.zone != 2 && this.zone != 3) ||
                  this.occupant.state != 0) {
                  occupant.drawPiece(g, x, y);
               }
               if (this.occupant.team == -1 &&
                   this.occupant.state != 0) {
                  return;
               }
               if (this.occupant.team != -1
                   && (this.occupant.state != 0 || (this.
                   zone != 2 && this.zone != 3))) {
                   return;
               }
               occupant.drawHidden(g, x, y);
               return;
         }
      }
        else {
            ReinforcementPanel.getInstance().drawPieceEffect(g, occupant, x, y, alsoBorder);
             if (occupant.team == -1) {
                 if (occupant.state != 0) {
                     return;
                 }
                 occupant.drawHidden(g, x, y);
                 return;
             } else {
                 if (occupant.state != 0
                     || ( (this.zone != 2 &&
                           this.zone != 3))) {
                     return;

                 }
                 occupant.drawHidden(g, x, y);
             }

        }
     }
  }


  /**
   * Draws the occupant's marker with a border when it is in state 1, and a
   * white border when <code>movable</code> is set.
   * @param g the Graphics object to be used for rendering.
   * @param x the horizontal screen coordinate of the node
   * @param y the vertical screen coordinate of the node
   * @param movable true draws the white border around the node
   */
  public final void drawSelection(Graphics g, int x, int y,
                                 boolean movable) {
    // The white movable border is drawn after the black one on the same rectangle, so it covers
    // it.
    if (this.occupant != null) {
      occupant.drawSelected(g, x, y);
      if (this.occupant.state == 1) {
        g.setColor(0);
        g.drawRect(x - 6, y - 6, 12, 13);
      }
    }
    if (movable) {

      g.setColor(0xFFFFFF);
      g.drawRect(x - 6, y - 6, 12, 13);

    }
  }


  /**
   * Determine if a node has the same coordinates as this node.
   * @param obj A potential node to which to compare this instance.  If
   * <code>obj</code> is null, the result is <code>false</code>.
   * @return true when object is a node with the same x and y coordinates
   * as this node
   */
  public final boolean equals(Object obj) {
    // Only the coordinates are compared; zone, mark, links and occupant are ignored.
    if (obj instanceof BoardNode) {
      BoardNode node = (BoardNode) obj;
        return (this.x == node.x && this.y == node.y);
    }
    return false;
  }


  /**
   * Places a piece on this node.
   * @param p the piece
   */
  public final void setOccupant(Piece p) {
    this.occupant = p;
  }


  /**
   * Removes this node's piece, recording it on the board unless its rank
   * is 0.
   */
  public final void clearOccupant() {
    // A piece of rank 0 is removed without being recorded. Team -1 losses go to the player's
    // tally, others to the computer's.
    if (this.occupant != null) {
      if (this.occupant.rank != 0) {
        if (this.occupant.team == -1) {
          Board.recordPlayerLoss(this.occupant);
        } else {
          Board.recordComputerLoss(this.occupant);
        }
      }
    }
    this.occupant = null;
  }


  /**
   * Gets this node's piece, or null if the node is empty.
   * @return a Piece instance or null
   */
  public final Piece getOccupant() {
    return this.occupant;
  }


  /**
   * Determines if this node's piece has the given rank.
   * @param rank the rank value to compare with
   * @return true if this node holds a piece of that rank
   */
  public final boolean hasRank(byte rank) {
    if (this.occupant == null) {
      return false;
    } else if (this.occupant.rank == rank) {
      return true;
    }
    return false;
  }
}
