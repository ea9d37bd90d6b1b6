import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Holds one profile's progress, saves and restores it as a single 812-byte record in the named
 * record store, and drives a screen through numbered phases.
 */
public final class LinkChecker
{
  private GameLoader loader;
  private boolean visible;
  public boolean started = false;
  private boolean[] optionFlags;
  private int saved2408;
  private int saved2424;
  private int saved2360;
  private int saved2376;
  private int saved2344;
  private int saved2392;
  private int highlighted = -1;
  private int frameCount;
  private Image backdrop;
  private Image panelImage;
  private Image frameImage;
  private SpriteDecoder sprites;
  private int targetX;
  private int targetY;
  private int tickCount;
  private int homeX;
  private int homeY;
  private int saved2550;
  private GameScreen screen;
  private int phaseTicks = 0;
  private int phaseFrame = 1;
  private int stepCount;
  private int[] coords = new int[2];
  private int scrollX = 0;
  private int scrollY = 0;
  private static int baseY = 263;
  private static int delayMs = 5000;
  private int lastChoice = -1;
  private static int iconWidth = 0;
  private static int iconHeight = 0;
  private static int[] columnX = new int[2];
  private static int rowGap = 14;
  private int panelHeight;
  private int frameHeight;
  private boolean cursorVisible = false;
  private int topItem;
  private int currentItem;
  private boolean needsRedraw;
  private int previousTopItem;
  private int previousItem;
  private int[] pairFirst;
  private int[] pairSecond;
  private int saved1352 = 0;
  private int saved1432;
  private int[] statPair;
  private int saved1800;
  private int saved1656;
  private int saved1688;
  private int saved1784;
  private int saved1704;
  private int saved1720;
  private int matchKind;
  private int saved1736;
  private int saved1752;
  private int saved1864;
  private int saved1880;
  private int saved1816;
  private int saved1832;
  private int saved1368;
  private int saved1384;
  private int saved1304;
  private int saved1912;
  private int saved1624;
  private int saved1896;
  private int saved1848;
  private int saved1592;
  private int saved1464;
  private int saved1448;
  private int saved1416;
  private int saved1672;
  private int saved1640;
  private int saved1400;
  private int saved1608;
  private int saved1560;
  private int saved1576;
  private int saved1544;
  private int saved1528;
  private boolean saved1320;
  private boolean[] unlocks;
  private int saved2200;
  private int saved2168;
  private int saved2104;
  private int saved2072;
  private int saved2152;
  private int saved2120;
  private int saved2264;
  private int saved2232;
  private int saved2216;
  private int saved2040;
  private int saved2056;
  private int saved2312;
  private int saved2280;
  private int saved2296;
  private int saved2088;
  private int saved2136;
  private int saved2184;
  private int saved2248;
  private int saved2328;
  private int saved1480;
  private int saved1496;
  private int saved1512;
  private boolean saved2580;
  private boolean autoUnlock;
  private int saved2520;
  private int[] scores = new int[10];
  private int visibleRows = 8;
  private byte[] profileBytes;
  private int profileSlot;
  private RecordStore store;
  private byte[] record;
  private int pendingPhase = 0;
  private long phaseStartTime;
  private boolean returnHome;
  
