import javax.microedition.lcdui.Image;

/**
 * Decodes a packed sprite resource into lookup tables and renders each image into a shared ARGB
 * buffer, one Image per entry.
 */
public final class SpriteDecoder
{
	// Class variables
	private byte[] bitstream = null;							// Packed part headers and pixel data
	private short[] frameData = null;
	private short[] glyphIds = null;							// Glyph ids per frame
	private int[] frameOffsets = null;							// Per-frame offsets into glyphIds
	private int glyphIdCount = 0;
	private int frameCount = 0;									// Parsed in
	private int width = 0;											// Parsed in
	private int[] pixelBuffer = null;								// Image buffer
	private int[] entries = null;                          // <glyph id: 12, x: 10, y: 10>
	private int[] entryOffsets = null;							// Per-image offsets into entries
	private int entryCount = 0;
	private int imageCount = 0;
	private int[] partData = null;            						// <part: 18, dx: 7, dy: 7>
	private int[] partOffsets = null;							// Glyph Part Offsets
	private int partDataCount = 0;
	private int partTableLength = 0;
	private byte[] indexBytes = null;							// Palette selections per glyph
	private int[] indexOffsets = null;							// Idx Offsets
	private int indexByteCount = 0;
	private int indexCount = 0;
	private short[] glyphValues = null;
	private int[] palette = null;									// Image Palette <ARGB>
	private int[] paletteOffsets = null;						// Palette Offsets
	private int paletteSize = 0;
	private int paletteOffsetCount = 0;
	private LevelData resources = null;
	private byte colorType;
	private int[] extra;
	private boolean loaded;

	// Public methods
	// Average colour of a frame's palette, brightened if dark
	public final int averageColor(int frame, int selection)
	{
		// Get the index of the frame
		int index = frameOffsets[frame];
		int glyphId = glyphIds[index];

		// Get the palette offset
		int paletteIndex = indexBytes[indexOffsets[glyphId] + selection];
		if (paletteIndex < 0) paletteIndex += 256;							// Because of unsigned
		int start = paletteOffsets[paletteIndex];						// This is the offset into the palette

		// Get the length of this part of the palette
		int palLength = (paletteIndex + 1) >= paletteOffsetCount ? paletteSize : paletteOffsets[paletteIndex + 1];
		palLength -= start;										// Get the length instead of the position

		// Go through the palette to get the average colour
		int averageRed = 0, averageGreen = 0, averageBlue = 0;
		for (int i=0; i<palLength; i++)
		{
			index = palette[start + i];						// Get the color
			averageRed += (index >> 16) & 255;				// red component
			averageGreen += (index >> 8) & 255;				// green component
			averageBlue += index & 255;						// blue component
		}

		// Calculate the average component
		averageRed /= palLength;
		averageGreen /= palLength;
		averageBlue /= palLength;

		// If the brightness of the colour is less than 350, brighten it up
		if ((averageRed + averageGreen + averageBlue) < 350)
		{
			// The shortfall scales each channel up. For an average of (50, 50, 50), the sum is
			// 150, the shortfall is 200, and each channel gains 50 * 200 / 350 = 28, giving 78.
			int brightness = 350 - (averageRed + averageGreen + averageBlue);
			averageRed += (averageRed * brightness) / 350;
			averageGreen += (averageGreen * brightness) / 350;
			averageBlue += (averageBlue * brightness) / 350;

			// Cap the color at white
			if (averageRed > 255) averageRed = 255;
			if (averageGreen > 255) averageGreen = 255;
			if (averageBlue > 255) averageBlue = 255;
		}

		// Return the color
		return 0xFF000000 | (averageRed << 16) | (averageGreen << 8) | (averageBlue);
	}

