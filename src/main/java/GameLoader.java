import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameLoader implements Runnable
{
	
	private long lastFrameTime = -1;
	private int splashStage = 0;
	private int splashStageMax = 20;
	private int splashProgress = 0;
	
	// Tick time boost
	public boolean throttled = false;
	private int sleepBudget = 125;
	
	public GameCanvas canvas;
	private int tickCount = 0;
	
	// Embedded resources
	private short[] resOffsets, resTypes;
	private byte[] resData;
	public Object[] resources;
	private int resCount, resDataSize;
	
	// Main game thread
	private Thread gameThread;
	public boolean running;
    public boolean splashReady;
	public Display display = null;
	
	// Application area dimensions
	public static int screenWidth, screenHeight;
	public int imageX, imageY;
	public boolean stopped;
	public boolean started;
	
	public LinkChecker linkChecker;
	
	// Key Input
	public int inputFlags = 0;
	public int currentFlags = 0;
	// Animation Data
	public byte[] animData;
	public int[] animIndex;
	public int animCount, animDataSize;
	
	// Heap memory area watcher
	private Runtime runtime;
	
	// Version Number
	public byte[] versionText;
	
	public MIDlet midlet;
	
	// Performance
	private long lastTickTime;
	
	// Demo/Full game mode
	private boolean demoMode = true;
	private String demoUrl;
	
	// Default menu link URL
	private boolean gameLinkEnabled = true;
	private final String[] gameUrlKeys = {
		"GameUrl-en",
		"GameUrl-fr",
		"GameUrl-it",
		"GameUrl-de",
		"GameUrl-es"
	};
	private String[] gameUrls = new String[5];

	// Key codes
	/**
	 * Key code for the up key.
	 */
	public static int keyUp = -1;
	/**
	 * Key code for the down key.
	 */
	public static int keyDown = -2;
	/**
	 * Key code for the left key.
	 */
	public static int keyLeft = -3;
	/**
	 * Key code for the right key.
	 */
	public static int keyRight = -4;
	/**
	 * Key code for the fire key.
	 */
	public static int keyFire = -5;
	/**
	 * Key code for the first softkey.
	 */
	public static int keySoft1 = -6;
	/**
	 * Key code for the second softkey.
	 */
	public static int keySoft2 = -7;
	/**
	 * Key code for the clear key.
	 */
	public static int keyClear = -8;
	/**
	 * Key code for the back key.
	 */
	public static int keyBack = -11;
	
	/**
	 * Key code for the 0 key.
	 */
	public static int key0 = '0';
	/**
	 * Key code for the 1 key.
	 */
	public static int key1 = '1';
	/**
	 * Key code for the 2 key.
	 */
	public static int key2 = '2';
	/**
	 * Key code for the 3 key.
	 */
	public static int key3 = '3';
	/**
	 * Key code for the 4 key.
	 */
	public static int key4 = '4';
	/**
	 * Key code for the 5 key.
	 */
	public static int key5 = '5';
	/**
	 * Key code for the 6 key.
	 */
	public static int key6 = '6';
	/**
	 * Key code for the 7 key.
	 */
	public static int key7 = '7';
	/**
	 * Key code for the 8 key.
	 */
	public static int key8 = '8';
	/**
	 * Key code for the 9 key.
	 */
	public static int key9 = '9';
	/**
	 * Key code for the * key.
	 */
	public static int keyStar = '*';
	/**
	 * Key code for the # key.
	 */
	public static int keyPound = '#';
	
	private static String[][] keyNames = {
			{ "up", "navigation key up", "JOYSTICK UP", "key up" },
			{ "down", "navigation key down", "JOYSTICK DOWN", "key down" },
			{ "left", "navigation key left", "JOYSTICK LEFT", "key left" },
			{ "right", "navigation key right", "JOYSTICK RIGHT", "key right" },
			{ "fire", "select", "enter", "center select", "key select" },
			{ "soft1", "left selection key", "SOFTKEY 1", "key soft1" },
			{ "soft2", "right selection key", "SOFTKEY 2", "key soft2" },
			{ "clear", "clear key", "c" },
			{ "back" },
			{ "zero", "0", "num0", "key 0" },
			{ "one", "1", "num1", "key 1" },
			{ "two", "2", "num2", "key 2" },
			{ "three", "3", "num3", "key 3" },
			{ "four", "4", "num4", "key 4" },
			{ "five", "5", "num5", "key 5" },
			{ "six", "6", "num6", "key 6" },
			{ "seven", "7", "num7", "key 7" },
			{ "eight", "8", "num8", "key 8" },
			{ "nine", "9", "num9", "key 9" },
			{ "asterisk", "star", "*", "key star" },
			{ "pound", "hash", "#", "key pound" } 
	};
	
	// Acceleration mode ******************************************************
	// Timing
	public static int prevTime, curTime;
	public static long startTime, lastClock;
	// Modes
	public static int mode = 0;
	// Key masks
	public static int keyMaskFire = 16400;
	public static int keyMaskSoft1 = 1056;
	public static int keyMaskUp = 2049;
	public static int keyMaskDown = 131074;
	public static int keyMaskLeft = 8196;
	public static int keyMaskRight = 32776;
	// ATC keys
	public static int[] slotFlags = new int[7];
	public static int[] keyCodeMap;
	// Press, repeat and release times
	public static int[] slotPressTimes;
	private static int[] slotRepeatTimes;
	public static int[] slotReleaseTimes;
	// Slot levels
	public static byte[] slotLevels;
	// ATC/ALC flag
	public static boolean slotDirty,  slotsEnabled = false;
	// Key event cue
	private static int[] eventBuffer = new int[20];
	public static int eventWrite, eventRead;
	// Randomizer
	private static Random random = new Random();
	// End acceleration mode **************************************************
	
	public final void paint(Graphics gx) {
		
		if (lastFrameTime == -1)
		{
			lastFrameTime = System.currentTimeMillis();
			splashStage = -1;
		}
		
		if ((splashStage == -1) || ((inputFlags & 0x4000) > 0) || ((inputFlags & 0x10) > 0) || ((System.currentTimeMillis() - lastFrameTime) >= 2000L))
		{
			// Splash screen
			if (splashStage < 2)
				splashStage++;
			lastFrameTime = System.currentTimeMillis();
			inputFlags = 0;
			
			Image image = null;
			int color = 0;
			
			if (splashStage == 0)
			{
				image = (Image)getResource(10);
				color = 0xFFFFFF;
			}
			else if (splashStage == 1)
			{
				image = (Image)getResource(9);
				color = 0xFFFFFF;
			}
			else if (splashStage == 2)
			{
				image = (Image)getResource(11);
				color = 0;
			}
			
			// Each image is unloaded right after it is fetched. The local reference keeps it alive
			// for this one draw, and the next frames that need it reload it.
			unloadResource(10);
			unloadResource(9);
			unloadResource(11);
			
			gx.setColor(color);
			gx.fillRect(0, 0, GameLoader.screenWidth, GameLoader.screenHeight);
			
			if (image != null)
			{
				gx.drawImage(image, imageX, imageY, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		if (splashStage == 2)
		{
			// Loading bar
			if (splashProgress >= 5)
			{
				if (linkChecker == null)
					linkChecker = new LinkChecker(this);
				
				splashReady = linkChecker.isReady();
			}

			splashProgress++;
			// Ready once the link checker has finished loading and the bar has run its steps.
			splashReady = splashReady && splashProgress >= splashStageMax;
			
			gx.setColor(0xFFFFFF);
			// The bar width grows in proportion to progress. For example, on a 240-pixel screen at
			// step 10 of 20, it is 120 pixels wide.
			int w = splashProgress * GameLoader.screenWidth / splashStageMax;
			gx.fillRect(0, GameLoader.screenHeight - 5, w, 5);
		}
	}
	
	public GameLoader(MIDlet midlet)
	{
		throttled = false;
		
		this.midlet = midlet;

		if (runtime == null)
			runtime = Runtime.getRuntime();
        
		// Collect garbage
		System.gc();
		runtime.totalMemory();
		runtime.freeMemory();
	}
	
	/**
	 * Returns at once if already running. A restart after stop() reuses the display, key map and
	 * resources and only starts a new thread.
	 */
	public final void start()
	{
		
		if (started && !stopped)
		{
			return;
		}
		
		if (display == null)
		{
			display = Display.getDisplay(midlet);
			canvas = new GameCanvas(this);
			try
			{
				// Map key codes by key name
				for (int row = 0; row < keyNames.length; row++)
				{
					for (int mod = -70; mod < 70; mod++)
					{
						boolean found = false;
						
						String actual = null;
						try{actual = canvas.getKeyName(mod);} catch (Throwable t) {}
						
						// Compare with key names
						if (actual != null)
						{
							for (int col = 0; col < keyNames[row].length; col++)
							{
								if (keyNames[row][col] != null)
								{
									String expected = keyNames[row][col];
									
									boolean match = false;
									if (actual != null || expected != null)
									{
										if (actual == null || expected == null)
										{
										}
										else
										{
											if (actual.length() != expected.length())
											{
											}
											else
											{
												if (actual == expected) {
													match = true;
												} else {
													// Case-insensitive comparison
													match = true;
													int l = actual.length();
													for (int i = 0; i < l; i++)
													{
														char actualChar = actual.charAt(i);
														char expectedChar = expected.charAt(i);
														
														if((actualChar>='A')&&(actualChar<='Z')) {
															actualChar += 0x20;
														}
														
														if((expectedChar>='A')&&(expectedChar<='Z')) {
															expectedChar += 0x20;
														}
	
														if (actualChar != expectedChar)
														{
															match = false;
															break;
														}
													}
												}
											}
										}
									}
									else
									{
										match = true;
									}
									
									// Determine if found keyname
									if (match)
									{	
										if (row == 0) {
											keyUp = mod;
										} else if (row == 1) {
											keyDown = mod;
										} else if (row == 2) {
											keyLeft = mod;
										} else if (row == 3) {
											keyRight = mod;
										} else if (row == 4) {
											keyFire = mod;
										} else if (row == 5) {
											keySoft1 = mod;
										} else if (row == 6) {
											keySoft2 = mod;
										} else if (row == 7) {
											keyClear = mod;
										} else if (row == 8) {
											keyBack = mod;
										} else if (row == 9) {
											key0 = mod;
										} else if (row == 10) {
											key1 = mod;
										} else if (row == 11) {
											key2 = mod;
										} else if (row == 12) {
											key3 = mod;
										} else if (row == 13) {
											key4 = mod;
										} else if (row == 14) {
											key5 = mod;
										} else if (row == 15) {
											key6 = mod;
										} else if (row == 16) {
											key7 = mod;
										} else if (row == 17) {
											key8 = mod;
										} else if (row == 18) {
											key9 = mod;
										} else if (row == 19) {
											keyStar = mod;
										} else if (row == 20) {
											keyPound = mod;
										}
										found = true;
										break;
									}
								}
							}
						}
							
						// Next key
						if (found)
							break;
					}
				}
				
				// The order of this array pairs up slots with keys, so it must stay as it is.
				keyCodeMap = new int[]{keyUp,keyDown,keyLeft,keyRight,keyFire,keySoft1,key0};
				keyMaskFire = 16400;
				keyMaskSoft1 = 1056;
				keyMaskUp = 2049;
				keyMaskDown = 131074;
				keyMaskLeft = 8196;
				keyMaskRight = 32776;
			}
			catch (Exception ex)
			{
			}
			
			// Set game time start
			startTime = System.currentTimeMillis();
		}
		
		// Starts the game
		started = true;
		stopped = false;
		
		if (display != null)
			if (display.getCurrent() != canvas)
				display.setCurrent(canvas);
        // Load embedded resources
		if(resources==null) {
			splashReady = false;
			loadResources("/res");
			
			// Initialize
			String ver = midlet.getAppProperty("MIDlet-Version");
			
			if (ver == null)
				ver = "1.0.0";
			
			String rev = midlet.getAppProperty("Game-Revision");
			if (rev != null)
			{
				Integer.parseInt(rev);
				versionText = ("V. " + ver + " build " + rev).getBytes();
			}
			else
			{
				versionText = ("V. " + ver).getBytes();
			}
			
			String demo = midlet.getAppProperty("Demo-Mode");
			if (demo != null)
			{
				demo = demo.trim().toUpperCase();
				demoMode = demo.equals("TRUE");
			}
			else
				demoMode = false;
			
			if (demoMode)
				demoUrl = midlet.getAppProperty("Demo-URL");
			
			// Game link URL
			String gameLinkState = midlet.getAppProperty("GameLinkEnabled");
			if (gameLinkState != null)
			{
				gameLinkState = gameLinkState.trim().toUpperCase();
				gameLinkEnabled = gameLinkState.equals("TRUE");
			}
			else
				gameLinkEnabled = false;
			
			if (gameLinkEnabled)
			{
				// The URL array is indexed by language in the same order as gameUrlKeys.
				for (int url = 0; url < gameUrls.length; url++)
					gameUrls[url] = midlet.getAppProperty(gameUrlKeys[url]);
			}
		}
		
		// Create thread
		gameThread = new Thread(this);
		running = true;
		try
		{
			gameThread.start();
		}
		catch(Throwable e)
		{
		}
		
		GameCanvas.lastBitmask = 0;
	}
	
	/**
	 * Only the first call after a start does anything.
	 */
	public final void stop()
	{
		if ((stopped) || !(running))
		{
			return;
		}
		
		stopped = true;
		
		// Pause the game once it has finished loading
		if (linkChecker != null && linkChecker.finished)
			linkChecker.onPause();

        stopThread();
		GameCanvas.lastBitmask = 0;
		canvas.clear();
    }
    
    private void stopThread()
    {
        // Stops the game
		running = false;
		try
		{
			Thread.yield();
		}
		catch(Exception ex)
		{
		}
		gameThread = null;        
    }
	
	/**
	 * Resources are released before the thread is stopped and the display cleared, and the MIDlet
	 * is told it is destroyed last.
	 */
	public final void destroy()
	{
		linkChecker = null;
		
		for (int i = 0; i < resCount; i++)
			unloadResource(i);
		
		System.gc();
		
		stopThread();

		// Destroys the game
		if (display != null)
		{
			display.setCurrent(null);
		}	
		midlet.notifyDestroyed();
	}
	
	/**
	 * The thread loops and repaints only while it is the current gameThread, so an older thread
	 * that is still asleep when the game restarts ends instead of looping on.
	 */
	public final void run()
	{
		Thread currentThread = Thread.currentThread();
		while (running && gameThread == currentThread)
		{
			tickCount++;
			
			try
			{
				if (!stopped)
				{
					if (gameThread == currentThread)
					{
					lastTickTime = System.currentTimeMillis();
						
						Thread.yield();
                        
						if (!GameCanvas.nonDefaultSize)
							canvas.repaint(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight + GameCanvas.keySlot);
						else
                            canvas.repaint(0, 0, screenWidth, screenHeight);
					}
				}
	            if (running)
	            {
                    Thread.yield();
	            	// Enforce a minimum (adjusted) tick of 15ms
	            	lastTickTime = (System.currentTimeMillis() - lastTickTime) + 15;
	            	int sleepTime;
	            	
	            	if (throttled)
	            	{
		            	sleepTime = (int)(this.sleepBudget - lastTickTime); 
		            	if (sleepTime < 15)
		            		sleepTime = 15;
	            	}
	            	else
	            	{
	            		sleepTime = 15;
	            	}
		            Thread.sleep(sleepTime);
	            }
			}
			catch (Throwable t)
			{
				this.destroy();
			}
		}
	}
	
	// Demo/full mode
	public final boolean isDemoMode()
	{
		return demoMode;
	}
	
	public final String getDemoUrl()
	{
		return demoUrl;
	}
	
	public final boolean isGameLinkEnabled()
	{
		return gameLinkEnabled;
	}
	
	public final String getGameUrl(int langIndex)
	{
		return gameUrls[langIndex];
	}
	
	public final void openUrl(String url)
	{
		Thread t = new Thread(new UrlLauncher(this, url));
		t.start();
	}
	
	// Resources
	private void loadResources(String resPath) {
		DataInputStream dis = null;
		try {
			if(resOffsets==null) {
				dis = new DataInputStream(getClass().getResourceAsStream(resPath));
				int i;
				
				// read() returns -1 at end of stream, which turns into 255 entries here.
				if((i=dis.read())<0)
					i+=256;
				resOffsets = new short[i];
				int curs = 0;
				for(int j=0; j<i; j++) {
					int sz;
					if((sz=dis.read())<0)
						sz+=256;
					resOffsets[j] = (short)curs;
					curs+=sz;
				}
				resData = new byte[curs];
				resources = new Object[i];
				resCount = i;
				resDataSize = curs;
				dis.readFully(resData);
				resTypes = new short[i];
				for(int j=0; j<resTypes.length; j++)
				{
					resTypes[j] = (byte)dis.read();
					if(resTypes[j]<0)
						resTypes[j]+=256;
				}
				dis.close();
			}
		} catch(Throwable t) {}
    }
	
	public final String getResourceName(int i)
	{
		short off = resOffsets[i];
		int nextOff;
		if(i==(resCount-1))
			nextOff = resDataSize;
		else
			nextOff = resOffsets[i+1];
		return new String(resData, off, nextOff - off);
	}
	
	public final Object getResource(int i)
	{
		if(i >= resources.length) {
			return null;
		}
		if(resources[i]==null) {
			loadResource(i);
		}
		return resources[i];
	}

	public final void loadResource(int i)
	{
		if (resources[i] != null)
			return;
		try
		{
			String res = getResourceName(i);
			// Read type from array - only a single byte.
			byte rType = (byte)resTypes[i];
			if(rType == 0) {
				// Image
				resources[i] = Image.createImage(res);
			}
			else if(rType>=1&&rType<=5) {
				// Audio
				try
				{
					InputStream is = getClass().getResourceAsStream(res);
					String type = "";
					if (rType == 1)
						type = "audio/midi";
					else if (rType == 2)
						type = "audio/x-wav";
					else if (rType == 3)
						type = "audio/mpeg";
					else if (rType == 4)
						type = "audio/amr";
					else if (rType == 5)
						type = "audio/basic";
					resources[i] = Manager.createPlayer(is, type);
					((Player)resources[i]).realize();
					if (resources[i] != null)
		                ((Player)resources[i]).prefetch();
		            
					try {
						is.close();
					}
					catch (Throwable t) {}
					
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
			else if(rType==9) {
				// Raw bytes
				resources[i] = readResourceBytes(res);
			}
		}
		catch (Throwable t)
		{
		}
        System.gc();
	}
	
	public final void unloadResource(int i) {
		if(resources[i]!=null) {
			// Read type from array - only a single byte.
			byte rType = (byte)resTypes[i];
			try
			{
				if (rType == 9)
					((InputStream)resources[i]).close();
				else if(rType>=1&&rType<=5) {
					((Player)resources[i]).deallocate();
					((Player)resources[i]).close();
				}
			}
			catch (Exception ex)
			{ }
		}
		resources[i] = null;
	}
	
	// Embedded animation data
	public final void loadAnimData(String resourceName) {
		try {
			InputStream stream = this.getClass().
				getResourceAsStream(resourceName);
			DataInputStream dis = new DataInputStream(stream);
			// First header field is not used
			dis.readInt();
			// Total data size
			int dataSize = dis.readInt();
			// Get the offset count
			int offsets = dis.readInt();
			// Header is three ints followed by one short per entry
			int total = 12 + (offsets << 1);
			// Create arrays
			this.animData = new byte[dataSize - total];
			animIndex = new int[offsets];
			this.animCount = offsets;
			animDataSize = dataSize - total;
			// Read each animation block
			int pos = 0;
			for (int i = 0; i < offsets; i++) {
				short size = dis.readShort();
				dis.readFully(this.animData, pos, size);
				animIndex[i] = pos;
				pos += size;
			}
			// Close streams
			try {
				stream.close();
			} catch (Throwable t) { }
			try {
				dis.close();
			} catch (Throwable t) { }
		} catch (Exception ex) { }
        System.gc();
	}

	// Acceleration mode ******************************************************
	// Gets time in milliseconds since the game start
	public static int elapsedMillis() {
		return (int)(System.currentTimeMillis() - startTime);
	}
	
	// Checks to see if any slots have been held down
	public static void updateSlots() {
		// Set frame time
		prevTime = curTime - 1;
		int frameTime = GameLoader.curTime = GameLoader.elapsedMillis();
		
		if (GameLoader.slotsEnabled) {
			for (int i = 0; i < 7; i++) {
				int k = GameLoader.slotFlags[i];
				
				// Is the slot assigned?
				if (k != 0) { 
					// Was the user holding down the key?
					if ((GameCanvas.lastBitmask & k) > 0 && // The user is depressing this key...
						GameLoader.slotPressTimes[i] > GameLoader.slotReleaseTimes[i] && // Check if time is greater than previous
						GameLoader.slotPressTimes[i] > GameLoader.slotRepeatTimes[i] &&
						frameTime - GameLoader.slotPressTimes[i] > 200) {
						
						GameCanvas.incrementLevel(i, 1);
						
						GameLoader.slotRepeatTimes[i] = frameTime;
						GameLoader.slotDirty = true;
						
						// Queue the event
						GameLoader.pushEvent(i, GameLoader.slotLevels[i], 1);
					}
				}
			}
		}
	}
	// Adjusts bitmaps for selected mode and mode changers
	public static boolean setMode(int newMode) {
		GameLoader.mode = newMode;
		if (newMode == 0) {
			keyMaskFire = 16400;
			keyMaskSoft1 = 1056;
			keyMaskUp = 2049;
			keyMaskDown = 131074;
			keyMaskLeft = 8196;
			keyMaskRight = 32776;
			return true;
		}

		keyMaskFire = 32784;
		keyMaskSoft1 = 262176;
		keyMaskUp = 3073;
		keyMaskDown = 196610;
		keyMaskLeft = 8196;
		keyMaskRight = 16392;
		return false;
	}
	public static void resetSlots(boolean value) {
		for (int i = 0; i < 7; ++i)
			slotFlags[i] = 0;
		slotsEnabled = value;
		slotDirty = false;
	}
	public static void initSlots() {
		// Accelerator key timing
		slotPressTimes = new int[7];
		slotReleaseTimes = new int[7];
		slotRepeatTimes = new int[7];
		// Acceleration modes
		slotLevels = new byte[7];
		// Accelerator
		slotDirty = false;
		// Default
		resetSlots(false);
	}
	/* 
	 * Pushes a new event onto the event queue.
	 * Format:
	 * 14-10 - Key index
	 * 9,8   - Mode
	 * 7-0   - Level
	 */
	public static int pushEvent(int keyCode, int level, int mode) 
    {
		int k = 0
		| (((mode << 8) & 0x300)    /* Mode             */)	
		| ((keyCode << 10) & 0x7C00 /* Keycode          */) 
		| (level & 0xFF /* Acceleration level  */); 
		eventBuffer[eventWrite] = k;
		++eventWrite;
		if (eventWrite >= eventBuffer.length)
			eventWrite= 0;
		return k;
	}
	public static int popEvent() {
		int k;
		if (eventRead == eventWrite)
			k = -1;
		else {
			k = eventBuffer[eventRead];
			++eventRead;
			if (eventRead >= eventBuffer.length)
				eventRead = 0;
		}
		return k;
	}
	/*
	 * 15 - Logical ATC
	 * 7,6,5 - Level bits
	 * 4,3,2,1,0 - Accumulator bits
	 * 9,8 - Mode
	 * 14,13,12,11,10 - Key
	 */
	public static int packKey(int accelBits, int accelVal, int key, int mode, boolean logicalAtc) {
		int k = 0
		| (((mode << 8) & 0x300)    /* Mode             */) 
		| ((key << 10) & 0x7C00    /* Keycode          */) 
		| ((accelBits << 5) & 0xE0  /* Level            */)
		| (accelVal & 0x1F        /* Acceleration val */)
		| ((logicalAtc ? 1 : 0) << 15 & 0x8000 /* Logical ATC         */); 
		return k;
	}
	public static int bumpLevel(int key) {
		// Check acceleration and mode
		int accelBits = (key & 0xE0) >>> 5;
		int accelVal = (key & 0x1F);
		// Raise the level up to 5
		if (accelBits < 5) {
			++accelBits;
		}
		accelVal <<= 1;
		
		// Clear accumulator and acceleration bits
		accelVal = key & ~0x1F | accelVal;
		accelVal &= ~0xE0;
		accelVal |= (accelBits << 5) & 0xE0;
		return accelVal;
	}
	public static boolean sameKey(int keyA, int keyB) {
		
		// Check logical acceleration
		boolean logical = (keyB & 0x8000) > 0;
		
		if (getKeyCodeBits(keyA) != getKeyCodeBits(keyB))
			return false;
		else if (getModeBits(keyA) != getModeBits(keyB))
			return false;
		
		// Validate acceleration
		else if (logical)
			return true;
		else {
			int ak = (keyA & 0xE0) >>> 5, bk = keyA & 0x1F;
			// Verify physical acceleration by comparing accumulator with given bits
			int accelBits = (keyB & 0xE0) >>> 5;
			int accelVal = keyB & 0x1F;
			if (ak == accelBits) {
				if (bk != accelVal)
					return false;
			}
			else if (ak > accelBits) {
				// Right shift and compare
				if ((bk >> (ak - accelBits)) != accelVal)
					return false;
			}						
			// Key A has a lower level
			else
				return false;
		}				

		return true;
	}
	public static int getKeyCodeBits(int key) {
		return (key & 0x7C00) >>> 10;
	}	
	public static int getModeBits(int key) {
		return (key & 0x300) >>> 8;
	}	

	public static int randomBelow(int max)
    {
    int i = random.nextInt() >>> 1;
    if(i>(Integer.MAX_VALUE/max)*max) {
        return (int) (((long) (i%max)*max)/(Integer.MAX_VALUE-((Integer.MAX_VALUE/max)*max)+1));
    }
    return i%max;
	}
	
	/**
	 * Reads signed bits from an integer array.
	 * 
	 * @param ary the array to read bits from
	 * @param index the bit index to begin reading
	 * @param size the number of bits to read
	 * @return the bits read as an integer
	 */
	public static int readSignedBits(int[] ary, int index, int size)
    {
		if (size == 0) {
			return 0;
		}
		
		// Check range
		int subIndex = index >>> 5; // Reads integer index
		int subBits = index - (subIndex << 5); // Get remainder
		
		int offset = 0;
		int partB = 0;
		int flag = 1 << (size - 1);
		
		// Read upper bits
		if (subBits + size > 32) {
			// The number of bits that spill into the next int. For example, subBits 30 and size 4
			// gives offset 2, which leaves 2 bits in this int and 2 from the next.
			offset = ((subBits + size) - 32);
			size -= offset;
			
			// Take bits from partner and shift
			partB = ary[subIndex + 1] >>> 32 - offset;
		}
		
		// Read lower bits and bind together
		int value = ary[subIndex] << subBits >>> 32 - size << offset | partB;
		
		// Apply sign bit and convert to negative number
		if ((value&flag)>0)
			value = -(value&~flag);

		// Return result
		return value;
	}
	
	/**
	 * Reads signed bits from a byte array.
	 * 
	 * @param ary the array to read bits from
	 * @param index the bit index to begin reading
	 * @param size the number of bits to read
	 * @return the bits read as an integer
	 */
	public static int readSignedBitsFromBytes(byte[] ary, int index, int size)
    {
		int value = readUnsignedBits(ary, index, size);
		
		// Apply sign bit and convert to negative number
		int flag = (1 << (size - 1));
		if ((value&flag)>0)
			value = -(value&~flag);
		
		// Return result
		return value;
	}
	
	private static int readUnsignedBits(byte[] ary, int index, int size)
    {
		// Maximum of 32-bits
		if (size > 32) {
			return -1;
		}
		
		// Check range
		int subIndex = index / 8; // Byte index
		int subBits = index - (subIndex << 3); // Get remainder
		
		if (subIndex >= ary.length)
			return -1;
		
		int lower = 0;
		int offset = 0;
		int partB = 0;
		
		// Read upper bits
		if (subBits + size > 8) {
			offset = ((subBits + size) - 8);
			lower = size - offset;
			
			// Take bits from partner and shift
			partB = readUnsignedBits(ary, index + lower, offset);
		}
		else
			lower = size;
			
		// Read lower bits and bind together
		int value = (((unsignedByte(ary[subIndex]) << subBits)&0xFF) >>> 8- lower << offset) | partB;
		
		// Return result
		return value;
	}

	/**
	 * Reads bits from an integer array.
	 * 
	 * @param ary the array to read bits from
	 * @param index the bit index to begin reading
	 * @param size the number of bits to read
	 * @return the bits read as an integer
	 */
	public static int readBits(int[] ary, int index, int size)
    {
		if (size == 0) {
			return 0;
		}
		
		// Check range
		int subIndex = index >>> 5; // Reads integer index
		int subBits = index - (subIndex << 5); // Get remainder
		
		int offset = 0;
		int partB = 0;
		
		// Read upper bits
		if (subBits + size > 32) {
			offset = ((subBits + size) - 32);
			size -= offset;
			
			// Take bits from partner and shift
			partB = ary[subIndex + 1] >>> 32 - offset;
		}
		
		// Read lower bits and bind together
		int value = ary[subIndex] << subBits >>> 32 - size << offset | partB;
		
		// Return result
		return value;
	}

	public static int writeSignedBits(int index, byte[] data, int value, int numBits)
    {
		int sign = 0;
		
		// Apply sign bit
		if (value < 0) {
			// Raise flag
			sign = (1 << (numBits - 1));
			
			// Use absolute value
			value = Math.abs(value) | sign;
		}
		
		return writeBits(index, data, value, numBits);
	}
	
	private static int unsignedByte(byte z)
    {
		if (z < 0) {
			// Keep the high bit
			return Math.abs(z + 256) | 0x80;
		}
		return z;
	}
	
	private static int bitMask(int numBits, int index)
    {
		int mask = 0;
		
		// Create left filter
		for (int i = index; i < index + numBits; i++)
			mask |= (1 << i);
		return mask;
	}

	private static int writeBits(int index, byte[] data, int value, int numBits)
    {
		int totalBits = numBits;
		int totalWrit = 0;
		int writ = 0;
		
		int subIndex = index/8; // Byte index
		int subBits = index - (subIndex << 3); // Get remainder
		
		if (subIndex >= data.length)
			return 0;
		
		// Split at the byte boundary
		if (subBits + numBits > 8) {
			writ = ((subBits + numBits) - 8);
			numBits = 8 - subBits;
		}
		
		// Upper bits of the value, moved into place
		int shiftedValue = ((value & bitMask(numBits, totalBits - numBits)) >>> totalBits - numBits) << (8 - subBits - numBits);
		
		// Filter bits to keep
		int filter = bitMask(numBits, 8 - subBits - numBits);
		
		data[subIndex] = (byte)((unsignedByte(data[subIndex]) & ~filter) | (shiftedValue & filter));
		
		totalWrit += numBits;
		
		if (writ > 0)
			totalWrit += writeBits(index + numBits, data, value & bitMask(writ, 0), writ);
		
		// Return result
		return totalWrit;
	}
	
	public static int readInt32(byte[] z, int startIndex)
    {
		return (z[startIndex]<<24)&0xff000000|(z[startIndex+1]<<16)&0xff0000|(z[startIndex+2]<<8)&0xff00|z[startIndex+3]&0xff;
	}
	
	public static short readShort16(byte[] z, int startIndex)
    {
		return (short)(((z[startIndex]<<8)&0xff00)|z[startIndex+1]&0xff);
	}
	
	public static int readUnsignedShort(byte[] z, int startIndex)
	{
		int i = (((z[startIndex]<<8)&0xff00)|z[startIndex+1]&0xff);
		if(i<0)
			i+=65536;
		return i;
	}
	
	public static int readUnsignedByte(byte[] z, int startIndex)
	{
		int i = z[startIndex];
		if(i<0)
			i+=256;
		return i;
	}
	
	public static byte[] readResourceBytes(String resource)
    {
		byte[] bytes = null;
		try
		{
			byte[] buff = new byte[2048];
			int inc = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = resource.getClass().getResourceAsStream(resource);
			while (((inc = is.read(buff))>0))
			{
				baos.write(buff, 0, inc);
			}
			bytes = baos.toByteArray();
			try {baos.reset();} catch (Exception ex) { }
			try {baos.close();} catch (Exception ex) { }
			try {is.close();} catch (Exception ex) { }
		}
		catch (Exception e) {}
        System.gc();
		return bytes;
	}
	// End acceleration mode **************************************************
}
