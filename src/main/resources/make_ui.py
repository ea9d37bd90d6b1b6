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
TEXT_LINES = 400          # the code reads up to 339 (screen-size notice); issue 9 uses 370-388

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
# --- issue 9: options, help and about pages (lines 370-399) --------------------------------
L_OPTIONS, L_HELP, L_ABOUT = 370, 371, 372          # main menu items 4, 5, 6; menu titles
L_SOUND, L_VIBRATION, L_CONTROLS = 373, 374, 375    # options items, settings titles (slot 31)
L_RESET, L_RESET_TITLE, L_NO, L_YES = 376, 377, 378, 379   # options item 4, screen 121
L_TUTORIAL = 380                                    # help item 0 (word 91)
L_RULES, L_MENU_KEYS, L_CREDITS = 381, 382, 383     # help items / page titles
L_KEYS_TEXT, L_MENUS_TEXT, L_OPTIONS_TEXT = 384, 385, 386  # pages 140, 145, 150 (item 0 text)
L_CREDITS_TEXT, L_ABOUT_TEXT = 387, 388             # pages 175, 227
T.update({
    L_OPTIONS:     ["OPTIONS", "OPTIONS", "OPZIONI", "OPTIONEN", "OPCIONES"],
    L_HELP:        ["HELP", "AIDE", "AIUTO", "HILFE", "AYUDA"],
    L_ABOUT:       ["ABOUT", "A PROPOS", "INFORMAZIONI", "INFO", "ACERCA DE"],
    L_SOUND:       ["SOUND", "SON", "AUDIO", "TON", "SONIDO"],
    L_VIBRATION:   ["VIBRATION", "VIBREUR", "VIBRAZIONE", "VIBRATION", "VIBRACION"],
    L_CONTROLS:    ["CONTROLS", "COMMANDES", "COMANDI", "STEUERUNG", "CONTROLES"],
    L_RESET:       ["RESET DATA", "EFFACER DONNEES", "AZZERA DATI", "DATEN LOESCHEN", "BORRAR DATOS"],
    L_RESET_TITLE: ["DELETE SAVED DATA?", "EFFACER LES DONNEES ?", "CANCELLARE I DATI?",
                    "DATEN LOESCHEN?", "BORRAR LOS DATOS?"],
    L_NO:          ["NO", "NON", "NO", "NEIN", "NO"],
    L_YES:         ["YES", "OUI", "SI", "JA", "SI"],
    L_TUTORIAL:    ["TUTORIAL", "DIDACTICIEL", "TUTORIAL", "TUTORIAL", "TUTORIAL"],
    L_RULES:       ["RULES", "REGLES", "REGOLE", "REGELN", "REGLAS"],
    L_MENU_KEYS:   ["MENU KEYS", "TOUCHES MENU", "TASTI MENU", "MENUTASTEN", "TECLAS MENU"],
    L_CREDITS:     ["CREDITS", "CREDITS", "RICONOSCIMENTI", "MITWIRKENDE", "CREDITOS"],
    L_KEYS_TEXT: [
        "UP AND DOWN OR LEFT AND RIGHT CHANGE THE CHOICE. FIRE OR THE LEFT SOFT KEY TAKES IT. "
        "THE RIGHT SOFT KEY GOES BACK. WITH KEYS A: 2 UP, 8 DOWN, 4 LEFT, 6 RIGHT, 5 FIRE. "
        "WITH KEYS B: 1 OR 2 UP, 7 OR 8 DOWN, 4 LEFT, 5 RIGHT, 6 FIRE, 9 LEFT SOFT KEY. "
        "ON A TEXT PAGE UP AND DOWN SCROLL THE TEXT AND FIRE GOES BACK.",
        "HAUT ET BAS OU GAUCHE ET DROITE CHANGENT LE CHOIX. FEU OU LA TOUCHE GAUCHE LE PREND. "
        "LA TOUCHE DROITE REVIENT. AVEC TOUCHES A: 2 HAUT, 8 BAS, 4 GAUCHE, 6 DROITE, 5 FEU. "
        "AVEC TOUCHES B: 1 OU 2 HAUT, 7 OU 8 BAS, 4 GAUCHE, 5 DROITE, 6 FEU, 9 TOUCHE GAUCHE. "
        "SUR UNE PAGE DE TEXTE HAUT ET BAS FONT DEFILER LE TEXTE ET FEU REVIENT.",
        "SU E GIU O SINISTRA E DESTRA CAMBIANO LA SCELTA. FUOCO O IL TASTO SINISTRO LA CONFERMA. "
        "IL TASTO DESTRO TORNA INDIETRO. CON TASTI A: 2 SU, 8 GIU, 4 SINISTRA, 6 DESTRA, 5 FUOCO. "
        "CON TASTI B: 1 O 2 SU, 7 O 8 GIU, 4 SINISTRA, 5 DESTRA, 6 FUOCO, 9 TASTO SINISTRO. "
        "IN UNA PAGINA DI TESTO SU E GIU SCORRONO IL TESTO E FUOCO TORNA INDIETRO.",
        "HOCH UND RUNTER ODER LINKS UND RECHTS AENDERN DIE WAHL. FEUER ODER DIE LINKE TASTE "
        "NIMMT SIE. DIE RECHTE TASTE GEHT ZURUECK. MIT TASTEN A: 2 HOCH, 8 RUNTER, 4 LINKS, "
        "6 RECHTS, 5 FEUER. MIT TASTEN B: 1 ODER 2 HOCH, 7 ODER 8 RUNTER, 4 LINKS, 5 RECHTS, "
        "6 FEUER, 9 LINKE TASTE. AUF EINER TEXTSEITE BLAETTERN HOCH UND RUNTER, FEUER GEHT ZURUECK.",
        "ARRIBA Y ABAJO O IZQUIERDA Y DERECHA CAMBIAN LA OPCION. FUEGO O LA TECLA IZQUIERDA LA "
        "ELIGE. LA TECLA DERECHA VUELVE. CON TECLAS A: 2 ARRIBA, 8 ABAJO, 4 IZQUIERDA, 6 DERECHA, "
        "5 FUEGO. CON TECLAS B: 1 O 2 ARRIBA, 7 U 8 ABAJO, 4 IZQUIERDA, 5 DERECHA, 6 FUEGO, "
        "9 TECLA IZQUIERDA. EN UNA PAGINA DE TEXTO ARRIBA Y ABAJO MUEVEN EL TEXTO Y FUEGO VUELVE."],
    L_MENUS_TEXT: [
        "PLAY: MATCHES AGAINST THE COMPUTER. OPTIONS: SOUND, VIBRATION, LANGUAGE, CONTROLS "
        "AND RESET DATA. HELP: THE TUTORIAL AND THESE PAGES. ABOUT: THE VERSION OF THE GAME. "
        "MORE GAMES: OPENS THE GAME LINK. EXIT: LEAVES THE GAME.",
        "JOUER: DES MATCHS CONTRE L'ORDINATEUR. OPTIONS: SON, VIBREUR, LANGUE, COMMANDES ET "
        "EFFACER DONNEES. AIDE: LE DIDACTICIEL ET CES PAGES. A PROPOS: LA VERSION DU JEU. "
        "PLUS DE JEUX: OUVRE LE LIEN DES JEUX. QUITTER: QUITTE LE JEU.",
        "GIOCA: INCONTRI CONTRO IL COMPUTER. OPZIONI: AUDIO, VIBRAZIONE, LINGUA, COMANDI E "
        "AZZERA DATI. AIUTO: IL TUTORIAL E QUESTE PAGINE. INFORMAZIONI: LA VERSIONE DEL GIOCO. "
        "ALTRI GIOCHI: APRE IL LINK DEI GIOCHI. ESCI: CHIUDE IL GIOCO.",
        "SPIELEN: MATCHES GEGEN DEN COMPUTER. OPTIONEN: TON, VIBRATION, SPRACHE, STEUERUNG "
        "UND DATEN LOESCHEN. HILFE: DAS TUTORIAL UND DIESE SEITEN. INFO: DIE VERSION DES "
        "SPIELS. MEHR SPIELE: OEFFNET DEN SPIELE-LINK. BEENDEN: VERLAESST DAS SPIEL.",
        "JUGAR: COMBATES CONTRA EL ORDENADOR. OPCIONES: SONIDO, VIBRACION, IDIOMA, CONTROLES "
        "Y BORRAR DATOS. AYUDA: EL TUTORIAL Y ESTAS PAGINAS. ACERCA DE: LA VERSION DEL JUEGO. "
        "MAS JUEGOS: ABRE EL ENLACE DE JUEGOS. SALIR: CIERRA EL JUEGO."],
    L_OPTIONS_TEXT: [
        "SOUND: MUSIC ON OR OFF. VIBRATION: THE PHONE VIBRATES WITH HARD HITS. LANGUAGE: THE "
        "LANGUAGE OF ALL TEXTS. CONTROLS: KEYS A OR KEYS B FOR THE NUMBER KEYS, AS THE PICTURE "
        "SHOWS. RESET DATA: DELETES YOUR SAVED WRESTLERS AND CAREER. LEFT AND RIGHT CHANGE A "
        "SETTING, FIRE KEEPS IT.",
        "SON: MUSIQUE OUI OU NON. VIBREUR: LE TELEPHONE VIBRE AUX COUPS DURS. LANGUE: LA LANGUE "
        "DE TOUS LES TEXTES. COMMANDES: TOUCHES A OU TOUCHES B POUR LES CHIFFRES, COMME LE "
        "MONTRE L'IMAGE. EFFACER DONNEES: EFFACE TES CATCHEURS ET TA CARRIERE. GAUCHE ET DROITE "
        "CHANGENT UN REGLAGE, FEU LE GARDE.",
        "AUDIO: MUSICA SI O NO. VIBRAZIONE: IL TELEFONO VIBRA AI COLPI DURI. LINGUA: LA LINGUA "
        "DI TUTTI I TESTI. COMANDI: TASTI A O TASTI B PER I TASTI NUMERICI, COME MOSTRA "
        "L'IMMAGINE. AZZERA DATI: CANCELLA I TUOI LOTTATORI E LA CARRIERA. SINISTRA E DESTRA "
        "CAMBIANO UN'IMPOSTAZIONE, FUOCO LA TIENE.",
        "TON: MUSIK AN ODER AUS. VIBRATION: DAS TELEFON VIBRIERT BEI HARTEN TREFFERN. SPRACHE: "
        "DIE SPRACHE ALLER TEXTE. STEUERUNG: TASTEN A ODER TASTEN B FUER DIE ZIFFERNTASTEN, WIE "
        "DAS BILD ZEIGT. DATEN LOESCHEN: LOESCHT DEINE WRESTLER UND DEINE KARRIERE. LINKS UND "
        "RECHTS AENDERN EINE EINSTELLUNG, FEUER BEHAELT SIE.",
        "SONIDO: MUSICA SI O NO. VIBRACION: EL TELEFONO VIBRA CON LOS GOLPES FUERTES. IDIOMA: "
        "EL IDIOMA DE TODOS LOS TEXTOS. CONTROLES: TECLAS A O TECLAS B PARA LOS NUMEROS, COMO "
        "MUESTRA LA IMAGEN. BORRAR DATOS: BORRA TUS LUCHADORES Y TU CARRERA. IZQUIERDA Y "
        "DERECHA CAMBIAN UN AJUSTE, FUEGO LO GUARDA."],
    L_CREDITS_TEXT: [
        "A GAME BY SAMPLE STUDIO. DESIGN, PROGRAMMING, GRAPHICS AND SOUND: THE SAMPLE STUDIO "
        "TEAM. THANK YOU FOR PLAYING!",
        "UN JEU DE SAMPLE STUDIO. CONCEPTION, PROGRAMMATION, GRAPHISMES ET SON: L'EQUIPE DE "
        "SAMPLE STUDIO. MERCI D'AVOIR JOUE !",
        "UN GIOCO DI SAMPLE STUDIO. DESIGN, PROGRAMMAZIONE, GRAFICA E AUDIO: LA SQUADRA DI "
        "SAMPLE STUDIO. GRAZIE PER AVER GIOCATO!",
        "EIN SPIEL VON SAMPLE STUDIO. DESIGN, PROGRAMMIERUNG, GRAFIK UND TON: DAS TEAM VON "
        "SAMPLE STUDIO. DANKE FUERS SPIELEN!",
        "UN JUEGO DE SAMPLE STUDIO. DISENO, PROGRAMACION, GRAFICOS Y SONIDO: EL EQUIPO DE "
        "SAMPLE STUDIO. GRACIAS POR JUGAR!"],
    L_ABOUT_TEXT: [
        "(C) 2009 SAMPLE STUDIO. WWW.SAMPLESTUDIO.EXAMPLE",
        "(C) 2009 SAMPLE STUDIO. WWW.SAMPLESTUDIO.EXAMPLE",
        "(C) 2009 SAMPLE STUDIO. WWW.SAMPLESTUDIO.EXAMPLE",
        "(C) 2009 SAMPLE STUDIO. WWW.SAMPLESTUDIO.EXAMPLE",
        "(C) 2009 SAMPLE STUDIO. WWW.SAMPLESTUDIO.EXAMPLE"],
})
# --- end issue 9 ------------------------------------------------------------------------------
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
# --- issue 9: slots of the settings popup (element 46) and the text pages (element 19) -------
K_WRAPPED = 3     # drawWrappedText, scrolled by cameraY, with a scroll bar
S_VALUE = 32      # the code fills it: the setting's value (ON/OFF, KEYS A/B, language name)
S_VERSION = 46    # the code fills it on screen 227: GameLoader.versionText
S_PAGE = 52       # the code fills it: item 0's text line, or template 48/49 on 130/135
SLOTS.update({
    S_VALUE: (K_LIST, None),
    S_VERSION: (K_TEXT, None),
    S_PAGE: (K_WRAPPED, None),
})
# --- end issue 9 ------------------------------------------------------------------------------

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
# --- issue 9: element 19 (text pages) and element 46 (settings popup) --------------------------
E_PAGE, E_ABOUT, E_SETTING = 19, 88, 46
ELEMENTS.update({
    # 19: header (20: title), panel (22: text 23).  setTransition(0 <-> 19) slides
    # box 8 to element 28's y (28 is only that mark) and draws cells 17, 18, 33 (left empty).
    19: dict(x=0, y=0, w=240, h=252, children=2),                        # children 20, 22
    20: dict(w=240, h=24, slot=S_HEADER, children=1),                     # child 21
    21: dict(w=232, h=FONT_H, ha=1, va=1, slot=S_TITLE),
    22: dict(y=30, w=232, h=204, ha=1, slot=S_BOX, children=1),          # child 23
    23: dict(x=12, y=20, w=180, h=160, slot=S_PAGE),
    28: dict(y=30),
    # 88: the about page, as 19 with a wider text (drawElement centres it on 227) and the version.
    88: dict(x=0, y=0, w=240, h=252, children=2),                        # children 89, 91
    89: dict(w=240, h=24, slot=S_HEADER, children=1),                     # child 90
    90: dict(w=232, h=FONT_H, ha=1, va=1, slot=S_TITLE),
    91: dict(y=30, w=232, h=204, ha=1, slot=S_BOX, children=2),          # children 92, 93
    92: dict(y=20, w=216, h=160, ha=1, slot=S_PAGE),
    93: dict(y=-8, w=100, h=FONT_H, ha=1, va=2, slot=S_VERSION, wpct=True),
    # 46: header (47: title of the menu below), box 49 as box 8 (50: the setting's name in slot
    # 31, 51: page marks), 52 and 53 empty, panel 54 with 55 inside its border (56 the value in
    # slot 32, a list item: its highlight spans 55; 57 "<", 58 ">").
    # setTransition(0 <-> 46) keeps cells 1, 6, 7, 8 and slides 54 in from the bottom.
    46: dict(x=0, y=0, w=240, h=252, children=5),                        # 47, 49, 52, 53, 54
    47: dict(w=240, h=24, slot=S_HEADER, children=1),                     # child 48
    48: dict(w=232, h=FONT_H, ha=1, va=1, slot=S_TITLE),
    49: dict(y=176, w=180, h=28, ha=1, slot=S_BOX, children=2),          # children 50, 51
    50: dict(w=172, h=FONT_H, ha=1, va=1, slot=S_ITEM),
    51: dict(y=34, w=100, h=5, ha=1, slot=S_MARKS, wpct=True),
    52: dict(), 53: dict(),
    54: dict(y=218, w=180, h=28, ha=1, slot=S_BOX, children=1),          # child 55
    55: dict(w=172, h=28, ha=1, children=3),                              # children 56, 57, 58
    56: dict(w=100, h=100, ha=1, va=1, slot=S_VALUE, wpct=True, hpct=True),
    57: dict(x=4, w=100, h=100, va=1, slot=S_LARROW, wpct=True, hpct=True),
    58: dict(x=-4, w=100, h=100, va=1, ha=2, slot=S_RARROW, wpct=True, hpct=True),
})
# --- end issue 9 ------------------------------------------------------------------------------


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
MENU_WORDS = 620          # codes reach 616 (changeState(10, 616)); flags are written up to 559

