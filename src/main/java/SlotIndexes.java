/**
 * Key and slot codes, read once from `GameConfig`'s active model array (indices 0 to 8) when the
 * interface is initialized, so later model changes are not reflected.
 */
interface SlotIndexes {
  int upKey = GameConfig.getInstance().getActiveModel()[0];
  int downKey = GameConfig.getInstance().getActiveModel()[1];
  int leftKey = GameConfig.getInstance().getActiveModel()[2];
  int rightKey = GameConfig.getInstance().getActiveModel()[3];
  int fireKey = GameConfig.getInstance().getActiveModel()[4];
  int leftSoftKey = GameConfig.getInstance().getActiveModel()[5];
  int rightSoftKey = GameConfig.getInstance().getActiveModel()[6];
  int slot7 = GameConfig.getInstance().getActiveModel()[7];
  int slot8 = GameConfig.getInstance().getActiveModel()[8];
}
