/*
 * Draws one animated figure from a LevelData, where each frame is a run of entries in cells
 * bounded by two consecutive frameOffsets values, and each cell names a tile rectangle in tiles
 * plus an offset and a drawing transform. The constructor measures every frame once into
 * frameSizes and xExtents, and getFrameWidth and getFrameHeight read those tables from then on.
 * paint steps frameIndex when playing, inside the range chosen by setRange if there is one. It
 * then unpacks each cell of the frame and draws it relative to the point given to setPosition,
 * from one atlas image or from a per-tile image array. paint, loadCell and the measuring methods
 * all write the same decoded-cell fields, so each call overwrites what the previous one left
 * there.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    /**
     * Single image holding every tile; when it is set, paint crops each tile out of it with srcX
     * and srcY and ignores images.
     */
    private Image image = null;
    /**
     * One image per tile index, used only when image is null; a cell whose image entry is null is
     * skipped.
     */
    public Image[] images = null;
    /**
     * Current frame, an index into frameOffsets; setFrame clamps it and paint steps it.
     */
    public int frameIndex = 0;
    private int tileIndex = 0;
    
    /**
     * Decoded fields of the last cell unpacked by paint or loadCell; tileX and tileY are signed
     * offsets from the origin, and cellTransform is a drawRegion transform value.
     */
    private int xPositive = 0;
    private int tileX = 0;
    private int yPositive = 0;
    private int tileY = 0;
    private int cellTransform = 0;
    
    /**
     * Top-left corner of the current cell's tile inside the atlas image.
     */
    private int srcX = 0;
    private int srcY = 0;
    /**
     * Screen point that every cell offset is added to, as set by setPosition.
     */
    private int originX = 0;
    private int originY = 0;
    /**
     * Size of the current cell's tile region, each seven bits wide and so at most 127; a zero in
     * either one makes paint skip the cell.
     */
    private int regionWidth = 0;
    public int regionHeight = 0;
    /**
     * Scratch word that holds the raw cell first, then the raw tile entry the cell points to.
     */
    private int packedCell = 0;
    
    private int startFrame = -1;
    /**
     * Minimum number of milliseconds between frame steps, compared in paint's timed branch with
     * the time since lastTime.
     */
    private int frameDelay = -1;
    /**
     * Time of the last frame step, in milliseconds from System.currentTimeMillis.
     */
    private long lastTime = -1;
    private long elapsed = 0;
    /**
     * Inclusive frame range set by setRange; -1 means no range, and paint then wraps over the
     * whole frame table instead.
     */
    public int rangeStart = -1;
    private int rangeEnd = -1;
    
    /**
     * Stepping direction: true adds one to frameIndex per step, false subtracts one.
     */
    private boolean forward = true;
    /**
     * When false, paint draws the current frame without stepping it.
     */
    public boolean playing = true;
    private boolean needsAdvance = false;
    
    private LevelData data = null;
    /**
     * Transform for the whole sprite; only the value 2 changes drawing, mirroring every cell about
     * the origin's x.
     */
    public int transform = 0;
    
    /**
     * Scratch bounds for the measuring methods; each starts at 0, so a measured size always spans
     * the origin.
     */
    private int minX = 0;
    private int maxX = 0;
    private int minY = 0;
    private int maxY = 0;
    
    /**
     * At the end of a range, stepping forward goes back to the range's first frame when this is
     * true and holds on its last frame when false.
     */
    public boolean looping = true;
    /**
     * Size per frame, width in the high 16 bits and height in the low 16.
     */
    public int[] frameSizes;
    /**
     * Horizontal bounds per frame as filled by computeXExtents, min x in the high half and max x
     * in the low half.
     */
    private int[] xExtents;

    /**
     * Needs a non-null LevelData with frameOffsets, because both precomputations read its length
     * right away; frameSizes is built before xExtents, and lastTime starts the frame timer.
     */
    public Sprite(LevelData ld) {

        data = ld;
        this.computeFrameSizes();
        this.computeXExtents();
        
        lastTime = System.currentTimeMillis();
    }
    
    /**
     * Shares the other sprite's level data, images and size tables by reference, without copying
     * the arrays, and starts on the other's frame; position, range, transform, direction and the
     * flags take their field defaults, not the other sprite's values.
     */
    public Sprite(Sprite other) {
               
        data = other.data;
        this.image = other.image;
        this.images = other.images;
        frameSizes = other.frameSizes;
        xExtents = other.xExtents;
        this.frameIndex = other.frameIndex;
        
        lastTime = System.currentTimeMillis();
    }

    /**
     * clamps the index to the frame table.
    */
    public final void setFrame(int index) {       

        if (index < 0) {

            index = 0;
        }

        // With frameOffsets of length 5 there are four frames, 0 to 3; setFrame(9) stores 4, the
        // final offset entry, and paint finds no offset after it and so draws no cells.
        if (index >= data.frameOffsets.length - 1) {

            index = data.frameOffsets.length - 1;
        }

        frameIndex = index;
    }
    
    public final void setPosition(int x, int y) {

        originX = x;
        originY = y;
    }

    /**
     * Does nothing without a Graphics or any image; otherwise it steps the animation first and
     * then draws the result, so the frame shown is already the stepped one.
     */
    public final void paint(Graphics g) {

        if (g == null 
            || (image == null 
              && images == null)) return;

        if (playing) {

            // startFrame is never set, so a playing sprite advances on every paint, with no timing.
            if (startFrame == -1) {

                needsAdvance = true;
            }

            else {

                // Timed branch: steps only once frameDelay milliseconds have passed since the last
                // step.
                elapsed = System.currentTimeMillis() - lastTime;
                needsAdvance = elapsed >= frameDelay;
            }

            if (needsAdvance) {

                // The timer restarts from the moment of the step, so a late paint pushes the
                // following step later too.
                lastTime = System.currentTimeMillis();

                if (forward) {

                    frameIndex++;
                }

                else {

                    frameIndex--;
                }

                // With no range set, the frames start over after the last one.
                if (rangeStart == -1 && frameIndex >= data.frameOffsets.length - 1) {

                    // With frameOffsets of length 4 the frames are 0 to 2; stepping forward from 2
                    // gives 3, which wraps to 0.
                    frameIndex = 0;
                }

                //adjust loop
                if (rangeStart != -1 && frameIndex > rangeEnd) {

                    // Example: with range 3 to 5 and stepping forward, frameIndex 5 becomes 6,
                    // which goes to 3 when looping and back to 5 when not.
                    if (looping) {

                        frameIndex = forward ? rangeStart : rangeEnd;
                    }

                    else {

                        frameIndex = forward ? rangeEnd : rangeStart;
                    }
                }

                // Falling below the range start lands on the start when moving forward and on the
                // end when moving backward, whatever the looping flag says.
                if (rangeEnd != -1 && frameIndex < rangeStart) {

                    if (looping) {

                        frameIndex = forward ? rangeStart : rangeEnd;
                    }

                    else {

                        frameIndex = forward ? rangeStart : rangeEnd;
                    }
                }
            }
        }
        
        int len = 0;
        // A frame's cell count is the gap to the next offset; with offsets 0, 3, 7, 10, frame 1
        // has 7 - 3 = 4 cells, cells[3] to cells[6].
        int offset = data.frameOffsets[frameIndex];
        
        //the last frame has no following offset
        try {

            len = data.frameOffsets[(frameIndex + 1)] - offset;
        }

        catch(Throwable e) {
        }
                                              
        // Cells are drawn from the last one to the first, so the first cell of a frame ends up on
        // top.
        while (--len >= 0) {
                
            packedCell = data.cells[(offset + len)];
            // Cell layout: 9-bit tile index, sign bit and 9-bit x, sign bit and
            // 9-bit y, and a 3-bit transform. A clear sign bit means the value is negative.
            tileIndex   = (packedCell & 0xff800000) >>> 23;
                        
            xPositive        = (packedCell & 0x00400000) >>> 22;
            tileX      = (packedCell & 0x003fe000) >>> 13;
            if (xPositive == 0) tileX = -tileX;
            
            yPositive        = (packedCell & 0x00001000) >>> 12;
            tileY      = (packedCell & 0x00000ff8) >>> 3;
            if (yPositive == 0) tileY = -tileY;
            
            cellTransform    = (packedCell & 0x00000007);            
            // Tile entry layout from the high bits down: 9-bit source x, 9-bit source y, 7-bit
            // width and 7-bit height.
            packedCell     = data.tiles[tileIndex];
            srcX           = (packedCell & 0xff800000) >>> 23;
            srcY           = (packedCell & 0x007fc000) >>> 14;
            regionWidth         = (packedCell & 0x00003f80) >>> 7;
            regionHeight            = (packedCell & 0x0000007f);
                                                
            // Mirroring in x moves a cell at x = 3 with width 10 to -13, so it covers -13 to -3,
            // the mirror image of 3 to 13; transforms 4 and up turn the region on its side, so its
            // height is the width on screen.
            if (transform != 0 &&
                transform == 2) {                

                tileX = cellTransform < 4 ? (-tileX - regionWidth) : (-tileX - regionHeight);     

                //mirror the cell's transform horizontally
                if (cellTransform == 0) cellTransform = 2;
                else if (cellTransform == 5) cellTransform = 4;
                else if (cellTransform == 3) cellTransform = 1;
                else if (cellTransform == 6) cellTransform = 7;
                else if (cellTransform == 2) cellTransform = 0;
                else if (cellTransform == 7) cellTransform = 6;
                else if (cellTransform == 1) cellTransform = 3;
                else if (cellTransform == 4) cellTransform = 5;
            }
                        
            if (regionWidth != 0 
                    && regionHeight != 0) {
                                                       
                if (image != null) {
                    
                    // In the atlas case the tile's source corner picks the rectangle, and the
                    // anchor places the cell's top-left corner at origin plus offset.
                    g.drawRegion(
                        image, 
                        srcX, srcY, 
                        regionWidth, regionHeight, 
                        cellTransform,
                        originX + tileX, originY + tileY,                            
                        Graphics.TOP | Graphics.LEFT
                    ); 
                }

                else if (images != null 
                             && images[tileIndex] != null) {

                    Image img = images[tileIndex];

                    // An untransformed per-tile image is drawn whole; a transformed one is cut
                    // from its own top-left corner using the size from the tile entry.
                    if (cellTransform == 0) {

                        g.drawImage(img, 
                                         originX + tileX, 
                                         originY + tileY, 
                                         Graphics.TOP | Graphics.LEFT
                                        );
                    }

                    else {                            

                        g.drawRegion(
                            img, 
                            0, 0, 
                            regionWidth, regionHeight, 
                            cellTransform,
                            originX + tileX, originY + tileY,                            
                            Graphics.TOP | Graphics.LEFT
                        );             
                    }
                }                                                           
            }       
        }
    }
            
    /**
     * Measures from the leftmost cell edge to the rightmost with the origin always included: cells
     * at x = -4 width 8 and x = 10 width 6 span -4 to 16, width 20, while a single cell at x = 5
     * width 4 gives 9.
     */
    public final int getFrameWidth(int frame) {

        // This check allows frame equal to frameOffsets.length - 1, and computing without frameSizes
        // would then read one past the end of the table.
        if (frame >= data.frameOffsets.length) {

            return 0;
        }

        minX = maxX = 0;

        if (frameSizes == null) {

            int offset = data.frameOffsets[frame];
            int cellCount = data.frameOffsets[(frame + 1)] - offset;

            while (--cellCount >= 0) {

                this.loadCell(frame, cellCount);

                // An axis-swapping transform puts the region's height across, so the height stands
                // in for the width.
                if (cellTransform >= 4) regionWidth = regionHeight;
                if (tileX < minX) minX = tileX;
                if (tileX + regionWidth > maxX) maxX = tileX + regionWidth;
            }
        }

        //use precomputd
        else {

            if (frame >= frameSizes.length) {

                return 0;
            }

            // The stored width was measured as maxX - minX, so it already includes any reach to
            // the left; minX stays 0 here.
            maxX = frameSizes[frame] >>> 16;
        }

        return maxX - minX;
    }

    /**
     * Works like getFrameWidth on the y axis, with the same rule that the origin lies inside the
     * measured span.
     */
    public final int getFrameHeight(int frame) {

        // Frames exist only up to frameOffsets.length - 2, because each frame needs the next offset
        // to know its length.
        if (frame >= data.frameOffsets.length - 1) {

            return 0;
        }

        minY = maxY = 0;

        if (frameSizes == null) {

            int offset = data.frameOffsets[frame];
            int cellCount = data.frameOffsets[(frame + 1)] - offset;

            for (int i = 0; i < cellCount; i++) {

                this.loadCell(frame, i);

                // Axis-swapping transforms occupy the region width vertically.
                if (cellTransform >= 4) regionHeight = regionWidth;
                if (tileY < minY) minY = tileY;
                if (tileY + regionHeight > maxY) maxY = tileY + regionHeight;
            }
        }

        //use precomputd
        else {

            // Heights come from the low 16 bits of the packed frameSizes entry, not from xExtents
            // array.
            maxY = frameSizes[frame] & 65535;
        }

        return maxY - minY;
    }

    /**
     * unpacks one cell of a frame into the working fields.
     */
    private boolean loadCell(int row, int cell) {

        if (data != null) {

            if (data.cells != null 
                && data.tiles != null) {

                if (row < data.frameOffsets.length - 1) {

                    int offset = data.frameOffsets[row];
                    int cellCount = data.frameOffsets[(row + 1)] - offset;

                    if (cell >= cellCount) {

                        tileX =          0;
                        tileY =          0;
                        cellTransform =      0;
                        srcX =       0;
                        srcY =       0;
                        regionWidth =       0;
                        regionHeight =         0;

                        return true;
                    }

                    packedCell = data.cells[offset + cell];

                    //pop values
                    tileIndex = (packedCell & 0xff800000) >>> 23;
                    xPositive = (packedCell & 0x00400000) >>> 22;
                    tileX = (packedCell & 0x003fe000) >>> 13;                    

                    if (xPositive == 0) tileX = -tileX;

                    yPositive = (packedCell & 0x00001000) >>> 12;
                    tileY = (packedCell & 0x00000ff8) >>> 3;                    

                    if (yPositive == 0) tileY = -tileY;

                    cellTransform = packedCell & 0x00000007;            
                    // The cell's tile index selects the tile entry, so it must be below
                    // tiles.length.
                    packedCell = data.tiles[tileIndex];

                    srcX = (packedCell & 0xff800000) >>> 23;
                    srcY = (packedCell & 0x007fc000) >>> 14;
                    regionWidth = (packedCell & 0x00003f80) >>> 7;
                    regionHeight = (packedCell & 0x0000007f);

                    return true;
                }
            }
        }

        return false;
    }
        
    /**
      * sets the frame range from the data's range table.
      */
    public final void setRange(int frameSet) {            

        if (data == null 
            || data.ranges == null
            || frameSet >= data.ranges.length) {
        
            throw new IllegalArgumentException("Range is invalid, " +
                "or data container is corrupt");
        }
                
        int packed = data.ranges[frameSet];
        int start = packed >>> 16;
        int end = packed & 65535;

        if (start < 0 
                || end < 0 
                || end < start 
                || end > data.frameOffsets.length - 1) {

            throw new IllegalArgumentException("Bad Range " + 
                start + ", " + end + " ->" + (data.frameOffsets.length - 1));
        }

        // Choosing the range already in force leaves frameIndex where it is, so calling this on
        // every tick does not restart the animation; a new range jumps to its first frame.
        if (start != rangeStart || end != rangeEnd) {
            
            rangeStart = start;
            rangeEnd = end;
            frameIndex = start; 
        }
    }
    
    /**
     * frameSizes is cleared first so getFrameWidth and getFrameHeight measure the cells instead of
     * reading a partial table. Each entry is width << 16 | height.
     */
    private void computeFrameSizes() {

        int frameCount = data.frameOffsets.length - 1;
        this.frameSizes = null;

        int[] result = new int[frameCount];

        for (int i = 0; i < frameCount; i++) {

            // Example: a frame 20 wide and 9 high is stored as 0x00140009.
            result[i] = (this.getFrameWidth(i) << 16) | this.getFrameHeight(i);
        }

        frameSizes = result;
    }
    
    /**
     * xExtents is null during the whole loop, so every entry is measured. Each entry holds min x in
     * the high 16 bits and max x in the low 16 bits.
     */
    private void computeXExtents() {

        int frameCount = data.frameOffsets.length - 1;
        xExtents = null;

        int[] result = new int[frameCount];

        for (int i = 0; i < frameCount; i++) {

            // Minimum x over the frame's cells, starting at 0 so it is never positive.
            minX = 0;            

            if (xExtents == null) {

                int cellCount = data.frameOffsets[(i + 1)] - data.frameOffsets[i];

                for (int j = 0; j < cellCount; j++) {

                    this.loadCell(i, j);

                    if (tileX < minX) minX = tileX;
                }
            }

            //use precomputd
            else {

                minX = xExtents[i] >>> 16;
            }

            // Rightmost edge over the cells, starting at 0 so it is never negative; cells at x =
            // -4 width 8 and x = 10 width 6 give min -4 and max 16, stored as 0xFFFC0010.
            maxX = 0;

            if (xExtents == null) {

                int cellCount = data.frameOffsets[(i + 1)] - data.frameOffsets[i];

                for (int j = 0; j < cellCount; j++) {

                    this.loadCell(i, j);

                    // Transforms 4 to 7 swap the axes, so the region's height is its size across.
                    if (cellTransform == 5 
                            || cellTransform == 6 
                            || cellTransform == 7 
                            || cellTransform == 4) {

                        regionWidth = regionHeight;
                    }

                    if (tileX + regionWidth > maxX) maxX = tileX + regionWidth;
                }
            }

            else {

                maxX = xExtents[i] & 65535;
            }

            // A negative min x is kept in two's complement in the high half, so reading it back
            // with >>> 16 does not give the negative value.
            result[i] = (minX << 16) | maxX;
        }

        xExtents = result;
    }
}
