/*
 * Models a 12-row by 5-column grid of BoardNode cells, works out where each piece may move,
 * settles fights between pieces, and chooses a move for team 1 by heuristic. reset() must run
 * before anything else: it builds or empties the grid and the shared loss lists. collectMoves is
 * the core that everything else relies on: attemptMove checks a target against its result,
 * computePath and computeChain turn that result into a route, and searchBestMove uses it to tag
 * cells through their attacker, playerMover and computerMover fields. searchBestMove then ranks
 * those tagged cells into lists and tries the lists in a fixed order, falling back to a random
 * move. Loss lists, mine counters, living flags and the tip text are static, so every Board
 * instance shares them.
 */
import java.util.Enumeration;
import java.util.Vector;

public  class Board
{ 
	/**
	 * Indexed [row x][column y]; null until the first reset() call, which builds it once and
	 * afterwards only empties the cells.
	 */
	protected BoardNode [][] cells = null; 
	
	/**
	 * Route of the last reachable move found by attemptMove, with the source first; it is emptied
	 * at the start of every attemptMove call.
	 */
	protected  Vector path = new Vector();  
	/**
	 * Team to move, compared with Piece.team; it starts at 0, the first advanceTurn sets it to 1,
	 * and later calls alternate between 1 and -1.
	 */
	protected byte turn = 0;  
	
	public static int formationIndex = 0;
	public static int battleResult = 0;
	public static int hiddenState = 0;
	public static int battleLost = 1;
	public static int battleWon = 2;

	public static int moveCount = 0;  //已经走过的回合总数
	public static int stepLimit = 99999;

	/**
	 * Set by attemptMove only while turn is 1, to the cell tried and its target, whether or not
	 * the target turned out reachable.
	 */
	protected BoardNode selectedCell = null;
	protected BoardNode targetCell = null;
	/**
	 * Static, so shared by all Board instances; created by reset() or the getter and filled by
	 * recordPlayerLoss.
	 */
	private static Vector fallenPlayerPieces = null;
	private static Vector fallenComputerPieces = null;
	public static int playerMinesLost = 0;
	public static int computerMinesLost = 0;
	/**
	 * recordPlayerLoss clears index 0 and recordComputerLoss clears index 1 when a rank-3 piece is
	 * lost; reset() sets both back to true.
	 */
	public static boolean []living = new boolean[2];//用于判断对战双方存活与否
	public static String fallenTip = null;
	/**
	 * Set to 30 each time recordPlayerLoss sets fallenTip.
	 */
	public static int fallenTipFrames = 0;
	/**
	 * Row i mirrors row 11-i. In collectMoves, zone 1 lets a piece slide along lines, zones 2 and
	 * 4 allow single steps including diagonals, and zone 3 allows no move.
	 */
	private final int[][] zoneTable = //将做为每个格子的底层等级参数
		  {          
		    {4,3,4,3,4},      
		    {1,1,1,1,1}, 
		    {1,2,4,2,1},
		    {1,4,2,4,1},
		    {1,2,4,2,1},
		    {1,1,1,1,1},
		    {1,1,1,1,1},
		    {1,2,4,2,1},
		    {1,4,2,4,1},
		    {1,2,4,2,1},
		    {1,1,1,1,1},
		    {4,3,4,3,4},
		  };
	/**
	 * Minimum rank findMisplacedPosition expects in each cell; only rows 0 to 5 are read, and a 0
	 * entry never flags a piece of rank 0 or more.
	 */
	private final int[][] strengthTable = //与格子上棋子等级比较的参考值
		  {          
		    {1,0,1,0,1},      
		    {1,1,1,1,1},
		    {2,20,2,20,2},
		    {2,2,20,2,2},
		    {2,20,2,20,2},
		    {3,3,3,3,3},
		    {3,3,3,3,3},
		    {2,20,2,20,2},
		    {2,2,20,2,2},
		    {2,20,2,20,2},
		    {1,1,1,1,1},
		    {1,0,1,0,1},
		  };
	/**
	 * {row, column} pairs in rows 0 to 2, read by buildPriorityLists: entry 0 feeds list 0,
	 * entries 1 to 3 feed list 1, and the rest feed list 3.
	 */
	private final int[][] positionTable = { // 按优先级排列的格子坐标
		    {0,1},{0,0},{0,2},{1,1},{2,1},
		    {1,2},{1,0},{2,3},{2,3},
		    {1,3},{1,4},{2,2},{2,0},{2,4},
		  };
	
	public Board()
	{ 
	} 

	/**
	 * Nodes are created only on the first call, each taking its zone from zoneTable; later calls
	 * keep the same BoardNode objects and only drop their occupants.
	 */
	protected final void reset()
	{	
		if (cells == null) 
		{
			cells = new BoardNode[12][5]; 
		
			for (int i = 0; i < 12; i++) 
			{
				for (int j = 0; j < 5; j++) 
				{
					this.cells[i][j] = BoardNode.createNode(i, j, zoneTable[i][j]); 
				}
			} 
		}
		else 
		{
			for (int i = 0; i < 12; i++) 
			{
				for (int j = 0; j < 5; j++) 
				{
					this.cells[i][j].setOccupant(null); 
				}
			} 
		}
		 
		// The loss lists are cleared in place, so references already handed out by the getters
		// stay valid.
		if (fallenPlayerPieces == null) 
		{
			fallenPlayerPieces = new Vector(); 
		}
		else 
		{
			fallenPlayerPieces.removeAllElements();
		}
		 
		if (fallenComputerPieces == null) 
		{
			fallenComputerPieces = new Vector(); 
		}
		else 
		{
			fallenComputerPieces.removeAllElements();
		}

		// Zeroes the move counter and marks both sides as living again.
		moveCount = 0;  
		living[0] = true;
		living[1] = true;
	} 
	 
	/**
	 * Swaps the occupants of fromCell and cell (x2,y2) without checking team, rank or
	 * reachability, and returns true in every case; an out-of-range x2 or y2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final boolean exchangeCells(BoardNode fromCell, int x2, int y2)
	{   
		Piece holder = fromCell.getOccupant();
		 
		fromCell.setOccupant(this.cells[x2][y2].getOccupant());
		this.cells[x2][y2].setOccupant(holder);

		return true; 
	}   

	/**
	 * Scans rows 0 to 5 row by row and returns the first occupied cell whose piece rank is below
	 * its strengthTable value, encoded as i*12+j. For example, a rank-1 piece at (2,0), where the
	 * table holds 2, gives 24. Returns 0 when no such cell is found.
	 */
	protected  int findMisplacedPosition() 
	{     
		for (int i = 0; i < 6; i++) 
		{    
			for (int j = 0; j < 5; j++) 
			{   
				if(cells[i][j].getOccupant()!=null)
				{
					if (strengthTable[i][j] > cells[i][j].getOccupant().rank)
					{      
						return i*12+j; 
					} 
				}   
			}
		} 
		 
		return 0;
	}  
	