A_NONE, A_NEXT, A_PREV, A_BACK, A_LINK, A_EXIT = 0, 1, 2, 3, 8, 9
NO_LINK = 0x3FF           # item link "none" (with the sign bit set)
FIRE = 0x1FF              # soft-key link 0x1ff (sign set) = "do what fire does"
NONE9 = 0x1FF             # 9-bit text line / element "none"

M_LANG, M_LOADING, M_SOUND, M_MAIN, M_EXITSCR, M_MATCH, M_MATCHLOAD = 0, 18, 32, 44, 237, 466, 592
M_DEMO_END, M_FIGHT, M_RESULT = 202, 430, 435
M_PAUSE_FIGHT, M_PAUSE = 242, 253
# issue 9: options menu (free code; 102-120 holds words 113/115 that update() clears), help menu,
# the settings, reset and about screens (codes fixed by the code)
M_OPTIONS, M_HELP, M_RESET, M_ABOUT = 180, 88, 121, 227
M_SET_SOUND, M_SET_CONTROLS, M_SET_VIBRATION, M_SET_LANGUAGE = 155, 160, 165, 170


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
    items[4] = (True, L_OPTIONS, M_OPTIONS, A_LINK)   # issue 9: word 55
    items[5] = (True, L_HELP, M_HELP, A_LINK)         # issue 9: word 57
    items[6] = (True, L_ABOUT, M_ABOUT, A_LINK)       # issue 9: word 59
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
    # over the ring) and page "none" (getSignedField/beginAction: not busy).  No items and no
    # soft-key actions: runStep reads words 430/433 for every key the fighters use, so all stay 0.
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

    # 242 / 253: pause (mode 3).  onUpdate (the canvas hidden, a new screen size) calls
    # changeState(3, 242) from the match and (3, 253) from the other mode-6 screens; fire or soft
    # key 2 goes back (processNextEvent pops the paused screen).
    for code in (M_PAUSE_FIGHT, M_PAUSE):
        menu(code, 3, [(True, L_CONTINUE, None, A_BACK)], L_PAUSED, E_MENU, soft1=A_LINK, soft2=A_BACK)

    # --- issue 9: options, help and about (main menu items 4, 5, 6) ---------------------------
    # 180: options (mode 1).  Each item opens a setting (element 46) or 121.
    menu(M_OPTIONS, 1, [(True, L_SOUND, M_SET_SOUND, A_LINK), (True, L_VIBRATION, M_SET_VIBRATION, A_LINK),
                        (True, L_LANG_TITLE, M_SET_LANGUAGE, A_LINK), (True, L_CONTROLS, M_SET_CONTROLS, A_LINK),
                        (True, L_RESET, M_RESET, A_LINK)],
         L_OPTIONS, E_MENU, soft2=A_BACK)
    # 155, 165, 170, 160: settings (mode 1, element 46).  changeState fills count, menuY and slot
    # 32; left/right (actions 6/7) step menuY; fire on the item (no link) runs handleCommand,
    # which applies the value and goes back; soft key 2 goes back unchanged.
    for code, title in ((M_SET_SOUND, L_SOUND), (M_SET_VIBRATION, L_VIBRATION),
                        (M_SET_LANGUAGE, L_LANG_TITLE), (M_SET_CONTROLS, L_CONTROLS)):
        menu(code, 1, [(True, NONE9, None, A_LINK)], title, E_SETTING, soft2=A_BACK)
        h[code + 3] = item_a(True, None, left=6, up=A_NONE, right=7, down=A_NONE)
    # 121: reset saved data (mode 1).  Item 0 goes back; item 1 (word 126) runs resetRecord
    # in handleCommand and goes on to the main menu.
    menu(M_RESET, 1, [(True, L_NO, None, A_BACK), (True, L_YES, M_MAIN, A_LINK)],
         L_RESET_TITLE, E_MENU, soft2=A_BACK)
    # 88: help (mode 1).  Item 0 (word 91): handleCommand starts the tutorial match, the link
    # loads it (592).  The other items open the text pages.
    menu(M_HELP, 1, [(True, L_TUTORIAL, M_MATCHLOAD, A_LINK), (True, L_CONTROLS, 130, A_LINK),
                     (True, L_RULES, 135, A_LINK), (True, L_MENU_KEYS, 140, A_LINK),
                     (True, L_MAIN_TITLE, 145, A_LINK), (True, L_OPTIONS, 150, A_LINK),
                     (True, L_CREDITS, 175, A_LINK)],
         L_HELP, E_MENU, soft2=A_BACK)
    # Text pages (mode 1, element 19): slot 52 = item 0's text line; 130 and 135 leave it "none"
    # so that templates 48 and 49 stay there.  227 (element 88) also shows the version.  Up/down
    # (actions 4/5) scroll; fire and soft key 2 go back.
    for code, title, text in ((130, L_CONTROLS, NONE9), (135, L_RULES, NONE9),
                              (140, L_MENU_KEYS, L_KEYS_TEXT), (145, L_MAIN_TITLE, L_MENUS_TEXT),
                              (150, L_OPTIONS, L_OPTIONS_TEXT), (175, L_CREDITS, L_CREDITS_TEXT),
                              (M_ABOUT, L_ABOUT, L_ABOUT_TEXT)):
        menu(code, 1, [(True, text, None, A_BACK)], title, E_ABOUT if code == M_ABOUT else E_PAGE,
             soft1=A_NONE, soft2=A_BACK)
        h[code + 3] = item_a(True, None, left=A_NONE, up=4, right=A_NONE, down=5, fire=A_BACK)
    # --- end issue 9 ------------------------------------------------------------------------------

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
