#!/usr/bin/env python3
"""Generates the match and loading data files (plain, working content).

  /dat66.bin   slot 66: LinkChecker.stepLoading phase 2 steps 3-7 (bounds, matchTypeRecords, moveLists,
               codes, ruleOffsets, ruleData)
  /dat2.bin    slot 2:  TileAnimator constructor (packed animation bit stream)
  /dat68.bin   slot 68: LinkChecker.loadPackedTable (wrestler records)
  /dat67.bin   slot 67: LinkChecker.loadTutorialScript (tutorial script)
  /dat23.bin .. /dat27.bin  slots 23-27: LinkChecker.loadTemplateTexts(language) (template texts)

Layouts are documented in match.md. Run: python3 make_match.py [outdir]   (default: this folder)
"""
import os
import re
import struct
import sys

# ---------------------------------------------------------------- agreements with other parts
# Text-table line ids (slots 29-33, read through LinkChecker.readLine) that these files name.
NAME_LINE_BASE = 200    # full wrestler names:  lines 200..209 (packed table bits 0-7)
SHORT_LINE_BASE = 210   # short wrestler names: lines 210..219 (packed table bits 8-15, shown in the bars)
MATCH_LINE_BASE = 220   # match type names:     lines 220..224 (matchTypeRecords bits 21-28)

# Frames of the wrestler sprite (slot 1 LevelData, drawn through Sprite.setFrame) that the
# animations use; numbering as in the sprites part's dat1 (rows 0-15). Sprite.setFrame clamps,
# so a sprite with fewer frames would show its empty frame.
POSE_IDLE, POSE_BREATH, POSE_WALK_A, POSE_WALK_B, POSE_GUARD, POSE_PUNCH = 0, 1, 2, 3, 4, 5
POSE_KICK, POSE_CHEER, POSE_CROUCH = 7, 9, 10

# ---------------------------------------------------------------- game content
# match types (matchTypeRecords records, names at MATCH_LINE_BASE + index in make_ui.py):
# (pins to win, knockout 10-count, count-out, time limit in minutes)
MATCH_TYPES = [
    (1, 0, 0, 0),   # 0 ONE FALL: the first pin wins
    (2, 0, 0, 0),   # 1 TWO FALLS: two pins win
    (1, 1, 0, 0),   # 2 KNOCKOUT: a pin, or a knockout counted to 10
    (1, 0, 1, 0),   # 3 COUNT OUT: a pin, or a count-out (no contest)
    (5, 0, 0, 1),   # 4 TIME LIMIT: most falls in one minute win (5 end it), a tie is a draw
]
MOVE_STRIKE = 2      # move type (record number in codes); 0 and 1 are avoided, see match.md
MOVE_PIN = 3
SEQ_STRIKE = 1       # animation sequence numbers in dat2.bin
SEQ_PIN = 2
SEQ_IDLE = 31        # LinkChecker.pickAnimation: standing
SEQ_WIN = 60         # LinkChecker.paintMatchResult: winner
SEQ_WALK = 105       # LinkChecker.pickAnimation: moving
RULE_EMPTY = 0       # rule 0: empty (also what every unused rule number points at)
RULE_CPU = 181       # LinkChecker.setControlMode(0): sideRules[1] = 181, the CPU's rule
RULE_STOP = 182      # ends the chain with result -2: drops the CPU's walk target (hasWaypoint)
KEY_FIRE = 4         # GameLoader.keyCodeMap slot of keyFire
KEYMODE_HOLD, KEYMODE_RELEASE = 1, 2   # GameCanvas/GameLoader event modes

# template ids in dat23-27 (LinkChecker.expandTemplate)
T_HELP, T_RULES, T_MATCH = 48, 49, 50
# the match card (template 50): kind-3 placeholders of the arena (labels[33]) and match type (labels[34])
CARD = "$[33]\n$[34]"
T_CAREER_END = 106   # 106..111, by score tier (changeState mode 5 / 361)
T_TUTORIAL = 112     # 112..114
CHUNK_COUNT = 120    # ids 0..119 (at most 121 fit in the 55-int header, see match.md)


class Bits:
    """MSB-first bit writer; words are big-endian ints, as GameLoader.readBits and
    LinkChecker.extractBits read them."""

    def __init__(self):
        self.bits = []

    def __len__(self):
        return len(self.bits)

    def put(self, value, width):
        if width == 0:
            return
        if value < 0 or value >= (1 << width):
            raise ValueError("value %d does not fit in %d bits" % (value, width))
        for i in range(width - 1, -1, -1):
            self.bits.append((value >> i) & 1)

    def put_signed(self, value, width):
        """sign-and-magnitude, as GameLoader.readSignedBits reads it"""
        mag = abs(value)
        if mag >= (1 << (width - 1)):
            raise ValueError("value %d does not fit in %d signed bits" % (value, width))
        self.put(((1 << (width - 1)) if value < 0 else 0) | mag, width)

    def pad_to(self, nbits):
        if len(self.bits) > nbits:
            raise ValueError("overflow: %d bits > %d" % (len(self.bits), nbits))
        self.bits.extend([0] * (nbits - len(self.bits)))

    def words(self, count=None):
        b = list(self.bits)
        if count is None:
            count = (len(b) + 31) // 32
        if len(b) > count * 32:
            raise ValueError("overflow: %d bits > %d words" % (len(b), count))
        b.extend([0] * (count * 32 - len(b)))
        out = []
        for w in range(count):
            v = 0
            for bit in b[w * 32:(w + 1) * 32]:
                v = (v << 1) | bit
            out.append(v)
        return out