	/**
	 * Applies the result of the piece in from moving onto to, changing both cells, and returns a
	 * code. 5 means a move into an empty cell. 3 means a fight between ranks of 3 or more, or a
	 * failed attack on rank 1. 4 means rank 11 removing rank 1. 6 means taking rank 0, or a rank-2
	 * piece meeting rank 0. 1 means any other meeting involving rank 2.
	 */
	public  int   resolveFight( BoardNode from, BoardNode to)
	{    
	    int riskType=0;

		if ((from.getOccupant() == null)) 
		{
			riskType=0;
		}

		// The target is checked first, so moving into an empty cell is a plain move whatever the
		// ranks.
		if ((to.getOccupant() == null))
		{ 
			to.setOccupant(from.getOccupant());
			from.setOccupant(null);
			riskType=5;
		} 
		else if ((from.getOccupant().rank >= 3) && (to.getOccupant().rank >= 3)) 
		{
	    	// The lower rank number wins. Rank 4 attacking rank 6 gives vs = -2, so the defender
	    	// is cleared and the attacker moves in; rank 6 attacking rank 4 gives 2 and only the
	    	// attacker is cleared; equal ranks clear both cells.
	    	int vs = from.getOccupant().rank - to.getOccupant().rank;
	    	if (vs == 0) 
	    	{
				from.clearOccupant();
				to.clearOccupant();
	    	} 
	    	else if (vs < 0) 
	    	{
				to.clearOccupant();
				to.setOccupant(from.getOccupant());
				from.setOccupant(null);
	    	}
	    	else 
	    	{
				from.clearOccupant(); 
	    	}
    	  riskType=3;
		} 
		else if ((!from.hasRank((byte) 2)) && (!to.hasRank((byte) 2))) 
		{ 
			// Here to is checked for rank 0, then for rank 1; a rank-1 defender falls only to rank
			// 11, and any other attacker is cleared instead.
			if (to.hasRank((byte) 0)) 
			{
				to.setOccupant(from.getOccupant());
				from.setOccupant(null);
				riskType=6;
			}
			else if (to.hasRank((byte) 1)) 
			{
				if (from.hasRank((byte) 11)) 
				{
					to.clearOccupant();
					to.setOccupant(from.getOccupant());
					from.setOccupant(null);
					riskType=4;
				} 
				else 
				{
					from.clearOccupant();

					riskType=3;
				}
			} 
		}
		else if ((to.hasRank((byte) 0)) || (from.hasRank((byte) 0)))  
		{
			// A rank-2 piece met rank 0, so both cells are cleared.
			from.clearOccupant();
		    to.clearOccupant();
			riskType=6;
		} 
		else  
		{
			// Any other meeting involving rank 2 clears both sides.
			from.clearOccupant();
		    to.clearOccupant();
			riskType=1;
		}
		return riskType;
	}
	 
	/**
	 * Appends to pieces every cell the occupant of source may move to, without clearing pieces
	 * first, so a reused vector must be emptied by the caller. An empty source or a rank below 2
	 * adds nothing, and a source in zone 3 matches neither branch, so it also adds nothing.
	 */
	public final void collectMoves(Vector pieces, BoardNode source)
	{ 
		if (source.getOccupant() == null)
		{ 
			return;
		}
		if (source.getOccupant().rank < 2)
		{ 
			return;
		}
		
		if (source.zone == 1)
		{     
			addToList(pieces, getUpRightDiagonal(source));
			addToList(pieces, getDownRightDiagonal(source));
			addToList(pieces, getUpLeftDiagonal(source));
			addToList(pieces, getDownLeftDiagonal(source));
			
			// Each expand call starts with origin equal to source; this lets the first step land
			// on a cell outside zone 1, while farther cells must be zone 1.
			expandLeft(source, pieces, source);
			expandRight(source, pieces, source);
			expandUp(source, pieces, source);
			expandDown(source, pieces, source);
			// Rank 11 marks cells while turning corners; the marks are cleared here over the whole
			// list so the next search starts unmarked.
			if (source.hasRank((byte) 11))
			{
				Enumeration e = pieces.elements();
				while (e.hasMoreElements()) 
				{
					BoardNode enumPiece= (BoardNode) e.nextElement();
					enumPiece.marked = false;
				}
			}
		}
		else if (source.zone == 2||source.zone == 4)
		{    
			// The source is passed twice because these helpers take the moving piece and the
			// starting cell separately.
			addToList(pieces, getLeftNeighbor(source, source));
			addToList(pieces, getRightNeighbor(source, source));
			addToList(pieces, getUpNeighbor(source, source));
			addToList(pieces, getDownNeighbor(source, source));
			addToList(pieces, getUpRightDiagonal(source));
			addToList(pieces, getDownRightDiagonal(source));
			addToList(pieces, getUpLeftDiagonal(source));
			addToList(pieces, getDownLeftDiagonal(source));
		}
	}
 
	/**
	 * No bounds check: i must be 0 to 11 and j must be 0 to 4.
	 */
	public final BoardNode getCell(int i, int j)
	{
		return this.cells[i][j]; 
	}

	public final BoardNode getCampCell(int i, int j)
	{
	
		// Only zone-2 cells are returned; any other cell gives null.
		if(this.cells[i][j].zone==2)
		{
			return this.cells[i][j];
		}
		 
		return null; 
	}

	/**
	 * Also returns null for a piece holding an item of type 2; coordinates outside the grid throw,
	 * since getCell does no bounds check.
	 */
	public final BoardNode getMovableCell(int i, int j)
	{
		 
		BoardNode cell; 
		 
		if (((cell = getCell(i, j)) != null) && (cell.getOccupant() != null) && (cell.getOccupant().team == turn) && (cell.getOccupant().rank >= 2)) //需要当前走棋方的棋子，且等级不低于2
		{
			if((cell.getOccupant().item!=null)&&(cell.getOccupant().item.type == 2))
			{ 
				return null;
			}
			 
			return cell;
		} 
		return null;
	}