	public final Object renderFrames(byte frame)
	{
		System.gc();

		// width serves as the row stride for bufIdx while rendering, so it is switched to each
		// frame's width and restored afterwards.
		int savedWidth = width;										// Restored after rendering
		Image[] images = new Image[imageCount];								// Frame images

		// Create RGB buffer if needed
		int bufferSize = (resources.maxTileWidth * resources.maxTileHeight);
		// The buffer is reused for every image, so maxTileWidth * maxTileHeight must cover the largest frameWidth *
		// height.
		if ((pixelBuffer == null) || (bufferSize != pixelBuffer.length))
			{pixelBuffer = new int[bufferSize];}

		// Clear the buffer
		for (int i = 0; i < pixelBuffer.length; i++)
			{pixelBuffer[i] = 0;}

		for (int image = 0; image < imageCount; image++)
		{
			// Get the width & height of the frame
			int tileHeader = resources.tiles[image];
			// Width is held in bits 7-13 and height in bits 0-6, so each is at most 127.
			int frameWidth = (tileHeader & 16256) >>> 7;						// 0011 1111 1000 0000
			int height = tileHeader & 127;									// 0000 0000 0111 1111
			width = frameWidth;

			// Get the number of entries in this frame
			int first = entryOffsets[image];
			// The last image has no following offset, so its entries run to entryCount.
			int entryTotal = (image == (imageCount - 1) ? entryCount - first : entryOffsets[image + 1] - first);

			// Go through each entry, last one first
			for (int entry = entryTotal - 1; entry >= 0; entry--)
			{
				// Get the glyph and its position
				int packedEntry = entries[entryOffsets[image] + entry];
				// Unsigned shifts keep the 12-bit glyph id non-negative even when bit 31 is set.
				int glyphId = (packedEntry & -1048576) >>> 20;						// 1111 1111 1111 0000 0000 0000 0000 0000
				int x = (packedEntry & 1047552) >>> 10;						// 0000 0000 0000 1111 1111 1100 0000 0000
				int y = packedEntry & 1023;									// 0000 0000 0000 0000 0000 0011 1111 1111

				// Get the part and palette selection of the glyph
				short value = glyphValues[glyphId];
				// The high byte picks a part of the glyph and the low byte picks its palette
				// selection.
				int partIndex = (value >>> 8) & 255;
				int indexSelect = indexBytes[indexOffsets[glyphId] + (value & 255)];
				if (indexSelect < 0) indexSelect += 256;				// Because of unsigned
				int paletteStart = paletteOffsets[indexSelect];

				// Get the part and its offset
				int part = partData[partOffsets[glyphId] + partIndex];
				int partId = (part & -16384) >>> 14;					// 1111 1111 1111 1111 1100 0000 0000 0000
				int dx = (part & 16256) >>> 7;							// 0000 0000 0000 0000 0011 1111 1000 0000
				int dy = part & 127;									// 0000 0000 0000 0000 0000 0000 0111 1111

				// Read the part header
				int pos = 8 + (partId << 3);
				int header = GameLoader.readInt32(bitstream, pos);
				// The top 4 bits plus one give 1 to 16 bits per pixel.
				int bits = ((header & -268435456) >>> 28) + 1;		// 1111 0000 0000 0000 0000 0000 0000 0000
				// Shifts group as (-1 << (32 - bits)) >>> (32 - bits). For bits = 4, that is
				// 0xF0000000 >>> 28 = 0xF.
				int mask = -1 << 32 - bits >>> 32 - bits;				// This lets us mask off the desired number of bits

				// Get the width & height
				int dw = (header & 268419072) >>> 14;					// 0000 1111 1111 1111 1100 0000 0000 0000
				int dh = header & 16383;								// 0000 0000 0000 0000 0011 1111 1111 1111
				int pixelCount = dw * dh;
				int rowEnd = dw + x + dx;
				pos += 4;
				// The stored offset counts from the end of the offset word.
				int dataPos = pos + (GameLoader.readInt32(bitstream, pos) + 4);	// Get the offset to the data

				// Set up
				int px = x + dx;
				int py = y + dy;
				// The loop runs to words inclusive so a partial last word is read. With 10 pixels
				// at 4 bits, perWord is 8 and words is 1, so two words are read, and drawing stops
				// after pixel 10. When 32 is not a multiple of bits, the top bits of each word are
				// unused.
				int words = dw * dh / (32 / bits);
				int perWord = 32 / bits;								// Pixels packed into each integer
				int drawn = 0;

				// Grab the words and draw
				for (int w = 0; w <= words; w++)
				{
					int packed = GameLoader.readInt32(bitstream, dataPos);

					for (int p = 0; p < perWord; p++)
					{
						// Get the index into the palette for the pixel
						int shift = p * bits;
						// & binds looser than <<, so this is packed & (mask << shift). Pixels are
						// packed from the low bits up.
						int srcColor = palette[paletteStart + ((packed & mask << shift) >>> shift)];

						// Get the pixel in the buffer
						int bufIdx = py * width + px;
						int destColor = pixelBuffer[bufIdx];

						int newA = (srcColor & -16777216) >>> 24;

						// If the pixel is transparent, dont change it
						if (newA == 0)
						{
							srcColor = destColor;
						}

						// Pixel must be translucent
						else if (newA != 255)
						{
							// Foreground (new pixel components)
							int newR = (srcColor >>> 16) & 255;
							int newG = (srcColor >>> 8)  & 255;
							int newB = srcColor & 255;

							// Old pixels components
							int oldA = (destColor & -16777216) >>> 24;
							int oldR = (destColor >>> 16) & 255;
							int oldG = (destColor >>> 8)  & 255;
							int oldB = destColor & 255;

							// Premultiply the old pixel components
							if (oldA != 255)
							{
								oldR = (oldR * oldA) / 255;
								oldG = (oldG * oldA) / 255;
								oldB = (oldB * oldA) / 255;
							}

							// Blend bits
							oldR = ((newA * (newR - oldR)) / 255) + oldR;
							oldG = ((newA * (newG - oldG)) / 255) + oldG;
							oldB = ((newA * (newB - oldB)) / 255) + oldB;

							// Add alpha
							int alpha = newA + oldA;
							// The alpha sum is clamped to 255.
							if (alpha > 255)
								{alpha = 255;}

							// We have the final
							srcColor = alpha << 24 | oldR << 16 | oldG << 8 | oldB;
						}

						// Put the color in the buffer
						pixelBuffer[bufIdx] = srcColor;

						// Stop once the whole part is drawn
						if (++drawn == pixelCount)
						{
							// Setting w to words ends the outer loop after this word, including
							// the spare read.
							w = words;
							break;
						}

						// Skip to the next line if done
						if (++px >= rowEnd)
						{
							// Each row of the part restarts at x + dx.
							px = x + dx;
							py++;
						}
					}
					dataPos += 4;
				}
			}

			// Create the image of the frame
			images[image] = Image.createRGBImage(pixelBuffer, frameWidth, height, true);

			// Clear the buffer
			int used = (frameWidth * height);
			// Only the area this frame used is cleared for the next one.
			for (int i = 0; i < used; i++)
				{pixelBuffer[i] = 0;}
		}

		this.width = savedWidth;										// Reset width

		System.gc();
		return images;													// Returns the images
	}

