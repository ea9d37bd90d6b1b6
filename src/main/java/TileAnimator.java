import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TileAnimator {
    
    private int frameIndexBits;
    
    private int frameOffsetBits;

    private int columnBits;

    private int firstPixelBits;

    private int secondPixelBits;

    private int frameCountBits;

    private int sequenceBits;

    private int timingBits;

    private int tileCountBits;

    private int pointerBits;
    
    /** 
      * store
      */
    private int[] data;    
    
    /**
      * container ref
      */
    private LinkChecker owner;    
    
    public int[] elapsedFrames;
    
    public int[] loadedSequence;     

    /**                                   
      * bitmask of slots whose sequence
      * reached its last frame.
      */
    public int dirtyMask;    
    
    public int[] frameCounters;    
    
    public int[] cellIds;  
    
    public int[] sequenceLengths;
    
    private int[] cellCounts; 
    private int[] sequenceEnds;    
    private int[] loopCounts;    
    private int[] frameRowCounts; 
    
    public int[] currentFrame;
    private int[] sequenceStarts;    
    private int[] frameStarts;    
    private int[] nextFrameStart;   
    
    private int frameSlots;
    private int sequenceSlots;
    private int sequenceCount;
    
    /**
      * cell data per slot, eight shorts per cell:
      * cell index, column value and two triples.
      */
    private short[] pixelCache;
    
    /**
      * sequence requested for each slot.
      */
    private int[] requestedFrames;
    
    /**
      * slot currently being painted.
      */
    public int currentCell;
    
    /**  
      * bitmask of slots whose sequence
      * restarts after its last frame.
      */
    private int pausedMask = 0;    
    private boolean animating = true;    

    /**
     * Reads a packed bit stream resource and sets up two animation slots. Any exception while
     * reading is swallowed, leaving the header fields at zero.
     */
    public TileAnimator(LinkChecker checker, String str, int mask) {              
        
        owner = checker;
        sequenceSlots = 2;
        
        currentCell = -1;
        
        requestedFrames = new int[sequenceSlots];
        elapsedFrames = new int[sequenceSlots];
        frameCounters = new int[sequenceSlots];
        cellIds = new int[sequenceSlots];
        sequenceLengths = new int[sequenceSlots];
        cellCounts = new int[sequenceSlots];
        sequenceEnds = new int[sequenceSlots];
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
            
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(str));                    
            // The stream is read as whole ints, so a resource of 10 bytes gives 10 >> 2 = 2 ints
            // and the last two bytes are ignored.
            int alen = dis.available() >> 2;
            
            // One spare int past the data lets a read that runs into the final word look one word
            // ahead without overrunning.
            data = new int[alen + 1];
            
            for (int i = 0; i < alen; i++) {

                data[i] = dis.readInt();
            }

            //header: sequence count, frame slot count, then the field widths
            sequenceCount = GameLoader.readBits(data, 0, 16);
            frameSlots = GameLoader.readBits(data, 16, 16);            
            
            for (int i = 0; i < 10 ; i++) {
              
                // Ten 5-bit widths follow the 48-bit header, so field i sits at bit 48 + 5 * i and
                // each width is 0 to 31 bits.
                int leuh = GameLoader.readBits(data, 48 + (i * 5), 5);
            
                if (i == 0) frameIndexBits = leuh;
                else if (i == 1) frameOffsetBits = leuh;
                else if (i == 2) columnBits = leuh;
                else if (i == 3) firstPixelBits = leuh;
                else if (i == 4) secondPixelBits = leuh;
                else if (i == 5) frameCountBits = leuh;
                else if (i == 6) sequenceBits = leuh;
                else if (i == 7) timingBits = leuh;
                else if (i == 8) tileCountBits = leuh;
                else if (i == 9) pointerBits = leuh;
            }                                       
            
            // Eight shorts per cell for every frame slot, times two slots. With 12 frame slots
            // that is 96 shorts per slot and 192 in all.
            pixelCache = new short[( (frameSlots << 3) * sequenceSlots )];
            
            // All requested values are still zero here, so sequence 0 is loaded into both slots
            // when the file holds at least one sequence.
            this.setSequences(requestedFrames);
            // Every bit set means every slot restarts from frame 0 after its last frame.
            this.pausedMask = -1;
            dis.close();
            
        } catch(Exception e) {
        }
    }       
    
    /** 
      * loads the requested sequence into each slot
      * whose sequence changed.
      */       
    public final void setSequences(int[] read) {

        for (int i = 0; i < sequenceSlots; i++) {

            int seq = read[i];            
            requestedFrames[i] = read[i];
            
            // Out-of-range values are stored as requested but load nothing, and an unchanged value
            // is skipped so the slot keeps its progress.
            if (seq < 0 
                || seq >= sequenceCount 
                || loadedSequence[i] == seq) continue;
            
            dirtyMask &= ~(1 << i);            
            
            // The sequence table starts at bit 98, just after the ten widths (48 + 50), with one
            // 16-bit start address per sequence. Sequence 3 reads bits 146 to 161.
            sequenceStarts[i] = GameLoader.readBits(
                data, 98 + (seq << 4), 16
            );
            
            int pos = sequenceStarts[i];
            
            cellIds[i] = GameLoader.readBits(data, pos, pointerBits);
            pos += pointerBits;
            
            sequenceLengths[i] = GameLoader.readBits(data, pos, timingBits);            
            pos += timingBits;
            
            // The first frame begins right after the cell id and length, and seekFrame walks
            // forward from this point.
            nextFrameStart[i] = pos;

            // Resetting to 0 first makes seekFrame(0) take the forward path starting from
            // nextFrameStart.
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
    public final void seekFrame(int seekFrame, int seq) {
                           
        // Seeking forward continues from the cached position. Seeking backward reparses from the
        // first frame, past the cell id and length fields.
        boolean advancing = (seekFrame >= currentFrame[seq]);
        int pos = advancing ? nextFrameStart[seq] : sequenceStarts[seq] + pointerBits + timingBits;
        int userFrame = advancing ? currentFrame[seq] : 0;

        // Each pass parses one frame header and its rows, so seeking to frame n walks over frames
        // currentFrame to n.
        while (userFrame <= seekFrame) {

            frameStarts[seq] = pos;
            loopCounts[seq] = GameLoader.readBits(data, pos, tileCountBits);
            pos += tileCountBits;

            frameRowCounts[seq] = GameLoader.readBits(data, pos, frameCountBits);
            pos += frameCountBits;

            for (int j = 0; j < frameRowCounts[seq]; j++) {

                //each row: cell index and column, then two optional triples
                pos += frameIndexBits + columnBits;
                
                // A set flag bit means three values of the given width follow. Either way the flag
                // bit itself is then skipped.
                if (GameLoader.readBits(data, pos, 1) == 1) pos += firstPixelBits * 3;
                pos++;
                
                if (GameLoader.readBits(data, pos, 1) == 1) pos += secondPixelBits * 3;
                pos++;
            }

            cellCounts[seq] = GameLoader.readBits(data, pos, sequenceBits);
            pos += sequenceBits;
            sequenceEnds[seq] = pos;

            // Only earlier frames skip their cell list. The target frame stops before it so
            // sequenceEnds marks where that list begins.
            if (userFrame != seekFrame) pos += (frameIndexBits + frameOffsetBits) * cellCounts[seq];
            ++userFrame;
        }

        currentFrame[seq] = seekFrame;
        // This makes nextFrameStart share the frameStarts array from here on, so the next forward
        // seek reparses the current frame first.
        nextFrameStart = frameStarts;
        pos = frameStarts[seq] + tileCountBits + frameCountBits;
        
        int offset = 0;
        int count = (frameSlots << 3) * seq;
        
        // Clears only this slot's part of the cache, so cells absent from the new frame read as
        // zero.
        while (count < (frameSlots << 3) * ((seq + 1))) {

            pixelCache[count++] = 0;
        }
        
        for (int i = 0; i < frameRowCounts[seq]; i++) {

            //0 = cell
            //1 = column value
            //2,3,4 = first triple
            //5,6,7 = second triple
            int ccells = (frameSlots << 3);   
            int baseAddress = (ccells * (seq));                        
            int cell = GameLoader.readBits(data, pos, frameIndexBits);
            
            // Cell c of slot s occupies shorts 8c to 8c + 7 of that slot's block. offset points at
            // its column value, one past the cell index.
            offset = 1 + (cell << 3) + baseAddress;
                        
            pixelCache[offset - 1] = (short)cell;
            
            pos += frameIndexBits;
            pixelCache[offset] = (short)GameLoader.readBits(
                data, pos, columnBits
            );
            pos += columnBits;
            
            for (int j = 0; j < 2; j++) {

                int happy = GameLoader.readBits(data, pos, 1);
                pos++;

                if (happy == 1) {

                    for (int k = 0; k < 3; k++) {
                        
                        if (j == 0) {

                            // Triples land at offset + 1..3 and offset + 4..6, and the values are
                            // read as signed.
                            pixelCache[k + (j == 0 ? 1 : 4) + offset] = 
                                (short)GameLoader.readSignedBits(data, pos, firstPixelBits);
                            pos += firstPixelBits;
                        }
                        
                        else {

                            pixelCache[k + (j == 0 ? 1 : 4) + offset] = 
                                (short)GameLoader.readSignedBits(data, pos, secondPixelBits);
                            pos += secondPixelBits;
                        }
                    }
                }
            }
        }
        
        frameCounters[seq] = 0;                
    }
    
    private void advanceFrame(int seq) {            
        
        // Tested with > 0, so the slot-31 bit, which sets the sign bit, would read as not looping.
        boolean looping = (pausedMask & (1 << seq)) > 0;
        
        //mark the slot once its last frame is reached.
        if (currentFrame[seq] == sequenceLengths[seq] - 1) {

            // Clearing and then setting the same bit leaves only the set.
            dirtyMask &= ~(1 << seq);    
            dirtyMask |= (1 << seq);                
        }

        if (currentFrame[seq] < sequenceLengths[seq] - 1) {

            this.seekFrame(currentFrame[seq] + 1, seq);
        }

        else if (looping) {
            
            this.seekFrame(0, seq);
            elapsedFrames[seq] = 0;
        }

        else {

            // When the sequence neither advances nor loops, the counters are wound back so the
            // frame holds and the spawn check fires again on the next paint.
            frameCounters[seq]--;
            elapsedFrames[seq]--;
        }        
    }
    
    /**
      * whether the slot reached its last frame.
      */
    public final boolean isSequenceDirty(int index) {

        return (dirtyMask & (1 << index)) > 0;
    }    
    
    /**
      * renders current frame, 
      * advances animation.
      */
    public final void paint(Graphics g, int[] seqs, int from, int tocount) {

        this.setSequences(seqs);

        int end = from + tocount;

        for (; from < end; from++) {

            currentCell = from;

            // The cell list is walked from its end backwards, so cells are drawn in reverse order.
            // Each entry is an offset field followed by an index field.
            int cursor = sequenceEnds[from] + (cellCounts[from] * 
                            (frameOffsetBits + frameIndexBits));

            // The cursor is computed before this check, but slots with a negative request draw and
            // advance nothing.
            if (requestedFrames[from] < 0) continue;

            for (int frameCount = 0; frameCount < cellCounts[from]; frameCount++) {

                cursor -= frameIndexBits;
                int frameIndex = GameLoader.readBits(data, cursor, frameIndexBits);        

                cursor -= frameOffsetBits;
                
                // The sprite frame is the stored base offset plus the ticks spent in the current
                // frame.
                int ordering = GameLoader.readBits(data, cursor, frameOffsetBits) + 
                    frameCounters[from];                                       
                    
                Sprite li = owner.pickPanel(frameIndex, from);

                if (li == null) {
                    continue;
                }

                li.setFrame(ordering);
                li.paint(g);
            }

            if (animating) {
                
                frameCounters[from]++;
                elapsedFrames[from]++;

                // A frame with loop count 0 ends on its first tick. When that moves the slot on to
                // a later frame, the loop steps back so the slot runs again at once on it.
                if (frameCounters[from] >= loopCounts[from]) {

                    //spawn each cell not yet triggered once the frame ends
                    int chomp = sequenceEnds[from];

                    for (int i = 0; i < cellCounts[from]; i++) {

                        int cell = GameLoader.readBits(data, chomp + frameOffsetBits, 
                                                       frameIndexBits);
                        chomp += frameOffsetBits + frameIndexBits;                   

                        int offset = (1 + (cell << 3)) + (frameSlots * from << 3);
                        
                        // A column value of 0 means not yet spawned. It is set to 2 so the spawn
                        // happens once per frame unless the loop count is 0.
                        if (pixelCache[offset] == 0 
                                || loopCounts[from] == 0) {

                            pixelCache[offset++] = 2;
                            
                            // Passes the column value, now 2, then the two shorts after it, then
                            // the fifth short of the cell.
                            owner.applyImpulse(cell, 
                                pixelCache[offset++],
                                pixelCache[offset++],
                                pixelCache[offset++],
                                pixelCache[offset + 1]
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
    public final void getCellRegion(int index, int cell, int[] ref) {

        int pos = sequenceEnds[index];
        ref[0] = ref[1] = ref[2] = 0;

        for (int i = 0; i < cellCounts[index]; i++) {

            int cellNum = GameLoader.readBits(data, pos + frameOffsetBits, 
                                              frameIndexBits);
            pos += frameOffsetBits + frameIndexBits;   
            
            // Offset starts at the first triple, one past the column value used by paint.
            int offset = (2 + (cellNum << 3)) + (frameSlots * index << 3);
            
            if (cell == cellNum) {
                
                ref[0] = (int)pixelCache[offset++];
                ref[1] = (int)pixelCache[offset++];
                ref[2] = (int)pixelCache[offset];
            }
        }
    }
}