	public final BoardNode getTopHalfCell(int i, int j)
	{
		// Rows 6 to 11 give null; only the upper bound is checked, so a negative i throws.
		if (i >= 6)
		{
			return null; 
		}
		return this.cells[i][j]; 
	}

	/**
	 * neighbor is the cell of the moving piece and supplies its team to canMoveTo, while origin is
	 * where the step starts. Returns the cell one column left, or null at column 0 or when
	 * canMoveTo refuses it.
	 */
	private BoardNode getLeftNeighbor(BoardNode neighbor, BoardNode origin)
	{    
		int j = origin.y;
		
		if (j == 0) 
		{
			return null;
		} 
		BoardNode adjoin = getCell(origin.x, j - 1); 
		
		if (canMoveTo(neighbor, adjoin))  
		{
			return adjoin;
		} 
		return null;
	} 
	private BoardNode getRightNeighbor(BoardNode neighbor, BoardNode origin)
	{ 
		int j = origin.y; 
		
		if (j == 4) 
		{
			return null;
		} 
		BoardNode adjoin = getCell(origin.x, j + 1); 
		
		if (canMoveTo(neighbor, adjoin))  
		{   
			return adjoin;
		}    
		return null; 
	}  
	private BoardNode getUpNeighbor(BoardNode neighbor, BoardNode origin)
	{
		int i = origin.x;
		
		if (i == 0) 
		{
			return null;
		}
		// Columns 1 and 3 have no vertical link between rows 5 and 6, so the step up from row 6 is
		// refused there; getDownNeighbor refuses the matching step down from row 5.
		if ((i == 6) && ((origin.y == 1) || (origin.y == 3))) 
		{
			return null; 
		}  
		BoardNode adjoin = getCell(i - 1, origin.y);
		
		if (canMoveTo(neighbor, adjoin))   
		{
			return adjoin;
		}  
		return null;
	}    
	private BoardNode getDownNeighbor(BoardNode neighbor, BoardNode origin) 
	{
		int i = origin.x;
		
		if (i == 11)
		{
			return null;
		}  
		if ((i == 5) && ((origin.y == 1) || (origin.y == 3))) 
		{
			return null;
		}  
		BoardNode adjoin = getCell(i + 1, origin.y);
		
		if (canMoveTo(neighbor, adjoin))    
		{
			return adjoin;
		} 
		return null;
	}  
	/**
	 * Steps to (x-1, y-1). Rows 0, 6 and 11 are excluded, so row 6 cannot cross into row 5, and at
	 * least one of the two cells must be zone 2.
	 */
	private BoardNode getUpLeftDiagonal(BoardNode neighbor)
	{  
	    if ((neighbor.y == 0) || (neighbor.x == 0) || (neighbor.x == 6) || (neighbor.x == 11))
	    	return null;
	    BoardNode diagonal = getCell(neighbor.x - 1, neighbor.y - 1);
	    if ((diagonal.zone != 2) && (neighbor.zone != 2))
	    	return null;
	    if (canMoveTo(neighbor, diagonal))  
	    	return diagonal;
	    return null; 
	}
	/**
	 * Steps to (x+1, y-1); rows 0, 5 and 11 are excluded, so row 5 cannot cross into row 6, and
	 * one end must be zone 2.
	 */
	private BoardNode getUpRightDiagonal(BoardNode neighbor)
	{
	    if ((neighbor.y == 0)||(neighbor.x == 0) || (neighbor.x == 5) || (neighbor.x == 11))
	    	return null;
	    BoardNode diagonal = getCell(neighbor.x + 1, neighbor.y - 1);  
	    if ((diagonal.zone != 2) && (neighbor.zone != 2))  
	    	return null; 
	    if (canMoveTo(neighbor, diagonal)) 
	    	return diagonal;
	    return null;
	  }

	  /**
	   * Steps to (x+1, y+1) under the same row exclusions and zone-2 rule as the step to (x+1,
	   * y-1).
	   */
	  private BoardNode getDownRightDiagonal(BoardNode neighbor)
	  {  
	    if ((neighbor.y == 4)||(neighbor.x == 0) || (neighbor.x == 5) || (neighbor.x == 11))
	    	return null;
	    BoardNode diagonal = getCell(neighbor.x + 1, neighbor.y + 1); 
	    if ((diagonal.zone != 2) && (neighbor.zone != 2))  
	    	return null;
	    if (canMoveTo(neighbor, diagonal)) 
	    	return diagonal;
	    return null;
	  }

	  /**
	   * Steps to (x-1, y+1) under the same row exclusions and zone-2 rule as the step to (x-1,
	   * y-1).
	   */
	  private BoardNode getDownLeftDiagonal(BoardNode neighbor)
	  {  
	    if ((neighbor.y == 4)||(neighbor.x == 0) || (neighbor.x == 6) || (neighbor.x == 11))
	    	return null;
	   
	    BoardNode diagonal = getCell(neighbor.x - 1, neighbor.y + 1);  
	    if ((diagonal.zone != 2) && (neighbor.zone != 2))  
	    	return null;
	    if (canMoveTo(neighbor, diagonal)) 
	    	return diagonal;
	    return null;
	  }