	public final boolean isLoaded()
	{
		return loaded;
	}

	public final void load(String path, LevelData r)
	{
		// Clean
		reset();

		// Buffer for the file data
		byte[] data = GameLoader.readResourceBytes(path);
		// Byte 6 is the colour type and byte 7 is the extra count. Extra words start at 8.
		int pos = 7;													// Skip the header
		int count;

		// Color format of the palette
		colorType = data[6];
		pos++;

		// If ext data, read it
		byte extraCount;
		if ((extraCount = data[7]) != 0)
		{
			// Initialize array
			extra = new int[extraCount];

			// Read extra data
			for (int i = 0; i < extraCount; i++)
				{extra[i] = GameLoader.readInt32(data, pos); pos += 4;}
		}

		// Frame list
		frameCount = GameLoader.readUnsignedByte(data, pos++);	// Frames
		width = GameLoader.readUnsignedShort(data, pos);
		// Two further bytes after the width are skipped.
		pos += 4;
		frameOffsets = new int[frameCount];								// Indexes contained in this frame
		int len = 0;

		// Byte packed array, load the length header (indices per frame)
		for (int i = 0; i < frameCount; i++)
		{
			count = GameLoader.readUnsignedByte(data, pos++);			// Get the length of the index
			// Per-frame lengths become start offsets. Lengths 3, 2, 4 give offsets 0, 3, 5 and a
			// total of 9.
			frameOffsets[i] = len;
			len += count;
		}

		// Load the actual index
		glyphIds = new short[glyphIdCount = (short) len];
		for (int i = 0; i < glyphIdCount; i++)
		{
			glyphIds[i] = GameLoader.readShort16(data, pos);
			pos += 2;
		}

		// Entry header
		imageCount = GameLoader.readUnsignedShort(data, pos);				// Number of Images
		pos += 2;
		entryOffsets = new int[imageCount];									// Offsets of the entries of each image
		len = 0;

		// Byte packed array, load the length header (entries per image)
		for (int i = 0; i < imageCount; i++)
		{
			len += (count = GameLoader.readUnsignedByte(data, pos++));	// Get the number of entries in the image
			entryOffsets[i] = len - count;
		}

		// Retrieve the entries
		entryCount = len;																				// Total entries
		entries = new int[entryCount];
		for (int i = 0; i < entryCount; i++)
		{
			entries[i] = GameLoader.readInt32(data, pos); pos += 4;
		}

		// Part header
		partTableLength = GameLoader.readUnsignedShort(data, pos);
		partOffsets = new int[partTableLength];
		pos += 2;
		len = 0;

		// Byte packed array (parts per glyph)
		for (int i = 0; i < partTableLength; i++)
		{
			len += (count = GameLoader.readUnsignedByte(data, pos++));
			partOffsets[i] = len - count;
		}

		// Retrieve the parts
		partDataCount = len;
		partData = new int[partDataCount];
		for (int i = 0; i < partDataCount; i++)
		{
			partData[i] = GameLoader.readInt32(data, pos); pos += 4;
		}

		// Palette selection header
		indexCount = GameLoader.readUnsignedShort(data, pos);
		pos += 2;
		indexOffsets = new int[indexCount];
		len = 0;

		// Byte packed array (selections per glyph)
		for (int i = 0; i < indexCount; i++)
		{
			len += (count = GameLoader.readUnsignedByte(data, pos++));
			indexOffsets[i] = len - count;
		}

		// Retrieve the selections
		indexByteCount = len;
		// These bytes stay signed, so readers add 256 to get 0-255.
		indexBytes = new byte[indexByteCount];								// Load those bytes
		for (int i = 0; i < indexByteCount; i++)
			{indexBytes[i] = data[pos++];}

		// Palette
		paletteOffsetCount = GameLoader.readUnsignedByte(data, pos);				// Number of palette offsets
		paletteOffsets = new int[paletteOffsetCount];
		pos++;
		len = 0;

		// Same as the rest
		for (int i = 0; i < paletteOffsetCount; i++)
		{
			len += (count = GameLoader.readUnsignedByte(data, pos++));
			paletteOffsets[i] = len - count;
		}

		paletteSize = len;															// Total palette size
		palette = new int[paletteSize];
		for (int i = 0; i < paletteSize; i++)
		{
			// 32-bit ARGB format
			if (colorType == 0)
			{
				palette[i] = GameLoader.readInt32(data, pos);
				pos += 4;
			}

			// 16-bit format
			else if (colorType == 1)
			{
				short packed = GameLoader.readShort16(data, pos);				// <a: 1, r: 5, g: 5, b: 5>

				// The 5-bit data must be scaled up to 8 bits
				palette[i] = (((packed & 0x8000) >> 15) == 1 ? 0xFF000000 : 0);	// Alpha channel

				// Set R,G,B accordingly
				palette[i] |= ((((packed & 0x7C00) >> 10) * 255) / 31) << 16;	// Red channel
				palette[i] |= ((((packed & 0x03E0) >> 5) * 255) / 31) << 8;		// Green channel
				palette[i] |= (((packed & 0x001F) * 255) / 31);		// Blue channel
				pos += 2;
			}
		}

		// The rest is the packed part data
		bitstream = new byte[data.length - pos];
		System.arraycopy(data, pos, bitstream, 0, bitstream.length);

		System.gc();

		// Assign the resources
		resources = r;
		// loaded is set only after every table is built.
		loaded = true;
	}

