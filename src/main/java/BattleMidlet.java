/*
 * Entry point of the MIDlet: the constructor fills the shared `GameConfig` with screen size,
 * timing, memory and text settings. `startApp` builds the main canvas once, shows a splash screen
 * and runs the canvas on its own thread. Static accessors expose the single instance and the
 * canvas to the rest of the program.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BattleMidlet extends MIDlet {
  private static MainCanvas gameCanvas;
  private static BattleMidlet instance;
  private GameConfig config = null;

  public BattleMidlet() {
        Logger.setLevel(LogLevel.DEBUG);
    // Saved so the static `exitApp` and `getInstance` can reach this object; both depend on the
    // constructor having run.
    instance = this;
    config = GameConfig.getInstance();
    config.setHeight(320);
    config.setWidth(240);


    config.clearTouchEnabled(false);
    config.setFrameDelay(80);
    config.markBuffered(true);
    config.setMemoryLimit(300);
    config.setMobileModel(0);

    config.setAboutText("游戏名称："+
                               "军棋-速攻72小时" +
        "\n运营公司：示例游戏运营商" +
        "\n客服电话：000-00000000" +
        "\n客服邮箱：support@operator.example" +
        "\n示例游戏运营商为《军棋-速攻72小时》游戏的软件著作权人。" +
        "\n示例游戏运营商在中国大陆从事本游戏的商业运营。" +
        "\n示例游戏运营商同时负责处理本游戏运营的相关客户服务及技术支持。");
    config.setHelpText("一、操作说明：" +
        "\n  2或向上键：向上" +
        "\n  8或向下键：向下" +
        "\n  6或右键：向右" +
        "\n  4或左键：向左" +
        "\n  5或中键：确定" +
        "\n  左软键：确定/地图/出征" +
        "\n  右软键：返回/系统/道具/跳过" +
        "\n\n二、游戏说明 " +
        "\n1、棋盘：" +
        "\n (1)、行走路线包括公路线和铁路线，显示较细的是公路线，任何棋子在公路线上只能走一步，显示为粗黑的为铁路线，铁路上没有障碍时，工兵可在铁路线上任意行走，其它棋子在铁路线上只能直走或经过弧形线，不能转直角弯；" +
        "\n (2)、棋子落点包括结点、行营、两个司令部，行营是个安全岛，进入以后，敌方棋子不能吃行营中的棋子，军棋必须放在司令部中，进入任何司令部的棋子不能再移动。" +
        "\n2、棋子布局的限制：" +
        "\n 炸弹不能放在第一行，地雷只能放在最后两行，军棋只能放在司令部。" +
        "\n3、吃子规则：" +
        "\n (1)、地雷小于工兵，大于所有其他棋子；" +
        "\n (2)、司令 > 军长 > 师长 > 旅长 > 团长 > 营长 > 连长 > 排长 > 工兵；" +
        "\n (3)、炸弹与任何棋子相遇时，双方都消失。" +
        "\n4、胜负判决：" +
        "\n 最后的幸存的一方为胜家，军棋被扛、无棋可走都会被判负；");

  }

  protected void pauseApp() {
    Display gameDisplay = Display.getDisplay(this);
    gameDisplay.getCurrent();
  }

  public void startApp() {
      // `startApp` is called again after each pause, so the canvas and its thread are created only
      // on the first call.
      if (gameCanvas == null) {
          gameCanvas = new MainCanvas(this);
          MainCanvas.setScreen(new SplashScreen());
          Thread th = new Thread(gameCanvas);
          th.start();
      }

      try {
              Display gameDisplay = Display.getDisplay(this);
              // Runs on every call, so the canvas is shown again after a resume.
              gameDisplay.setCurrent(gameCanvas);

        } catch (Exception ex) {
              System.out.println("Exception " + ex);
        }
   }

  public void destroyApp(boolean unconditional) {
   }

  /**
   * `destroyApp` is empty, so exiting only tells the platform the MIDlet is finished.
   */
  public static void exitApp() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
  }

  /**
   * Null until the first `startApp`.
   */
  public static MainCanvas getGameCanvas() {
     return gameCanvas;
  }

  public static BattleMidlet getInstance() {
    return instance;
  }
}