	private static void addToList(Vector pieces, BoardNode toAdd)
	{
		// Null is skipped, so the neighbor helpers can return null for blocked directions.
		if (toAdd == null) 
		{
			return;
		}
		if (pieces == null) 
		{
			pieces = new Vector(2);
		}

		pieces.addElement(toAdd);
	}
	/**
	 * Walks left from origin. An empty zone-1 cell is added and the walk continues; the first
	 * occupied zone-1 cell, already shown by canMoveTo to be an enemy, is added and ends the walk;
	 * a cell outside zone 1 is added only on the first step. For example, a piece at (1,4) with
	 * (1,3) and (1,2) empty and an enemy at (1,1) collects (1,3), (1,2) and (1,1).
	 */
	private void expandLeft(BoardNode source,Vector pieces, BoardNode origin)
	{
		BoardNode neighbor;
		if ((neighbor = getLeftNeighbor(source, origin)) != null) 
		{
			if ((neighbor.getOccupant() == null) && (neighbor.zone == 1)) 
			{
				// A marked cell has already been expanded by a rank-11 turn, so stopping here
				// keeps the mutual recursion finite.
				if (neighbor.marked)
				{
					return;
				}
			
				addToList(pieces, neighbor);
				
				expandLeft(source, pieces, neighbor);

				// Only rank 11 turns corners: the cell is marked, then the search branches up and
				// down from it.
				if (source.hasRank((byte) 11))
				{  
					neighbor.marked = true;
					expandUp(source, pieces, neighbor);
					expandDown(source, pieces, neighbor);
				}
			}
			else if (((neighbor.getOccupant() != null) && (neighbor.zone == 1)) || (source.equals(origin))) 
			{
				addToList(pieces, neighbor);
			}
		}
	}
	/**
	 * Same walk as expandLeft, toward column 4.
	 */
	private void expandRight(BoardNode source, Vector pieces, BoardNode origin)
	{
		BoardNode neighbor;
		if ((neighbor = getRightNeighbor(source, origin)) != null) 
		{
			if ((neighbor.getOccupant() == null) && (neighbor.zone == 1)) 
			{
				if (neighbor.marked)
				{
					return;
				}
				addToList(pieces, neighbor);
				
				expandRight(source, pieces, neighbor); 

				if (source.hasRank((byte) 11)) 
				{
					neighbor.marked = true;
					expandUp(source, pieces, neighbor);
					expandDown(source, pieces, neighbor); 
				}
			}
			else if (((neighbor.getOccupant() != null) && (neighbor.zone == 1)) || (source.equals(origin))) 
			{
				addToList(pieces, neighbor);
			}
		}
	}
	/**
	 * Same walk as expandLeft with the axes swapped; a rank-11 piece branches left and right from
	 * each empty cell it passes.
	 */
	private void expandUp(BoardNode source, Vector pieces, BoardNode origin)
	{
		// 递归沿同一方向继续收集可到达的格子
		BoardNode neighbor;
		if ((neighbor = getUpNeighbor(source, origin)) != null) 
		{
			if ((neighbor.getOccupant() == null) && (neighbor.zone == 1)) 
			{
				if (neighbor.marked)
				{
					return;
				}
				addToList(pieces, neighbor);
				
				expandUp(source, pieces, neighbor);

				if (source.hasRank((byte) 11))
				{ 
					neighbor.marked = true;
					expandLeft(source, pieces, neighbor);
					expandRight(source, pieces, neighbor);
				}
			}
			else if (((neighbor.getOccupant() != null) && (neighbor.zone == 1)) || (source.equals(origin))) 
			{
				addToList(pieces, neighbor);
			}
		}
	}
	/**
	 * Same walk as expandUp, toward row 11; vertical rules, including the missing link at columns
	 * 1 and 3, come from getDownNeighbor.
	 */
	private void expandDown(BoardNode source, Vector pieces,  BoardNode origin)
	{   
		BoardNode neighbor;
		if ((neighbor = getDownNeighbor(source, origin)) != null) 
		{
			if ((neighbor.getOccupant() == null) && (neighbor.zone == 1)) 
			{

				if (neighbor.marked)
				{
					return;
				}
				addToList(pieces, neighbor);
				
				expandDown(source, pieces, neighbor);
				
				if (source.hasRank((byte) 11))
				{
					neighbor.marked = true;  
					expandLeft(source, pieces, neighbor);
					expandRight(source, pieces, neighbor);
				}
			} 
			else if (((neighbor.getOccupant() != null) && (neighbor.zone == 1)) || (source.equals(origin))) 
			{
				addToList(pieces, neighbor);
			}  
		}
	}  
	/**
	 * Allows a null or empty target. An occupied target is allowed only outside zone 2 and only
	 * when its team differs from the source's, so source must hold a piece whenever target is
	 * occupied.
	 */
	private static boolean canMoveTo(BoardNode source, BoardNode target)
	{
		if (target == null)
		{
			return true;
		}
		if (target.getOccupant() == null)
		{
			return true;
		}
		if (target.zone == 2)  
		{
			return false;
		}
		if (target.getOccupant().team == source.getOccupant().team)
		{
			return false;
		}
		return true;
	}
	public void endTurn()
	{ 
		// Sets the turn directly, without counting a move.
		turn = -1;
	}
	
	/**
	 * Counts the move, then sets turn to -1 if it was 1 and to 1 otherwise, so the initial 0
	 * becomes 1.
	 */
	protected final void advanceTurn()//切换走棋权
	{ 
		moveCount++;  

		turn = turn == 1 ? (byte) -1 : (byte) 1; 
	}
	/**
	 * Returns false if either cell is null; otherwise it only checks reachability through
	 * attemptMove, which fills path but leaves occupants as they are.
	 */
	private boolean tryMoveTo(BoardNode fromP, BoardNode toP)
	{
		boolean moveSucessFlg = false;
		if ((toP == null) || (fromP == null)) 
		{  
			return moveSucessFlg;
		}

		moveSucessFlg = attemptMove(fromP, toP.x, toP.y);
		
		return moveSucessFlg;
	}
	/**
	 * The move counts as legal only if the target cell appears in the list from collectMoves; its
	 * route is then stored in path, and an unreachable target leaves path empty.
	 */
	protected final boolean attemptMove(BoardNode cell, int targetx, int targety)
	{
		boolean flag;
		path.removeAllElements(); //走棋之前清空移动路径
		// A fresh vector is needed on each call because collectMoves appends.
		Vector pieces = new Vector(2);
		collectMoves(pieces, cell);   //收集这枚棋子可以到达的地点信息
		BoardNode targetCell = getCell(targetx, targety);  //获取将要移到的格子元素
		
		flag = false;
		Enumeration e = pieces.elements();  
		
		while (e.hasMoreElements())   
		{  
			BoardNode fromCell = (BoardNode) e.nextElement();
			 
			if (targetCell.equals(fromCell)) 
			{
				//收集从起点到目标格子之间的格子信息
				path = computePath(pieces, cell, targetCell);
				 
				flag = true; //路线可达，设置标签为true
				break;
			}  
		} 
		// Only while turn is 1 are the tried cells stored; the local targetCell shadows the field
		// of the same name.
		if (turn == 1) 
		{
			selectedCell = cell;
			this.targetCell = targetCell;
		}
		pieces.removeAllElements();

		return flag;
	}

