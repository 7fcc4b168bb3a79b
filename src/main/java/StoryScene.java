/*
 * Plays a two-speaker cutscene: storyLines holds pairs, the even entry spoken by the first speaker
 * and the odd entry the reply. start clamps the story id, resets the phase and wraps both lines
 * into TextPagers. Each paint then advances a phase machine: phase 0 slides the first speaker in,
 * phase 1 shows its text until advance is called, phase 2 slides the second speaker in, and phase
 * 3 onward shows the reply. isFinished reports true once the second slide ends, and reset drops
 * the pagers and cached images.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class StoryScene {
	private Hashtable cache = new Hashtable(3);
	private int width = 0;
	private TextPager titlePanel = null;
	private TextPager textPanel = null;
	private int storyIndex = 0;
	/**
	 * Runs between 0 and width; both speakers' x positions are derived from it.
	 */
	private int slideOffset = 0;
	private int phase = 0;
	private int gateIndex = 0;
	private int faceIndex = 0;
	private final String[] storyLines = {"根据最新前线消息，德军占领了库尔斯克。那里是重要的物资中转站！我限你三日内，将库尔斯克飘起我军的旗帜！",
										 "是，属下领命！", 
										 "现在是敌人防守最薄弱的时间，我们趁机进攻，务必在上午前攻下工厂，形成有力的防御点！",
										 "传令下去，都给我打起十二分精神来密切注意周围的环境！",
										 "根据探子的情报，前方只有小片德军把守，不成气候！一锅端了！",
										 "真是废物！竟然让那群跳梁小丑给攻破了！", 
										 "大家要注意了，前方是德军聚集点之一，这里危险更大！",
										 "胜利终究是属于我们，我们要统一世界！！！",
										 "看到前面那所仓库了吗，里面囚禁了不少我们的同胞，现在要救出他们！",
										 "让那群人老实点，谁敢违背我的意志，就地枪决！",
										 "情况不妙，前方德军部署了大量的碉堡。一定更加谨慎！",
										 "原本的局势对我们非常有利，这一次我们无论如何都不能失败！",
										 "现在德军正在空头物资，我们势必要破坏！",
										 "这场战争消耗了不少物资，这一次补给真是及时！",
										 "弟兄们加把劲，将这群屠夫赶出去！",
										 "我们倾注大量心血攻下的要塞据点，就这样被收走大半，真是……",
										 "前方是德军的军械临时维修点，迅速攻下！",
										 "简直就是天大的笑话，竟然被反攻，不可饶恕！",
										 "前方就是德军的临时总部了！我们的兄弟没有白白牺牲！",
										 "我已经申请了坦克部队的调用权，在坚持会！",
										 "在坚持下同志们，我们的大部队已经接近库尔斯克，预计26日，凌晨4:00到达战区！",
										 "有参谋这句话我就放心了，无论如何我们都会死守库尔斯克。"};

	public StoryScene() {
		this.width = GameConfig.getInstance().getWidth();
		GameConfig.getInstance();
	}

	private void drawCommander(Graphics g, boolean isCommander) {
		int x = 0;

		if (isCommander) {
			// The first speaker sits at width minus slideOffset: on a 240-wide screen phase 0
			// gives x 190, 140, 90, 40, then 0 once the offset clamps to 240.
			x = this.width - this.slideOffset;
			ImageDraw.drawImage(g, ImageLoader.loadCachedImage(this.cache, "/d_wg.png"), x, 100, 0);
			ImageDraw.drawImage(g, ImageLoader.loadCachedImage(this.cache, "/d_wg.png"), x, 123, 0);
			ImageDraw
					.drawRegion(g, ImageLoader.loadCachedImage(this.cache, "/d_name.png"), 0, 13 * this.gateIndex, 55,
							13, 0, (this.width >> 1) + 30 + x, 106, 17);
			// Anchor 36 is LEFT|BOTTOM, so the portrait's bottom edge rests on y 123.
			ImageDraw.drawImage(g, ImageLoader.loadCachedImage(this.cache, new StringBuffer("/n").append(this.gateIndex)
					.append(".png").toString()), x, 123, 36);
		} else {
			// As phase 2 lowers slideOffset from width to 0, this speaker moves in from the right
			// edge, and the portrait's RIGHT|BOTTOM anchor at x + width keeps it flush with the
			// sliding frame.
			x = this.slideOffset;
			ImageDraw.drawImage(g, ImageLoader.loadCachedImage(this.cache, "/d_wg.png"), x, 265, 0);
			ImageDraw.drawImage(g, ImageLoader.loadCachedImage(this.cache, "/d_wg.png"), x, 288, 0);
			ImageDraw
					.drawRegion(g, ImageLoader.loadCachedImage(this.cache, "/d_name.png"), 0, 13 * this.faceIndex, 55,
							13, 0, (this.width >> 1) - 30 + x, 271, 17);
			ImageDraw.drawImage(g, ImageLoader.loadCachedImage(this.cache, new StringBuffer("/n").append(this.faceIndex)
					.append(".png").toString()), x + this.width, 288, 40);
		}
	}

	public final void paint(Graphics g) {
		ImageDraw.drawImage(g, ImageLoader.loadCachedImage(this.cache, "/jqbg.png"), 0, 0, 0);
		ImageDraw.drawImage(g, ImageLoader.loadCachedImage(this.cache, "/d_lan.png"), 0, 65, 36);
		// Story 0 shows no gate label; story 3 reads row 2 of gate.png at source y 26.
		if (this.storyIndex != 0) {
			ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(this.cache, "/gate.png"), 0, 13 * (this.storyIndex - 1),
					44, 13, 0, this.width >> 1, 56, 33);
		}

		switch (this.phase) {
		case 0:
			this.slideOffset += 50;
			if (this.slideOffset >= this.width) {
				this.phase++;
				this.slideOffset = this.width;
				// Phase 1 never changes inside paint, so the text stays up until advance moves it
				// on.
				this.titlePanel.startReveal((byte) 2);
				this.titlePanel.setAutoAdvance(true);
			}
			drawCommander(g, true);
			break;
		case 1:
			drawCommander(g, true);
			this.titlePanel.paint(g);
			break;
		case 2:
			this.slideOffset -= 50;
			// The test is below zero, so the offset overshoots by one step before being clamped to
			// 0.
			if (this.slideOffset < 0) {
				this.phase++;
				this.slideOffset = 0;
				this.textPanel.startReveal((byte) 2);
				this.textPanel.setAutoAdvance(true);
			}
			drawCommander(g, true);
			drawCommander(g, false);
			break;
		case 3:
			this.textPanel.paint(g);
			drawCommander(g, false);
			break;
		// Phases 4 and 5 keep drawing the reply while the counter flips between them each frame.
		default:
			this.textPanel.paint(g);
			drawCommander(g, false);
			if (this.phase > 4)
				this.phase = 4;
			else {
				this.phase++;
			}
		}
		// Drawn last so the status bars sit on top of the scene.
		UiResources.drawStatusBars(g, UiResources.labelFive, UiResources.labelTen);
	}

	public final boolean isFinished() {
		// True from the frame the second slide finishes.
		if (this.phase >= 3)
			return true;
		return false;
	}

	public final void reset() {
		// Nulling the pagers makes the next start build new ones.
		this.titlePanel = null;
		this.textPanel = null;

		this.cache.clear();
	}

	public final void start(int storyId) {
		if (storyId < 0)
			storyId = 0;
		if (storyId >= this.storyLines.length / 2)
			storyId = this.storyLines.length / 2 - 1;
		this.slideOffset = 0;
		this.storyIndex = storyId;
		this.phase = 0;

		if (this.titlePanel == null) {
			this.titlePanel = new TextPager();
			this.textPanel = new TextPager();
		}
		this.titlePanel.wrapText(this.storyLines[(this.storyIndex << 1)], Fonts.plainFont, 10, 130, this.width - 20,
				150, 0);
		// 16777215 is 0xFFFFFF, white text.
		this.titlePanel.setColor(16777215);
		this.textPanel.wrapText(this.storyLines[(this.storyIndex << 1) + 1], Fonts.plainFont, 10, 135, this.width - 20,
				100, 0);
		this.textPanel.setColor(16777215);

		// gateIndex picks the first speaker's name row and image: 10 for story 0, 0 otherwise;
		// faceIndex follows the story id except that story 10 maps to 0.
		this.gateIndex = storyId == 0 ? 10 : 0;

		this.faceIndex = storyId == 10 ? 0 : storyId;
	}

	public final int getStoryIndex() {
		return this.storyIndex;
	}

	/**
	 * Moves the phase machine on by hand, for example from 1 to 2 to start the second slide.
	 */
	public final void advance() {
		this.phase++;
	}
}
