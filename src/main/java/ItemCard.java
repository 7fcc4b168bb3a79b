/*
 * Item card whose type index, normally 0 to 7, selects an entry in the parallel costs,
 * descriptions and usageHints arrays. draw paints the item's icon from a sprite strip, its cost
 * beneath it through drawNumber, and a check mark when the card is chosen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemCard {
	public byte type = -1;
	private static int[] costs = {150, 200, 180, 300, 250, 320, 200, 320};
	public static final String[] descriptions = {"望远镜：用望远镜看清可行范围内棋子的军衔",
												 "扫雷器：对可行范围内的疑似地雷进行扫描，若是地雷可直接拆除",
												 "防护罩：使棋子处于无敌状态（军旗除外），但使用后不能行走，直到防护罩被摧毁",
												 "迫击炮：直接攻击行营里面的棋子敌人，行营中的棋子将不受保护，使用占用一个回合数",
												 "电报机：呼叫总部增派援兵，军衔不超过营长，安置在你可及的空位上,使用占用一个回合数",
												 "生死符：复活死去的战友，职位不能超过团长",
												 "时光机：穿越时空，获得行动权一次",
												 "空降机：将你的棋子直接空降到指定的位置，使用占用一个回合数"};
	public static final String[] usageHints = {"望远镜：先选定棋子A，在棋子A的可行范围内的选定敌军棋子B，查看B的身份",
												 "扫雷器：先选定棋子A，再选定棋子A的可行范围中可能是地雷的棋子B",
												 "防护罩：选定要上防护罩的可移动棋子A,A将处于冰冻状态，直至防护罩被击破",
												 "迫击炮：先选定棋子A，它可以攻击可行范围内任意敌军军营中的棋子",
												 "电报机：先选定救援棋子C，再选定棋子A，将棋子C放在棋子A的可行范围内即可",
												 "生死符：先选定要复活战友棋子C，再将复活的战友放在自己的营地中",
												 "时光机：先选定棋子A，此棋子可以连续走2步",
												 "空降机：先选定棋子A，再选定空降的位置，按确定完成"};
                                                 
    public ItemCard(int nType){
    	this.type = (byte)nType;
    }
    
	public final void draw(Graphics g, int x, int y, boolean isSelect, boolean isChoice){
		// Icons sit side by side 36 pixels apart, so type 3 reads the 36x35 cell starting at
		// source x 108.
		ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/prop.png"), 36 * type, 0, 36, 35, 0, x + 1, y + 1, 0);
		// A selected card draws its cost with the num1.png digit strip, otherwise num0.png.
		drawNumber(g, x + 2, y + 40, costs[type], (isSelect ? 1 : 0));
		if(isChoice){
			ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/gou.png"), x + 10, y + 30, 20);
		} 
	}
	
	public static void drawNumber(Graphics g, int x, int y, int i, int color){
		Image image;
		if((image = ImageLoader.loadCachedImage(UiResources.imageCache, new StringBuffer("/num").append(color).append(".png").toString())) == null){
				return;
		}
		int num = 0;
		// The rightmost digit is drawn 21 pixels in; zero gets one glyph of its own because the
		// loop below would draw nothing for it.
		x += 21;
		if(i == 0){
		   	 ImageDraw.drawRegion(g, image, num, 0, 6, 8, 0, x, y, 0);
		   	 return;
		}
		// digits are drawn right to left, 6px wide glyphs with a 7px step
		while (i != 0){
		     // For 320 the loop draws 0, 2 and 3 from source x 0, 12 and 18 at x+21, x+14 and x+7.
		     num = i % 10 * 6;
		     ImageDraw.drawRegion(g, image, num, 0, 6, 8, 0, x, y, 0);
		     i /= 10;
		     x -= 7;
		}
	}
	
	public final int getCost(){
		return costs[type];	
	}
}