	/**
	 * Picks a move for a team-1 piece and checks it through tryMoveTo, returning true once one is
	 * accepted. Every team -1 piece first tags the cells it reaches, markThreats then does the
	 * same for team 1, and the lists from buildPriorityLists and classifyExposedPieces are tried
	 * in a fixed order.
	 */
	protected final boolean searchBestMove()
	  {   
	    // The tags stay on the nodes between calls, so they are cleared before any new tagging.
	    for (int i = 0; i < 12; i++) 
	    {
	      for (int j = 0; j < 5; j++) 
	      {  
	        if (this.cells[i][j].playerMover != null)  
	        {
	          this.cells[i][j].playerMover = null;
	        } 
	        if (this.cells[i][j].attacker != null)
	        {
	          this.cells[i][j].attacker = null;
	        } 
	        if (this.cells[i][j].computerMover != null)
	        {
	          this.cells[i][j].computerMover = null;
	        } 
	      }
	    }
	    Vector pieces = new Vector(2); 
      	for (int i = 0; i < 12; i++)
      		for (int j = 0; j < 5; j++) 
      		{
      			BoardNode piece; 
      			if (((piece = getCell(i, j))).getOccupant() != null) 
      			{ 
      				// For each occupied cell it reaches, a team -1 piece may become that cell's
      				// attacker; for each empty cell it reaches, it may become the cell's
      				// playerMover.
      				if ((piece.getOccupant().team == -1)
      						&& (piece.getOccupant().rank >= 2))
      				{
      					collectMoves(pieces, piece); 
      					if (pieces.size() > 0)  
      					{
      						// 其中一个可以走，判断这枚棋子可能存在的风险
      						Enumeration e = pieces.elements(); 
  							while (e.hasMoreElements()) 
  							{
  								BoardNode availPiece = (BoardNode) e.nextElement();  
  								if (availPiece.getOccupant() != null) 
  								{
  									// Against a rank-1 cell, rank 11 always takes over and rank 2
  									// only fills an empty slot; other ranks are not recorded.
  									if (availPiece.hasRank((byte) 1)) 
  									{ 
  										if (piece.hasRank((byte) 11)) 
  										{  
  											availPiece.attacker = piece;
  										}  
  										else if (piece.hasRank((byte) 2)) 
  										{
  											if (availPiece.attacker == null) 
  											{   
  												availPiece.attacker = piece;
  											}
  										} 
  									} 
  									else if (availPiece.hasRank((byte) 0))   
  									{
  										availPiece.attacker = piece;
  									}
  									else if (availPiece.hasRank((byte) 2)) 
  									{  
  										if (availPiece.attacker == null) 
  										{
  											availPiece.attacker = piece;
  										}
  										else 
  										{
  											if ((!piece.hasRank((byte) 2)) && (availPiece.attacker.getOccupant().rank < piece.getOccupant().rank)) 
  											{ 
  												availPiece.attacker = piece;   
  											}
  										}
  									} 
  									else if((availPiece.getOccupant().rank >= piece.getOccupant().rank))
  									{   
  										if (availPiece.attacker == null) 
  										{    
  											availPiece.attacker = piece;
  										}
  										else 
  										{  
  											if (((availPiece.attacker.getOccupant().rank > piece.getOccupant().rank))) 
  											{  
  												availPiece.attacker = piece;     
  											}
  										}
  									}
  								}
  								else 
  								{
  									if(availPiece.playerMover==null)
  									{
  										availPiece.playerMover=piece;
  									}
  									else
  									{
  										// Among pieces reaching an empty cell, a lower rank
  										// replaces the earlier one, except in zone 2, where the
  										// first piece found stays.
  										if((availPiece.playerMover.getOccupant().rank>piece.getOccupant().rank)&&(availPiece.zone!=2))
  										{
  											availPiece.playerMover=piece;
  										}
  									}
  								} 
  							} 
	  						pieces.removeAllElements(); 
      					} 
      				}
      			}
      		} 
      	// markThreats tags team -1 cells and empty cells from the team-1 side, so both sides' tags
      	// are in place before the lists are built.
      	markThreats();
      	Vector []targets=buildPriorityLists();  
      
      	Vector []exposed=classifyExposedPieces(); 
	    
	    // Attempts run in this order: capture lists 0, 1 and 2; escapes for exposed groups 0 and
	    // 1; captures 3 and 4; exposed group 2; capture 5; exposed group 3. The first accepted
	    // move ends the search.
	    if(tryCaptureMove(targets[0]))
	    {     
	    	Logger.logInfo("a-------------------------------------va[0]");
	    	return true;     
	    }else if(tryCaptureMove(targets[1]))
	    {    
	    	Logger.logInfo("a-------------------------------------va[1]");
			return true;
	    }
	    else if(tryCaptureMove(targets[2]))
	    {  
	    	Logger.logInfo("a-------------------------------------va[2]");
	    	return true;
	    }	
	    else if(tryAdvanceMove(exposed[0]))
	    {
	    	Logger.logInfo("a-------------------------------------vd[0]");
	    	return true;
	    }
	    else if(tryAdvanceMove(exposed[1]))
	    {
	    	Logger.logInfo("a-------------------------------------vd[1]");
	    	return true;
	    }
	    else if(tryCaptureMove(targets[3]))
	    {     
	    	Logger.logInfo("a-------------------------------------va[3]");
	    	return true;
	    }
	    else if(tryCaptureMove(targets[4]))
	    {     
	    	Logger.logInfo("a-------------------------------------va[4]");
	    	return true; 
	    }else if(tryAdvanceMove(exposed[2]))
	    {
	    	Logger.logInfo("a-------------------------------------vd[2]");
	    	return true;
	    }
	    else if(tryCaptureMove(targets[5]))
	    {     
	    	Logger.logInfo("a-------------------------------------va[5]");
	    	return true;
	    }
	    else if(tryAdvanceMove(exposed[3]))
	    {
	    	Logger.logInfo("a-------------------------------------vd[3]");
	    	return true;
	    }
	 
	    // Fallback when no list produced a move: a random team-1 piece that has at least one
	    // target, moved to a random target of its own.
	    Vector pieces1 = new Vector(2);
	    Vector avail = new Vector(2);

		for (int i = 0; i < 12; i++)
        {
			for (int j = 0; j < 5; j++)
            {
				BoardNode candidate;
                if (((candidate = this.cells[i][j]).getOccupant() != null) && (candidate.getOccupant().team == 1))
                {
                	this.collectMoves(pieces1, candidate);
                    if (pieces1.size() > 0)
                    {
                    	avail.addElement(candidate);
                   }
                   pieces1.removeAllElements();
                 }
              }
        }
        pieces1.removeAllElements();
        if (avail.size() > 0)
        {
        	// avail holds only pieces whose move list was non-empty, so pieces1 has entries when
        	// the target is drawn.
        	BoardNode from = (BoardNode)avail.elementAt(RandomUtil.randomInt(0, avail.size()-1));
        	
        	this.collectMoves(pieces1, from);
        	Logger.logInfo("ssssssssssssssssssssss 保底消费");
        	return tryMoveTo(from, (BoardNode)pieces1.elementAt(RandomUtil.randomInt(0, pieces1.size()-1)));
        }
	    
	    return false;
	    
	} 
	
