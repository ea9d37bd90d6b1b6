/*
 * Runs two animation slots from a bit-packed resource and draws them through sprites that the
 * owner supplies. The constructor reads the resource into 32-bit words along with the header's
 * field widths, and setSequences loads a sequence into each slot whose request changed, reading
 * its header and caching its first frame through seekFrame. paint draws every cell listed for a
 * slot's current frame by asking the owner for a sprite and setting that sprite's frame to the
 * listed offset plus the ticks spent so far in the frame. It then counts a tick and, once the
 * frame's loop count is reached, hands the cached values of waiting cells to the owner's
 * applyImpulse and moves on through advanceFrame. Each slot keeps its parse position, counters and
 * a block of cached cell data in parallel arrays indexed by slot.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TileAnimator {
    
    /**
     * Bit widths of the packed fields, read from the header in declaration order, each from a
     * 5-bit field and so at most 31.
     */
    private int cellIndexBits;
    
    private int frameOffsetBits;

    private int columnBits;

    private int firstTripleBits;

    private int secondTripleBits;

    private int rowCountBits;

    private int cellCountBits;

    private int sequenceLengthBits;

    private int loopCountBits;

    private int totalTicksBits;
    
    /** 
      * store
      */
    private int[] data;    
    
    /**
      * container ref
      */
    private LinkChecker owner;    
    
    /**
     * Ticks since the slot's sequence was loaded or last wrapped; moving on to a later frame does
     * not reset it.
     */
    public int[] elapsedFrames;
    
    /**
     * Sequence currently parsed into each slot, -1 before any load; requests are compared with it
     * so an unchanged request is not parsed again.
     */
    public int[] loadedSequence;     

    /**                                   
      * bitmask of slots whose sequence
      * reached its last frame.
      */
    public int finishedMask;    
    
    /**
     * Ticks spent in the slot's current frame; added to each listed sprite frame offset and
     * compared with the frame's loop count.
     */
    public int[] frameCounters;    
    
    /**
     * Tick total read from the sequence header.
     */
    public int[] totalTicks;  
    
    /**
     * Number of frames in the sequence loaded in each slot.
     */
    public int[] sequenceLengths;
    
    /**
     * Per slot, the number of entries in the current frame's cell list and the bit position where
     * that list starts.
     */
    private int[] cellCounts; 
    private int[] cellListStarts;    
    /**
     * Ticks the current frame lasts, and the number of cache rows it carries.
     */
    private int[] loopCounts;    
    private int[] frameRowCounts; 
    
    /**
     * Index of the frame currently parsed for each slot.
     */
    public int[] currentFrame;
    /**
     * Bit position of each slot's sequence header and of its current frame.
     */
    private int[] sequenceStarts;    
    private int[] frameStarts;    
    /**
     * Resume point for forward seeks; after the first seek this is the same array as frameStarts.
     */
    private int[] nextFrameStart;   
    
    /**
     * Cells per slot, from the header; each slot owns cellsPerSlot * 8 shorts of cellCache.
     */
    private int cellsPerSlot;
    private int sequenceSlots;
    /**
     * Number of sequences in the resource; requests at or above it are ignored.
     */
    private int sequenceCount;
    
    /**
      * cell data per slot, eight shorts per cell:
      * cell index, column value and two triples.
      */
    private short[] cellCache;
    
    /**
      * sequence requested for each slot.
      */
    private int[] requestedSequences;
    
    /**
      * slot currently being painted.
      */
    public int currentSlot;
    
    /**  
      * bitmask of slots whose sequence
      * restarts after its last frame.
      */
    private int loopingMask = 0;    
    /**
     * Stays true because nothing here assigns it, so paint always counts ticks.
     */
    private boolean animating = true;    

    /**
     * Sets up two slots, requests sequence 0 for both, then marks both as looping; any exception
     * while reading is caught and skips the steps after it.
     */
    public TileAnimator(LinkChecker checker, String resourceName, int mask) {              
        
        owner = checker;
        sequenceSlots = 2;
        
        currentSlot = -1;
        
        requestedSequences = new int[sequenceSlots];
        elapsedFrames = new int[sequenceSlots];
        frameCounters = new int[sequenceSlots];
        totalTicks = new int[sequenceSlots];
        sequenceLengths = new int[sequenceSlots];
        cellCounts = new int[sequenceSlots];
        cellListStarts = new int[sequenceSlots];
        loopCounts = new int[sequenceSlots];
        frameRowCounts = new int[sequenceSlots];
        loadedSequence = new int[sequenceSlots];
        currentFrame = new int[sequenceSlots];
        sequenceStarts = new int[sequenceSlots];
        frameStarts = new int[sequenceSlots];
        nextFrameStart = new int[sequenceSlots];        
        
        for (int i = 0; i < sequenceSlots; i++) {

            loadedSequence[i] = -1;
        }    
        
        try {
            
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resourceName));                    
            // The word count is the available byte count divided by four, and one extra word after
            // those read is left at zero.
            int wordCount = dis.available() >> 2;
            
            data = new int[wordCount + 1];
            
            for (int i = 0; i < wordCount; i++) {

                data[i] = dis.readInt();
            }

            //header: sequence count, cells per slot, then the field widths
            sequenceCount = GameLoader.readBits(data, 0, 16);
            cellsPerSlot = GameLoader.readBits(data, 16, 16);            
            
            // Bits 32 to 47 are not read; the ten 5-bit widths take bits 48 to 97, and the
            // sequence table of 16-bit start positions begins at bit 98.
            for (int i = 0; i < 10 ; i++) {
              
                int fieldWidth = GameLoader.readBits(data, 48 + (i * 5), 5);
            
                if (i == 0) cellIndexBits = fieldWidth;
                else if (i == 1) frameOffsetBits = fieldWidth;
                else if (i == 2) columnBits = fieldWidth;
                else if (i == 3) firstTripleBits = fieldWidth;
                else if (i == 4) secondTripleBits = fieldWidth;
                else if (i == 5) rowCountBits = fieldWidth;
                else if (i == 6) cellCountBits = fieldWidth;
                else if (i == 7) sequenceLengthBits = fieldWidth;
                else if (i == 8) loopCountBits = fieldWidth;
                else if (i == 9) totalTicksBits = fieldWidth;
            }                                       
            
            // Eight shorts per cell, for every cell of a slot, times two slots. With 12 cells per
            // slot that is 96 shorts per slot and 192 in all.
            cellCache = new short[( (cellsPerSlot << 3) * sequenceSlots )];
            
            // Every request is 0 and every loadedSequence is -1 at this point, so both slots load
            // sequence 0 when the resource has at least one sequence.
            this.setSequences(requestedSequences);
            // -1 sets every bit, so each slot starts its sequence over after the last frame.
            this.loopingMask = -1;
            dis.close();
            
        } catch(Exception e) {
        }
    }       
    
    /** 
      * loads the requested sequence into each slot
      * whose sequence changed.
      */       
    public final void setSequences(int[] sequences) {

        for (int i = 0; i < sequenceSlots; i++) {

            int seq = sequences[i];            
            requestedSequences[i] = sequences[i];
            
            if (seq < 0 
                || seq >= sequenceCount 
                || loadedSequence[i] == seq) continue;
            
            finishedMask &= ~(1 << i);            
            
            // The table at bit 98 holds one 16-bit start position per sequence, so sequence 2's
            // entry is read at bit 130.
            sequenceStarts[i] = GameLoader.readBits(
                data, 98 + (seq << 4), 16
            );
            
            int pos = sequenceStarts[i];
            
            totalTicks[i] = GameLoader.readBits(data, pos, totalTicksBits);
            pos += totalTicksBits;
            
            sequenceLengths[i] = GameLoader.readBits(data, pos, sequenceLengthBits);            
            pos += sequenceLengthBits;
            
            // Frame 0 starts right after the two header fields; seekFrame(0) begins parsing here
            // because 0 >= currentFrame.
            nextFrameStart[i] = pos;

            currentFrame[i] = 0;            
            this.seekFrame(0, i);
                
            loadedSequence[i] = seq;
            currentFrame[i] = 0;
            frameCounters[i] = 0;
            elapsedFrames[i] = 0;
        }
    }

    /**
     * parses frames up to the given one and caches
     * its cell data for the slot.
     */
    public final void seekFrame(int targetFrame, int slot) {
                           
        boolean advancing = (targetFrame >= currentFrame[slot]);
        int pos = advancing ? nextFrameStart[slot] : sequenceStarts[slot] + totalTicksBits + sequenceLengthBits;
        int frame = advancing ? currentFrame[slot] : 0;

        while (frame <= targetFrame) {

            frameStarts[slot] = pos;
            loopCounts[slot] = GameLoader.readBits(data, pos, loopCountBits);
            pos += loopCountBits;

            frameRowCounts[slot] = GameLoader.readBits(data, pos, rowCountBits);
            pos += rowCountBits;

            // Rows are skipped by field widths alone, and each optional triple comes after a 1-bit
            // flag.
            for (int j = 0; j < frameRowCounts[slot]; j++) {

                //each row: cell index and column, then two optional triples
                pos += cellIndexBits + columnBits;
                
                if (GameLoader.readBits(data, pos, 1) == 1) pos += firstTripleBits * 3;
                pos++;
                
                if (GameLoader.readBits(data, pos, 1) == 1) pos += secondTripleBits * 3;
                pos++;
            }

            cellCounts[slot] = GameLoader.readBits(data, pos, cellCountBits);
            pos += cellCountBits;
            cellListStarts[slot] = pos;

            // Only earlier frames skip their cell list. The target frame stops before it so
            // cellListStarts marks where that list begins.
            if (frame != targetFrame) pos += (cellIndexBits + frameOffsetBits) * cellCounts[slot];
            ++frame;
        }

        currentFrame[slot] = targetFrame;
        // After this both names refer to one array, so each slot's resume point is the start of
        // its current frame, which matches a walk that starts at frame = currentFrame.
        nextFrameStart = frameStarts;
        // Back to the target frame's first row, just past its loop and row counts.
        pos = frameStarts[slot] + loopCountBits + rowCountBits;
        
        // Clears this slot's cache block, so cells with no row and triples flagged absent read as
        // 0.
        int count = (cellsPerSlot << 3) * slot;
        
        while (count < (cellsPerSlot << 3) * ((slot + 1))) {

            cellCache[count++] = 0;
        }
        
        for (int i = 0; i < frameRowCounts[slot]; i++) {

            //0 = cell
            //1 = column value
            //2,3,4 = first triple
            //5,6,7 = second triple
            int baseAddress = (cellsPerSlot << 3) * slot;                        
            int cell = GameLoader.readBits(data, pos, cellIndexBits);
            
            // With 12 cells per slot, cell 3 of slot 1 has base 96 and offset 121: the index goes
            // to 120, the column value to 121 and the triples to 122 to 124 and 125 to 127; cell
            // indices must stay below cellsPerSlot to keep inside the slot's block.
            int offset = 1 + (cell << 3) + baseAddress;
                        
            cellCache[offset - 1] = (short)cell;
            
            pos += cellIndexBits;
            cellCache[offset] = (short)GameLoader.readBits(
                data, pos, columnBits
            );
            pos += columnBits;
            
            for (int j = 0; j < 2; j++) {

                int hasTriple = GameLoader.readBits(data, pos, 1);
                pos++;

                if (hasTriple == 1) {

                    for (int k = 0; k < 3; k++) {
                        
                        if (j == 0) {

                            // The first triple lands at offset + 1 to + 3 and the second at offset
                            // + 4 to + 6.
                            cellCache[k + (j == 0 ? 1 : 4) + offset] = 
                                (short)GameLoader.readSignedBits(data, pos, firstTripleBits);
                            pos += firstTripleBits;
                        }
                        
                        else {

                            cellCache[k + (j == 0 ? 1 : 4) + offset] = 
                                (short)GameLoader.readSignedBits(data, pos, secondTripleBits);
                            pos += secondTripleBits;
                        }
                    }
                }
            }
        }
        
        frameCounters[slot] = 0;                
    }
    
    /**
     * Moves the slot past its current frame: to the next frame, back to frame 0 when the slot
     * loops, or nowhere. The finished bit is set on every tick spent at the last frame, whether
     * the slot loops or not, and only setSequences clears it.
     */
    private void advanceFrame(int slot) {            
        
        boolean looping = (loopingMask & (1 << slot)) > 0;
        
        //mark the slot once its last frame is reached.
        if (currentFrame[slot] == sequenceLengths[slot] - 1) {

            finishedMask &= ~(1 << slot);    
            finishedMask |= (1 << slot);                
        }

        if (currentFrame[slot] < sequenceLengths[slot] - 1) {

            this.seekFrame(currentFrame[slot] + 1, slot);
        }

        else if (looping) {
            
            this.seekFrame(0, slot);
            elapsedFrames[slot] = 0;
        }

        else {

            // Holding on the last frame undoes paint's increments; with loop count 3 the counter
            // goes to 3 and back to 2, so the final frame keeps showing its tick-2 sprite offsets.
            frameCounters[slot]--;
            elapsedFrames[slot]--;
        }        
    }
    
    /**
      * whether the slot reached its last frame.
      */
    public final boolean isSequenceFinished(int slot) {

        return (finishedMask & (1 << slot)) > 0;
    }    
    
    /**
      * renders current frame, 
      * advances animation.
      */
    public final void paint(Graphics g, int[] seqs, int from, int count) {

        this.setSequences(seqs);

        int end = from + count;

        for (; from < end; from++) {

            // Holds the slot being drawn while pickPanel and applyImpulse run.
            currentSlot = from;

            // The cursor starts just past the cell list and moves back one entry per cell, so
            // entries are drawn last to first; each entry is a frame offset followed by a cell
            // index.
            int cursor = cellListStarts[from] + (cellCounts[from] * 
                            (frameOffsetBits + cellIndexBits));

            if (requestedSequences[from] < 0) continue;

            for (int j = 0; j < cellCounts[from]; j++) {

                cursor -= cellIndexBits;
                int cellIndex = GameLoader.readBits(data, cursor, cellIndexBits);        

                cursor -= frameOffsetBits;
                
                // Example: an entry with offset 4, in a frame already painted twice, asks its
                // sprite for frame 6; setFrame clamps this to the sprite's table.
                int spriteFrame = GameLoader.readBits(data, cursor, frameOffsetBits) + 
                    frameCounters[from];                                       
                    
                // The owner may return no sprite for a cell, and the cell is then skipped.
                Sprite sprite = owner.pickPanel(cellIndex, from);

                if (sprite == null) {
                    continue;
                }

                sprite.setFrame(spriteFrame);
                sprite.paint(g);
            }

            if (animating) {
                
                frameCounters[from]++;
                elapsedFrames[from]++;

                // A frame with loop count 0 ends on its first tick. When that moves the slot on to
                // a later frame, the loop steps back so the slot runs again at once on it.
                if (frameCounters[from] >= loopCounts[from]) {

                    //spawn each cell not yet triggered once the frame ends
                    int listPos = cellListStarts[from];

                    for (int i = 0; i < cellCounts[from]; i++) {

                        int cell = GameLoader.readBits(data, listPos + frameOffsetBits, 
                                                       cellIndexBits);
                        listPos += frameOffsetBits + cellIndexBits;                   

                        // Same index as the column value in seekFrame's layout, and it also marks
                        // firing: a zero lets the cell fire once, and the 2 written below stops it
                        // until the next seekFrame clears the block, while a loop count of zero
                        // fires it every time.
                        int offset = (1 + (cell << 3)) + (cellsPerSlot * from << 3);
                        
                        if (cellCache[offset] == 0 
                                || loopCounts[from] == 0) {

                            cellCache[offset++] = 2;
                            
                            // Passes the three values of the first triple, then the middle value
                            // of the second triple.
                            owner.applyImpulse(cell, 
                                cellCache[offset++],
                                cellCache[offset++],
                                cellCache[offset++],
                                cellCache[offset + 1]
                            );
                            
                            offset -= 3;
                        }
                    }

                    if (loopCounts[from] == 0) {

                        int frame = currentFrame[from];
                        this.advanceFrame(from);
                        
                        if (currentFrame[from] > frame) from--;
                    }

                    else {
                        
                        this.advanceFrame(from);
                    }
                }
            }
        }        
    }    

    /**
      * copies the first triple of the given cell into ref.
      */
    public final void getCellRegion(int slot, int cell, int[] ref) {

        int pos = cellListStarts[slot];
        ref[0] = ref[1] = ref[2] = 0;

        for (int i = 0; i < cellCounts[slot]; i++) {

            int cellNum = GameLoader.readBits(data, pos + frameOffsetBits, 
                                              cellIndexBits);
            pos += frameOffsetBits + cellIndexBits;   
            
            int offset = (2 + (cellNum << 3)) + (cellsPerSlot * slot << 3);
            
            if (cell == cellNum) {
                
                ref[0] = cellCache[offset++];
                ref[1] = cellCache[offset++];
                ref[2] = cellCache[offset];
            }
        }
    }
}
