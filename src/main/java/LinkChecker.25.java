import javax.microedition.rms.RecordStore;

public final class LinkChecker
	{
	private int[] slotValues2=
	{
	0,0,0,0,0,0
	};

	private boolean isLocked;

	private boolean visible;

	private int selection;

	private int currentIndex=-1;

	private static int DELAY_T = 0x1402;

	private boolean dirtyFlag=false;

	private boolean inGame=false;

	private int[] endX=new int[2];

	private int[] lengths=new int[2];

	private Sprite cardDeck;


	private long startTime;

	private long lastTime;

	private Object[] slotValues;
	private int alertCode;

	private Object[] cacheObjects;

	private static final byte[] BYTE_TABLE;

	private byte[][] byteTables;

	private short[] effectCodes=new short[10];

	private int auxCK;

	private Object currentPage;

	private RecordStore recordStore;

	private static int[] iconIds;

	private static int[][] patterns;
	private int[] expected;

	private int dataIndex;

	private int col;

	private int boardWidth;

	private int iconIndex;

	private int[] fieldIds;

	private static int[] slotTypes=
	{
	GameLoader.keyStar, GameLoader.keyPound, GameLoader.key2, GameLoader.key0, GameLoader.key0, GameLoader.key9
	};

	private short[] readSlots(int slot)
		{
		if (slot<0)
			{
			short[] ss=new short[10];
			readSlotScores(slot, ss);
			return ss;
			}
		short[] ss=new short[10];
		// Each entry joins a low byte with a second read shifted into the high byte; the cast
		// keeps 16 bits.
		ss[7]=(short) (readPacked(slot, 97, 0)|(readPacked(slot, 115, 1)<<8));
		ss[2]=(short) (readPacked(slot, 84, 2)|(readPacked(slot, 103, 0)<<8));
		ss[8]=(short) (readPacked(slot, 86, 2)|(readPacked(slot, 103, 3)<<8));
		ss[9]=(short) (readPacked(slot, 88, 2)|(readPacked(slot, 106, 3)<<8));
		ss[6]=(short) (readPacked(slot, 90, 4)|(readPacked(slot, 109, 2)<<8));
		ss[4]=(short) (readPacked(slot, 94, 2)|(readPacked(slot, 111, 2)<<8));
		ss[3]=(short) (readPacked(slot, 96, 1)|(readPacked(slot, 113, 2)<<8));
		ss[1]=(short) (readPacked(slot, 97, 2)|(readPacked(slot, 116, 3)<<8));
		ss[0]=(short) (readPacked(slot, 99, 0)|(readPacked(slot, 119, 3)<<8));
		ss[5]=(short) (readPacked(slot, 99, 4)|(readPacked(slot, 122, 1)<<8));
		return ss;
		}

	private static byte[] padTwoDigits(int value)
		{
		StringBuffer sb=new StringBuffer();
		// Single digits get a leading zero, so 7 becomes "07"; 100 stays "100".
		sb.append(value<10?"0":"");
		sb.append(value);
		return sb.toString().getBytes();
		}

	private void generate(int slot)
		{
		int slotFlag=getSlotFlag(slot);

		// Hands out auxCK points one at a time over the seven entries of this slot flag's pattern,
		// starting at a random offset.
		while (auxCK > 0)
			{
			boolean wrapped=false;
			int start=randomBelow(7);

			for (int i=0; i<start+7; i++)
				{
				int idx=i;
				if (auxCK <= 0)
					break;

				int value=getSlotByte(slot, patterns[slotFlag][idx%7]);

				// skip entries that are full, wrapping around until back at the start
				while (value >= 100||wrapped)
					{
					idx++;
					if (idx==start+7)
						idx=0;
					if (idx==i)
						{
						wrapped = true;
						break;
						}
					value=getSlotByte(slot, patterns[slotFlag][idx%7]);
					}

				if (wrapped)
					{
					// The scan came back to its starting index without finding an entry below 100,
					// so the leftover points are dropped and the outer loop ends.
					auxCK=0;
					continue;
					}

				// Raises the chosen entry by one, spending one of the remaining auxCK points.
				setSlotByte(slot, patterns[slotFlag][idx%7], value + 1);
				auxCK--;
				}
			}

		// Runs after distribution, so auxCK is 0 here and every entry gets the blank suffix and
		// line 96.
		buildStrings(slot);
		isLocked=true;
		}

	private void buildStrings(int slot)
		{
		byte[] spaceBytes=
		{
		32
		};

		for (int i=0; i<7; i++)
			{
			int value=getSlotByte(slot, i + 26);

			// 构建基础字符串
			byte[] base;
			// Entries that differ from expected[i] get the slotValues[74] marker in front.
			if (expected[i] == value)
				{
				base = spaceBytes;
				}
			else
				{
				base = concat((byte[]) slotValues[74], spaceBytes);
				}
			base = concat(base, padTwoDigits(value));

			// 追加动态处理字符串
			byte[] dynamic;
			// The slotValues[75] marker is shown only while points remain and the entry is below
			// 100.
			if (auxCK > 0 && getSlotByte(slot, i + 26) < 100)
				dynamic = concat(spaceBytes, (byte[]) slotValues[75]);
			else
				dynamic = concat(spaceBytes, spaceBytes);

			byte[] result = concat(base, dynamic);

			slotValues[i + 58] = result;
			}

		slotValues[46]=readLine(264);
		slotValues[66]=padTwoDigits(auxCK);

		if (auxCK>0)
			{
			slotValues[57]=readLine(114);
			}
		else
			{
			slotValues[57]=readLine(96);
			}
		}

	private void refreshDisplay()
		{
		if ((iconIndex< 0)||(iconIndex>= 9))
			{
			iconIndex = 0;
			}
		slotValues[47]=getColBytes(dataIndex);

		slotValues[48]=getColBytes(col);

		byteTables[33]=readLine(iconIds[iconIndex]);

		byteTables[34]=readLine(readSignedBits(boardWidth*56, fieldIds, 524309, false));

		slotValues[51]=expandTemplate(50);
		}

	private static byte[] concat(byte[] a, byte[] b)
		{
		if (a==null||b==null)
			{
			return null;
			}
		byte[] c=new byte[a.length+b.length];
		int pos=0;
		for (int i=0; i<a.length; i++)
			c[pos++] = a[i];
		for (int i=0; i<b.length; i++)
			c[pos++] = b[i];
		return c;
		}

	private static int scaleValue(int value, int level)
		{
		// value*(level+1)*5/100, e.g. value 200, level 1 gives 20.
		return value*100*((level+1)*5)/10000;
		}

	private static boolean containsLetters(byte[] data, int start, int length)
		{
		boolean found = false;
		for (int i = 0; i < length; i++)
			{
			// The 65–122 range also counts the six punctuation bytes between 'Z' and 'a'.
			if (data[i] >= 65 && data[i] <= 122)
				{
				found = true;
				break;
				}
			}
		return found;
		}
	}