	/**
	 * Tries exposed team-1 pieces in rotated order and moves the first one that has any move. Its
	 * target is the first cell that is zone 2, is reachable by no team -1 piece, or is reachable
	 * by a team-1 piece of lower rank than the team -1 one; if no cell qualifies, the last
	 * reachable cell is used.
	 */
	private boolean tryAdvanceMove(Vector exposedMoves)
	{ 
		if((exposedMoves!=null)&&(exposedMoves.size()>0))
		{              
			int size=exposedMoves.size();
			int random=RandomUtil.randomInt(0,size-1); 
			for(int ii=0;ii<exposedMoves.size();ii++)
			{
				// (ii+random)%size visits each entry once: with size 3 and random 2 the order is
				// 2, 0, 1.
				BoardNode fromCell=(BoardNode)exposedMoves.elementAt((ii+random)%size);//从原位置
				BoardNode toCell = null;//可移动格子
				Vector moves = new Vector(2);
				collectMoves(moves, fromCell);//拿到可移动格子信息
		
				Enumeration e = moves.elements();
				while(e.hasMoreElements())
				{  
					toCell = (BoardNode)e.nextElement();

					if (toCell.zone == 2|| 
							((toCell.playerMover == null)) || ((toCell.computerMover != null) && (toCell.playerMover.getOccupant().rank > toCell.computerMover.getOccupant().rank)))
					{
						break;
					}
				} 

				// 没有满足条件的格子时使用最后一个可到达的格子
				if(toCell!=null)
				{
					// A piece with no move leaves toCell null, so the loop goes on to the next
					// exposed piece.
					return tryMoveTo(fromCell,toCell);
				}
			}

			return false;
		}
    
		return false;
	}
	/**
	 * Each entry is a target cell whose attacker field names the moving cell; entries are tried in
	 * rotated random order, and the first move accepted by attemptMove wins.
	 */
	private boolean tryCaptureMove(Vector pv)
	{      
		if((pv!=null)&&(pv.size()>0))
		{  
			int size=pv.size();
			int random=RandomUtil.randomInt(0,size-1);
			for(int ii=0;ii<pv.size();ii++)
			{
				BoardNode cell=(BoardNode)pv.elementAt((ii+random)%size);
				BoardNode fromCell=cell.attacker;
				
				if (tryMoveTo(fromCell,cell))
				{
					return true;
				}
			}
		} 
		
		return false;
	}
	/**
	 * Groups team-1 pieces whose recorded attacker has a lower rank, which wins in resolveFight
	 * for ranks 3 and up. Group 0 takes ranks below 3, group 1 ranks 3 and 4, group 2 rank 11, and
	 * group 3 ranks 5 and 6; ranks 7 to 10 and above 11 are not listed.
	 */
	private Vector[] classifyExposedPieces()
	{
		Vector[] exposed = new Vector[4];
		for (int ii = 0; ii < exposed.length; ii++)
		{
			exposed[ii] = new Vector(2);
		}
		for (int i = 0; i < 12; i++) 
		{
			for (int j = 0; j < 5; j++)
			{
				BoardNode cell;
				if (((cell = getCell(i, j)).getOccupant() != null)
						&& (cell.getOccupant().team == 1)
						&& (cell.attacker != null)
						&& (cell.attacker.getOccupant().rank < cell.getOccupant().rank))
				{
					if (cell.getOccupant().rank == 11) 
					{
						exposed[2].addElement(cell);
					}
					else if (cell.getOccupant().rank < 3) 
					{
						exposed[0].addElement(cell);
					}
					else if (cell.getOccupant().rank < 5)
					{
						exposed[1].addElement(cell);
					}
					else if(cell.getOccupant().rank < 7)
					{
						exposed[3].addElement(cell);
					}
				}
			}
		}

		return exposed;
	}
	/**
	 * Builds six lists of target cells, each paired through attacker with a team-1 piece to move.
	 * Lists 0, 1 and 3 come from positionTable, list 2 from row 10, and lists 4 and 5 from rows 3
	 * to 9.
	 */
	private Vector[] buildPriorityLists()
	{ 
		Vector[] moves = new Vector[6];
		for (int ii = 0; ii < moves.length; ii++)
		{
			moves[ii] = new Vector(2);
		}

		int[][] positions = new int[positionTable.length][2];
		BoardNode cell = getCell(0,1);
		
		// If (0,1) holds rank 0 the table is used as is; otherwise y becomes 4-y, so {0,1} maps to
		// {0,3} and {1,0} maps to {1,4}.
		if ((cell.getOccupant() != null) && (cell.hasRank((byte) 0)))
		{
			for (int i = 0; i < positions.length; i++)
			{ 
				positions[i][0]=positionTable[i][0];
				positions[i][1]=positionTable[i][1];
			}
		}
		else
		{
			for (int i = 0; i < positions.length; i++)//y坐标需要反转
			{ 
				positions[i][0]=positionTable[i][0];
				positions[i][1]=4-positionTable[i][1];
			}
		}
		 
		// List 0 gets the positions[0] cell whenever it is occupied and some team-1 piece can
		// reach it, whatever the ranks.
		if (((cell = getCell(positions[0][0], positions[0][1])).getOccupant() != null) && (cell.attacker != null))
		{
			moves[0].addElement(cell);
		}
		
		for (int i = 1; i < 4; i++)
		{     
			if (((cell = getCell(positions[i][0], positions[i][1])).attacker != null) && (cell.getOccupant().team == -1))
			{
				if (cell.attacker.getOccupant().rank < cell.getOccupant().rank)
				{
					moves[1].addElement(cell);
				}
			}
			else if ((cell.computerMover != null))
			{
				// An empty cell that team 1 can reach is queued by copying computerMover into
				// attacker, the field tryCaptureMove moves from.
				cell.attacker = cell.computerMover;
				moves[1].addElement(cell);
			}
		}
		for (int i = 4; i < positions.length; i++)
		{
			if (((cell = getCell(positions[i][0], positions[i][1])).attacker != null) && (cell.getOccupant().team == -1) && (cell.attacker.getOccupant().rank < cell.getOccupant().rank))
			{
				moves[3].addElement(cell);
			}
		} 
		for (int i = 10; i < 11; i++) 
		{
			for (int j = 0; j < 5; j++) 
			{
				// The loop runs once, for row 10; every team -1 cell there that team 1 can reach
				// is listed, regardless of ranks.
				if (((cell = getCell(10, j)).attacker != null) && (cell.getOccupant().team == -1))
				{
					moves[2].addElement(cell);
				}
			}
		}
		for (int i = 3; i < 10; i++) 
		{
			for (int j = 0; j < 5; j++) 
			{
				if (((cell = getCell(i, j)).attacker != null) && (cell.getOccupant().team == -1))
				{
					// In rows 3 to 9, a cell whose piece outranks its attacker goes to list 4;
					// otherwise it goes to list 5 only when the attacker's rank is above 7 and is
					// not 11.
					if (cell.getOccupant().rank > cell.attacker.getOccupant().rank)
					{
						moves[4].addElement(cell);
					}
					else if ((cell.attacker.getOccupant().rank > 7) && (cell.attacker.getOccupant().rank != 11))
					{
						moves[5].addElement(cell);
					}
				}
			}
		}
		return moves;     
	}  
	
