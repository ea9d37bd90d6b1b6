import javax.microedition.lcdui.Image;

/**
 * Per-player values live in stateValues at a base index plus the player number, 0 or 1.
 */
public final class LinkChecker
{
  private static int[] defaultValues = { GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9 };
  private int[] values = { 0, 0, 0, 0, 0, 0 };
  private int valueIndex = 0;
  private boolean isActive;
  private boolean isVisible;
  private boolean isReady;
  private int bonusOffset;
  private int bonusEnd;
  private Image barImage;
  private int counter = 0;
  private int[] stateValues;
  private int[] glyphOffsets;
  private int[] bitData;
  private static int[] fontSizes = { 6, 8, 12, 18, 26 };
  private int[] enemyCurColor = new int[12];
  private int[] enemyCurState = new int[12];
  private int[] enemyCurSpeedY = new int[12];
  private int[] enemyCurSpeedX = new int[12];
  private boolean[] enemyCurValue = new boolean[12];
  private int[] enemyCurMiss = new int[4];
  private int[] codes;
  private int[] colOffsets;
  private int[] indexA;
  private int indexACount;
  private int[] colWeights;
  private int colWeightCount;
  private boolean[] paylineDisplayed = new boolean[2];
  private boolean[] paylineBuffer = new boolean[2];
  private boolean[] collides = new boolean[2];
  private int[] rot_speed = new int[2];
  private int[] cur_team_fire = new int[2];
  private int[] changedToPortions = new int[2];
  private int[] discardPile;
  private int targetButton = -1;
  private static int lastLineDist = 0;
  private int[] enemyVPos = new int[2];
  private int[] enemyVPosMiss = new int[2];
  private int[] enemyVPosWeight = new int[2];
  private int[] enemyV0Size = new int[2];
  private int[] moveCamX = new int[2];
  private boolean[] moveLeft = new boolean[2];
  private int[] enemyPosX;
  private int[] enemyV1Size;
  private boolean[] cansave;
  private TileAnimator groupChecker;
  private int groupStartIdx = 0;
  private int groupBuffer = 1;
  private int targetScreenScale = -1;
  private boolean[] bonusFilling = new boolean[2];
  private boolean autoPlay = false;
  