  private void saveRecord()
  {
    openStore();
    
    // When profileBytes is null, nothing is written.
    if (this.profileBytes != null)
    {
      // The buffer loaded by loadRecord is reused, so whatever this method does not write (bytes 1
      // and 162, and the 48-bit gap) carries over from the stored record.
      if (this.record == null) {
        this.record = new byte[812];
      }
      // Bytes 3 to 161 hold the 159 profile bytes, so profileBytes needs at least 159 entries. The
      // bit fields begin at byte 163 (bit 1304).
      for (int i = 0; i < 159; i++) {
        this.record[(i + 3)] = this.profileBytes[i];
      }
      if (this.screen.enabled) {
        this.record[0] = 1;
      } else {
        this.record[0] = 0;
      }
      this.record[2] = ((byte)this.profileSlot);
      
      // Values are packed as bit fields starting at bit 1304, after the header bytes.
      int i = 1304;
      // Each field name gives the bit offset it is written at. The 39 sixteen-bit fields run from
      // bit 1304 to 1927, so saved1912 lands at 1912. loadRecord reads most of them back at those
      // fixed offsets, so adding, removing or reordering a write here puts every later field out
      // of line with the reader.
      i += GameLoader.writeSignedBits(i, this.record, this.saved1304, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1320 ? 1 : 0, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.statPair[1], 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1352, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1368, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1384, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1400, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1416, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1432, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1448, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1464, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1480, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1496, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1512, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1528, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1544, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1560, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1576, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1592, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1608, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1624, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1640, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1656, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1672, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1688, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1704, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1720, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1736, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1752, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.statPair[0], 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1784, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1800, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1816, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1832, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1848, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1864, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1880, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1896, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved1912, 16);
      for (int k = 0; k < 2; k++)
      {
        i += GameLoader.writeSignedBits(i, this.record, this.pairFirst[k], 16);
        i += GameLoader.writeSignedBits(i, this.record, this.pairSecond[k], 16);
      }
      // These 48 bits (1992 to 2039) are skipped, not written. They keep whatever the reused
      // buffer already held, or zeros in a new one, and the gap brings the next field to bit 2040.
      i += 48;
      i += GameLoader.writeSignedBits(i, this.record, this.saved2040, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2056, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2072, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2088, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2104, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2120, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2136, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2152, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2168, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2184, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2200, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2216, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2232, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2248, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2264, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2280, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2296, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2312, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2328, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2344, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2360, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2376, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2392, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2408, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2424, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.optionFlags[0] ? 1 : 0, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.optionFlags[1] ? 1 : 0, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.optionFlags[2] ? 1 : 0, 16);
      i += GameLoader.writeSignedBits(i, this.record, this.optionFlags[3] ? 1 : 0, 16);
      // The seven unlock flags are stored as one bit mask.
      int mask = 0;
      // Bit k of the mask is unlocks[k]. For example, with unlocks 0 and 2 set the mask is 5. Only
      // the low seven bits of the 16-bit field are used.
      for (int k = 0; k < 7; k++) {
        if (this.unlocks[k]) {
          mask |= 1 << k;
        }
      }
      i += GameLoader.writeSignedBits(i, this.record, mask, 16);
      // From here on the fields are 30 bits wide, at bits 2520, 2550, 2580 and 2610. The scores
      // therefore start at bit 2640, take 32 bits each, and end at bit 2960, byte 370 of the 812.
      i += GameLoader.writeSignedBits(i, this.record, this.saved2520, 30);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2550, 30);
      i += GameLoader.writeSignedBits(i, this.record, this.saved2580 ? 1 : 0, 30);
      i += GameLoader.writeSignedBits(i, this.record, GameLoader.mode, 30);
      for (int k = 0; k < 10; k++) {
        i += GameLoader.writeSignedBits(i, this.record, this.scores[k], 32);
      }
      // Failures are swallowed. If openStore could not open the store, store is null, the
      // resulting exception lands here, and the save is silently lost.
      try
      {
        // The profile always lives in record ID 1. On a newly created store the first addRecord
        // returns ID 1, which lets later saves and loadRecord address it by that fixed ID.
        if (this.store.getNumRecords() > 0)
        {
          this.store.setRecord(1, this.record, 0, 812);
        }
        else
        {
          this.store.addRecord(this.record, 0, 812);
        }
      }
      catch (Exception ignored) {}
      
      // Closing sets store to null, so the next openStore opens it again.
      closeStore();
    }
  }
  
  private void resetRecord()
  {
    try
    {
      // A record store this suite still has open cannot be deleted, so it is closed first. If the
      // store does not exist the delete throws, and that is ignored.
      closeStore();
      RecordStore.deleteRecordStore("WWE09RMS2d");
    }
    catch (RecordStoreException ignored) {}
    // Dropping the buffer makes the next saveRecord start from a zero-filled 812-byte array.
    this.record = null;
    clearProgress();
    initSlotTable();
  }
  
  private void loadRecord()
  {
    openStore();
    try
    {
      // A newly created, empty store has no record 1. getRecord then throws, and the catch below
      // leaves every field at its current value.
      this.record = this.store.getRecord(1);
      if (this.record != null)
      {
        // A record of any other length is treated as unusable: the store is closed and deleted,
        // and the fields keep their current values.
        if (812 != this.record.length) {
          closeStore();
          RecordStore.deleteRecordStore("WWE09RMS2d");
          this.record = null;
          return;
        }
        // i must track the same offsets as saveRecord. Most reads here use fixed offsets, but the
        // pair loop and the score loop read at i, so every skipped field still needs its
        // increment. At the pair loop i must be 1928, and at the score loop 2640.
        int i = 1304;
        this.saved1304 = GameLoader.readSignedBitsFromBytes(this.record, 1304, 16);i += 16;
        this.saved1320 = (GameLoader.readSignedBitsFromBytes(this.record, 1320, 16) > 0);
        i += 16;
        if (this.statPair != null) {
          this.statPair[1] = GameLoader.readSignedBitsFromBytes(this.record, 1336, 16);
        }
        i += 16;
        this.saved1352 = GameLoader.readSignedBitsFromBytes(this.record, 1352, 16);i += 16;
        this.saved1368 = GameLoader.readSignedBitsFromBytes(this.record, 1368, 16);i += 16;
        this.saved1384 = GameLoader.readSignedBitsFromBytes(this.record, 1384, 16);i += 16;
        this.saved1400 = GameLoader.readSignedBitsFromBytes(this.record, 1400, 16);i += 16;
        this.saved1416 = GameLoader.readSignedBitsFromBytes(this.record, 1416, 16);i += 16;
        this.saved1432 = GameLoader.readSignedBitsFromBytes(this.record, 1432, 16);i += 16;
        this.saved1448 = GameLoader.readSignedBitsFromBytes(this.record, 1448, 16);i += 16;
        this.saved1464 = GameLoader.readSignedBitsFromBytes(this.record, 1464, 16);i += 16;
        this.saved1480 = GameLoader.readSignedBitsFromBytes(this.record, 1480, 16);i += 16;
        this.saved1496 = GameLoader.readSignedBitsFromBytes(this.record, 1496, 16);i += 16;
        this.saved1512 = GameLoader.readSignedBitsFromBytes(this.record, 1512, 16);i += 16;
        this.saved1528 = GameLoader.readSignedBitsFromBytes(this.record, 1528, 16);i += 16;
        this.saved1544 = GameLoader.readSignedBitsFromBytes(this.record, 1544, 16);i += 16;
        this.saved1560 = GameLoader.readSignedBitsFromBytes(this.record, 1560, 16);i += 16;
        this.saved1576 = GameLoader.readSignedBitsFromBytes(this.record, 1576, 16);i += 16;
        this.saved1592 = GameLoader.readSignedBitsFromBytes(this.record, 1592, 16);i += 16;
        this.saved1608 = GameLoader.readSignedBitsFromBytes(this.record, 1608, 16);i += 16;
        // The value stored at bit 1624 is not read back.
        i += 16;
        this.saved1640 = GameLoader.readSignedBitsFromBytes(this.record, 1640, 16);i += 16;
        this.saved1656 = GameLoader.readSignedBitsFromBytes(this.record, 1656, 16);i += 16;
        this.saved1672 = GameLoader.readSignedBitsFromBytes(this.record, 1672, 16);i += 16;
        this.saved1688 = GameLoader.readSignedBitsFromBytes(this.record, 1688, 16);i += 16;
        this.saved1704 = GameLoader.readSignedBitsFromBytes(this.record, 1704, 16);i += 16;
        this.saved1720 = GameLoader.readSignedBitsFromBytes(this.record, 1720, 16);i += 16;
        this.saved1736 = GameLoader.readSignedBitsFromBytes(this.record, 1736, 16);i += 16;
        this.saved1752 = GameLoader.readSignedBitsFromBytes(this.record, 1752, 16);i += 16;
        if (this.statPair != null) {
          this.statPair[0] = GameLoader.readSignedBitsFromBytes(this.record, 1768, 16);
        }
        i += 16;
        this.saved1784 = GameLoader.readSignedBitsFromBytes(this.record, 1784, 16);i += 16;
        this.saved1800 = GameLoader.readSignedBitsFromBytes(this.record, 1800, 16);i += 16;
        this.saved1816 = GameLoader.readSignedBitsFromBytes(this.record, 1816, 16);i += 16;
        this.saved1832 = GameLoader.readSignedBitsFromBytes(this.record, 1832, 16);i += 16;
        this.saved1848 = GameLoader.readSignedBitsFromBytes(this.record, 1848, 16);i += 16;
        this.saved1864 = GameLoader.readSignedBitsFromBytes(this.record, 1864, 16);i += 16;
        this.saved1880 = GameLoader.readSignedBitsFromBytes(this.record, 1880, 16);i += 16;
        // The values stored at bits 1896 and 1912 are not read back.
        i += 16;
        i += 16;
        // pairFirst and pairSecond are allocated together, so a null pairFirst is taken to mean
        // both are missing.
        if (this.pairFirst == null)
        {
          this.pairFirst = new int[2];
          this.pairSecond = new int[2];
        }
        for (int j = 0; j < 2; j++)
        {
          this.pairFirst[j] = GameLoader.readSignedBitsFromBytes(this.record, i, 16);i += 16;
          this.pairSecond[j] = GameLoader.readSignedBitsFromBytes(this.record, i, 16);i += 16;
        }
        i += 48;
        this.saved2040 = GameLoader.readSignedBitsFromBytes(this.record, 2040, 16);i += 16;
        this.saved2056 = GameLoader.readSignedBitsFromBytes(this.record, 2056, 16);i += 16;
        this.saved2072 = GameLoader.readSignedBitsFromBytes(this.record, 2072, 16);i += 16;
        this.saved2088 = GameLoader.readSignedBitsFromBytes(this.record, 2088, 16);i += 16;
        this.saved2104 = GameLoader.readSignedBitsFromBytes(this.record, 2104, 16);i += 16;
        this.saved2120 = GameLoader.readSignedBitsFromBytes(this.record, 2120, 16);i += 16;
        this.saved2136 = GameLoader.readSignedBitsFromBytes(this.record, 2136, 16);i += 16;
        this.saved2152 = GameLoader.readSignedBitsFromBytes(this.record, 2152, 16);i += 16;
        this.saved2168 = GameLoader.readSignedBitsFromBytes(this.record, 2168, 16);i += 16;
        this.saved2184 = GameLoader.readSignedBitsFromBytes(this.record, 2184, 16);i += 16;
        this.saved2200 = GameLoader.readSignedBitsFromBytes(this.record, 2200, 16);i += 16;
        this.saved2216 = GameLoader.readSignedBitsFromBytes(this.record, 2216, 16);i += 16;
        this.saved2232 = GameLoader.readSignedBitsFromBytes(this.record, 2232, 16);i += 16;
        this.saved2248 = GameLoader.readSignedBitsFromBytes(this.record, 2248, 16);i += 16;
        this.saved2264 = GameLoader.readSignedBitsFromBytes(this.record, 2264, 16);i += 16;
        this.saved2280 = GameLoader.readSignedBitsFromBytes(this.record, 2280, 16);i += 16;
        this.saved2296 = GameLoader.readSignedBitsFromBytes(this.record, 2296, 16);i += 16;
        this.saved2312 = GameLoader.readSignedBitsFromBytes(this.record, 2312, 16);i += 16;
        this.saved2328 = GameLoader.readSignedBitsFromBytes(this.record, 2328, 16);i += 16;
        this.saved2344 = GameLoader.readSignedBitsFromBytes(this.record, 2344, 16);i += 16;
        this.saved2360 = GameLoader.readSignedBitsFromBytes(this.record, 2360, 16);i += 16;
        this.saved2376 = GameLoader.readSignedBitsFromBytes(this.record, 2376, 16);i += 16;
        this.saved2392 = GameLoader.readSignedBitsFromBytes(this.record, 2392, 16);i += 16;
        this.saved2408 = GameLoader.readSignedBitsFromBytes(this.record, 2408, 16);i += 16;
        this.saved2424 = GameLoader.readSignedBitsFromBytes(this.record, 2424, 16);i += 16;
        this.optionFlags[0] = (GameLoader.readSignedBitsFromBytes(this.record, 2440, 16) > 0);i += 16;
        this.optionFlags[1] = (GameLoader.readSignedBitsFromBytes(this.record, 2456, 16) > 0);i += 16;
        this.optionFlags[2] = (GameLoader.readSignedBitsFromBytes(this.record, 2472, 16) > 0);i += 16;
        
        this.optionFlags[3] = (GameLoader.readSignedBitsFromBytes(this.record, 2488, 16) > 0);i += 16;
        int j = GameLoader.readSignedBitsFromBytes(this.record, 2504, 16);
        boolean[] unlockFlags = new boolean[7];
        for (int k = 0; k < 7; k++) {
          unlockFlags[k] = ((j & 1 << k) > 0);
        }
        // The flag array is replaced rather than updated in place, so any other holder of the old
        // array keeps the old values.
        this.unlocks = unlockFlags;i += 16;
        
        this.saved2520 = GameLoader.readSignedBitsFromBytes(this.record, 2520, 30);i += 30;
        this.saved2550 = GameLoader.readSignedBitsFromBytes(this.record, 2550, 30);i += 30;
        j = GameLoader.readSignedBitsFromBytes(this.record, 2580, 30);i += 30;
        // Only a stored value of exactly 1 sets this flag, whereas the 16-bit flags above accept
        // any positive value.
        this.saved2580 = (j == 1);
        j = GameLoader.readSignedBitsFromBytes(this.record, 2610, 30);i += 30;
        
        // The mode stored at bit 2610 goes to setMode, and saveRecord writes GameLoader.mode back
        // to the same place.
        GameLoader.setMode(j);
        for (int k = 0; k < 10; k++)
        {
          this.scores[k] = GameLoader.readSignedBitsFromBytes(this.record, i, 32);
          i += 32;
        }
        // Runs only after every field, including unlocks, has been restored.
        if ((this.autoUnlock) && (this.saved2580))
        {
          applyUnlock(3);
          applyUnlock(0);
        }
      }
    }
    catch (Exception ignored) {}
    closeStore();
  }
  
  /**
   * An already open store is reused. Otherwise the existing store is opened without creating it,
   * and it is created only when it does not exist. Any other failure leaves store null.
   */
  private void openStore()
  {
    try
    {
      if (this.store == null) {
        this.store = RecordStore.openRecordStore("WWE09RMS2d", false);
      }
    }
    catch (RecordStoreNotFoundException notFound)
    {
      try
      {
        this.store = RecordStore.openRecordStore("WWE09RMS2d", true);
      }
      catch (Exception ignored) {}
    }
    catch (Exception ignored) {}
  }
  
  private void closeStore()
  {
    try
    {
      if (this.store != null)
      {
        this.store.closeRecordStore();
        this.store = null;
      }
    }
    catch (Exception ignored) {}
  }
  
  /**
   * Maps a phase to its starting frame; a phase outside 1 to 6 keeps the previous phaseFrame. The
   * phase is only queued here, and applyPhase acts on it.
   */
  private void setPhase(int phase)
  {
    if (phase == 1) {
      this.phaseFrame = 13;
    } else if (phase == 2) {
      this.phaseFrame = 22;
    } else if (phase == 3) {
      this.phaseFrame = 0;
    } else if (phase == 4) {
      this.phaseFrame = 9;
    } else if (phase == 5) {
      this.phaseFrame = 19;
    } else if (phase == 6) {
      this.phaseFrame = 17;
    }
    this.phaseTicks = 0;
    this.pendingPhase = phase;
    this.phaseStartTime = System.currentTimeMillis();
  }
  
  /**
   * Consumes the phase queued by setPhase and always clears pendingPhase to 0, so each queued
   * phase is applied at most once. Phases 2 and 3 have no action here.
   */
  private void applyPhase()
  {
    if (this.pendingPhase == 1)
    {
      this.sprites.reset();
      // The cursor and the top row start on the same item, and the previous values are set equal
      // to the current ones.
      this.currentItem = (this.topItem = countFlaggedChildren(0));
      this.previousTopItem = this.topItem;
      this.previousItem = this.currentItem;
      this.cursorVisible = true;
      this.needsRedraw = true;
      changeState(0, 0);
    }
    else if (this.pendingPhase == 4)
    {
      // Heading home needs both returnHome and a negative saved2328; otherwise the state goes to
      // 8.
      if ((this.returnHome) && (this.saved2328 < 0))
      {
        this.targetX = this.homeX;
        this.targetY = this.homeY;
        changeState(5, 336);
      }
      else
      {
        changeState(8, 480);
      }
    }
    else if (this.pendingPhase == 5)
    {
      this.sprites.reset();
      
      changeState(6, 410);
    }
    else if (this.pendingPhase == 6)
    {
      LinkChecker game = this;
      game.sprites.reset();
      
      // These resources must be loaded before the casts below read images 13, 14 and 16 from
      // resources.
      game.loader.loadResource(13);
      game.loader.loadResource(14);
      game.loader.loadResource(44);
      game.loader.loadResource(58);
      game.loader.loadResource(16);
      game.loader.loadResource(15);
      game.loader.loadResource(17);
      game.loader.loadResource(18);
      
      // The columns sit relative to loader.imageX: with imageX at 120 they start at 38 and 129.
      columnX[0] = (game.loader.imageX - 82);
      columnX[1] = (game.loader.imageX + 9);
      // rowGap and the icon size are static, so changing rowGap to 12 from its initial 14 affects
      // every instance.
      rowGap = 12;
      iconWidth = ((Image)game.loader.resources[16]).getWidth();
      iconHeight = ((Image)game.loader.resources[16]).getHeight();
      
      game.panelImage = ((Image)game.loader.resources[13]);
      game.frameImage = ((Image)game.loader.resources[14]);
      game.panelHeight = game.panelImage.getHeight();
      game.frameHeight = game.frameImage.getHeight();
      
      LinkChecker gameRef = game;
      // At most 8 rows are shown.
      if (game.visibleRows > 8) {
        gameRef.visibleRows = 8;
      }
      if (game.matchKind == 1) {
        game.changeState(6, 430);
      } else if (game.matchKind == 0) {
        // A saved1384 other than 0, 1 or 2, or a matchKind other than 0 or 1, leaves the state
        // unchanged.
        if ((game.saved1384 == 0) || (game.saved1384 == 2)) {
          game.changeState(6, 410);
        } else if (game.saved1384 == 1) {
          game.changeState(6, 415);
        }
      }
    }
    this.pendingPhase = 0;
  }
}