class Record:
    """A fixed-size bit record written at (offset, width) positions, as LinkChecker.readSignedBits
    reads them with spec = width << 16 | offset."""

    def __init__(self, size):
        self.size = size
        self.bits = [0] * size
        self.used = [None] * size

    def set(self, offset, width, value, name=""):
        if value < 0 or value >= (1 << width):
            raise ValueError("%s: %d does not fit in %d bits" % (name, value, width))
        for i in range(width):
            pos = offset + i
            if self.used[pos] is not None and self.used[pos] != name:
                raise ValueError("%s overlaps %s at bit %d" % (name, self.used[pos], pos))
            self.used[pos] = name
            self.bits[pos] = (value >> (width - 1 - i)) & 1

    def spec(self, spec, value, name=""):
        self.set(spec & 0xFFFF, spec >> 16, value, name or str(spec))


def be_ints(values):
    return b"".join(struct.pack(">I", v & 0xFFFFFFFF) for v in values)


# ================================================================ dat66.bin
def move_record(kind):
    """One 309-bit codes record. Field specs are the constants in LinkChecker (width << 16 | offset)."""
    r = Record(309)
    # ruleMatches: values that mean "no requirement"
    r.spec(131189, 1, "distance class: 1 = only within 915")      # off 117 w2
    r.spec(131223, 3, "own turn side mask")                         # off 151 w2 (compared with 15!)
    r.spec(131237, 3, "other turn side mask")                       # off 165 w2 (compared with 15!)
    r.spec(262257, 15, "own direction mask: any")                   # off 113 w4
    r.spec(524441, 255, "own facing mask: any")                     # off 153 w8
    r.spec(524455, 255, "other facing mask: any")                   # off 167 w8
    r.spec(196755, 3, "own side: any")                              # off 147 w3
    r.spec(196769, 3, "other side: any")                            # off 161 w3
    # applyStatus / applyStatusWithTarget: 3 leaves stateValues[side + 26] (ring side) alone
    r.spec(131291, 3, "own ring side: keep")                        # off 219 w2
    r.spec(131328, 3, "target ring side: keep")                     # off 256 w2
    # key binding (readMoveKey), same for both key layouts (GameLoader.mode 0 and 1)
    keymode = KEYMODE_RELEASE if kind == "strike" else KEYMODE_HOLD
    r.spec(65827, 1, "mode0 logical key")                           # off 291
    r.spec(65828, 1, "mode0 key enabled")                           # off 292
    r.spec(196901, KEY_FIRE, "mode0 key slot")                      # off 293 w3
    r.spec(131368, keymode, "mode0 key event mode")                 # off 296 w2
    r.spec(65836, 1, "mode1 logical key")                           # off 300
    r.spec(65837, 1, "mode1 key enabled")                           # off 301
    r.spec(196910, KEY_FIRE, "mode1 key slot")                      # off 302 w3
    r.spec(131377, keymode, "mode1 key event mode")                 # off 305 w2
    # animation (pickAnimation, stored plus one), both the normal and the 'collides' field
    seq = SEQ_STRIKE if kind == "strike" else SEQ_PIN
    r.spec(458830, seq + 1, "animation")                            # off 78 w7
    r.spec(458838, seq + 1, "animation when colliding")             # off 86 w7
    # effect
    r.spec(196656, 1, "reception count")                        # off 48 w3
    r.spec(458793, 100, "special gauge gain")                       # off 41 w7
    if kind == "strike":
        r.spec(524306, 60, "damage")                                # off 18 w8
        r.spec(327775, 2 + 1, "hit at animation tick 2")            # off 95 w5
    else:
        r.spec(524306, 150, "damage")
        r.spec(327775, 3 + 1, "hit at animation tick 3")
        r.spec(65602, 1, "needs a full special gauge; empties it")  # off 66
        r.spec(65549, 1, "resolve encounter at the end")            # off 13
        r.spec(131144, 2, "encounter: pin")                         # off 72 w2
        r.spec(196682, 3, "pin counted")                            # off 74 w3
    return r


