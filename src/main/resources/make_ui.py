#!/usr/bin/env python3
"""Writes the user-interface data files of the game into this folder (see ui.md).

  dat6.bin        layout script  (LinkChecker.loadScript -> chunkSizes: slot table + element table)
  dat7.bin        menu tree      (LinkChecker.stepLoading phase 1 step 6 -> helpLines)
  dat8.bin        story tables   (LinkChecker.loadLayout -> dataBits), minimal: no panels/layouts/groups
  dat29..33.bin   text tables    (GameLoader.loadAnimData, one per language: en fr it de es)

Python 3 standard library only.  Run: python3 make_ui.py
"""
import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = HERE


# --------------------------------------------------------------------------------------------
# Bit writer: bit 0 is the most significant bit of word 0 (GameLoader.readBits order).
# --------------------------------------------------------------------------------------------
class Bits:
    def __init__(self, nbits):
        self.words = [0] * ((nbits + 31) // 32)

    def put(self, pos, width, value):
        assert 0 <= value < (1 << width), (pos, width, value)
        for i in range(width):
            bit = (value >> (width - 1 - i)) & 1
            p = pos + i
            w, o = p >> 5, p & 31
            if bit:
                self.words[w] |= 1 << (31 - o)
            else:
                self.words[w] &= ~(1 << (31 - o))

    def put_signed(self, pos, width, value):
        # GameLoader.readSignedBits: sign and magnitude, top bit SET means negative.
        mag = abs(value)
        assert mag < (1 << (width - 1)), (pos, width, value)
        self.put(pos, width, mag | ((1 << (width - 1)) if value < 0 else 0))

    def data(self):
        return b"".join(struct.pack(">I", w & 0xFFFFFFFF) for w in self.words)


# --------------------------------------------------------------------------------------------
# Text lines (readLine(n)).  Index -> text per language (en, fr, it, de, es).
# ASCII upper case only, so the font needs no accented glyphs.
# --------------------------------------------------------------------------------------------
LANGS = ["en", "fr", "it", "de", "es"]
TEXT_LINES = 420          # the code reads up to 339 (screen-size notice); 400-419: issue 10

# lines chosen by this menu tree (free indices, not read by any hard-coded readLine)
L_LANG_TITLE = 1
L_SOUND_TITLE = 2
L_MAIN_TITLE = 3
L_PLAY = 4
L_MORE_GAMES = 5
L_EXIT = 6
L_MATCH_TITLE = 7
L_START = 8
L_DEMO_TITLE = 9          # menu 202 title (demo end of a quick match)
L_BUY = 10                # menu 202 item 2: open the Demo-URL
L_PAUSED = 11             # menus 242/253 title
L_CONTINUE = 12           # menus 242/253 item 0: back to the paused screen

# lines whose index is fixed by the code
L_LANG_NAMES = [46, 47, 88, 87, 89]   # itemCosts {46,47,88,87,89}: language names en fr it de es
L_ON, L_OFF = 52, 53                  # "audio2.enabled ? readLine(52) : readLine(53)"
L_KEYS_A, L_KEYS_B = 90, 91           # readLine(90 + GameLoader.mode): key layout names
L_CARET = 274                         # caret drawn under edited text (kind 10)
L_SPLIT = 275                         # page delimiter for story text (splitBytes)
L_MARKERS = [276, 277, 278, 279]      # markerIds: expandTemplate placeholder openers
L_WINS, L_LOSES = 280, 281           # paintDialog (screen 435): under the player's name, result 0 / 1
L_NO_CONTEST = 319                    # paintDialog: any other result (-1: neutral round)
L_DRAW = 324                          # paintDialog: result -2 (draw on time)
L_SCREEN = 339                        # notice drawn when the screen is not 240x348

T = {
    L_LANG_TITLE:  ["LANGUAGE", "LANGUE", "LINGUA", "SPRACHE", "IDIOMA"],
    L_SOUND_TITLE: ["ENABLE SOUND?", "ACTIVER LE SON ?", "ATTIVARE L'AUDIO?", "TON EINSCHALTEN?",
                    "ACTIVAR SONIDO?"],
    L_MAIN_TITLE:  ["MAIN MENU", "MENU PRINCIPAL", "MENU PRINCIPALE", "HAUPTMENU", "MENU PRINCIPAL"],
    L_PLAY:        ["PLAY", "JOUER", "GIOCA", "SPIELEN", "JUGAR"],
    L_MORE_GAMES:  ["MORE GAMES", "PLUS DE JEUX", "ALTRI GIOCHI", "MEHR SPIELE", "MAS JUEGOS"],
    L_EXIT:        ["EXIT", "QUITTER", "ESCI", "BEENDEN", "SALIR"],
    L_MATCH_TITLE: ["QUICK MATCH", "MATCH RAPIDE", "INCONTRO RAPIDO", "SCHNELLES MATCH",
                    "COMBATE RAPIDO"],
    L_START:       ["START", "COMMENCER", "INIZIA", "START", "EMPEZAR"],
    L_DEMO_TITLE:  ["DEMO VERSION", "VERSION DEMO", "VERSIONE DEMO", "DEMOVERSION", "VERSION DEMO"],
    L_BUY:         ["BUY FULL GAME", "ACHETER LE JEU", "COMPRA IL GIOCO", "SPIEL KAUFEN",
                    "COMPRAR JUEGO"],
    L_PAUSED:      ["PAUSED", "PAUSE", "PAUSA", "PAUSE", "PAUSA"],
    L_CONTINUE:    ["CONTINUE", "CONTINUER", "CONTINUA", "WEITER", "CONTINUAR"],
    L_WINS:        ["WINS!", "GAGNE !", "VINCE!", "GEWINNT!", "GANA!"],
    L_LOSES:       ["LOSES", "PERD", "PERDE", "VERLIERT", "PIERDE"],
    L_NO_CONTEST:  ["NO CONTEST", "SANS DECISION", "NESSUN VINCITORE", "KEIN SIEGER", "SIN GANADOR"],
    L_DRAW:        ["DRAW", "MATCH NUL", "PAREGGIO", "UNENTSCHIEDEN", "EMPATE"],
    L_ON:          ["ON", "OUI", "SI", "AN", "SI"],
    L_OFF:         ["OFF", "NON", "NO", "AUS", "NO"],
    L_KEYS_A:      ["KEYS A", "TOUCHES A", "TASTI A", "TASTEN A", "TECLAS A"],
    L_KEYS_B:      ["KEYS B", "TOUCHES B", "TASTI B", "TASTEN B", "TECLAS B"],
    L_CARET:       ["_"] * 5,
    L_SPLIT:       ["|"] * 5,
    L_MARKERS[0]:  ["#["] * 5,
    L_MARKERS[1]:  ["&["] * 5,
    L_MARKERS[2]:  ["?["] * 5,
    L_MARKERS[3]:  ["$["] * 5,
    L_SCREEN:      ["PLEASE USE A 240X348 SCREEN", "UTILISEZ UN ECRAN 240X348",
                    "USA UNO SCHERMO 240X348", "BITTE 240X348 BILDSCHIRM", "USA UNA PANTALLA 240X348"],
}
# --- issue 10: in-match pause, its options and help, the key code screen (597) and stats (616) ---
L_OPTIONS, L_HELP, L_QUIT, L_QUIT_TITLE, L_RESTART, L_CANCEL = 400, 401, 402, 403, 404, 405
L_SOUND, L_CONTROLS, L_RULES, L_CODE_TITLE, L_STATS_TITLE = 406, 407, 408, 409, 410
L_STAT_NAMES = list(range(411, 418))  # 616: items 0-6, the seven stats fillLabels shows
L_TOTAL = 418                         # 616: item 7, the sum (slot 66)
L_CODE_ITEMS = list(range(295, 303))  # refreshLabels: readLine(295 + k) labels option k of 597
L_CPU_P2, L_CPU_NONE, L_CPU_BOTH, L_P1 = 303, 304, 305, 306  # refreshLabels: slot 58 (mode2 0/2/1),
                                      # slot 63 (flashOn ? 303 : 306)
T.update({
    L_OPTIONS:     ["OPTIONS", "OPTIONS", "OPZIONI", "OPTIONEN", "OPCIONES"],
    L_HELP:        ["HELP", "AIDE", "AIUTO", "HILFE", "AYUDA"],
    L_QUIT:        ["QUIT", "ABANDONNER", "ABBANDONA", "AUFGEBEN", "ABANDONAR"],
    L_QUIT_TITLE:  ["QUIT MATCH?", "ABANDONNER ?", "ABBANDONARE?", "AUFGEBEN?", "ABANDONAR?"],
    L_RESTART:     ["RESTART", "RECOMMENCER", "RICOMINCIA", "NEUSTART", "REINICIAR"],
    L_CANCEL:      ["CANCEL", "ANNULER", "ANNULLA", "ABBRECHEN", "CANCELAR"],
    L_SOUND:       ["SOUND", "SON", "AUDIO", "TON", "SONIDO"],
    L_CONTROLS:    ["CONTROLS", "COMMANDES", "COMANDI", "STEUERUNG", "CONTROLES"],
    L_RULES:       ["RULES", "REGLES", "REGOLE", "REGELN", "REGLAS"],
    L_CODE_TITLE:  ["SECRET CODE", "CODE SECRET", "CODICE SEGRETO", "GEHEIMCODE", "CODIGO SECRETO"],
    L_STATS_TITLE: ["STATS", "STATS", "STATISTICHE", "WERTE", "ESTADISTICAS"],
    L_STAT_NAMES[0]: ["STRENGTH", "FORCE", "FORZA", "KRAFT", "FUERZA"],
    L_STAT_NAMES[1]: ["SPEED", "VITESSE", "VELOCITA", "TEMPO", "VELOCIDAD"],
    L_STAT_NAMES[2]: ["STAMINA", "ENDURANCE", "RESISTENZA", "AUSDAUER", "RESISTENCIA"],
    L_STAT_NAMES[3]: ["DEFENSE", "DEFENSE", "DIFESA", "ABWEHR", "DEFENSA"],
    L_STAT_NAMES[4]: ["STRIKING", "FRAPPE", "COLPI", "SCHLAEGE", "GOLPES"],
    L_STAT_NAMES[5]: ["GRAPPLING", "PRISES", "PRESE", "GRIFFE", "AGARRES"],
    L_STAT_NAMES[6]: ["SPECIALS", "SPECIALES", "SPECIALI", "SPEZIAL", "ESPECIALES"],
    L_TOTAL:       ["TOTAL", "TOTAL", "TOTALE", "GESAMT", "TOTAL"],
    L_CODE_ITEMS[0]: ["CPU PLAYS", "CPU JOUE", "CPU GIOCA", "CPU SPIELT", "CPU JUEGA"],
    L_CODE_ITEMS[1]: ["FORCE A WIN", "FORCER VICTOIRE", "FORZA VITTORIA", "SIEG ERZWINGEN",
                      "FORZAR VICTORIA"],
    L_CODE_ITEMS[2]: ["FORCE A LOSS", "FORCER DEFAITE", "FORZA SCONFITTA",
                      "NIEDERLAGE ERZWINGEN", "FORZAR DERROTA"],
    L_CODE_ITEMS[3]: ["MAX P1 STATS", "STATS J1 MAX", "STATS G1 MAX", "WERTE S1 MAX", "STATS J1 MAX"],
    L_CODE_ITEMS[4]: ["P2 LEVEL", "NIVEAU J2", "LIVELLO G2", "STUFE S2", "NIVEL J2"],
    L_CODE_ITEMS[5]: ["YOU PLAY", "TU JOUES", "TU GIOCHI", "DU SPIELST", "TU JUEGAS"],
    L_CODE_ITEMS[6]: ["P1 STATS", "STATS J1", "STATS G1", "WERTE S1", "STATS J1"],
    L_CODE_ITEMS[7]: ["P2 STATS", "STATS J2", "STATS G2", "WERTE S2", "STATS J2"],
    L_CPU_P2:      ["P2", "J2", "G2", "S2", "J2"],
    L_CPU_NONE:    ["NONE", "AUCUN", "NESSUNO", "KEINER", "NINGUNO"],
    L_CPU_BOTH:    ["BOTH", "LES DEUX", "ENTRAMBI", "BEIDE", "AMBOS"],
    L_P1:          ["P1", "J1", "G1", "S1", "J1"],
})
# --- end issue 10 ---
for _i in range(10):          # make_match.py: wrestler names at 200.., short names at 210.., arenas at 220..
    T[200 + _i] = ["FIGHTER %d" % (_i + 1)] * 5
    T[210 + _i] = ["FTR %d" % (_i + 1)] * 5
for _i in range(5):
    T[220 + _i] = ["ARENA %d" % (_i + 1)] * 5
LANG_NAMES = ["ENGLISH", "FRANCAIS", "ITALIANO", "DEUTSCH", "ESPANOL"]
for _i, _n in zip(L_LANG_NAMES, LANG_NAMES):
    T[_i] = [_n] * 5          # each language is named in its own language in every table


def text_table(lang):
    """GameLoader.loadAnimData: int unused, int total file size, int count, count x (short len, bytes)."""
    li = LANGS.index(lang)
    entries = []
    for n in range(TEXT_LINES):
        s = T[n][li] if n in T else "T%d" % n     # visible placeholder for lines other parts own
        entries.append(s.encode("ascii"))
    body = b"".join(struct.pack(">h", len(e)) + e for e in entries)
    total = 12 + len(body)                         # = 12 + 2*count + sum(len): the whole file
    return struct.pack(">iii", 0, total, len(entries)) + body


# --------------------------------------------------------------------------------------------
# Layout script (dat6.bin): 16-bit header, 82 slot records of 64 bits, 512 element records of 64.
# --------------------------------------------------------------------------------------------
SLOT_COUNT = 82                       # slotValues[80] is written by the code; records end at 5264
ELEM_BASE = 16 + SLOT_COUNT * 64      # = 5264, fixed in LinkChecker.readPacked/readFlag
ELEM_COUNT = 512                      # every 9-bit element id (screens, cells 399, 474, ...) readable

# slot kinds (drawElement "type")
K_TEXT, K_LIST, K_IMAGE, K_MARKS, K_FILL, K_ICON, K_TEXTICON, K_CTEXT, K_BOX, K_BLUEBOX = \
    0, 2, 5, 6, 11, 12, 13, 14, 16, 17

S_HEADER = 0      # kind 17: blue bar with yellow border
S_BOX = 1         # kind 16: black box with yellow border
S_MARKS = 2       # kind 6: one mark per enabled item (image 47+3 = 50 only measured, never drawn)
S_TITLE = 30      # code fills it: readLine(fieldB of the menu)
S_ITEM = 31       # code fills it: readLine(text of the selected item) when the screen element is 0
S_LARROW = 74     # code fills it: "<"
S_RARROW = 75     # code fills it: ">"

SLOTS = {
    S_HEADER: (K_BLUEBOX, None),
    S_BOX: (K_BOX, None),
    S_MARKS: (K_MARKS, 3),
    S_TITLE: (K_CTEXT, None),
    S_ITEM: (K_CTEXT, None),
    S_LARROW: (K_TEXTICON, None),
    S_RARROW: (K_TEXTICON, None),
}

# Kind 14 text is drawn from the top of its box, and its box is NOT measured from the font (only
# kinds 0, 1, 2, 10, 13 are), so its height is given here as the expected glyph height.
FONT_H = 12

E_MENU = 0        # the one screen layout: header(1: title 2), arrows 6/7, item box 8 (text 9, marks 10)

ELEMENTS = {
    # id: dict(x, y, w, h, va, ha, slot, children, wpct, hpct)
    0:  dict(x=0, y=0, w=240, h=252, children=4),                         # children 1, 6, 7, 8
    1:  dict(x=0, y=0, w=240, h=24, slot=S_HEADER, children=4),           # children 2, 3, 4, 5
    2:  dict(w=232, h=FONT_H, ha=1, va=1, slot=S_TITLE),
    3:  dict(), 4: dict(), 5: dict(),                                      # empty (keep 6 next)
    6:  dict(x=14, y=64, w=100, h=100, va=1, slot=S_LARROW, wpct=True, hpct=True),
    7:  dict(x=-14, y=64, w=100, h=100, va=1, ha=2, slot=S_RARROW, wpct=True, hpct=True),
    8:  dict(y=176, w=180, h=28, ha=1, slot=S_BOX, children=2),           # children 9, 10
    9:  dict(w=172, h=FONT_H, ha=1, va=1, slot=S_ITEM),
    10: dict(y=34, w=100, h=5, ha=1, slot=S_MARKS, wpct=True),
}


# --- issue 10: in-game options (element 294), help pages (333), key code (200), stats (436) ---
# Kind 2 is a list row: drawElement counts the kind-2 rows it draws in a frame (cameraH) and
# highlights the one whose number is the selected item (actionArg), across the parent's box. Kinds
# 0 and 2 are measured from the font, so with wpct (100 %) an element centres or right-aligns them.
K_SCROLL = 3                          # wrapped text, scrolled by cameraY, with a scroll bar
S_ROWS = [32 + k for k in range(8)]   # item labels: enterState2 (294, 436) and refreshLabels (597)
S_NAME = 45                           # 616: the wrestler's name (fillLabels)
S_PAGE = 52                           # 295/300: templates 48/49 (changeState), wrapped and scrolled
S_VALUES = [58 + k for k in range(9)] # 273: 58 sound; 597: 58 CPU, 62 level, 63 side; 616: 58-62,
                                      # 64, 65 stats and 66 their sum (fillLabels skips 63)
SLOTS.update({s: (K_LIST, None) for s in S_ROWS})
SLOTS.update({s: (K_TEXT, None) for s in S_VALUES})
SLOTS.update({S_NAME: (K_CTEXT, None), S_PAGE: (K_SCROLL, None)})
ROW_H = 16                            # the font's cell height (frame 83)


def _header(e):
    """Header bar (slot 0) at element e with the screen title (slot 30) as its child e+1."""
    ELEMENTS[e] = dict(w=240, h=24, slot=S_HEADER, children=1)
    ELEMENTS[e + 1] = dict(w=232, h=FONT_H, ha=1, va=1, slot=S_TITLE)


def _rows(e, x, y, pitch, labels, values):
    """A group at element e: label rows (kind 2) then right-aligned values; values maps a row
    number to its slot.  Returns the next free element id."""
    n = len(labels) + len(values)
    ELEMENTS[e] = dict(x=x, y=y, w=220, h=pitch * len(labels), children=n)
    e += 1
    for k, slot in enumerate(labels):
        ELEMENTS[e] = dict(x=6, y=4 + pitch * k, w=150, h=ROW_H, slot=slot)
        e += 1
    for k, slot in sorted(values.items()):
        ELEMENTS[e] = dict(x=-6, y=4 + pitch * k, w=100, h=ROW_H, ha=2, slot=slot, wpct=True)
        e += 1
    return e


# 294: in-game options (273).  Only the sound row: update() turns items 1 and 2 (words 278, 280) off.
ELEMENTS[294] = dict(w=240, h=252, children=2)                       # children 295, 297
_header(295)
ELEMENTS[297] = dict(y=90, w=200, h=64, ha=1, slot=S_BOX, children=4)
ELEMENTS[298] = dict(y=10, w=100, h=ROW_H, ha=1, slot=S_ROWS[0], wpct=True)    # SOUND
ELEMENTS[299] = dict(y=38, w=100, h=ROW_H, ha=1, slot=S_VALUES[0], wpct=True)  # ON / OFF
ELEMENTS[300] = dict(x=14, y=38, w=100, h=ROW_H, slot=S_LARROW, wpct=True)
ELEMENTS[301] = dict(x=-14, y=38, w=100, h=ROW_H, ha=2, slot=S_RARROW, wpct=True)
# 333: in-game help pages (295, 300): the title and the page text, which up/down scroll.
ELEMENTS[333] = dict(w=240, h=252, children=2)                       # children 334, 336
_header(334)
ELEMENTS[336] = dict(x=4, y=30, w=220, h=216, slot=S_BOX, children=1)
ELEMENTS[337] = dict(x=8, y=8, w=204, h=200, slot=S_PAGE)
# 200: the key code screen (597), the code's element for its list (adjustOption's up/down at 200
# step bitDepth = 8 options; 597 moves with actions 1/2 instead): eight options, the values of
# options 0 (slot 58), 4 (62) and 5 (63).
ELEMENTS[200] = dict(w=240, h=252, children=2)                       # children 201, 203
_header(201)
ELEMENTS[203] = dict(y=30, w=228, h=200, ha=1, slot=S_BOX, children=2)
_rows(210, 4, 96, 22, S_ROWS[4:], {0: S_VALUES[4], 1: S_VALUES[5]})
_rows(204, 4, 8, 22, S_ROWS[:4], {0: S_VALUES[0]})
# 436: the stats screen (616): the name, seven stats and their sum; the labels are 616's items.
ELEMENTS[436] = dict(w=240, h=252, children=3)                       # children 437, 439, 440
_header(437)
ELEMENTS[439] = dict(y=28, w=232, h=ROW_H, ha=1, slot=S_NAME)
ELEMENTS[440] = dict(y=48, w=228, h=196, ha=1, slot=S_BOX, children=3)
_rows(455, 4, 138, 22, S_ROWS[6:8], {0: S_VALUES[7], 1: S_VALUES[8]})
_rows(448, 4, 72, 22, S_ROWS[3:6], {0: S_VALUES[3], 1: S_VALUES[4], 2: S_VALUES[6]})
_rows(441, 4, 6, 22, S_ROWS[0:3], {0: S_VALUES[0], 1: S_VALUES[1], 2: S_VALUES[2]})
# --- end issue 10 ---


def script():
    b = Bits(ELEM_BASE + ELEM_COUNT * 64)
    b.put(0, 7, SLOT_COUNT)
    for s, (kind, index) in SLOTS.items():
        p = 16 + s * 64
        b.put(p, 5, kind)
        b.put(p + 5, 30, 0 if index is None else index + 1)     # getIndex = stored - 1
    for e, f in ELEMENTS.items():
        p = ELEM_BASE + e * 64
        b.put_signed(p + 0, 6, f.get("x", 0))         # getAction  : x offset
        b.put_signed(p + 6, 9, f.get("y", 0))         # getTarget  : y offset
        b.put(p + 15, 8, f.get("w", 0))               # getParamA  : width (or % of content)
        b.put(p + 23, 8, f.get("h", 0))               # getParamB  : height (or % of content)
        b.put(p + 31, 2, f.get("va", 0))              # getParamC  : 0 top, 1 centre, 2 bottom
        b.put(p + 33, 2, f.get("ha", 0))              # getParamD  : 0 left, 1 centre, 2 right
        slot = f.get("slot")
        b.put(p + 35, 7, 0 if slot is None else slot + 1)   # resourceIndexOf = stored - 1
        b.put(p + 42, 5, 0)                           # getLinkCount = stored - 1: no pressed key
        b.put(p + 47, 5, 0)                           # getFlagBits: pressed-variant slot (unused)
        b.put(p + 52, 3, f.get("children", 0))        # getPriority: number of direct children
        b.put(p + 55, 1, 0)                           # isAutoRun: tile image vertically
        b.put(p + 56, 1, 1 if f.get("wpct") else 0)   # isVisible: width is % of content width
        b.put(p + 57, 1, 1 if f.get("hpct") else 0)   # isSolid : height is % of content height
    return b.data()


# --------------------------------------------------------------------------------------------
# Menu tree (dat7.bin): int count, then count ints = helpLines.
# --------------------------------------------------------------------------------------------
MENU_WORDS = 635          # codes reach 616 (changeState(10, 616)), whose 8 items end at word 634

A_NONE, A_NEXT, A_PREV, A_BACK, A_LINK, A_EXIT = 0, 1, 2, 3, 8, 9
NO_LINK = 0x3FF           # item link "none" (with the sign bit set)
FIRE = 0x1FF              # soft-key link 0x1ff (sign set) = "do what fire does"
NONE9 = 0x1FF             # 9-bit text line / element "none"

M_LANG, M_LOADING, M_SOUND, M_MAIN, M_EXITSCR, M_MATCH, M_MATCHLOAD = 0, 18, 32, 44, 237, 466, 592
M_DEMO_END, M_FIGHT, M_RESULT = 202, 430, 435
M_PAUSE_FIGHT, M_PAUSE = 242, 253
# issue 10: quit, in-game options, help, its pages, the key code screen and the stats
M_QUIT, M_OPTIONS, M_HELP, M_PAGE_KEYS, M_PAGE_RULES, M_CODE, M_STATS = 264, 273, 282, 295, 300, 597, 616
E_OPTIONS, E_PAGE, E_CODE, E_STATS = 294, 333, 200, 436


def header(mode, count, soft1=A_NONE, soft2=A_NONE):
    return ((mode & 0x3FF) << 22) | (count << 12) | (soft1 << 8) | (soft2 << 4)


def softlinks(s1=FIRE, s2=FIRE):
    return 0x80000000 | (s1 << 22) | 0x200000 | (s2 << 12)


def screen(title=NONE9, element=511):
    # bits 31..22 = 0x3ff: no transition page (beginAction ignores 0x1ff and above);
    # bits 20..12 = title text line -> slot 30 (31 on screens 46/343); bits 10..2 = layout element
    return (0x3FF << 22) | (title << 12) | (element << 2)


def item_a(enabled, link=None, left=A_PREV, up=A_PREV, right=A_NEXT, down=A_NEXT, fire=A_LINK):
    mag = NO_LINK if link is None else link
    return ((1 << 31) if enabled else 0) | (1 << 30) | (mag << 20) | \
        (left << 16) | (up << 12) | (right << 8) | (down << 4) | fire


def item_b(text=NONE9):
    return (0x3FF << 22) | (text << 12)


def menu_tree():
    h = [0] * MENU_WORDS

    def menu(code, mode, items, title, element, soft1=A_LINK, soft2=A_NONE):
        h[code] = header(mode, len(items), soft1, soft2)
        h[code + 1] = softlinks()
        h[code + 2] = screen(title, element)
        for k, it in enumerate(items):
            a = code + 3 + 2 * k
            if it is None:                                  # a disabled, empty item
                h[a] = item_a(False, fire=A_NONE)
                h[a + 1] = item_b()
            else:
                enabled, text, link, fire = it
                h[a] = item_a(enabled, link, fire=fire)
                h[a + 1] = item_b(text)
        if not items:
            # selectSlot(0) still reads the page field of item 0's second word: keep it "none",
            # or beginAction(0) makes the screen busy (black, keys ignored) for helpLines[0] ms.
            h[code + 4] = item_b()

    # 0: title / language choice (mode 0).  Fire runs handleCommand: cursorLine = item; texts reload.
    menu(M_LANG, 0, [(True, L_LANG_NAMES[k], M_SOUND, A_LINK) for k in range(5)],
         L_LANG_TITLE, E_MENU)
    # 18: loading (mode 0).  update() runs phase 2 here and then calls changeState(1, 44).
    menu(M_LOADING, 0, [], NONE9, 511, soft1=A_NONE)
    # 32: sound question (mode 0).  handleCommand: sound on = (item != 0).
    menu(M_SOUND, 0, [(True, L_OFF, M_LOADING, A_LINK), (True, L_ON, M_LOADING, A_LINK)],
         L_SOUND_TITLE, E_MENU, soft2=A_BACK)
    # 44: main menu (mode 1), 11 items: word 47 + 2k is item k (setFlagBit(47..67) in update()).
    items = [None] * 11
    items[0] = (True, L_PLAY, M_MATCH, A_LINK)        # full version (cleared in demo mode)
    items[1] = (True, L_PLAY, M_MATCH, A_LINK)        # demo version (cleared in full mode)
    items[8] = (False, L_MORE_GAMES, None, A_LINK)    # word 63: enabled when GameLinkEnabled
    items[10] = (True, L_EXIT, None, A_EXIT)          # item 10: exit screen 237
    menu(M_MAIN, 1, items, L_MAIN_TITLE, E_MENU)
    # 237: exit screen (mode 2): image 10 + copyright; assets.destroy() after 2 s.
    menu(M_EXITSCR, 2, [], NONE9, 511, soft1=A_NONE)
    # 466: quick match (mode 7).  Word 471 = item 1: handleCommand sets gridOffset = 1 (match).
    menu(M_MATCH, 7, [None, (True, L_START, M_MATCHLOAD, A_LINK)], L_MATCH_TITLE, E_MENU,
         soft2=A_BACK)
    # 592: match loading (mode 9).  enterState(9): resetMatch, setNextPhase(6) -> changeState(6, 430).
    menu(M_MATCHLOAD, 9, [], NONE9, 511, soft1=A_NONE)
    # 430: the match (mode 6).  stepLoading phase 6 ends with changeState(6, 430); update() runs
    # updateMatch() and paint() paint2() here.  Element 511 -> coinsCollected -1 (no menu layout
    # over the ring) and page "none" (getSignedField/beginAction: not busy).  runStep reads words
    # 430/433 for every key the fighters use; the issue-10 block below gives 430 its soft keys.
    menu(M_FIGHT, 6, [], NONE9, 511, soft1=A_NONE)
    # 435: match result (mode 6), full version only.  beginRound -> changeState(6, 435);
    # paintDialog draws the winner pose, the player's name and line 280/281 (319/324); after 4 s
    # updateAlternateMatch -> finishRound -> (gridOffset 1) changeState(1, 44).
    menu(M_RESULT, 6, [], NONE9, 511, soft1=A_NONE)
    # 202: end of a demo match (mode 1).  beginRound -> changeState(1, 202) when isDemoMode().
    # runStep: action 3 on word 207 (item 2) opens getDemoUrl(); processNextEvent leaves 202 for
    # (1, 44) whatever the history.  Item 0 is enabled, since changeState selects item 0.
    menu(M_DEMO_END, 1, [(True, L_MAIN_TITLE, None, A_BACK), None, (True, L_BUY, None, A_BACK)],
         L_DEMO_TITLE, E_MENU, soft1=A_LINK, soft2=A_BACK)

    # --- issue 10: in-match pause, its options and help, the key code screen and the stats ---
    def actions(code, k, enabled, text=NONE9, link=None, left=A_NONE, up=A_NONE, right=A_NONE,
                down=A_NONE, fire=A_NONE):
        h[code + 3 + 2 * k] = item_a(enabled, link, left, up, right, down, fire)
        h[code + 4 + 2 * k] = item_b(text)

    # 430: either soft key opens the pause (242), as hiding the game does.  runStep follows a
    # soft-key link only when the selected item is enabled, so 430 has one enabled item whose keys
    # all do nothing (the fighters' keys reach runStep as well).
    menu(M_FIGHT, 6, [None], NONE9, 511, soft1=A_LINK, soft2=A_LINK)
    h[M_FIGHT + 1] = softlinks(M_PAUSE_FIGHT, M_PAUSE_FIGHT)
    actions(M_FIGHT, 0, True)
    # 242 / 253: pause (mode 3).  The soft keys of 430 and onUpdate (the canvas hidden, a new
    # screen size) call changeState(3, 242) from the match; onUpdate calls (3, 253) from the other
    # mode-6 screens.  CONTINUE goes back (processNextEvent pops the paused screen; recordEvent
    # moves GameLoader.startTime on by the time spent in modes 3 and 10, so the match clock holds).
    for code in (M_PAUSE_FIGHT, M_PAUSE):
        menu(code, 3, [(True, L_CONTINUE, None, A_BACK), (True, L_OPTIONS, M_OPTIONS, A_LINK),
                       (True, L_HELP, M_HELP, A_LINK), (True, L_QUIT, M_QUIT, A_LINK)],
             L_PAUSED, E_MENU, soft1=A_LINK, soft2=A_BACK)
    # 264: quit.  handleCommand at 264 (fire on an item that links) clears the tutorial's state
    # when autoPlay runs and stepIndex < 3, so both ways out start it afresh: the main menu, or
    # the match loading 592, where enterState(9) resets the match (gridOffset 1 or autoPlay).
    menu(M_QUIT, 3, [(True, L_MAIN_TITLE, M_MAIN, A_LINK), (True, L_RESTART, M_MATCHLOAD, A_LINK),
                     (True, L_CANCEL, None, A_BACK)], L_QUIT_TITLE, E_MENU, soft1=A_LINK,
         soft2=A_BACK)
    # 273: in-game options (element 294).  Items 276 sound, 278 vibration, 280 controls; update()
    # turns 278 and 280 off at 18, so only the sound is offered.  Left/right (adjustOption 6/7) and
    # fire (handleCommand) switch it.  Soft key 1 keeps the change; soft key 2 goes back with input
    # bit 0x40, and processNextEvent restores what changeState saved on entry.
    menu(M_OPTIONS, 3, [None, None, None], L_OPTIONS, E_OPTIONS, soft1=A_BACK, soft2=A_BACK)
    actions(M_OPTIONS, 0, True, L_SOUND, left=6, right=7, fire=A_LINK)
    # 282: in-game help.  Its five items fit before 295; the pages 295 (controls, template 48) and
    # 300 (rules, template 49) are offered.
    menu(M_HELP, 3, [(True, L_CONTROLS, M_PAGE_KEYS, A_LINK), (True, L_RULES, M_PAGE_RULES, A_LINK),
                     None, None, None], L_HELP, E_MENU, soft1=A_LINK, soft2=A_BACK)
    # 295 / 300: the pages (element 333).  changeState puts the template in slot 52, and
    # enterState2 keeps it because item 0 has no text.  Up/down scroll (4/5), fire goes back.
    for code, title in ((M_PAGE_KEYS, L_CONTROLS), (M_PAGE_RULES, L_RULES)):
        menu(code, 3, [None], title, E_PAGE, soft1=A_NONE, soft2=A_BACK)
        actions(code, 0, True, up=4, down=5, fire=A_BACK)
    # 597: the key code screen (mode 10, element 200), typed * # 2 0 0 9 in a match (onKey).
    # refreshLabels fills the labels and values; fire and left/right run handleKey (handleCommand,
    # adjustOption).  Up/down are actions 2/1: as 4/5, adjustOption would pass them on to handleKey
    # too, which opens 616 as soon as the cursor lands on option 6 or 7.  Back: the match.
    menu(M_CODE, 10, [None] * 8, L_CODE_TITLE, E_CODE, soft1=A_LINK, soft2=A_BACK)
    for k in range(8):
        actions(M_CODE, k, True, L_CODE_ITEMS[k], left=6, up=A_PREV, right=7, down=A_NEXT,
                fire=A_LINK)
    # 616: the stats of a side (mode 10, element 436), opened by options 6 and 7 of 597; the items
    # are the labels of the seven stats and their sum.  Back: 597.
    menu(M_STATS, 10, [(True, t, None, A_BACK) for t in L_STAT_NAMES + [L_TOTAL]], L_STATS_TITLE,
         E_STATS, soft1=A_NONE, soft2=A_BACK)
    # --- end issue 10 ---

    return struct.pack(">i", len(h)) + b"".join(struct.pack(">I", w & 0xFFFFFFFF) for w in h)


# --------------------------------------------------------------------------------------------
# Story tables (dat8.bin): loadLayout reads 5-bit counts at bits 0 (panels), 5 (layouts), 10
# (groups) and 16-bit offset tables at bits 4687, 9375, 11039.  Minimal: all counts 0.
# --------------------------------------------------------------------------------------------
def story_tables():
    b = Bits(11039 + 31 * 16)            # room for the largest offset tables the header allows
    b.put(0, 5, 0)
    b.put(5, 5, 0)
    b.put(10, 5, 0)
    return b.data()


def main():
    os.makedirs(OUT, exist_ok=True)
    files = {"dat6.bin": script(), "dat7.bin": menu_tree(), "dat8.bin": story_tables()}
    for li, lang in enumerate(LANGS):
        files["dat%d.bin" % (29 + li)] = text_table(lang)
    for name, data in files.items():
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)
        print("%-10s %6d bytes" % (name, len(data)))
    used = sorted({c for lang in range(5) for n in T for c in T[n][lang].encode("ascii")}
                  | {ord(c) for c in "T0123456789"})
    print("character codes in the text tables:", "".join(chr(c) for c in used))


if __name__ == "__main__":
    main()