	/**
	 * Team-1 counterpart of the tagging pass in searchBestMove: it sets attacker on team -1 cells
	 * that team-1 pieces reach, and computerMover on reachable empty cells, keeping the lowest
	 * rank for computerMover.
	 */
	private void markThreats()
	{
		BoardNode cell;
		Vector adj = new Vector(2);
		for (int i = 0; i < 12; i++) 
		{
			for (int j = 0; j < 5; j++) 
			{
				if (((cell = getCell(i, j)).getOccupant() != null) && (cell.getOccupant().team == 1) && (cell.getOccupant().rank >= 2))
				{
					adj.removeAllElements();
					collectMoves(adj, cell);
					Enumeration e = adj.elements();
					BoardNode adjPiece = null;
					while (e.hasMoreElements()) 
					{
						adjPiece = (BoardNode) e.nextElement();
						if (adjPiece.getOccupant() != null)
						{

							// Reaching a rank-0 cell records the attacker and returns at once, so
							// cells later in scan order are not tagged on this call.
							if (adjPiece.hasRank((byte) 0)) 
							{
								adjPiece.attacker = cell;
								return;
							}
							else if (adjPiece.hasRank((byte) 1)) 
							{ 
								if (cell.hasRank((byte) 11))
								{
									adjPiece.attacker = cell;   
								} 
								else if (cell.hasRank((byte) 2))   
								{
									if (adjPiece.attacker == null) 
									{
										adjPiece.attacker = cell;   
									}
								}   
								else 
								{
									// Against rank 1, pieces other than ranks 11 and 2 are
									// recorded only when their rank is above 8 and no attacker is
									// set yet.
									if ((adjPiece.attacker == null) && (cell.getOccupant().rank > 8))
									{
										adjPiece.attacker = cell; 
									}
								}  
							}   
							else if (adjPiece.hasRank((byte) 2))
							{
								if (adjPiece.attacker == null)
								{
									adjPiece.attacker = cell;
								}
								else 
								{
									// Here the highest rank is kept, the reverse of the team -1
									// pass.
									if ((adjPiece.attacker.getOccupant().rank < cell.getOccupant().rank)) 
									{
										adjPiece.attacker = cell; 
									}
								}
							}   
							else 
							{
								if (adjPiece.attacker == null)
								{
									adjPiece.attacker = cell;
								} 
								else if ((adjPiece.attacker.getOccupant().rank < cell.getOccupant().rank)) 
								{
									adjPiece.attacker = cell;
								}
							} 
						} 
						else 
						{
							if (adjPiece.computerMover == null) 
							{
								adjPiece.computerMover = cell;
							}
							else if ((adjPiece.computerMover.getOccupant().rank > cell.getOccupant().rank)) 
							{
								adjPiece.computerMover = cell;
							}

						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the ordered route, source first, or null if source is empty. For a move between two
	 * zone-1 cells, rank 11 uses computeChain; other ranks keep the zone-1 cells lying beyond
	 * source in the direction of travel, in list order, up to target. Any other move is just
	 * source and target.
	 */
	private Vector computePath(Vector pieces, BoardNode source, BoardNode target)//获取走棋路线上的位置信息
	{ 
		Vector temp = null;
		if (source.getOccupant() == null)   
		{
			return temp;
		} 
		temp = new Vector(2); 
		temp.addElement(source);

		if ((source.zone == 1) && (target.zone == 1))
		{   // 判断行棋的方向和目的地，找出走棋路线
			if (source.hasRank((byte) 11))
				temp = computeChain(pieces, source, target);
			else if (source.x < target.x)
			{
				Enumeration e = pieces.elements();
				while (e.hasMoreElements())
				{
					BoardNode cell = (BoardNode) e.nextElement();
					if ((source.x < cell.x) && (cell.zone == 1))
					{
						temp.addElement(cell);
						if (cell.equals(target))
						{
							break;
						}
					}
				}
			}
			else if (source.x > target.x) 
			{
				Enumeration e = pieces.elements();
				while (e.hasMoreElements())
				{
					BoardNode cell = (BoardNode) e.nextElement();
	
					if ((source.x > cell.x) && (cell.zone == 1)) 
					{
						temp.addElement(cell);
						if (cell.equals(target))  
						{
							break; 
						}
					}
				}
			}
			else if (source.y > target.y)
			{
				// Example: from (1,4) to (1,1), only cells with y below 4 and zone 1 pass, which
				// are exactly the expandLeft cells (1,3), (1,2), (1,1), because diagonal targets
				// from zone 1 are zone 2.
				Enumeration e = pieces.elements();
				while (e.hasMoreElements())
				{
					BoardNode cell = (BoardNode) e.nextElement();   

					if ((source.y > cell.y) && (cell.zone == 1))
					{
						temp.addElement(cell);
						if (cell.equals(target))  
						{
							break;
						}
					}
				}
			}
			else if (source.y < target.y)
			{
				Enumeration e = pieces.elements();
				while (e.hasMoreElements())
				{
					BoardNode cell = (BoardNode) e.nextElement();

					if ((source.y < cell.y) && (cell.zone == 1)) 
					{ 
						temp.addElement(cell);
						if (cell.equals(target))
						{
							break; 
						}  
					}
				}
			} 
			
		}
		else 
		{
			temp.addElement(target);
		}

		// Logs each route cell as [x][y].
		Enumeration iterator = temp.elements();
		while (iterator.hasMoreElements())
		{
			BoardNode unit = (BoardNode) iterator.nextElement();

			Logger.logInfo("[" + unit.x + "][" + unit.y + "]");
		}
		return temp;
	}

	/**
	 * Route for rank 11, which can turn. It walks the reachable list in order, appending each
	 * zone-1 cell; when a cell does not touch the last one, entries are dropped from the end back
	 * to a marked turn point that does touch it. A target outside zone 1 is appended directly, and
	 * all marks are cleared before returning.
	 */
	private Vector computeChain(Vector pieces, BoardNode source, BoardNode target)  
	{  
		Vector temp = new Vector(2); 
		BoardNode adjPiece = source;
		temp.addElement(source); 

		for (int i = 0; i < pieces.size(); i++) 
		{
			BoardNode cell = (BoardNode) pieces.elementAt(i);
			Logger.logInfo("i=" + cell.x + "/j=" + cell.y);
		}
		if (target.zone == 1) 
	    {
	    	Enumeration e = pieces.elements();
	    	while (e.hasMoreElements()) 
	    	{
				BoardNode cell = (BoardNode) e.nextElement();
				// Marks are cleared as each cell is visited, so only marks made by areAdjacent
				// during this walk act as turn points.
				cell.marked = false;
				if (cell.zone == 1) 
				{
					if (!areAdjacent(adjPiece, cell))  
					{
						// 回退到能与当前格子相连的转折点
						for (int i = temp.size() - 1; i > 0; i--) 
						{
							// Index 0 holds the source and is never removed; an unmarked entry is
							// dropped, and a marked one is unmarked and kept only if it touches
							// the new cell.
							BoardNode turnPoint = (BoardNode) temp.elementAt(i); 
							if (turnPoint.marked) 
							{
								turnPoint.marked = false;
								if (areAdjacent(turnPoint, cell)) 
								{
									break;  
								}
								else 
								{
									temp.removeElementAt(i);
								}
							}
							else 
							{
								temp.removeElementAt(i);
							}
						}
					}
					temp.addElement(cell); 
					adjPiece = cell;
					if (cell.equals(target)) 
					{
						break;
					}
				}
			}
	    }
	    else 
	    {
	    	temp.addElement(target); 
	    } 
	    Enumeration e = pieces.elements();
	    while (e.hasMoreElements())
	    {
	    	BoardNode cell = (BoardNode) e.nextElement();
	    	cell.marked = false;
	    } 
	    e = temp.elements();
	    while (e.hasMoreElements()) 
	    {
	    	BoardNode cell = (BoardNode) e.nextElement(); 
	    	cell.marked = false; 
	    	Logger.logInfo("p4=" + cell.x + "/p4.j=" + cell.y); 
	    } 
	    return temp;
	}

	/**
	 * True only for a zone-1 target one orthogonal step from source; a step between rows 5 and 6
	 * in columns 1 or 3 is refused, and the same cell gives false. It also marks either cell lying
	 * in rows 5 or 6 at columns 0, 2 or 4, which computeChain treats as turn points.
	 */
	private static boolean areAdjacent(BoardNode source, BoardNode target)
	{
		if (target.zone == 1)
		{
			if ((source.x == target.x) || (source.y == target.y))
			{
				if ((Math.abs(source.y - target.y) <= 1) && (Math.abs(source.x - target.x) <= 1))
				{ 
					if ((source.y == target.y) && (source.y == 1 || source.y == 3) && (source.x == 6 || source.x == 5)) 
					{
						return false; // 转折点，而非可停留点
					}
					if ((Math.abs(source.y - target.y) == 1) || (Math.abs(source.x - target.x) == 1)) 
					{
						if (((target.x == 6 || target.x == 5) && (target.y == 0 || target.y == 2 || target.y == 4))) 
						{
							target.marked = true;
						}
						if (((source.x == 6 || source.x == 5) && (source.y == 0 || source.y == 2 || source.y == 4))) 
						{
							source.marked = true;
						}
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * The loss list must exist, which reset() or getFallenPlayerPieces() ensures. Rank 1 counts
	 * toward playerMinesLost and restarts GameBoard.effectFrame, and rank 3 marks side 0 as not
	 * living and shows hint 7. The tip text comes from Piece.rankNames, with wording that differs
	 * for rank 2, rank 1 and the rest.
	 */
	public static void recordPlayerLoss(Piece target)
	{
		fallenPlayerPieces.addElement(target);
		
		if(target.rank == 1)
		{
			playerMinesLost++;
			GameBoard.effectFrame = 0;
		}
		else if(target.rank == 3)
		{
			living[0] = false;
			HintDialog.getInstance().show((byte) 7);
		}
		
		if(fallenTip == null)
		{
			fallenTip = new String();
		}
		
		if(target.rank == 2)
		{
			fallenTip = Piece.rankNames[target.rank]+" 被引爆...";
		}
		else if(target.rank == 1)
		{
			fallenTip = Piece.rankNames[target.rank]+" 被扫除...";
		}
		else
		{
			fallenTip = Piece.rankNames[target.rank]+" 英勇就义...";
		}
		fallenTipFrames = 30;
		Logger.logDebug("DieJunxieTip="+fallenTip);
	}
	
	/**
	 * Same bookkeeping for the other side, using computerMinesLost and living[1], without a tip
	 * text.
	 */
	public static void recordComputerLoss(Piece target)
	{
		fallenComputerPieces.addElement(target);
		
		if(target.rank == 1)
		{
			computerMinesLost++;
			GameBoard.effectFrame = 0;
		}
		else if(target.rank == 3)
		{
			living[1] = false;
			HintDialog.getInstance().show((byte) 7);
		}
	}
	
	public static Vector getFallenPlayerPieces()
	{
		// Created on demand, so callers get a vector even before reset().
		if(fallenPlayerPieces == null)
			fallenPlayerPieces = new Vector(2);
		return fallenPlayerPieces;
	}
	
	public static Vector getFallenComputerPieces()
	{
		if(fallenComputerPieces == null)
			fallenComputerPieces = new Vector(2);
		return fallenComputerPieces;
	}
	
	public final BoardNode[][] getCells()
	{
		// Returns the grid itself, so writes by the caller change this board.
		return cells;
	}
}
