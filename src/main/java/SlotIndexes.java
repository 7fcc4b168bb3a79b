interface SlotIndexes {
  int slot0 = GameConfig.getInstance().getActiveModel()[0];
  int slot1 = GameConfig.getInstance().getActiveModel()[1];
  int slot2 = GameConfig.getInstance().getActiveModel()[2];
  int slot3 = GameConfig.getInstance().getActiveModel()[3];
  int slot4 = GameConfig.getInstance().getActiveModel()[4];
  int slot5 = GameConfig.getInstance().getActiveModel()[5];
  int slot6 = GameConfig.getInstance().getActiveModel()[6];
  int slot7 = GameConfig.getInstance().getActiveModel()[7];
  int slot8 = GameConfig.getInstance().getActiveModel()[8];
}
