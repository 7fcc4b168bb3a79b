import javax.microedition.lcdui.Graphics;

/**
 * A single shared hint box. show picks a message by id and wraps it to the screen width minus 20
 * in a TextPager, and paint then draws the panel while visible is true. hide drops the pager, so
 * the next show builds a new one.
 */
public final class HintDialog {
  private static HintDialog instance = null;
  private byte mode = 0;
  private TextPager dialog = null;
  /**
   * Indexed directly by the id passed to show. Entry 8 reads Board.stepLimit once, when the single
   * instance is created.
   */
  private String[] messages = { "确定要重新开始游戏吗？", "确定要放弃战斗吗？", "使用该道具需要先选择一个棋子。",
      "您确定访问游戏频道并退出游戏吗？", "电报机呼叫救兵必须，指定空位置。", "该子使用了道具替身，你是否选择还活着的棋子去代替牺牲？",
      "棋子摆放不符合规则,请仔细检查！", "司令被杀，司令部已经暴露！", Board.stepLimit + "步内没有打败敌人，战斗失败！", "行营中不可放棋子，请仔细检查布阵！",
      "军旗必须放在大本营，请仔细检查布阵！", "地雷必须放在底下两排，请仔细检查布阵！", "炸弹不可安置最前线，请仔细检查布阵！",
      "1>胜利条件：端掉敌人的膏药旗\n2>失败条件：军旗被敌人端掉\n按确定后开始排兵布阵,按返回选择既定阵法", "积分不足，购买失败", "重复购买，购买失败",
      "恭喜您,购买成功!", "是否把该阵型保存到存档一\n按确定保存，按返回不保存", "是否把该阵型保存到存档二\n按确定保存，按返回不保存",
      "是否把该阵型保存到存档三\n按确定保存，按返回不保存", "新手免费赠送一款道具：空降飞机", "在新游戏开始前，先学习下道具的使用方法吧：在“菜单”选项中选择“道具”就可以使用道具栏里的各种道具了",
      "在选中道具时，要仔细阅读道具的使用说明哦，左右移动选择道具，按确定选中道具", "请移动左右光标，先选中一个道具！", "很好！你已经选择了空降飞机，下面选中你准备空降的棋子",
      "真棒！你已经选择了准备空降的棋子，下面为你棋子选中一个空位落脚点吧", "太棒了！你已经基本学会了道具的使用，下面开始激烈的战斗吧！", "您必须找到一个空位，空降任务才能顺利完成！加油吧！",
      "确定要返回到主菜单吗？" };
  public boolean visible = false;

  private HintDialog() {
    visible = false;
  }

  public final void paint(Graphics graphics, int x, int y) {
    // The panel top sits 152 pixels (19 + 133) above the bottom of the screen.
    int top = GameConfig.getInstance().getHeight() - 19 - 133;
    if (visible) {
      UiResources.drawBackground(graphics);
      ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(UiResources.imageCache, "/infobg.png"), 0, top,
          0);
      if (dialog != null) {
        // The colour is reset to 0 here on every frame, whatever show left it at.
        dialog.setColor(0);
        dialog.setPosition(10, top + 20);
        dialog.paint(graphics);
        dialog.setAlignCenter(2);
      }
      // Mode 2 passes noLabel as the second status-bar label, while every other mode shows
      // labelOne.
      if (mode == 2) {
        UiResources.drawStatusBars(graphics, UiResources.labelZero, UiResources.noLabel);
      } else {
        UiResources.drawStatusBars(graphics, UiResources.labelZero, UiResources.labelOne);
      }
    }
  }

  public final void show(byte messageId) {
    mode = messageId;
    if (dialog == null) {
      dialog = new TextPager();
    }
    // message 17 picks its text relative to the board's current state value
    if (messageId == 17) {
      // With formationIndex 100, 101 or 102, the index becomes 17, 18 or 19, which are the three
      // save-slot prompts.
      dialog.wrapText(messages[messageId + Board.formationIndex - 100], Fonts.plainFont, 0, 0, GameConfig.getInstance().getWidth() - 20, 115, 0);
    } else {
      dialog.setColor(0);
      dialog.wrapText(messages[messageId], Fonts.plainFont, 0, 0, GameConfig.getInstance().getWidth() - 20, 115, 0);
    }
    dialog.setColor(16777215);
    visible = true;
  }

  public final void hide() {
    visible = false;
    if (dialog != null) {
      dialog.reset();
    }
    dialog = null;
  }

  public final byte getMode() {
    return mode;
  }

  public static HintDialog getInstance() {
    if (instance == null) {
      instance = new HintDialog();
    }
    return instance;
  }
}