def gen_dat66():
    # ---- bounds: 3 ints = 8 records of 12 bits (resetMatch: stateValues[80]/[81])
    b = Bits()
    for mode in range(8):
        b.put(2 * (mode % 7), 4)              # first stat index (even = player 0's copy)
        b.put(2 * ((mode + 1) % 7), 8)        # second stat index
    bounds = b.words(3)

    # ---- matchTypeRecords: 9 ints, 56-bit records, the 5 match types (matchType; optionValue 0..4 on screen 473).
    # Each way a match can end is set by one record: falls (pins), the knockout 10-count (knockoutRule),
    # the count-out (stateValues[213]) and the time limit, where a tie on falls is a draw.
    f = Bits()
    for kind, (pins, knockout, count_out, minutes) in enumerate(MATCH_TYPES):
        r = Record(56)
        r.spec(196608, pins, "pins to win")             # off 0 w3 (0: none; 5 falls end it anyway)
        r.spec(131075, 3, "stateValues[215]")           # off 3 w2 (3 = any in ruleMatches)
        r.spec(196613, 0, "bombs to win")               # off 5 w3
        r.spec(131080, 0, "stateValues[216]")           # off 8 w2
        r.spec(65546, knockout, "knockoutRule: knockout 10-count")   # off 10
        r.spec(131083, 0, "stateValues[217]")           # off 11 w2
        r.spec(131085, 0, "stateValues[218]")           # off 13 w2
        r.spec(65551, 0, "stateValues[212]")            # off 15
        r.spec(65552, count_out, "stateValues[213]: count-out")   # off 16
        r.spec(262161, minutes, "time limit minutes")   # off 17 w4 (0 = none)
        r.spec(524309, MATCH_LINE_BASE + kind, "match type name line")   # off 21 w8
        r.spec(589853, RULE_CPU + 1, "winner rule + 1")   # off 29 w9
        r.spec(589862, RULE_CPU + 1, "loser rule + 1")    # off 38 w9
        r.spec(589871, RULE_CPU + 1, "draw rule + 1")     # off 47 w9
        f.bits.extend(r.bits)
    field_ids = f.words(9)

    # ---- moveLists: 58 ints = 232 bytes, move lists per drive-mode bit (buildIndexTables)
    table = bytearray(232)
    ROW_STANDING, ROW_EMPTY = 10, 24
    for bit in range(10):
        table[bit] = ROW_STANDING if bit == 0 else ROW_EMPTY
    # row at 10: bytes 10..19 shared-list pointers (0 = none), byte 20 own count, then entries
    table[ROW_STANDING + 10] = 2
    table[ROW_STANDING + 11] = MOVE_STRIKE
    table[ROW_STANDING + 12] = MOVE_PIN
    # row at 24: all pointers 0, own count (byte 34) 0
    col_offsets = list(struct.unpack(">58I", bytes(table)))

    # ---- codes: 1227 ints, 127 records of 309 bits
    c = Bits()
    for t in range(127):
        if t == MOVE_STRIKE:
            rec = move_record("strike")
        elif t == MOVE_PIN:
            rec = move_record("pin")
        else:
            rec = Record(309)            # all zero: never matches (ruleMatches off 151 == 0)
        c.bits.extend(rec.bits)
    codes = c.words(1227)

    # ---- rules: ruleOffsets (127 ints, 11-bit word index per rule) + ruleData (3632 ints)
    rules = {}
    # rule 0 / unused rules: branchCount 0, conditionCount 0 -> chain ends at once
    empty = Bits()
    empty.put(0, 4)
    empty.put(0, 5)
    rules[RULE_EMPTY] = empty

    def branch(w, nxt, weight, cmd_type, cmd, to_other=0):
        w.put(nxt + 1, 9)
        w.put(weight, 4)
        w.put(cmd_type, 2)
        w.put(cmd + 1, 9)
        w.put(to_other, 1)

    def condition(w, left, left_owner, left_const, right, right_owner, right_const,
                  comparison, action, targets, operation=3, amount=0):
        w.put(amount, 4)
        w.put(left, 8)
        w.put(right, 15)
        w.put(1 if left_const else 0, 1)
        w.put(left_owner, 2)
        w.put(1 if right_const else 0, 1)
        w.put(right_owner, 2)
        w.put(comparison, 4)
        w.put(operation, 2)
        w.put(action, 3)
        w.put(len(targets), 3)
        for t in targets:
            w.put(t, 4)

    cpu = Bits()
    cpu.put(4, 4)   # branches
    cpu.put(2, 5)   # conditions
    branch(cpu, -1, 0, 3, 1)                  # b0: walk to the opponent (computeMove mode 1)
    branch(cpu, RULE_STOP, 1, 2, MOVE_STRIKE) # b1: strike (weight 1), then stop walking
    branch(cpu, RULE_STOP, 15, 0, -1)         # b2: wait (weight 15), then stop walking
    branch(cpu, RULE_STOP, 0, 2, MOVE_PIN)    # b3: pin, then stop walking
    # c0: stateValues[223] (distance) > 800 -> b0
    condition(cpu, 223, 0, False, 800, 0, True, comparison=0, action=4, targets=[0])
    # c1: own special gauge (stateValues[20 + 1]) >= 1000 -> b3
    condition(cpu, 20, 1, False, 1000, 0, True, comparison=8, action=4, targets=[3])
    rules[RULE_CPU] = cpu

    stop = Bits()
    stop.put(0, 4)   # no branches
    stop.put(1, 5)   # one condition: 0 == 0 -> action 2 (end the chain, reset: hasWaypoint = false)
    condition(stop, 0, 0, True, 0, 0, True, comparison=2, action=2, targets=[])
    rules[RULE_STOP] = stop

    data = Bits()
    word_of = {}
    for rule in sorted(rules):
        data.pad_to((len(data) + 31) // 32 * 32)
        word_of[rule] = len(data) // 32
        data.bits.extend(rules[rule].bits)
    bit_data = data.words(3632)
    g = Bits()
    for rule in range(369):
        g.put(word_of.get(rule, word_of[RULE_EMPTY]), 11)
    glyph_offsets = g.words(127)

    ints = bounds + field_ids + col_offsets + codes + glyph_offsets + bit_data
    assert len(ints) == 3 + 9 + 58 + 1227 + 127 + 3632
    return be_ints(ints)


# ================================================================ dat2.bin
def gen_dat2():
    W = dict(cellIndex=2, frameOffset=6, column=2, firstTriple=8, secondTriple=8,
             rowCount=2, cellCount=2, sequenceLength=5, loopCount=4, totalTicks=8)
    order = ["cellIndex", "frameOffset", "column", "firstTriple", "secondTriple",
             "rowCount", "cellCount", "sequenceLength", "loopCount", "totalTicks"]
    SEQUENCES = 128    # every 7-bit animation number in codes is valid
    CELLS_PER_SLOT = 4    # cells 0..3 (applyEasing asks for cells 0..3)

    def body(poses):
        """one frame per tick: loop count 1, no rows, one cell (offset = pose, index 0 = own sprite)"""
        w = Bits()
        w.put(len(poses), W["totalTicks"])       # totalTicks
        w.put(len(poses), W["sequenceLength"])        # sequenceLengths: frame count
        for pose in poses:
            w.put(1, W["loopCount"])          # ticks in this frame
            w.put(0, W["rowCount"])         # rows
            w.put(1, W["cellCount"])           # cells
            w.put(pose, W["frameOffset"])
            w.put(0, W["cellIndex"])
        return w

    bodies = {
        "idle": body([POSE_IDLE] * 3 + [POSE_BREATH] * 3),
        "walk": body([POSE_WALK_A, POSE_WALK_B]),
        "strike": body([POSE_GUARD, POSE_GUARD, POSE_PUNCH, POSE_PUNCH, POSE_IDLE, POSE_IDLE]),
        "pin": body([POSE_CROUCH] * 3 + [POSE_KICK] * 3 + [POSE_IDLE] * 2),
        "win": body([POSE_CHEER] * 4 + [POSE_IDLE] * 2),
    }
    seq_body = {SEQ_STRIKE: "strike", SEQ_PIN: "pin", SEQ_IDLE: "idle", SEQ_WALK: "walk", SEQ_WIN: "win"}

    out = Bits()
    out.put(SEQUENCES, 16)
    out.put(CELLS_PER_SLOT, 16)
    out.put(0, 16)
    for name in order:
        out.put(W[name], 5)
    assert len(out) == 98
    table_end = 98 + 16 * SEQUENCES
    start = {}
    pos = table_end
    for name in ["idle", "walk", "strike", "pin", "win"]:
        start[name] = pos
        pos += len(bodies[name])
    assert pos < 65536
    for s in range(SEQUENCES):
        out.put(start[seq_body.get(s, "idle")], 16)
    for name in ["idle", "walk", "strike", "pin", "win"]:
        assert len(out) == start[name]
        out.bits.extend(bodies[name].bits)
    return be_ints(out.words())


# ================================================================ dat68.bin
# The wrestlers' looks: where readLooks reads each choice (offset, width) in the record, and the
# choice per wrestler (counts in sprites.md section 6). Records 0 and 1 are the demo's roster.
LOOK_FIELDS = {
    "skin": (84, 2), "glove colour": (86, 2), "boot colour": (88, 2), "shorts colour": (90, 4),
    "shirt colour": (94, 2), "eye colour": (96, 1), "hair colour": (97, 2), "emblem colour": (99, 4),
    "gloves": (103, 3), "boots": (106, 3), "shorts": (109, 2), "shirt": (111, 2), "eyes": (113, 2),
    "belt": (115, 1), "hair": (116, 3), "face": (119, 3), "emblem": (122, 1),
}


def look(skin, hair, hair_colour, face, eyes, shirt, shirt_colour, shorts, shorts_colour, gloves,
         boots, belt=0, emblem=0, emblem_colour=0):
    return {"skin": skin, "hair": hair, "hair colour": hair_colour, "face": face, "eyes": eyes,
            "eye colour": 0, "shirt": shirt, "shirt colour": shirt_colour, "shorts": shorts,
            "shorts colour": shorts_colour, "gloves": gloves, "glove colour": shorts_colour % 4,
            "boots": boots, "boot colour": shorts_colour % 4, "belt": belt, "emblem": emblem,
            "emblem colour": emblem_colour}


ROSTER_LOOKS = [
    look(0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 2, belt=1),                     # MAX HAMMER: blue trunks, belt
    look(1, 2, 0, 4, 1, 1, 0, 1, 5, 2, 1),                             # JET RIVERA: mohawk, tank top
    look(2, 5, 0, 2, 0, 2, 3, 2, 3, 3, 5),                             # BRUNO: bald, beard, white tee
    look(0, 1, 2, 1, 3, 0, 0, 3, 4, 0, 3, emblem=1, emblem_colour=5),  # IRON CLAY: flat top, shades
    look(3, 4, 3, 5, 0, 3, 1, 0, 15, 4, 6, belt=1),                    # DUKE STORM: spikes, war paint
    look(1, 3, 1, 7, 2, 0, 0, 2, 13, 6, 4),                            # NICK BLADE: long hair, scar
    look(2, 6, 0, 0, 1, 1, 2, 1, 2, 5, 7, emblem=0, emblem_colour=1),  # KID COBRA: bun, green tank
    look(0, 7, 0, 3, 0, 2, 1, 3, 11, 7, 0),                            # RICO STEEL: parted, blue tee
    look(3, 5, 0, 6, 3, 3, 3, 0, 7, 2, 2, belt=1),                     # SAM TITAN: bald, striped shirt
    look(1, 4, 2, 4, 0, 0, 0, 1, 8, 1, 5, emblem=1, emblem_colour=9),  # EL RAYO: spikes, goatee
]
def gen_dat68():
    w = Bits()
    for i in range(10):
        r = Record(160)
        r.set(0, 8, NAME_LINE_BASE + i, "full name line")
        r.set(8, 8, SHORT_LINE_BASE + i, "short name line")
        r.set(21, 3, i % 8, "style (stateValues[16])")
        stats = [50 + (i * 7 + k * 11) % 41 for k in range(8)]     # 50..90
        for (off, k) in [(24, 0), (31, 1), (38, 2), (45, 3), (52, 4), (66, 5), (73, 6)]:
            r.set(off, 7, stats[k], "stat@%d" % off)
        r.set(80, 4, i % 4, "stateValues[18]")
        # bits 84..122: the ten appearance values of readLooks (variant / palette per body part)
        for name, (off, width) in LOOK_FIELDS.items():
            r.set(off, width, ROSTER_LOOKS[i][name], name)
        r.set(123, 6, 63, "roster role mask")
        w.bits.extend(r.bits)
    return be_ints(w.words(50))


# ================================================================ dat67.bin
def gen_dat67():
    seqs = [
        # (queue of allowed move types, 4 delays (rule numbers, 0 = none), rank, template ids)
        ([MOVE_STRIKE], [0, 0, 0, 0], 1, [T_TUTORIAL, T_TUTORIAL + 1]),
        ([MOVE_STRIKE, MOVE_PIN], [0, 0, 0, 0], 1, [T_TUTORIAL + 2]),
    ]
    n = len(seqs)
    body = Bits()
    header_bits = (1 + n) * 32
    starts = []
    for queue, delays, rank, anims in seqs:
        assert 1 <= len(anims) <= 3   # pageTemplateCount must be >= 1 (pageLineIds has length 0)
        starts.append(header_bits + len(body))
        body.put(len(queue), 4)
        for q in queue:
            body.put(q, 7)
        for d in delays:
            body.put(d, 9)
        body.put(rank, 1)
        body.put(len(anims), 2)
        for a in anims:
            body.put(a, 7)
    return be_ints([n] + starts + body.words())


# ================================================================ dat23..27.bin
TEXTS = {
    "en": {
        T_HELP: "MOVE WITH THE ARROWS OR ?[0:2 4 6 8:1 2 4 5 7 8]. TAP FIRE OR ?[0:5:6] TO STRIKE. WHEN YOUR SPECIAL BAR IS FULL, HOLD FIRE TO PIN YOUR OPPONENT.",
        T_RULES: "EVERY STRIKE FILLS YOUR SPECIAL BAR. A PIN WITH A FULL BAR WINS THE MATCH.",
        T_MATCH: CARD,
        T_CAREER_END + 0: "CAREER OVER. KEEP TRAINING.",
        T_CAREER_END + 1: "CAREER OVER. A SOLID RUN.",
        T_CAREER_END + 2: "CAREER OVER. A FINE CHAMPION.",
        T_CAREER_END + 3: "CAREER OVER. A GREAT CHAMPION.",
        T_CAREER_END + 4: "CAREER OVER. A TRUE STAR.",
        T_CAREER_END + 5: "CAREER OVER. YOU ARE A LEGEND.",
        T_TUTORIAL + 0: "WELCOME! MOVE WITH THE ARROWS. TAP FIRE TO STRIKE.",
        T_TUTORIAL + 1: "EVERY STRIKE FILLS YOUR SPECIAL BAR. PRESS FIRE TO GO ON.",
        T_TUTORIAL + 2: "WITH A FULL BAR, HOLD FIRE TO PIN. THAT IS ALL!",
        "other": "TEXT %d",
    },
    "fr": {
        T_HELP: "BOUGE AVEC LES FLECHES OU ?[0:2 4 6 8:1 2 4 5 7 8]. APPUIE SUR FEU OU ?[0:5:6] POUR FRAPPER. BARRE SPECIALE PLEINE: MAINTIENS FEU POUR LE TOMBE.",
        T_RULES: "CHAQUE COUP REMPLIT TA BARRE SPECIALE. UN TOMBE AVEC LA BARRE PLEINE GAGNE LE MATCH.",
        T_MATCH: CARD,
        T_CAREER_END + 0: "FIN DE CARRIERE. CONTINUE A T'ENTRAINER.",
        T_CAREER_END + 1: "FIN DE CARRIERE. UN BON PARCOURS.",
        T_CAREER_END + 2: "FIN DE CARRIERE. UN BEAU CHAMPION.",
        T_CAREER_END + 3: "FIN DE CARRIERE. UN GRAND CHAMPION.",
        T_CAREER_END + 4: "FIN DE CARRIERE. UNE VRAIE STAR.",
        T_CAREER_END + 5: "FIN DE CARRIERE. TU ES UNE LEGENDE.",
        T_TUTORIAL + 0: "BIENVENUE! BOUGE AVEC LES FLECHES. APPUIE SUR FEU POUR FRAPPER.",
        T_TUTORIAL + 1: "CHAQUE COUP REMPLIT TA BARRE SPECIALE. APPUIE SUR FEU.",
        T_TUTORIAL + 2: "BARRE PLEINE: MAINTIENS FEU POUR LE TOMBE. C'EST TOUT!",
        "other": "TEXTE %d",
    },
    "it": {
        T_HELP: "MUOVITI CON LE FRECCE O ?[0:2 4 6 8:1 2 4 5 7 8]. PREMI FUOCO O ?[0:5:6] PER COLPIRE. CON LA BARRA SPECIALE PIENA, TIENI FUOCO PER SCHIENARE.",
        T_RULES: "OGNI COLPO RIEMPIE LA BARRA SPECIALE. UNO SCHIENAMENTO CON LA BARRA PIENA VINCE.",
        T_MATCH: CARD,
        T_CAREER_END + 0: "CARRIERA FINITA. CONTINUA AD ALLENARTI.",
        T_CAREER_END + 1: "CARRIERA FINITA. UN BUON PERCORSO.",
        T_CAREER_END + 2: "CARRIERA FINITA. UN BRAVO CAMPIONE.",
        T_CAREER_END + 3: "CARRIERA FINITA. UN GRANDE CAMPIONE.",
        T_CAREER_END + 4: "CARRIERA FINITA. UNA VERA STELLA.",
        T_CAREER_END + 5: "CARRIERA FINITA. SEI UNA LEGGENDA.",
        T_TUTORIAL + 0: "BENVENUTO! MUOVITI CON LE FRECCE. PREMI FUOCO PER COLPIRE.",
        T_TUTORIAL + 1: "OGNI COLPO RIEMPIE LA BARRA SPECIALE. PREMI FUOCO.",
        T_TUTORIAL + 2: "CON LA BARRA PIENA TIENI FUOCO PER SCHIENARE. FINE!",
        "other": "TESTO %d",
    },
    "de": {
        T_HELP: "BEWEGEN MIT DEN PFEILEN ODER ?[0:2 4 6 8:1 2 4 5 7 8]. FEUER ODER ?[0:5:6] TIPPEN ZUM SCHLAGEN. IST DEIN SPEZIALBALKEN VOLL, FEUER HALTEN ZUM PIN.",
        T_RULES: "JEDER SCHLAG FUELLT DEINEN SPEZIALBALKEN. EIN PIN MIT VOLLEM BALKEN GEWINNT.",
        T_MATCH: CARD,
        T_CAREER_END + 0: "KARRIERE VORBEI. TRAINIERE WEITER.",
        T_CAREER_END + 1: "KARRIERE VORBEI. EIN SOLIDER WEG.",
        T_CAREER_END + 2: "KARRIERE VORBEI. EIN GUTER CHAMPION.",
        T_CAREER_END + 3: "KARRIERE VORBEI. EIN GROSSER CHAMPION.",
        T_CAREER_END + 4: "KARRIERE VORBEI. EIN ECHTER STAR.",
        T_CAREER_END + 5: "KARRIERE VORBEI. DU BIST EINE LEGENDE.",
        T_TUTORIAL + 0: "WILLKOMMEN! BEWEGEN MIT DEN PFEILEN. FEUER TIPPEN ZUM SCHLAGEN.",
        T_TUTORIAL + 1: "JEDER SCHLAG FUELLT DEINEN SPEZIALBALKEN. FEUER DRUECKEN.",
        T_TUTORIAL + 2: "BALKEN VOLL: FEUER HALTEN ZUM PIN. DAS WAR ES!",
        "other": "TEXT %d",
    },
    "es": {
        T_HELP: "MUEVETE CON LAS FLECHAS O ?[0:2 4 6 8:1 2 4 5 7 8]. PULSA FUEGO O ?[0:5:6] PARA GOLPEAR. CON LA BARRA ESPECIAL LLENA, MANTEN FUEGO PARA EL PIN.",
        T_RULES: "CADA GOLPE LLENA TU BARRA ESPECIAL. UN PIN CON LA BARRA LLENA GANA EL COMBATE.",
        T_MATCH: CARD,
        T_CAREER_END + 0: "FIN DE LA CARRERA. SIGUE ENTRENANDO.",
        T_CAREER_END + 1: "FIN DE LA CARRERA. UN BUEN CAMINO.",
        T_CAREER_END + 2: "FIN DE LA CARRERA. UN BUEN CAMPEON.",
        T_CAREER_END + 3: "FIN DE LA CARRERA. UN GRAN CAMPEON.",
        T_CAREER_END + 4: "FIN DE LA CARRERA. UNA ESTRELLA.",
        T_CAREER_END + 5: "FIN DE LA CARRERA. ERES UNA LEYENDA.",
        T_TUTORIAL + 0: "BIENVENIDO! MUEVETE CON LAS FLECHAS. PULSA FUEGO PARA GOLPEAR.",
        T_TUTORIAL + 1: "CADA GOLPE LLENA TU BARRA ESPECIAL. PULSA FUEGO.",
        T_TUTORIAL + 2: "CON LA BARRA LLENA MANTEN FUEGO PARA EL PIN. ES TODO!",
        "other": "TEXTO %d",
    },
}

# --- issue 12: the career's story (dialog lines and choice options, template ids 10-24) ------
# make_ui.py (STORY_DIALOGS, TPL) puts these ids into the dialogs of dat8.bin; see story.md.
# "|" (line 275) ends a page and "$[n]" is labels[n] (5 the wrestler's name, 16 the brand, 24 the
# general manager, 26 the trainer, 30 the arena).
STORY = {
    "en": [
        "WELCOME TO $[16], $[5].|I AM $[24], THE BOSS HERE.|TONIGHT IS YOUR DEBUT.|WIN AND THE FANS WILL REMEMBER YOU.",
        "A ROOKIE? I WILL SEND YOU HOME.",
        "NOT A BAD DEBUT, KID.|I AM $[26]. I HAVE TRAINED CHAMPIONS.|WORK WITH ME AND YOU WILL BE ONE.",
        "I WILL TRAIN WITH YOU.",
        "I WILL MAKE IT ON MY OWN.",
        "SO, WHAT WILL IT BE?",
        "GOOD. THE GYM OPENS AT DAWN.|YOUR FIRST TEST AS MY STUDENT.|STAY CALM. STRIKE, FILL YOUR BAR,|THEN HOLD FIRE AND PIN HIM.",
        "THE TRAINER'S PET! LET'S SEE WHAT HE TAUGHT YOU.",
        "YOU SAID NO TO THE OLD MAN?|NO TRAINER? NO CHANCE.|I WILL SHOW YOU HOW IT IS DONE.",
        "TALK IS CHEAP. SEE YOU IN THE RING.",
        "$[5], YOU HAVE IMPRESSED ME.|WIN TONIGHT AND YOU GET|A SHOT AT THE $[16] TITLE.",
        "REMEMBER ME? THIS TIME IT ENDS DIFFERENTLY.",
        "THIS IS IT, $[5].|THE $[16] CHAMPIONSHIP.|THE WHOLE CROWD AT $[30] IS WATCHING.",
        "THE BELT STAYS WITH ME, ROOKIE.",
        "AND THE NEW CHAMPION IS $[5]!|WHAT A SEASON.|THE SEASON IS OVER. ENJOY IT, CHAMPION.",
    ],
    "fr": [
        "BIENVENUE A $[16], $[5].|JE SUIS $[24], LE PATRON ICI.|CE SOIR, TU FAIS TES DEBUTS.|GAGNE ET LE PUBLIC SE SOUVIENDRA DE TOI.",
        "UN DEBUTANT ? JE VAIS TE RENVOYER CHEZ TOI.",
        "PAS MAL POUR UN DEBUT.|JE SUIS $[26]. J'AI FORME DES CHAMPIONS.|TRAVAILLE AVEC MOI ET TU EN SERAS UN.",
        "JE M'ENTRAINE AVEC TOI.",
        "JE REUSSIRAI SEUL.",
        "ALORS, TU CHOISIS QUOI ?",
        "BIEN. LA SALLE OUVRE A L'AUBE.|TON PREMIER TEST COMME ELEVE.|RESTE CALME. FRAPPE, REMPLIS TA BARRE,|PUIS MAINTIENS FEU POUR LE TOMBE.",
        "LE CHOUCHOU DE L'ENTRAINEUR ! MONTRE CE QU'IL T'A APPRIS.",
        "TU AS DIT NON AU VIEUX ?|PAS D'ENTRAINEUR ? AUCUNE CHANCE.|JE VAIS TE MONTRER COMMENT ON FAIT.",
        "LES MOTS NE COUTENT RIEN. RENDEZ-VOUS SUR LE RING.",
        "$[5], TU M'AS IMPRESSIONNE.|GAGNE CE SOIR ET TU AURAS|TA CHANCE POUR LE TITRE DE $[16].",
        "TU TE SOUVIENS DE MOI ? CETTE FOIS, CE SERA DIFFERENT.",
        "NOUS Y VOILA, $[5].|LE TITRE DE $[16].|TOUT LE PUBLIC DE $[30] TE REGARDE.",
        "LA CEINTURE RESTE AVEC MOI, DEBUTANT.",
        "ET LE NOUVEAU CHAMPION EST $[5] !|QUELLE SAISON.|LA SAISON EST FINIE. PROFITE, CHAMPION.",
    ],
    "it": [
        "BENVENUTO A $[16], $[5].|SONO $[24], IL CAPO QUI.|STASERA E IL TUO DEBUTTO.|VINCI E IL PUBBLICO SI RICORDERA DI TE.",
        "UN ESORDIENTE? TI RIMANDO A CASA.",
        "NON MALE PER UN DEBUTTO.|SONO $[26]. HO ALLENATO CAMPIONI.|LAVORA CON ME E NE DIVENTERAI UNO.",
        "MI ALLENO CON TE.",
        "CE LA FARO DA SOLO.",
        "ALLORA, CHE COSA SCEGLI?",
        "BENE. LA PALESTRA APRE ALL'ALBA.|LA TUA PRIMA PROVA DA ALLIEVO.|STAI CALMO. COLPISCI, RIEMPI LA BARRA,|POI TIENI FUOCO PER SCHIENARE.",
        "IL COCCO DELL'ALLENATORE! VEDIAMO COSA TI HA INSEGNATO.",
        "HAI DETTO NO AL VECCHIO?|NIENTE ALLENATORE? NESSUNA SPERANZA.|TI FACCIO VEDERE COME SI FA.",
        "LE CHIACCHIERE NON CONTANO. CI VEDIAMO SUL RING.",
        "$[5], MI HAI IMPRESSIONATO.|VINCI STASERA E AVRAI|LA SFIDA PER IL TITOLO DI $[16].",
        "TI RICORDI DI ME? STAVOLTA FINISCE DIVERSAMENTE.",
        "CI SIAMO, $[5].|IL TITOLO DI $[16].|IL PUBBLICO DI $[30] TI GUARDA.",
        "LA CINTURA RESTA A ME, ESORDIENTE.",
        "E IL NUOVO CAMPIONE E $[5]!|CHE STAGIONE.|LA STAGIONE E FINITA. GODITELA, CAMPIONE.",
    ],
    "de": [
        "WILLKOMMEN BEI $[16], $[5].|ICH BIN $[24], DER BOSS HIER.|HEUTE IST DEIN DEBUT.|GEWINNE UND DIE FANS VERGESSEN DICH NICHT.",
        "EIN NEULING? ICH SCHICKE DICH NACH HAUSE.",
        "NICHT SCHLECHT FUER EIN DEBUT.|ICH BIN $[26]. ICH HABE CHAMPIONS TRAINIERT.|TRAINIERE MIT MIR UND DU WIRST EINER.",
        "ICH TRAINIERE MIT DIR.",
        "ICH SCHAFFE ES ALLEIN.",
        "ALSO, WIE ENTSCHEIDEST DU DICH?",
        "GUT. DIE HALLE OEFFNET IM MORGENGRAUEN.|DEINE ERSTE PRUEFUNG ALS MEIN SCHUELER.|BLEIB RUHIG. SCHLAG ZU, FUELL DEINEN BALKEN,|DANN FEUER HALTEN ZUM PIN.",
        "DER LIEBLING DES TRAINERS! ZEIG, WAS ER DIR BEIGEBRACHT HAT.",
        "DU HAST DEM ALTEN NEIN GESAGT?|KEIN TRAINER? KEINE CHANCE.|ICH ZEIGE DIR, WIE MAN ES MACHT.",
        "REDEN IST BILLIG. WIR SEHEN UNS IM RING.",
        "$[5], DU HAST MICH BEEINDRUCKT.|GEWINNE HEUTE UND DU BEKOMMST|EINEN KAMPF UM DEN TITEL VON $[16].",
        "ERINNERST DU DICH AN MICH? DIESMAL ENDET ES ANDERS.",
        "JETZT GILT ES, $[5].|DER TITEL VON $[16].|DAS GANZE PUBLIKUM IM $[30] SCHAUT ZU.",
        "DER GUERTEL BLEIBT BEI MIR, NEULING.",
        "UND DER NEUE CHAMPION IST $[5]!|WAS FUER EINE SAISON.|DIE SAISON IST VORBEI. GENIESS ES, CHAMPION.",
    ],
    "es": [
        "BIENVENIDO A $[16], $[5].|SOY $[24], EL JEFE AQUI.|ESTA NOCHE ES TU DEBUT.|GANA Y EL PUBLICO TE RECORDARA.",
        "UN NOVATO? TE MANDARE A CASA.",
        "NADA MAL PARA UN DEBUT.|SOY $[26]. HE ENTRENADO CAMPEONES.|TRABAJA CONMIGO Y SERAS UNO.",
        "ENTRENARE CONTIGO.",
        "LO LOGRARE SOLO.",
        "Y BIEN, QUE ELIGES?",
        "BIEN. EL GIMNASIO ABRE AL AMANECER.|TU PRIMERA PRUEBA COMO ALUMNO.|CALMA. GOLPEA, LLENA TU BARRA,|Y MANTEN FUEGO PARA EL PIN.",
        "EL FAVORITO DEL ENTRENADOR! A VER QUE TE ENSENO.",
        "LE DIJISTE QUE NO AL VIEJO?|SIN ENTRENADOR? NO TIENES NADA QUE HACER.|TE ENSENARE COMO SE HACE.",
        "HABLAR ES FACIL. NOS VEMOS EN EL RING.",
        "$[5], ME HAS IMPRESIONADO.|GANA ESTA NOCHE Y TENDRAS|UNA LUCHA POR EL TITULO DE $[16].",
        "TE ACUERDAS DE MI? ESTA VEZ TERMINA DISTINTO.",
        "ES EL MOMENTO, $[5].|EL CAMPEONATO DE $[16].|TODO EL PUBLICO DE $[30] TE MIRA.",
        "EL CINTURON SE QUEDA CONMIGO, NOVATO.",
        "Y EL NUEVO CAMPEON ES $[5]!|QUE TEMPORADA.|LA TEMPORADA HA TERMINADO. DISFRUTALO, CAMPEON.",
    ],
}
T_STORY = 10                             # ids 10..24 (6-bit ids in the dialogs, so below 64)
for _lang, _lines in STORY.items():
    for _k, _text in enumerate(_lines):
        TEXTS[_lang][T_STORY + _k] = _text
LANGS = ["en", "fr", "it", "de", "es"]   # GameLoader.gameUrlKeys order = languageIndex


def gen_tiles(lang):
    t = TEXTS[lang]
    chunks = []
    for i in range(CHUNK_COUNT):
        s = t.get(i, t["other"] % i)
        data = s.encode("ascii")
        # the only placeholders: ?[0:A:B] (expandTemplate kind 2 on templateFlags[0]: A under KEYS A,
        # B under KEYS B), template 50's and the story's kind-3 $[n]; kind-0 placeholders cannot
        # work (hitCounts is empty), see match.md
        plain = re.sub(rb"\?\[0:[^][:]*:[^][:]*\]", b"", data)
        assert b"#[" not in plain and plain.count(b"[") == plain.count(b"]")
        chunks.append(data)
    chunk_a = b"".join(chunks)
    assert len(chunk_a) < (1 << 14)        # 14-bit chunk offsets
    FLAG_COUNT = 7                         # templateFlags: indices 0..3 are written, >= 2 required
    ENTRY_COUNT = 1                        # one kind-1 question group: texts 0.. (unused)
    LABEL_COUNT = 48                       # labels: indices up to 34 are written
    h = Bits()
    h.put(len(chunk_a), 32)                # bits 0-31   chunkSize
    h.put(CHUNK_COUNT, 7)                  # bits 32-38  chunkCount
    h.put(FLAG_COUNT, 3)                   # bits 39-41  flagCount (also read as a width-0 field)
    h.put(ENTRY_COUNT, 4)                  # bits 42-45  entryCount
    h.put(LABEL_COUNT, 6)                  # bits 46-51  byteTableCount
    h.put(0, 7)                            # entryOffsets[0]
    pos = 0
    for c in chunks:
        h.put(pos, 14)
        pos += len(c)
    if len(h) > 55 * 32:
        raise ValueError("tile header does not fit in 55 ints: %d bits" % len(h))
    return be_ints(h.words(55)) + chunk_a


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    outdir = sys.argv[1] if len(sys.argv) > 1 else here
    os.makedirs(outdir, exist_ok=True)
    files = {
        "dat66.bin": gen_dat66(),
        "dat2.bin": gen_dat2(),
        "dat68.bin": gen_dat68(),
        "dat67.bin": gen_dat67(),
    }
    for i, lang in enumerate(LANGS):
        files["dat%d.bin" % (23 + i)] = gen_tiles(lang)
    for name, data in sorted(files.items()):
        with open(os.path.join(outdir, name), "wb") as fh:
            fh.write(data)
        print("%-10s %6d bytes" % (name, len(data)))


if __name__ == "__main__":
    main()