	public final boolean isReady()
	{
		if ((frameData == null) ||
			resources == null ||
			entries == null)
			return false;
		return true;
	}

	public final void setFrameValues(short[] values)
	{
		// The array is kept as given, not copied. It needs at least frameCount values.
		frameData = values;

		// Input validation
		if (values == null) return;

		// Create the per-glyph value table
		if ((glyphValues == null) || (glyphValues.length != partTableLength))
			{glyphValues = new short[partTableLength];}

		// Get the frame offsets and indices
		for (int i = frameCount - 1; i >= 0; i--)
		{
			// Get the total number of glyphs in the frame and offset
			int offs = frameOffsets[i];
			int count = (i == (frameCount - 1)) ? (glyphIdCount - offs) : frameOffsets[i + 1] - offs;

			// Assign the frame value to each glyph of the frame
			for (int e = 0; e < count; e++)
			{
				int glyphId = glyphIds[e + offs];
				glyphValues[glyphId] = frameData[i];
			}
		}
	}

	public final void reset()
	{
		// Offset tables and counts are kept until the next load overwrites them.
		bitstream = null;
		glyphIds = null;
		pixelBuffer = null;
		entries = null;
		partData = null;
		indexBytes = null;
		glyphValues = null;
		palette = null;
		resources = null;
		bitstream = null;
		frameData = null;
		System.gc();
		loaded = false;
	}

	/**
	 * Number of palette selections of the first glyph in the given frame.
	 */
	public final 	int getIndexLength(int frame)
	{
		// Get len
		int idx = frameOffsets[frame];
		int base = indexOffsets[glyphIds[idx]];

		// Last element, subtract off the total
		idx = glyphIds[idx];
		return (idx == (indexCount - 1)) ? (indexByteCount - base) : (indexOffsets[idx + 1] - base);
	}

	/**
	 * Number of parts of the first glyph in the given frame.
	 */
	public final int getPartLength(int frame)
	{
		// Get len
		int idx = frameOffsets[frame];
		idx = glyphIds[idx];

		// Base addr
		int base = partOffsets[idx];
		return (idx == (partTableLength - 1)) ? (partDataCount - base) : (partOffsets[idx + 1] - base);
	}

	public final int getFrameCount()
		{return frameCount;}
}
