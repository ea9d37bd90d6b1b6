import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LinkChecker{
	
	    private static int[] slotTypes = {GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9};
	    private int[] delay3 = {0, 0, 0, 0, 0, 0};
	
	    private int countA;
	    private int actionArg;
	    private int menuMode;
	    private int draws;
	    private int alertCode;
	
	    private Object currentPage;
	
	    private short[] savedSelections = new short[10];
	
	    private boolean hasRank = false,
	    				bonusActive,
	    				scrollMoved = false;
    
    private int bonusCount = 0,
    			currentSlot,
    			frameCount2,
    			frameIndex,
    			animCount,
    			queueLength,
    			menuIndex;
    
    private boolean phaseOne,
    				phaseTwo;
    
    private int[] queue,
    			  delayValues,
    			  colorTable,
    			  animIds;
    
    private byte[] recordBytes, rawBytes;
    
    private boolean flashOn = false;
    
    private GameLoader assets;
    private SpriteDecoder audio;
    private Sprite cardDeck;
    private Sprite font;
    private Image background;
    
    
    private boolean scrollLocked,
            		inGame = false,
            		autoPlay = false, 
            		active;

    
    private int[] barHeights = new int[2];
    private int[] bulletX = new int[2];
    private int[] bulletY = new int[6];
    private int[] bulletDir = new int[6];
    private int[] discardPile;
    
    private boolean[] barVisible = new boolean[2];
            
    private boolean ready;
    
    private Object[] slotValues;
    private Object[] cacheObjects;
    
    private int col;
    private int origSlot;
    private int difficulty = 1;
    private int elapsed = 0;
    private int cacheDelay;
    private int attackRounds;
    private int[] stateValues;
    private int roundGap;
    private int bitDepth = 8;
    private int[] cursorRange = new int[]{-1, 181};
    
    private int timeLimit = 400;
    private int endTimer = 0;
    private int dataIndex;

    private int currentIndex = -1;
    private int activeSlot;
    private int activeIndex = -1;
    
    private boolean paused3;
    private boolean paused2;
    
    private long lastTime;

    private int cellWidth;
    private int cellHeight;

    private int[] levelScript;

    private int mode2;
    private boolean dirtyFlag = false;
    private boolean crashed;

    private static final byte[] BYTE_TABLE;

    private int decodedValue = 0;

    private static int MAX_DELAY = 5000;
    private static int MAX_DELAY2 = 2000;
    private static int DELAY_R = 2800;
    private static int DELAY_S = 2800;
    private static int DELAY_T = 5130;
    private static int DELAY_U = 3800;

    private static int barMaxWidth = 0;
    private static int barHeight = 0;
    
    private int max;
    
    private int recordHeader;
    private static int[] lookupTable;

    
 private void handleKey(int option, int key) {
  int refresh = 1;
  if (option < bitDepth) {
   if (option == 0) {
    if (key == 6) {
     mode2--;
     // The mode cycles through 0, 1 and 2 in both directions. Each mode sets its own cursor range,
     // and the history, slots and bars are reset.
     if (mode2 < 0) {
      mode2 =2;
     }
    }
    else if (key == 7) {
     mode2++;
     if (mode2 > 2) {
      mode2 =0;
     }
    }
    if (mode2 == 0) {
     cursorRange[0] = -1;
     cursorRange[1] = 181;
    } else if (mode2 == 1) {
     cursorRange[0] = 181;
     cursorRange[1] = 181;
    } else {
     cursorRange[0] = -1;
     cursorRange[1] = -1;
    }
   
    clearHistory(1);
    clearHistory(0);
    clearSlot2(1);
    clearSlot2(0);
    barVisible[1] = false;
    barVisible[0] = false;
    
    currentIndex = -1;
    stateValues[137] = 0;
    stateValues[136] = 0;
   } else if (option == 1) {
    if (key == 8) {
     attackRounds++;
     crashed = true;
     roundGap = stateValues[25] - stateValues[24];
     roundGap = roundGap < 0 ? 0 : roundGap;
     beginRound(0);
    }
   } else if (option == 2) {
    if (key == 8) {
     attackRounds =0;
     crashed = false;
     roundGap =0;
     bonusActive = false;
     beginRound(1);
    }
   } else if (option == 3) {
    if (key == 8) {
     stateValues[0] = 100;
     stateValues[2] = 100;
     stateValues[4] = 100;
     stateValues[6] = 100;
     stateValues[8] = 100;
     stateValues[10] = 100;
     stateValues[12] = 100;
    }
   } else if (option == 4) {
    if (key == 7) {
     int level = stateValues[227];
     level ++;
     // The level wraps within 0 to 20. The seven odd state values are then rescaled from the
     // current column's fields for the new level.
     if (level > 20) {
      level = 0;
     }

     stateValues[227] = level;
    } else if (key == 6) {
     int level = stateValues[227];
     level--;
     if (level < 0) {
      level = 20;
     }

     stateValues[227] = level;
    }

    stateValues[1] = scaleValue(getTypeField(col), stateValues[227]);
    stateValues[3] = scaleValue(getSubtypeField(col), stateValues[227]);
    stateValues[5] = scaleValue(getRowField(col), stateValues[227]);
    stateValues[7] = scaleValue(getColField(col), stateValues[227]);
    stateValues[9] = scaleValue(getColorField(col), stateValues[227]);
    stateValues[11] = scaleValue(getSpeedField(col), stateValues[227]);
    stateValues[13] = scaleValue(getDelayField(col), stateValues[227]);
   } else if (option == 5) {
    if (mode2 == 2 && (key == 7 || key == 6 || key == 8)) {
     flashOn = !flashOn;
    }
   } else if (option == 6) {
    changeState(10, 616);
    fillLabels(0);
    // Options 6 and 7 change state and fill the labels themselves, so the common refresh is
    // skipped.
    refresh = 0;
   } else if (option == 7) {
    changeState(10, 616);
    fillLabels(1);
    refresh = 0;
   }

   if (refresh != 0) {
    refreshLabels();
   }
  }

 }
 
 private void loadSequence(int index) {
  int pos = this.levelScript[index + 1];
  // levelScript[index + 1] is the start position of the sequence. Each read below advances pos by
  // its field width: a 4-bit queue count, 7-bit queue entries, four 9-bit delays and a 1-bit rank
  // flag.
  this.queueLength = GameLoader.readBits(this.levelScript, pos, 4);
  ++pos;
  ++pos;
  ++pos;
  ++pos;

  for (int i = 0; i < this.queueLength; ++i) {
   this.queue[i] = GameLoader.readBits(this.levelScript, pos, 7);
   pos += 7;
  }

  this.delayValues[0] = GameLoader.readBits(this.levelScript, pos, 9);
  pos += 9;
  this.delayValues[1] = GameLoader.readBits(this.levelScript, pos, 9);
  pos += 9;
  this.delayValues[2] = GameLoader.readBits(this.levelScript, pos, 9);
  pos += 9;
  this.delayValues[3] = GameLoader.readBits(this.levelScript, pos, 9);
  pos += 9;
  this.hasRank = GameLoader.readBits(this.levelScript, pos, 1) == 1;
  pos += 1;
  this.frameCount2 = GameLoader.readBits(this.levelScript, pos, 0);

  for (int i = 0; i < this.frameCount2; ++i) {
   this.colorTable[i] = GameLoader.readBits(this.levelScript, pos, 0);
  }

  this.animCount = GameLoader.readBits(this.levelScript, pos, 2);
  pos += 2;

  for (int i = 0; i < this.animCount; ++i) {
   this.animIds[i] = GameLoader.readBits(this.levelScript, pos, 7);
   pos += 7;
  }

  // When animation ids are present, they replace the colour entries as the frames stepped through.
  if (this.animCount > 0) {
   this.scrollMoved = true;
  } else {
   this.scrollMoved = false;
  }

  if (this.scrollMoved) {
   this.frameCount2 = this.animCount;
  }

  this.frameIndex = 0;
  this.active = true;
  // Mode 1 matches the first state of the three-way mode cycle in handleKey.
  this.mode2 = 1;
  // Delays 0 and 2 start channels 0 and 1 now; delays 1 and 3 start them once phase one begins. A
  // delay of 0 starts nothing.
  if (this.delayValues[0] != 0) {
   this.pushCommand(0, this.delayValues[0], 1, true);
  }

  if (this.delayValues[2] != 0) {
   this.pushCommand(1, this.delayValues[2], 1, true);
  }

  this.phaseOne = false;
  this.phaseTwo = false;
  this.scrollLocked = false;
  if (this.scrollMoved) {
   byte[] text = this.expandTemplate(this.animIds[this.frameIndex]);
   this.drawWrappedText(null, this.font, text, 5, 5, GameLoader.screenWidth - 10, 1000, 0, 20);
  } else {
   this.drawWrappedRange(null, this.font, this.colorTable[this.frameIndex], 5, 5, GameLoader.screenWidth - 10, 1000, 0, -1, 20);
  }

 }
 
 private void updateSequence() {
  if (this.autoPlay) {
   if (!this.phaseOne) {
    // Phase one waits until both channels are aligned and state values 126 and 127 are zero. Then
    // it starts the second pair of delays.
    if (this.isAligned(0) && this.isAligned(1) && this.stateValues[126] == 0 && this.stateValues[127] == 0) {
     this.phaseOne = true;
     this.mode2 = 0;
     if (this.delayValues[1] != 0) {
      this.pushCommand(0, this.delayValues[1], 1, true);
     }

     if (this.delayValues[3] != 0) {
      this.pushCommand(1, this.delayValues[3], 1, true);
     }
    }
   } else if (!this.phaseTwo) {
    if (this.isAligned(1) && this.isAligned(0) && this.stateValues[127] == 0) {
     this.phaseTwo = true;
    }
   } else if (this.phaseTwo) {
    this.mode2 = 1;
    this.scrollLocked = this.frameIndex >= this.frameCount2;
    // After the last frame, the next sequence loads. Once bonusCount reaches the sequence count,
    // the round begins instead.
    if (this.scrollLocked) {
     ++this.bonusCount;
     if (this.bonusCount == this.levelScript[0]) {
      this.beginRound(0);
     } else {
      this.loadSequence(this.bonusCount);
     }
    } else {
     if ((this.assets.inputFlags & GameLoader.keyMaskA) > 0) {
      ++this.frameIndex;
      this.active = true;
     }

     // Input is cleared on every tick of this phase, so one key press advances exactly one frame.
     this.assets.inputFlags = 0;
    }
   }
  }

 }
 
 private void loadLevelScript() {
  try {
   DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(this.assets.getResourceName(67)));
   int available = stream.available();
   // Only whole ints are read, so any trailing 1 to 3 bytes are ignored.
   int count = available / 4;
   this.levelScript = new int[count];
   int i = 0;

   while (i < count) {
    this.levelScript[i] = stream.readInt();
    ++i;
   }

   int maxQueue = 0;
   int maxColors = 0;
   int maxAnims = 0;

   // levelScript[0] is the sequence count. Buffers are sized to the largest counts over all
   // sequences, so loadSequence can fill them for any sequence without reallocating.
   for (int seq = 0; seq < this.levelScript[0]; ++seq) {
    int pos = this.levelScript[seq + 1];
    int queueCount = GameLoader.readBits(this.levelScript, pos, 4);
    if (queueCount > maxQueue) {
     maxQueue = queueCount;
    }

    pos += 4;
    // skip the queue entries, the four delays and the rank flag
    int next = pos + queueCount * 7;
    next += 9;
    next += 9;
    next += 9;
    next += 9;
    ++next;
    int colors = GameLoader.readBits(this.levelScript, next, 0);
    if (colors > maxColors) {
     maxColors = colors;
    }

    int anims = GameLoader.readBits(this.levelScript, next, 2);
    if (anims > maxAnims) {
     maxAnims = anims;
    }
   }

   this.queue = new int[maxQueue];
   this.colorTable = new int[maxColors];
   this.animIds = new int[maxAnims];
   this.delayValues = new int[4];
   stream.close();
  } catch (Exception e) {
   ;
  }

 }
 
 private void startLevel() {
  this.loadSequence(0);
  this.cursorRange[0] = -1;
  this.cursorRange[1] = -1;
  this.setMode(2, false);
 }
 
 private void drawProgress(Graphics graphics) {
  this.fillScreen(graphics, 0);
  // difficulty is the divisor for both percent and bar width, so it must not be zero. With elapsed
  // 21 and difficulty 50, percent is 42 and the bar is 25 pixels wide.
  int percent = this.elapsed * 100 / this.difficulty;
  this.background = (Image) this.assets.getResource(12);
  if (this.background != null) {
   graphics.drawImage(this.background, this.assets.imageX, this.assets.imageY - this.assets.imageY / 4, 3);
  }

  if (this.font == null) {
   graphics.setColor(16769863);
   graphics.fillRect(0, GameLoader.screenHeight - 5, this.elapsed * GameLoader.screenWidth / this.difficulty, 5);
  } else {
   graphics.setColor(16033298);
   graphics.drawRect(this.assets.imageX - 30, this.assets.imageY + this.assets.imageY / 2 - 2, 63, 12);
   graphics.fillRect(this.assets.imageX - 30 + 2, this.assets.imageY + this.assets.imageY / 2, this.elapsed * 60 / this.difficulty, 9);
   byte[] digits;
   (digits = new byte[3])[0] = (byte) (48 + percent / 10);
   digits[1] = (byte) (48 + percent % 10);
   digits[2] = 37;
   this.drawAlignedText(graphics, this.font, digits, 0, 3, this.assets.imageX, this.assets.imageY + this.assets.imageY / 2 + 4 + 1, 3);
  }

 }
 
 private void initSlotTable() {
  // Three 53-byte slots. With no record loaded, every slot stays all zero.
  this.rawBytes = new byte[159];
  this.recordHeader = 0;
  if (this.recordBytes != null) {
   // The record's byte 2 is kept as the header, and the slot table is copied from byte 3 on, so
   // recordBytes needs at least 162 bytes.
   this.recordHeader = this.recordBytes[2];
   int i = 0;

   while (i < 159) {
    this.rawBytes[i] = this.recordBytes[i + 3];
    ++i;
   }
  }

 }
 
 private void writeSlot(int slot, byte[] data) {
  this.copySlot(slot, data, true);
 }

 private void readSlot(int slot, byte[] data) {
  this.copySlot(slot, data, false);
 }

 // Each slot is a 53-byte record; slot ids are negative, -1 being the first.
 private void copySlot(int slot, byte[] data, boolean store) {
  // Slot -1 starts at byte 0, -2 at 53 and -3 at 106, so the 159-byte table holds exactly three
  // slots.
  int base = (-slot - 1) * 53;
  int i = 0;

  while (i < 53) {
   if (store) {
    this.rawBytes[base + i] = data[i];
   } else {
    data[i] = this.rawBytes[base + i];
   }

   ++i;
  }

 }
 
 private int getSlotKind(int slot) {
  slot = (-slot - 1) * 53 + 24;
  return this.rawBytes[slot];
 }

 private void setSlotKind(int slot, int value) {
  slot = (-slot - 1) * 53 + 24;
  this.rawBytes[slot] = (byte) value;
 }

 private int getSlotFlag(int slot) {
  slot = (-slot - 1) * 53 + 23;
  return this.rawBytes[slot];
 }

 private void setSlotFlag(int slot, int value) {
  slot = (-slot - 1) * 53 + 23;
  this.rawBytes[slot] = (byte) value;
 }

 private int getSlotLevel(int slot) {
  slot = (-slot - 1) * 53 + 25;
  return this.rawBytes[slot];
 }

 private void setSlotLevel(int slot, int value) {
  slot = (-slot - 1) * 53 + 25;
  this.rawBytes[slot] = (byte) value;
 }

 /**
  * Returns the stored byte as unsigned, 0 to 255; a stored -1 comes back as 255. The other slot
  * getters return it signed.
  */
 private int getSlotByte(int slot, int offset) {
  slot = (-slot - 1) * 53 + offset;
  offset = this.rawBytes[slot];
  slot = offset;
  if (offset < 0) {
   slot = offset + 256;
  }

  return slot;
 }

 private void setSlotByte(int slot, int offset, int value) {
  slot = (-slot - 1) * 53 + offset;
  this.rawBytes[slot] = (byte) value;
 }

 private void readSlotName(int slot, byte[] name) {
  int index = -slot - 1;
  slot = 0;

  while (slot < 11) {
   // An index past either array is skipped instead of thrown, so a shorter name array receives
   // only the bytes it can hold.
   try {
    name[slot] = this.rawBytes[index * 53 + slot];
   } catch (Exception e) {
    ;
   }

   ++slot;
  }

 }

 private void writeSlotName(int slot, byte[] name) {
  int index = -slot - 1;
  slot = 0;

  while (slot < 11) {
   this.rawBytes[index * 53 + slot] = name[slot];
   ++slot;
  }

 }

 private void readSlotData(int slot, byte[] data) {
  slot = -slot - 1;
  int i = 0;

  while (i < 11) {
   data[i] = this.rawBytes[slot * 53 + 11 + i];
   ++i;
  }

 }

 private void writeSlotData(int slot, byte[] data) {
  slot = -slot - 1;
  int i = 0;

  while (i < 11) {
   this.rawBytes[slot * 53 + 11 + i] = data[i];
   ++i;
  }

 }

 /**
  * Each of the ten shorts takes two bytes from offset 33, high byte first, filling offsets 33 to
  * 52 of the slot.
  */
 private void writeSlotScores(int slot, short[] scores) {
  slot = -slot - 1;
  int i = 0;

  while (i < 10) {
   byte high = (byte) (scores[i] >> 8);
   byte low = (byte) scores[i];
   this.rawBytes[slot * 53 + 33 + (i << 1)] = high;
   this.rawBytes[slot * 53 + 33 + (i << 1) + 1] = low;
   ++i;
  }

 }

 private void readSlotScores(int slot, short[] scores) {
  slot = -slot - 1;
  int i = 0;

  while (i < 10) {
   scores[i] = (short) (this.rawBytes[slot * 53 + 33 + (i << 1)] << 8 | this.rawBytes[slot * 53 + 33 + (i << 1) + 1]);
   ++i;
  }

 }

 /**
  * Zeroes the name (0-10), data (11-21), flag (23), level (25) and the ten shorts (33-52), and
  * sets bytes 26 to 32 to 1. Byte 22 and the kind at 24 are left unchanged.
  */
 private void clearSlot(int slot) {
  slot = -slot - 1;
  int base = slot * 53;

  for (int i = 0; i < 11; ++i) {
   this.rawBytes[slot * 53 + 11 + i] = 0;
   this.rawBytes[slot * 53 + i] = 0;
  }

  this.rawBytes[base + 25] = 0;
  this.rawBytes[base + 23] = 0;

  for (int i = 0; i < 7; ++i) {
   this.rawBytes[base + 26 + i] = 1;
  }

  for (int i = 0; i < 10; ++i) {
   this.rawBytes[slot * 53 + 33 + (i << 1)] = 0;
   this.rawBytes[slot * 53 + 33 + (i << 1) + 1] = 0;
  }

 }
 
 private void updateCache() {
  if (this.currentPage != null) {
   this.restoreCache();
  } else if (this.audio.isReady()) {
   // A change sets cacheDelay to 6. While it is above 3 the card images are dropped, and the
   // frames are rendered into the cache only once it has counted down to 3 or less.
   if (this.cacheDelay <= 3) {
    this.saveCache();
   } else if (this.cardDeck != null) {
    this.cardDeck.images = null;
    System.gc();
   }
  }

  if (this.cacheDelay > 0) {
   --this.cacheDelay;
  }

 }

 private void restoreCache() {
  // The cached frames are handed back to the card deck, and the cache is cleared so the next ready
  // tick can render again.
  if (this.cardDeck != null) {
   this.cardDeck.images = (Image[]) this.currentPage;
  }

  this.currentPage = null;
  System.gc();
 }

 private void saveCache() {
  this.currentPage = this.audio.renderFrames((byte) 2);
  this.audio.setFrameValues(null);
 }
 
 /**
  * selections must hold at least ten entries.
  */
 private void applySelections(short[] selections, int unused) {
  this.resetSelections();

  for (int i = 0; i < 10; ++i) {
   this.savedSelections[i] = selections[i];
  }

  this.audio.setFrameValues(this.savedSelections);
  this.cacheDelay = 6;
 }
 
 private void adjustMenuValue(int key) {
  this.cacheDelay = 6;
  int selected = this.draws;
  int part = -1;
  boolean byIndex = false;
  // The current slot's shorts are read first and written back at the end, so the edit is stored in
  // the slot as well as applied to the frames.
  this.readSlotScores(this.currentSlot, this.savedSelections);
  if (this.actionArg == 1) {
   byIndex = true;
  }

  if (this.menuMode == 0) {
   if (selected == 0) {
    part = 2;
   } else if (selected == 1) {
    part = 8;
   } else if (selected == 2) {
    part = 9;
   }
  } else if (this.menuMode == 1) {
   if (selected == 0) {
    part = 4;
   } else if (selected == 1) {
    part = 6;
   } else if (selected == 2) {
    part = 3;
   } else if (selected == 3) {
    part = 1;
   } else if (selected == 4) {
    part = 5;
   }
  }

  if (part == -1) {
   return;
  }

  int length;
  if (byIndex) {
   length = this.audio.getIndexLength(part);
  } else {
   length = this.audio.getPartLength(part);
  }

  // Each selection packs two indices into one short, high byte and low byte. High 3 and low 5 give
  // 0x0305, or 773.
  int low = this.savedSelections[part] & 255;
  int high = this.savedSelections[part] >> 8 & 255;
  if (byIndex) {
   // Key 6 steps back and any other key steps forward, wrapping within the part's length. Stepping
   // back from 0 gives length - 1.
   low += key == 6 ? -1 : 1;
   if (low < 0) {
    low = length - 1;
   } else if (low >= length) {
    low = 0;
   }

   this.slotValues[59] = padTwoDigits(low);
  } else {
   high += key == 6 ? -1 : 1;
   if (high < 0) {
    high = length - 1;
   } else if (high >= length) {
    high = 0;
   }

   this.slotValues[58] = padTwoDigits(high);
  }

  this.decodedValue = this.audio.averageColor(part, low);
  this.slotValues[77] = new Integer(this.decodedValue);
  this.savedSelections[part] = (short) (high << 8 | low);
  this.resetSelections();
  this.audio.setFrameValues(this.savedSelections);
  this.writeSlotScores(this.currentSlot, this.savedSelections);
 }
 
}