  private void processRules(int player, int other, int rule)
  {
    while (rule > -1)
    {
      // each rule record starts with its branch count and condition count
      int pos = extractBits(glyphOffsets, rule * 11, 11) << 5;
      int branchCount = extractBits(bitData, pos, 4);
      pos += 4;
      int conditionCount = extractBits(bitData, pos, 5);
      pos += 5;
      boolean secondPlayer = player == 1;
      for (int branch = 0; branch < branchCount; branch++)
      {
        // Each branch takes 25 bits. At 0 is the next rule (9 bits, stored plus one so 0 gives
        // -1). At 9 is the weight (4), at 13 enemyCurSpeedX (2), at 15 enemyCurSpeedY (9, also
        // plus one), and at 24 the flag that sends the command to the other side.
        enemyCurColor[branch] = extractBits(bitData, pos + 9, 4);
        enemyCurState[branch] = (extractBits(bitData, pos, 9) - 1);
        enemyCurSpeedY[branch] = (extractBits(bitData, pos + 15, 9) - 1);
        enemyCurSpeedX[branch] = extractBits(bitData, pos + 13, 2);
        enemyCurValue[branch] = extractBits(bitData, pos + 24, 1) > 0;
        pos += 25;
      }
      int next;
      int condition = 0;
      while (true)
      {
        if (condition < conditionCount)
        {
          // Each condition takes 45 bits plus 4 bits per target.
          int amount = extractBits(bitData, pos, 4);
          pos += 4;
          int left = extractBits(bitData, pos, 8);
          pos += 8;
          int right = extractBits(bitData, pos, 15);
          pos += 15;
          boolean leftConstant = extractBits(bitData, pos, 1) > 0;
          pos++;
          if (!leftConstant)
          {
            int owner = extractBits(bitData, pos, 2);
            // Owner 0 always reads the base slot. The slot one above is read when the second
            // player meets owner 1 or the first player meets owner 2.
            boolean useOther = secondPlayer && owner == 1 || !secondPlayer && owner == 2;
            pos += 2;
            left = stateValues[(left + (useOther ? 1 : 0))];
          }
          else
          {
            // A constant operand still carries the 2-bit owner field, which is skipped so later
            // fields stay aligned.
            pos += 2;
          }
          boolean rightConstant = extractBits(bitData, pos, 1) > 0;
          pos++;
          if (!rightConstant)
          {
            int owner = extractBits(bitData, pos, 2);
            boolean useOther = secondPlayer && owner == 1 || !secondPlayer && owner == 2;
            pos += 2;
            right = stateValues[(right + (useOther ? 1 : 0))];
          }
          else
          {
            pos += 2;
          }
          int comparison = extractBits(bitData, pos, 4);
          pos += 4;
          int operation = extractBits(bitData, pos, 2);
          pos += 2;
          int action = extractBits(bitData, pos, 3);
          pos += 3;
          int targetCount = extractBits(bitData, pos, 3);
          pos += 3;
          for (int target = 0; target < targetCount; target++)
          {
            enemyCurMiss[target] = extractBits(bitData, pos, 4);
            pos += 4;
          }
          int result = -3;
          if (comparison == 2)
          {
            if (left == right) {
              result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, amount);
            }
          }
          else if (comparison == 3)
          {
            if (left != right) {
              result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, amount);
            }
          }
          else if (comparison == 11)
          {
            if (Math.abs(left) != Math.abs(right)) {
              result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, amount);
            }
          }
          else if (comparison == 0)
          {
            if (left > right) {
              result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, amount);
            }
          }
          else if (comparison == 7)
          {
            if (Math.abs(left) >= right) {
              result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, amount);
            }
          }
          else if (comparison == 1)
          {
            if (left < right) {
              result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, amount);
            }
          }
          else if (comparison == 8)
          {
            if (left >= right) {
              result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, amount);
            }
          }
          else if (comparison == 12)
          {
            if (left <= right) {
              result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, amount);
            }
          }
          else if (comparison == 4)
          {
            if ((left & right) > 0) {
              // Tests 4 and 5 pass left minus right as the amount instead of the encoded one.
              result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, left - right);
            }
          }
          else if (comparison == 5)
          {
            if ((left & right) == 0) {
              result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, left - right);
            }
          }
          else if (comparison == 6)
          {
            // Here left is a timestamp. With left 1000, curTime 1300 and right 5, 300 / 50 = 6
            // passes.
            if ((GameLoader.curTime - left) / 50 > right) {
              result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, amount);
            }
          }
          else if (comparison == 9)
          {
            if (left < -right) {
              result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, amount);
            }
          }
          else if ((comparison == 10) && (Math.abs(left) <= right))
          {
            result = updateHeadingSteer(operation, action, enemyCurColor, branchCount, enemyCurMiss, targetCount, amount);
          }
          // -1 and -2 end the chain. -3 means the condition failed or only changed weights, so the
          // next condition is read. Any other value is a branch chosen outright.
          if (result == -1)
          {
            if (stateValues[(player + 146)] > -1)
            {
              stateValues[(player + 146)] = -1;
              stateValues[(player + 66)] = 2147463647;
            }
            next = -1;
          }
          else if (result == -2)
          {
            stateValues[(player + 138)] = -1;
            stateValues[(player + 62)] = Integer.MAX_VALUE;
            stateValues[(player + 112)] = 0;
            stateValues[(player + 76)] = 0;
            bonusFilling[player] = false;
            next = -1;
          }
          else
          {
            // no decision yet: go on with the next condition
            if (result <= -1)
            {
              condition++;
              continue;
            }
            // Unlike the weighted pick below, a chosen branch with no command leaves the pending
            // rule in slot 146 as it is.
            if (enemyCurSpeedY[result] > -1)
            {
              if (enemyCurValue[result]) {
                pushCommand(other, enemyCurSpeedY[result], enemyCurSpeedX[result], true);
              } else {
                // A command naming this same rule starts a pending record of start time and rule;
                // one already pending keeps its earlier start time. Any other own-side command
                // drops the record.
                if ((enemyCurSpeedX[result] == 1) && (enemyCurSpeedY[result] == rule))
                {
                  if (stateValues[(player + 146)] == -1)
                  {
                    stateValues[(player + 66)] = GameLoader.curTime;
                    stateValues[(player + 146)] = rule;
                  }
                }
                else if (stateValues[(player + 146)] > -1)
                {
                  stateValues[(player + 146)] = -1;
                  stateValues[(player + 66)] = 2147463647;
                }
                pushCommand(player, enemyCurSpeedY[result], enemyCurSpeedX[result], true);
              }
            }
            next = enemyCurState[result];
          }
        }
        else
        {
          // all conditions checked: pick a branch by weight
          int weightSum = 0;
          for (int branch = 0; branch < branchCount; branch++) {
            if (enemyCurColor[branch] > 0) {
              weightSum += enemyCurColor[branch];
            }
          }
          // Branches set to Integer.MIN_VALUE or driven to zero or below take no part. With none
          // left the chain ends.
          if (weightSum < 1)
          {
            next = -1;
          }
          else
          {
            int roll = GameLoader.randomBelow(weightSum);
            int chosen = -1;
            // Walks down from the last branch and takes the first whose remaining sum is at or
            // below the roll. Weights 3, 0, 5 sum to 8: rolls 3..7 pick branch 2 and rolls 0..2
            // pick branch 0. The lowest positive branch always matches, so chosen is never -1
            // afterwards.
            for (int branch = branchCount - 1; (branch >= 0) && (chosen == -1); branch--) {
              if (enemyCurColor[branch] > 0)
              {
                weightSum -= enemyCurColor[branch];
                if (roll >= weightSum) {
                  chosen = branch;
                }
              }
            }
            if (enemyCurSpeedY[chosen] > -1)
            {
              if (enemyCurValue[chosen]) {
                pushCommand(other, enemyCurSpeedY[chosen], enemyCurSpeedX[chosen], true);
              } else {
                if ((enemyCurSpeedX[chosen] == 1) && (enemyCurSpeedY[chosen] == rule))
                {
                  if (stateValues[(player + 146)] == -1)
                  {
                    stateValues[(player + 66)] = GameLoader.curTime;
                    stateValues[(player + 146)] = rule;
                  }
                }
                else if (stateValues[(player + 146)] > -1)
                {
                  stateValues[(player + 146)] = -1;
                  stateValues[(player + 66)] = 2147463647;
                }
                pushCommand(player, enemyCurSpeedY[chosen], enemyCurSpeedX[chosen], true);
              }
            }
            else if (stateValues[(player + 146)] > -1)
            {
              stateValues[(player + 146)] = -1;
              stateValues[(player + 66)] = 2147463647;
            }
            next = enemyCurState[chosen];
          }
        }
        rule = next;
        // One decision is made per rule; conditions repeat only through continue.
        break;
      }
    }
  }
  
  private boolean tryMove(int bridgeIdx, int pl)
  {
    // Bridge 1 never steers under autoPlay, and no steering state is written.
    if ((bridgeIdx == 1) && (autoPlay)) {
      return false;
    }
    int cardNum = fontSizes[stateValues[(pl + 38)]] + 2 * stateValues[227];
    int level = stateValues[(pl + 150)];
    // In percent: below level 2 gives 100, level 2 gives 105, level 5 gives 110.
    int levelFactor = level < 2 ? 100 : (level * 5714 * level - level * 21714 + 1072000) / 10000;
    int scaled = levelFactor * cardNum;
    int skill = stateValues[(bridgeIdx + 22)];
    // Skill 0 gives 38 and skill 700 gives 103; above 700 it is fixed at 100.
    int skillFactor = skill > 700 ? 100 : (skill * 92698 + 38790500) / 1000000;
    setSteer(bridgeIdx, scaled * skillFactor / 100);
    return stateValues[(bridgeIdx + 130)] > 0;
  }
  
  private void updateVelocity(int bridgeIdx)
  {
    int skill = stateValues[(bridgeIdx + 22)];
    // The polynomial is truncated before multiplying: skill 100 gives 30, times 85 when slot 227
    // is 0.
    setSteer(bridgeIdx, (skill * -100 * skill + skill * 162991 + 14712400) / 1000000 * (4 * stateValues[227] + 85));
  }
  
  private void setSteer(int bridgeIdx, int cardNum)
  {
    // One roll in 40 (value 39) gives no deviation.
    int pos = GameLoader.randomBelow(40);
    int side = enemyVPosMiss[bridgeIdx] - enemyVPos[bridgeIdx];
    int middleInt = enemyV0Size[bridgeIdx] - enemyVPosWeight[bridgeIdx];
    int curV;
    if (pos == 39)
    {
      curV = 0;
    }
    else
    {
      // cardNum must not be zero. The base deviation is scaled by a 16.16 table entry and given a
      // random sign.
      curV = (FixedMath.multiply(middleInt * 7000 / (cardNum << 2) << 16, speedTable[pos]) >> 16) * (GameLoader.randomBelow(2) == 0 ? -1 : 1);
    }
    // side >>> 1 is at least 1 whenever this passes, so the division below never divides by zero.
    if (Math.abs(curV) < side >>> 1)
    {
      moveLeft[bridgeIdx] = true;
      stateValues[(bridgeIdx + 134)] = 1;
      if (Math.abs(curV) < middleInt >>> 1)
      {
        // Slot 130 is 1 only if the deviation is also within half of middleInt; tryMove and
        // tryMoveWeighted return this.
        stateValues[(bridgeIdx + 130)] = 1;
        stateValues[(bridgeIdx + 132)] = Math.abs(curV);
      }
      else
      {
        stateValues[(bridgeIdx + 130)] = 0;
        stateValues[(bridgeIdx + 132)] = (side >>> 1);
      }
      moveCamX[bridgeIdx] = ((side >>> 1) + stateValues[(bridgeIdx + 132)]);
      // Multiplied before dividing to keep precision: side 100, slot 132 at 20 and lastLineDist 10
      // give 7.
      moveCamX[bridgeIdx] *= lastLineDist;
      moveCamX[bridgeIdx] /= side;
    }
    else
    {
      moveLeft[bridgeIdx] = false;
      stateValues[(bridgeIdx + 130)] = 0;
      stateValues[(bridgeIdx + 134)] = 1;
      moveCamX[bridgeIdx] = (lastLineDist - 1);
    }
  }
  
  private boolean tryMoveWeighted(int bridgeIdx)
  {
    int power = stateValues[(bridgeIdx + 24)];
    // Power 0 and skill 0 give 6, and slot 225 at 1 makes 600. With slot 227 at 0 the steer value
    // is 85 * 600 / 100 = 510.
    int weight = (power * 245 * power + power * 40491 + 6132860 + stateValues[(bridgeIdx + 22)] * 14328 + 522388) / 1000000
        * (100 + (stateValues[225] - 1) * 12);
    setSteer(bridgeIdx, (4 * stateValues[227] + 85) * weight / 100);
    return stateValues[(bridgeIdx + 130)] > 0;
  }
  
  private static int updateHeadingSteer(int operation, int action, int[] weights, int weightCount, int[] targets, int targetCount, int amount)
  {
    // Action 1 ends the chain and action 2 ends it with a reset. Action 4 picks targets[0] as the
    // branch. Action 5 keeps only the listed branches and 3 excludes them; both then fall through
    // to the operation. Returns -3 to go on.
    if (action == 1) {
      return -1;
    }
    if (action == 2) {
      return -2;
    }
    if (action == 4) {
      return targets[0];
    }
    if (action == 5)
    {
      // keep only the listed targets
      int target = 0;
      // The target list must be in ascending order. The pointer only advances on a match, so in an
      // unsorted list any branch listed after a larger index is excluded too.
      for (int idx = 0; idx < weightCount; idx++) {
        if (targets[target] != idx) {
          weights[idx] = Integer.MIN_VALUE;
        } else if (target < targetCount) {
          target++;
        }
      }
    }
    else if (action == 3) {
      for (int idx = 0; idx < targetCount; idx++) {
        weights[targets[idx]] = Integer.MIN_VALUE;
      }
    }
    // Operation 0 adds the amount and 1 subtracts it; other values leave weights alone. weights is
    // the caller's branch array, changed in place for later conditions.
    for (int idx = 0; idx < targetCount; idx++)
    {
      int target = targets[idx];
      if (operation == 0) {
        weights[target] += amount;
      } else if (operation == 1) {
        weights[target] -= amount;
      }
    }
    return -3;
  }
  
  private void buildIndexTables()
  {
    int firstBit = -1;
    int secondBit = -1;
    int firstMask = stateValues[36];
    int secondMask = stateValues[37];
    int bit = 0;
    int mask = 1;
    // Only exact single-bit masks from 1 to 512 give a bit index; anything else leaves -1 and an
    // empty table.
    while ((mask <= 512) && ((firstBit < 0) || (secondBit < 0)))
    {
      if (mask == firstMask) {
        firstBit = bit;
      }
      if (mask == secondMask) {
        secondBit = bit;
      }
      mask <<= 1;
      bit++;
    }
    if (firstBit == -1)
    {
      indexACount = 0;
      indexA = new int[indexACount];
    }
    else
    {
      int rowStart = extractBits(colOffsets, firstBit << 3, 8);
      // Addition binds before the shift, so this is (rowStart + 10) * 8, a byte offset made into a
      // bit offset. The byte there holds the count and entries follow it, hence idx + 1 below.
      int ownPos = rowStart + 10 << 3;
      int sharedPos;
      int sharedCount;
      if (secondBit > -1)
      {
        sharedPos = extractBits(colOffsets, rowStart + secondBit << 3, 8) << 3;
        // A shared pointer of 0 means no shared list.
        sharedCount = sharedPos == 0 ? 0 : extractBits(colOffsets, sharedPos, 8);
      }
      else
      {
        sharedCount = 0;
        sharedPos = 0;
      }
      int ownCount = extractBits(colOffsets, ownPos, 8);
      // Shared entries come first, then the row's own.
      indexACount = sharedCount + ownCount;
      indexA = new int[indexACount];
      int out = 0;
      int idx = 0;
      while (idx < sharedCount)
      {
        indexA[out] = extractBits(colOffsets, sharedPos + ((idx + 1 << 3)), 8);
        idx++;out++;
      }
      idx = 0;
      while (idx < ownCount)
      {
        indexA[out] = extractBits(colOffsets, ownPos + ((idx + 1 << 3)), 8);
        idx++;out++;
      }
    }
    if (secondBit == -1)
    {
      colWeightCount = 0;
      colWeights = new int[colWeightCount];
      return;
    }
    // Same layout with the two masks' roles swapped.
    int rowStart = extractBits(colOffsets, secondBit << 3, 8);
    int ownPos = rowStart + 10 << 3;
    int sharedPos;
    int sharedCount;
    if (firstBit > -1)
    {
      sharedPos = extractBits(colOffsets, rowStart + firstBit << 3, 8) << 3;
      sharedCount = sharedPos == 0 ? 0 : extractBits(colOffsets, sharedPos, 8);
    }
    else
    {
      sharedCount = 0;
      sharedPos = 0;
    }
    int ownCount = extractBits(colOffsets, ownPos, 8);
    colWeightCount = sharedCount + ownCount;
    colWeights = new int[colWeightCount];
    int out = 0;
    int idx = 0;
    while (idx < sharedCount)
    {
      colWeights[out] = extractBits(colOffsets, sharedPos + ((idx + 1 << 3)), 8);
      idx++;out++;
    }
    idx = 0;
    while (idx < ownCount)
    {
      colWeights[out] = extractBits(colOffsets, ownPos + ((idx + 1 << 3)), 8);
      idx++;out++;
    }
  }
  
  private void handleEvent(int slot, int player, int eventId, boolean starting)
  {
    // Every event owns a 309-bit record in codes.
    int kind = readSignedBits(eventId * 309, codes, 131140, false);
    boolean bool = readSignedBits(eventId * 309, codes, 65655, false) > 0;
    if ((kind == 1) && (starting))
    {
      targetButton = slot;
      stateValues[(player + 154)] = -1;
      stateValues[(player + 152)] = -1;
      stateValues[(player + 156)] = -1;
      if (readSignedBits(eventId * 309, codes, 65630, false) == 0) {
        stateValues[(player + 112)] = 0;
      }
      clearZone(player);
      if (!autoPlay) {
        clearHistory(player);
      }
      bonusFilling[player] = false;
      if ((bool) && (targetScreenScale == -1)) {
        // Kind 1 stores (slot + 1) * 2, giving 2 or 4, which keeps it apart from kind 0, which
        // stores the slot itself.
        targetScreenScale = (slot + 1 << 1);
      }
    }
    else if ((kind == 2) && (!starting) && (targetButton == slot))
    {
      // Only the slot that claimed the button releases it.
      targetButton = -1;
      if (targetScreenScale == (slot + 1 << 1)) {
        targetScreenScale = -1;
      }
    }
    else if ((kind == 0) && (bool))
    {
      if ((starting) && (targetScreenScale == -1))
      {
        targetScreenScale = slot;
        return;
      }
      // A second start from the holding slot also releases it.
      if (targetScreenScale == slot) {
        targetScreenScale = -1;
      }
    }
  }
  
  private void handleEventAlt(int player, int other, int eventId, boolean starting)
  {
    // Stored plus one so 0 means no rule. Starting with the flag set runs the rules with the sides
    // swapped, and stopping with it clear runs them as given. Other combinations do nothing.
    int rule = readSignedBits(eventId * 309, codes, 524292, false) - 1;
    boolean bool = readSignedBits(eventId * 309, codes, 65548, false) > 0;
    if (rule > -1)
    {
      if ((starting) && (bool))
      {
        processRules(other, player, rule);
        return;
      }
      if ((!starting) && (!bool)) {
        processRules(player, other, rule);
      }
    }
  }
  
  private boolean isPhaseBoundary(int player)
  {
    return stateValues[(player + 122)] % 5 == 0;
  }
  
  private void stepState(int player, boolean paramBoolean)
  {
    int otherBridge = (player + 1) % 2;
    // The counter drops before it indexes discardPile, so it must be at least 1 on entry.
    stateValues[(player + 122)] -= 1;
    decodeCommand(player, discardPile[stateValues[(player + 122)]]);
    // Read after decodeCommand, so any value that call writes here is used.
    int eventId = stateValues[(player + 118)];
    // The own index goes in as slot and the opponent as player.
    handleEvent(player, otherBridge, eventId, false);
    handleEventAlt(player, otherBridge, eventId, false);
    collides[player] = (readSignedBits(eventId * 309, codes, 65629, false) > 0);
    collides[otherBridge] = (readSignedBits(eventId * 309, codes, 65621, false) > 0);
    if (readSignedBits(stateValues[(player + 118)] * 309, codes, 65607, false) > 0)
    {
      changedToPortions[player] = 1;
      rot_speed[player] = (enemyPosX[otherBridge] - enemyPosX[player]);
      cur_team_fire[player] = (enemyV1Size[otherBridge] - enemyV1Size[player]);
      if (stateValues[223] > stateValues[(player + 14)])
      {
        // Deltas scale by slot 14 over slot 223 in 16.16: 50 over 100 halves a delta of 40 to 20.
        int ratio = FixedMath.divide(stateValues[(player + 14)] << 16, stateValues[223] << 16);
        rot_speed[player] = FixedMath.multiply(ratio, rot_speed[player] << 16) >> 16;
        cur_team_fire[player] = FixedMath.multiply(ratio, cur_team_fire[player] << 16) >> 16;
      }
    }
    if (eventId == 91) {
      changedToPortions[player] = 0;
    }
    applyStatus(eventId, player, (player + 1) % 2);
    if (paramBoolean)
    {
      // Player 0 uses the cell at groupStartIdx and player 1 the one at groupBuffer.
      int cellId = groupChecker.cellIds[(player == 0 ? groupStartIdx : groupBuffer)];
      stateValues[(player + 154)] -= cellId;
      stateValues[(player + 152)] -= cellId;
      stateValues[(player + 156)] -= cellId;
    }
    boolean bool = readSignedBits(eventId * 309, codes, 65621, false) > 0;
    boolean bool2 = readSignedBits(eventId * 309, codes, 65629, false) > 0;
    // Set again after applyStatus and the cell adjustments, so the flags end up as the record
    // gives them.
    collides[player] = bool2;
    collides[otherBridge] = bool;
    applyRulesToPair(stateValues[(player + 118)] * 309, player, otherBridge, 1);
    paylineDisplayed[player] = (readSignedBits(eventId * 309, codes, 65658, false) > 0);
    paylineBuffer[player] = (readSignedBits(eventId * 309, codes, 65659, false) > 0);
    // Copied to the other side before events 69 to 72 clear this side's values.
    if (readSignedBits(eventId * 309, codes, 65630, false) <= 0)
    {
      paylineDisplayed[otherBridge] = paylineDisplayed[player];
      paylineBuffer[otherBridge] = paylineBuffer[player];
      cansave[player] = true;
    }
    if ((eventId >= 69) && (eventId <= 72))
    {
      paylineDisplayed[player] = false;
      paylineBuffer[player] = false;
    }
    cansave[player] = true;
  }
}
