#!/usr/bin/env python3
"""Writes the user-interface data files of the game into this folder (see ui.md).

  dat6.bin        layout script  (LinkChecker.loadScript -> layoutScript: slot table + element table)
  dat7.bin        menu tree      (LinkChecker.stepLoading phase 1 step 6 -> menuTable)
  dat8.bin        story tables   (LinkChecker.loadLayout -> dataBits): the career's season, see story.md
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
TEXT_LINES = 500          # the code reads up to 339 (screen-size notice); menu lines: 8: 340-369, 9: 370-399, 10: 400-419, 11: 420-449, 12: 450-499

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
L_LANG_NAMES = [46, 47, 88, 87, 89]   # languageNameLines {46,47,88,87,89}: language names en fr it de es
L_ON, L_OFF = 52, 53                  # "soundPlayer.enabled ? readLine(52) : readLine(53)"
L_KEYS_A, L_KEYS_B = 90, 91           # readLine(90 + GameLoader.mode): key layout names
L_CARET = 274                         # caret drawn under edited text (kind 10)
L_SPLIT = 275                         # page delimiter for story text (splitBytes)
L_MARKERS = [276, 277, 278, 279]      # markerIds: expandTemplate placeholder openers
L_WINS, L_LOSES = 280, 281           # paintMatchResult (screen 435): under the player's name, result 0 / 1
L_NO_CONTEST = 319                    # paintMatchResult: any other result (-1: neutral round)
L_DRAW = 324                          # paintMatchResult: result -2 (draw on time)
L_SCREEN = 339                        # notice drawn when the screen is not 240x348

T = {
    L_LANG_TITLE:  ["LANGUAGE", "LANGUE", "LINGUA", "SPRACHE", "IDIOMA"],
    L_SOUND_TITLE: ["ENABLE SOUND?", "ACTIVER LE SON ?", "ATTIVARE L'AUDIO?", "TON EINSCHALTEN?",
                    "ACTIVAR SONIDO?"],
    L_MAIN_TITLE:  ["MAIN MENU", "MENU PRINCIPAL", "MENU PRINCIPALE", "HAUPTMENU", "MENU PRINCIPAL"],
    L_PLAY:        ["PLAY", "JOUER", "GIOCA", "SPIELEN", "JUGAR"],
    L_MORE_GAMES:  ["MORE GAMES", "PLUS DE JEUX", "ALTRI GIOCHI", "MEHR SPIELE", "MAS JUEGOS"],
    L_EXIT:        ["EXIT", "QUITTER", "ESCI", "BEENDEN", "SALIR"],
    L_MATCH_TITLE: ["EXHIBITION", "EXHIBITION", "ESIBIZIONE", "SCHAUKAMPF", "EXHIBICION"],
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
# --- issue 8: the exhibition match (menus 74, 456, 461, 445, 466, 473; names the data points at) ---
L_YOUR_WRESTLER = 340     # menu 456 title
L_OPPONENT = 341          # menu 461 title
L_DIFFICULTY = 342        # menu 445 title
L_LEVELS = [343, 344, 345, 346]   # menu 445 items: cpuLevel = cpuLevels[item] = 4, 9, 14, 19
L_SETTINGS = 347          # menu 466 item 0 and menu 473 title
L_ARENA = 348             # menu 473 item 0 (slot 32)
L_MATCH_TYPE = 349        # menu 473 item 1 (slot 33)
L_CAREER = 350            # menu 74 item 0
L_MY_WRESTLERS = 351      # menu 74 item 2
L_PICK_HINT = 249         # fixed: slot 29 on the lists 445, 456, 461 (and 371, 480)
L_ARENAS = [322, 139, 140, 141, 142, 144, 143, 321, 323]   # fixed: arenaNameLines, arena 0..8
T.update({
    L_YOUR_WRESTLER: ["YOUR WRESTLER", "TON LUTTEUR", "IL TUO LOTTATORE", "DEIN WRESTLER", "TU LUCHADOR"],
    L_OPPONENT:      ["OPPONENT", "ADVERSAIRE", "AVVERSARIO", "GEGNER", "RIVAL"],
    L_DIFFICULTY:    ["DIFFICULTY", "DIFFICULTE", "DIFFICOLTA", "SCHWIERIGKEIT", "DIFICULTAD"],
    L_LEVELS[0]:     ["EASY", "FACILE", "FACILE", "LEICHT", "FACIL"],
    L_LEVELS[1]:     ["NORMAL", "NORMAL", "NORMALE", "NORMAL", "NORMAL"],
    L_LEVELS[2]:     ["HARD", "DIFFICILE", "DIFFICILE", "SCHWER", "DIFICIL"],
    L_LEVELS[3]:     ["EXPERT", "EXPERT", "ESPERTO", "EXPERTE", "EXPERTO"],
    L_SETTINGS:      ["ARENA AND RULES", "ARENE ET REGLES", "ARENA E REGOLE", "ARENA UND REGELN",
                      "ARENA Y REGLAS"],
    L_ARENA:         ["ARENA", "ARENE", "ARENA", "ARENA", "ARENA"],
    L_MATCH_TYPE:    ["MATCH TYPE", "TYPE DE MATCH", "TIPO DI INCONTRO", "MATCHART", "TIPO DE COMBATE"],
    L_CAREER:        ["CAREER", "CARRIERE", "CARRIERA", "KARRIERE", "CARRERA"],
    L_MY_WRESTLERS:  ["MY WRESTLERS", "MES LUTTEURS", "I MIEI LOTTATORI", "MEINE WRESTLER",
                      "MIS LUCHADORES"],
    L_PICK_HINT:     ["PRESS FIRE TO SELECT", "FEU POUR CHOISIR", "FUOCO PER SCEGLIERE",
                      "FEUER ZUM WAEHLEN", "FUEGO PARA ELEGIR"],
})
# Arenas 1-6 are lines 139-144, which the code also reads as the season's shows (refreshCareerLabels(1),
# 139 + rotationIndex): the career block below names them.  Arenas 0, 7 and 8:
ARENA_NAMES = {
    322: ["GRAND ARENA", "GRANDE ARENE", "GRANDE ARENA", "GROSSE ARENA", "GRAN ARENA"],
    321: ["NORTH COLISEUM", "COLISEE DU NORD", "COLOSSEO DEL NORD", "NORDKOLOSSEUM", "COLISEO DEL NORTE"],
    323: ["CHAMPIONS HALL", "SALLE DES ROIS", "SALA DEI CAMPIONI", "HALLE DER MEISTER", "SALON DE CAMPEONES"],
}
T.update(ARENA_NAMES)
# make_match.py: the roster's full names at 200.., short names (card, bars) at 210.., the five match
# types (matchTypeRecords bits 21-28, in make_match.MATCH_TYPES order) at 220..224
WRESTLERS = [("MAX HAMMER", "HAMMER"), ("JET RIVERA", "RIVERA"), ("TONY BRUNO", "BRUNO"),
             ("IRON CLAY", "CLAY"), ("DUKE STORM", "STORM"), ("NICK BLADE", "BLADE"),
             ("KID COBRA", "COBRA"), ("RICO STEEL", "STEEL"), ("SAM TITAN", "TITAN"),
             ("EL RAYO", "RAYO")]
for _i, (_full, _short) in enumerate(WRESTLERS):
    T[200 + _i] = [_full] * 5
    T[210 + _i] = [_short] * 5
MATCH_TYPE_NAMES = [
    ["ONE FALL", "UNE CHUTE", "UNA CADUTA", "EIN FALL", "UNA CAIDA"],
    ["TWO FALLS", "DEUX CHUTES", "DUE CADUTE", "ZWEI FAELLE", "DOS CAIDAS"],
    ["KNOCKOUT", "K.O.", "KNOCKOUT", "K.O.", "NOCAUT"],
    ["COUNT OUT", "HORS DU RING", "FUORI RING", "AUSZAEHLEN", "CUENTA FUERA"],
    ["TIME LIMIT", "TEMPS LIMITE", "TEMPO LIMITE", "ZEITLIMIT", "TIEMPO LIMITE"],
]
for _i, _names in enumerate(MATCH_TYPE_NAMES):
    T[220 + _i] = _names
# --- end of issue 8 text lines ---
# --- issue 11: created wrestlers (mode 8), reset saved data ---------------------------------
# Lines this block's menus choose (420-449) and lines the code reads by number on those screens.
L11_FULL, L11_BACK, L11_DELETE_ONE = 423, 424, 425             # 485: no free slot
L11_NO, L11_YES = 426, 427                                     # dialog items 0 / 1 (494, 508, 121)
L11_DELETE_TITLE, L11_DELETE_ASK = 428, 429                    # 503, 494 titles
L11_CANCEL_ASK, L11_NEEDS_LETTER, L11_OK = 430, 431, 432       # 508, 522
L11_STYLE, L11_LEVEL, L11_STATS, L11_LOOK = 433, 434, 435, 436  # 527, 563, 542, 573/580 titles
L11_STAT_NAMES = list(range(437, 444))                         # 542 items 0-6: slot bytes 26-32
L11_TYPE, L11_COLOR = 444, 445                                 # 573/580 items 0 / 1
L11_STYLE_NAMES = [420, 106, 107, 108, 109, 110, 111]          # styles 0-6 (fillStatLabels: 1-6 -> 106..;
                                                               # its fallback 248 is the stats page's NONE)
L11_LEVELS = list(range(186, 196))                             # levelLineIds: 563 shows line 186 + level
T.update({
    L11_FULL:         ["NO FREE SLOT", "PLUS DE PLACE", "NESSUN POSTO LIBERO", "KEIN PLATZ FREI", "NO HAY HUECO"],
    L11_BACK:         ["BACK", "RETOUR", "INDIETRO", "ZURUECK", "VOLVER"],
    L11_DELETE_ONE:   ["DELETE ONE", "EN EFFACER UN", "CANCELLANE UNO", "EINEN LOESCHEN", "BORRAR UNO"],
    L11_NO:           ["NO", "NON", "NO", "NEIN", "NO"],
    L11_YES:          ["YES", "OUI", "SI", "JA", "SI"],
    L11_DELETE_TITLE: ["DELETE A WRESTLER", "EFFACER UN CATCHEUR", "CANCELLA UN LOTTATORE",
                       "WRESTLER LOESCHEN", "BORRAR UN LUCHADOR"],
    L11_DELETE_ASK:   ["DELETE THIS WRESTLER?", "EFFACER CE CATCHEUR ?", "CANCELLARE IL LOTTATORE?",
                       "DIESEN WRESTLER LOESCHEN?", "BORRAR ESTE LUCHADOR?"],
    L11_CANCEL_ASK:   ["CANCEL THE CHANGES?", "ANNULER LES CHANGEMENTS ?", "ANNULLARE LE MODIFICHE?",
                       "AENDERUNGEN VERWERFEN?", "CANCELAR LOS CAMBIOS?"],
    L11_NEEDS_LETTER: ["THE NAME NEEDS A LETTER", "LE NOM DOIT AVOIR UNE LETTRE", "IL NOME VUOLE UNA LETTERA",
                       "DER NAME BRAUCHT BUCHSTABEN", "EL NOMBRE NECESITA LETRAS"],
    L11_OK:           ["OK", "OK", "OK", "OK", "OK"],
    L11_STYLE:        ["STYLE", "STYLE", "STILE", "STIL", "ESTILO"],
    L11_LEVEL:        ["LEVEL", "NIVEAU", "LIVELLO", "STUFE", "NIVEL"],
    L11_STATS:        ["STATS", "STATS", "STATISTICHE", "WERTE", "ESTADISTICAS"],
    L11_LOOK:         ["LOOK", "APPARENCE", "ASPETTO", "AUSSEHEN", "ASPECTO"],
    L11_TYPE:         ["TYPE", "MODELE", "MODELLO", "MODELL", "MODELO"],
    L11_COLOR:        ["COLOR", "COULEUR", "COLORE", "FARBE", "COLOR"],
    # read by number: 480 entry 0 (43), name entries 517/568 (79, 83, 261, 100 the keyboard grid,
    # 96 its caption), 542 (96 / 114 on item 8, 264 beside the points), 503 hint (285), list hint
    # (249, slot 29 on the element-69 lists), 573 parts (34, 35, 271), 580 parts (256-259, 272)
    43:  ["NEW WRESTLER", "NOUVEAU CATCHEUR", "NUOVO LOTTATORE", "NEUER WRESTLER", "NUEVO LUCHADOR"],
    79:  ["NAME", "NOM", "NOME", "NAME", "NOMBRE"],
    83:  ["NICKNAME", "SURNOM", "SOPRANNOME", "SPITZNAME", "APODO"],
    261: ["UP TO 10 LETTERS", "10 LETTRES AU PLUS", "AL MASSIMO 10 LETTERE", "HOECHSTENS 10 ZEICHEN",
          "HASTA 10 LETRAS"],
    100: ["ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 -."] * 5,
    96:  ["DONE", "TERMINE", "FATTO", "FERTIG", "LISTO"],
    114: ["AUTO ASSIGN", "REPARTIR AUTO", "ASSEGNA AUTO", "AUTO VERTEILEN", "ASIGNAR AUTO"],
    264: ["POINTS LEFT", "POINTS RESTANTS", "PUNTI RIMASTI", "RESTPUNKTE", "PUNTOS LIBRES"],
    285: ["PICK ONE TO DELETE", "CHOISISSEZ QUI EFFACER", "SCEGLI CHI CANCELLARE", "WAEHLE, WEN DU LOESCHST",
          "ELIGE CUAL BORRAR"],
    34:  ["SKIN", "PEAU", "PELLE", "HAUT", "PIEL"],
    35:  ["GLOVES", "GANTS", "GUANTI", "HANDSCHUHE", "GUANTES"],
    271: ["BOOTS", "BOTTES", "STIVALI", "STIEFEL", "BOTAS"],
    256: ["SHIRT", "MAILLOT", "MAGLIA", "HEMD", "CAMISETA"],
    257: ["SHORTS", "SHORT", "PANTALONCINI", "HOSE", "PANTALON"],
    258: ["EYES", "YEUX", "OCCHI", "AUGEN", "OJOS"],
    272: ["HAIR", "CHEVEUX", "CAPELLI", "HAARE", "PELO"],
    259: ["EMBLEM", "EMBLEME", "STEMMA", "EMBLEM", "EMBLEMA"],
})
for _k, _n in enumerate([["TECHNIQUE", "TECHNIQUE", "TECNICA", "TECHNIK", "TECNICA"],
                         ["SPEED", "VITESSE", "VELOCITA", "TEMPO", "VELOCIDAD"],
                         ["STAMINA", "ENDURANCE", "RESISTENZA", "AUSDAUER", "RESISTENCIA"],
                         ["CHARISMA", "CHARISME", "CARISMA", "CHARISMA", "CARISMA"],
                         ["DEFENSE", "DEFENSE", "DIFESA", "ABWEHR", "DEFENSA"],
                         ["POWER", "PUISSANCE", "POTENZA", "KRAFT", "POTENCIA"],
                         ["TOUGHNESS", "ROBUSTESSE", "ROBUSTEZZA", "HAERTE", "DUREZA"]]):
    T[L11_STAT_NAMES[_k]] = _n
for _k, _n in enumerate([["TECHNICIAN", "TECHNICIEN", "TECNICO", "TECHNIKER", "TECNICO"],
                         ["HIGH FLYER", "VOLTIGEUR", "ACROBATA", "HOCHFLIEGER", "AEREO"],
                         ["GRAPPLER", "LUTTEUR", "LOTTATORE", "RINGER", "LUCHADOR"],
                         ["CRUISER", "POIDS LEGER", "PESO LEGGERO", "LEICHTGEWICHT", "PESO LIGERO"],
                         ["BRAWLER", "BAGARREUR", "RISSAIOLO", "RAUFBOLD", "CAMORRISTA"],
                         ["POWERHOUSE", "COLOSSE", "COLOSSO", "KRAFTPAKET", "COLOSO"],
                         ["SHOWMAN", "SHOWMAN", "SHOWMAN", "SHOWMAN", "SHOWMAN"]]):
    T[L11_STYLE_NAMES[_k]] = _n
for _k in range(10):
    T[L11_LEVELS[_k]] = ["LEVEL %d" % (_k + 1), "NIVEAU %d" % (_k + 1), "LIVELLO %d" % (_k + 1),
                         "STUFE %d" % (_k + 1), "NIVEL %d" % (_k + 1)]
# --- end of issue 11 text lines --------------------------------------------------------------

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
        "PLAY: MATCHES AGAINST THE COMPUTER. THE FULL GAME ADDS THE CAREER AND YOUR OWN WRESTLERS. "
        "OPTIONS: SOUND, VIBRATION, LANGUAGE, CONTROLS "
        "AND RESET DATA. HELP: THE TUTORIAL AND THESE PAGES. ABOUT: THE VERSION OF THE GAME. "
        "MORE GAMES: OPENS THE GAME LINK. EXIT: LEAVES THE GAME.",
        "JOUER: DES MATCHS CONTRE L'ORDINATEUR. LE JEU COMPLET AJOUTE LA CARRIERE ET TES CATCHEURS. "
        "OPTIONS: SON, VIBREUR, LANGUE, COMMANDES ET "
        "EFFACER DONNEES. AIDE: LE DIDACTICIEL ET CES PAGES. A PROPOS: LA VERSION DU JEU. "
        "PLUS DE JEUX: OUVRE LE LIEN DES JEUX. QUITTER: QUITTE LE JEU.",
        "GIOCA: INCONTRI CONTRO IL COMPUTER. IL GIOCO COMPLETO AGGIUNGE LA CARRIERA E I TUOI "
        "LOTTATORI. OPZIONI: AUDIO, VIBRAZIONE, LINGUA, COMANDI E "
        "AZZERA DATI. AIUTO: IL TUTORIAL E QUESTE PAGINE. INFORMAZIONI: LA VERSIONE DEL GIOCO. "
        "ALTRI GIOCHI: APRE IL LINK DEI GIOCHI. ESCI: CHIUDE IL GIOCO.",
        "SPIELEN: MATCHES GEGEN DEN COMPUTER. DAS VOLLE SPIEL BIETET AUCH DIE KARRIERE UND DEINE "
        "EIGENEN WRESTLER. OPTIONEN: TON, VIBRATION, SPRACHE, STEUERUNG "
        "UND DATEN LOESCHEN. HILFE: DAS TUTORIAL UND DIESE SEITEN. INFO: DIE VERSION DES "
        "SPIELS. MEHR SPIELE: OEFFNET DEN SPIELE-LINK. BEENDEN: VERLAESST DAS SPIEL.",
        "JUGAR: COMBATES CONTRA EL ORDENADOR; EL JUEGO COMPLETO ANADE LA CARRERA Y TUS LUCHADORES. "
        "OPCIONES: SONIDO, VIBRACION, IDIOMA, CONTROLES "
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
# --- issue 10: in-match pause, its options and help, the key code screen (597) and stats (616) ---
L_QUIT, L_QUIT_TITLE, L_RESTART, L_CANCEL = 402, 403, 404, 405   # OPTIONS, HELP: issue 9's
L_CODE_TITLE, L_STATS_TITLE = 409, 410   # SOUND, CONTROLS, RULES: issue 9's lines
L_TOTAL = 418                         # 616: item 7, the sum (slot 66)
L_CODE_ITEMS = list(range(295, 303))  # refreshCheatLabels: readLine(295 + k) labels option k of 597
L_CPU_P2, L_CPU_NONE, L_CPU_BOTH, L_P1 = 303, 304, 305, 306  # refreshCheatLabels: slot 58 (controlMode 0/2/1),
                                      # slot 63 (controlsP2 ? 303 : 306)
T.update({
    L_QUIT:        ["QUIT", "ABANDONNER", "ABBANDONA", "AUFGEBEN", "ABANDONAR"],
    L_QUIT_TITLE:  ["QUIT MATCH?", "ABANDONNER ?", "ABBANDONARE?", "AUFGEBEN?", "ABANDONAR?"],
    L_RESTART:     ["RESTART", "RECOMMENCER", "RICOMINCIA", "NEUSTART", "REINICIAR"],
    L_CANCEL:      ["CANCEL", "ANNULER", "ANNULLA", "ABBRECHEN", "CANCELAR"],
    L_CODE_TITLE:  ["SECRET CODE", "CODE SECRET", "CODICE SEGRETO", "GEHEIMCODE", "CODIGO SECRETO"],
    L_STATS_TITLE: ["STATS", "STATS", "STATISTICHE", "WERTE", "ESTADISTICAS"],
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
LANG_NAMES = ["ENGLISH", "FRANCAIS", "ITALIANO", "DEUTSCH", "ESPANOL"]
for _i, _n in zip(L_LANG_NAMES, LANG_NAMES):
    T[_i] = [_n] * 5          # each language is named in its own language in every table

# --- issue 12: career (season) and tutorial texts ------------------------------------------
# Lines the code reads by number for the career (see story.md): the two brands and their casts
# (refreshCareerLabels(3): team 0 = brand of screen 382 item 0, team 1 = item 1), the championship
# rotation (refreshCareerLabels(1): 139 + rotationIndex), the stats page 366, the points label and the
# choice title of the dialogs, the score and the career-end page 361.  Names are proper names,
# the same in every language.
L_BRAND = [135, 131]                  # teamNameId of team 0 / team 1 (also 382's item texts)
T.update({
    131: ["FRIDAY FURY"] * 5,
    132: ["FURY"] * 5,
    133: ["DIANA FROST"] * 5,
    134: ["GENERAL MANAGER", "DIRECTRICE GENERALE", "DIRETTRICE GENERALE", "GENERALMANAGERIN",
          "GERENTE GENERAL"],
    135: ["MONDAY MAYHEM"] * 5,
    136: ["MAYHEM"] * 5,
    137: ["VICTOR STEELE"] * 5,
    138: ["GENERAL MANAGER", "DIRECTEUR GENERAL", "DIRETTORE GENERALE", "GENERALMANAGER",
          "GERENTE GENERAL"],
    139: ["NEW YEAR BASH"] * 5,
    140: ["SPRING SHOWDOWN"] * 5,
    141: ["SUMMER SIZZLER"] * 5,
    142: ["AUTUMN ASSAULT"] * 5,
    143: ["WINTER WAR"] * 5,
    144: ["FINAL RECKONING"] * 5,
    156: ["BUCK HARLAN"] * 5,
    157: ["LENA CROSS"] * 5,
    158: ["DUKE MORROW"] * 5,
    159: ["RICK RAZOR"] * 5,
    160: ["HEAD TRAINER", "ENTRAINEUR", "ALLENATORE", "CHEFTRAINER", "ENTRENADOR"],
    161: ["MANAGER", "MANAGER", "MANAGER", "MANAGERIN", "MANAGER"],
    162: ["LOCKER ROOM LEADER", "CHEF DU VESTIAIRE", "CAPO DELLO SPOGLIATOIO", "KABINENCHEF",
          "LIDER DEL VESTUARIO"],
    175: ["OTIS GRIMM"] * 5,
    176: ["MARCO DIAZ"] * 5,
    177: ["JAX RIVERA"] * 5,
    178: ["SLADE VORTEX"] * 5,
    179: ["HEAD TRAINER", "ENTRAINEUR", "ALLENATORE", "CHEFTRAINER", "ENTRENADOR"],
    180: ["MANAGER"] * 5,
    181: ["LOCKER ROOM LEADER", "CHEF DU VESTIAIRE", "CAPO DELLO SPOGLIATOIO", "KABINENCHEF",
          "LIDER DEL VESTUARIO"],
    182: ["FURY ARENA"] * 5,
    183: ["STEEL DOME"] * 5,
    244: ["TITLES", "TITRES", "TITOLI", "TITEL", "TITULOS"],
    245: ["WINS", "VICTOIRES", "VITTORIE", "SIEGE", "VICTORIAS"],
    246: ["WIN STREAK", "SERIE", "SERIE", "SERIE", "RACHA"],
    247: ["BONUS WINS", "VICTOIRES BONUS", "VITTORIE BONUS", "BONUSSIEGE", "VICTORIAS EXTRA"],
    248: ["NONE", "AUCUN", "NESSUNO", "KEINE", "NINGUNO"],
    265: ["WHAT DO YOU SAY?", "QUE REPONDS-TU ?", "CHE COSA RISPONDI?", "WAS SAGST DU?",
          "QUE RESPONDES?"],
    282: ["SCORE ", "SCORE ", "PUNTEGGIO ", "WERTUNG ", "PUNTUACION "],
    286: ["ROOKIE", "DEBUTANT", "ESORDIENTE", "NEULING", "NOVATO"],
    287: ["JOURNEYMAN", "HABITUE", "VETERANO", "ROUTINIER", "VETERANO"],
    288: ["CONTENDER", "PRETENDANT", "SFIDANTE", "HERAUSFORDERER", "ASPIRANTE"],
    289: ["CHAMPION", "CHAMPION", "CAMPIONE", "CHAMPION", "CAMPEON"],
    290: ["SUPERSTAR", "SUPERSTAR", "SUPERSTAR", "SUPERSTAR", "SUPERESTRELLA"],
    291: ["LEGEND", "LEGENDE", "LEGGENDA", "LEGENDE", "LEYENDA"],
    292: ["YOUR CAREER IS OVER", "TA CARRIERE EST FINIE", "LA TUA CARRIERA E FINITA",
          "DEINE KARRIERE IST VORBEI", "TU CARRERA HA TERMINADO"],
    293: ["RANK", "RANG", "GRADO", "RANG", "RANGO"],
})
# Menu lines of the career screens (free range 450-499).
L_SEASON, L_CAREER_MENU, L_BRAND_TITLE, L_START_TITLE = 451, 452, 453, 454
L_START_DEBUT, L_START_TITLE_SHOT, L_STATS, L_SWITCH_BRAND, L_END_CAREER = 455, 456, 457, 458, 459
L_SWITCH_SAVE, L_NEXT_MATCH, L_FIGHT, L_REWARDS = 460, 463, 464, 465
# CAREER (350), NO / YES (378, 379), BACK and OK (424, 432), the stat names (437-443) and 389's
# last row (96 DONE / 114 AUTO ASSIGN) are the lines the other screens use for the same words.
T.update({
    L_SEASON:           ["SEASON", "SAISON", "STAGIONE", "SAISON", "TEMPORADA"],
    L_CAREER_MENU:      ["CAREER MENU", "MENU CARRIERE", "MENU CARRIERA", "KARRIEREMENU",
                         "MENU DE CARRERA"],
    L_BRAND_TITLE:      ["CHOOSE YOUR BRAND", "CHOISIS TA MARQUE", "SCEGLI IL TUO MARCHIO",
                         "WAEHLE DEINE MARKE", "ELIGE TU MARCA"],
    L_START_TITLE:      ["STARTING POINT", "POINT DE DEPART", "PUNTO DI PARTENZA", "STARTPUNKT",
                         "PUNTO DE PARTIDA"],
    L_START_DEBUT:      ["YOUR DEBUT", "TES DEBUTS", "IL TUO DEBUTTO", "DEIN DEBUT", "TU DEBUT"],
    L_START_TITLE_SHOT: ["THE TITLE SHOT", "LE MATCH POUR LE TITRE", "LA SFIDA PER IL TITOLO",
                         "DER TITELKAMPF", "LA LUCHA POR EL TITULO"],
    L_STATS:            ["STATS", "STATISTIQUES", "STATISTICHE", "STATISTIK", "ESTADISTICAS"],
    L_SWITCH_BRAND:     ["SWITCH BRAND", "CHANGER DE MARQUE", "CAMBIA MARCHIO", "MARKE WECHSELN",
                         "CAMBIAR DE MARCA"],
    L_END_CAREER:       ["END CAREER", "FINIR LA CARRIERE", "CHIUDI CARRIERA", "KARRIERE BEENDEN",
                         "TERMINAR CARRERA"],
    L_SWITCH_SAVE:      ["SWITCH BRAND AND SAVE?", "CHANGER ET SAUVEGARDER ?",
                         "CAMBIARE E SALVARE?", "WECHSELN UND SPEICHERN?", "CAMBIAR Y GUARDAR?"],
    L_NEXT_MATCH:       ["NEXT MATCH", "PROCHAIN MATCH", "PROSSIMO INCONTRO", "NAECHSTES MATCH",
                         "PROXIMO COMBATE"],
    L_FIGHT:            ["FIGHT!", "COMBATS !", "COMBATTI!", "KAEMPFEN!", "LUCHA!"],
    L_REWARDS:          ["REWARDS", "RECOMPENSES", "RICOMPENSE", "BELOHNUNG", "RECOMPENSAS"],
})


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
ELEM_BASE = 16 + SLOT_COUNT * 64      # = 5264, fixed in LinkChecker.readElementBits/readElementFlag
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
K_WRAPPED = 3     # drawWrappedText, scrolled by textScroll, with a scroll bar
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


# --- issue 8: the exhibition screens' layouts (ids the code names: 69, 343, 399; 404-409 are hidden
# on screen 473, and box 406 is not drawn there) ---
K_WRAPC = 4       # wrapped text, each line centred
S_PICK_HINT = 29  # code fills it on 445/456/461: line 249
S_NAME1, S_NAME2 = 47, 48   # refreshMatchCard: the two wrestlers' short names
S_CARD = 51       # refreshMatchCard: template 50 (arena, match type)
S_LABEL0, S_LABEL1 = 32, 33   # 473: item 0 and 1 texts (kind 2: the selected one is highlighted)
S_ARENA, S_TYPE = 78, 79      # 473: arena and match type names
S_ENTRY = 80      # 445/456/461: the name of the list entry shown
SLOTS.update({
    S_PICK_HINT: (K_CTEXT, None), S_NAME1: (K_CTEXT, None), S_NAME2: (K_CTEXT, None),
    S_CARD: (K_WRAPC, None), S_LABEL0: (K_LIST, None), S_LABEL1: (K_LIST, None),
    S_ARENA: (K_CTEXT, None), S_TYPE: (K_CTEXT, None), S_ENTRY: (K_CTEXT, None),
})
E_LIST, E_SETTINGS, E_CARD = 69, 343, 399


def value_row(y, label_slot, value_slot):
    # 473: one setting: its label (highlighted over both lines when selected), then < value >
    return [dict(x=4, y=y, w=214, h=40, children=4),        # the highlight spans this row (+6 on 473)
            dict(x=10, w=200, h=36, slot=label_slot),
            dict(x=6, y=20, w=100, h=100, slot=S_LARROW, wpct=True, hpct=True),
            dict(y=20, w=196, h=FONT_H, ha=1, slot=value_slot),
            dict(x=-6, y=20, w=100, h=100, ha=2, slot=S_RARROW, wpct=True, hpct=True)]


ELEMENTS.update({
    # 399: the match card under 466 and 473: title, the two names, the arena and match type in a box
    399: dict(w=240, h=252, children=7),                                 # 400, 402-407
    400: dict(w=240, h=24, slot=S_HEADER, children=1),
    401: dict(w=232, h=FONT_H, ha=1, va=1, slot=S_TITLE),
    402: dict(y=44, w=228, h=FONT_H, ha=1, slot=S_NAME1),
    403: dict(y=76, w=228, h=FONT_H, ha=1, slot=S_NAME2),
    404: dict(), 405: dict(),
    406: dict(y=106, w=220, h=56, ha=1, slot=S_BOX),
    407: dict(y=116, w=216, h=60, ha=1, slot=S_CARD),
    # 343: the arena and match type over the card (473)
    343: dict(w=240, h=252, children=1),
    344: dict(y=110, w=228, h=116, ha=1, slot=S_BOX, children=3),         # 345, 346, 351
    345: dict(y=8, w=220, h=FONT_H, ha=1, slot=S_ITEM),   # enterLayout puts the title in slot 31
})
for _e, _f in enumerate(value_row(32, S_LABEL0, S_ARENA) + value_row(74, S_LABEL1, S_TYPE)):
    ELEMENTS[346 + _e] = _f
# --- end of issue 8 layouts ---
# --- issue 11: layouts of the created-wrestler screens ----------------------------------------
# Slots the code fills on these screens (their kinds are global: merge note in the report).
K_GRID, K_EDIT = 9, 10
SLOTS.update({
    29: (K_CTEXT, None),    # list hint (element 69: line 249 / 285); keyboard title (145: line 79 / 83)
    32: (K_LIST, None), 33: (K_LIST, None), 34: (K_LIST, None), 35: (K_LIST, None),   # list rows:
    36: (K_LIST, None), 37: (K_LIST, None), 38: (K_LIST, None), 39: (K_LIST, None),   # 542, 573/580
    45: (K_CTEXT, None),    # 542 title
    46: (K_TEXT, None),     # 542: POINTS LEFT (line 264)
    55: (K_GRID, None),     # 517/568: the keyboard letters (line 100); the grid draws caption slot 57
    56: (K_EDIT, None),     # 517/568: the edited text, with the caret
    57: (K_LIST, None),     # 542 item 8: DONE / AUTO ASSIGN (lines 96 / 114)
    58: (K_TEXT, None), 59: (K_TEXT, None), 60: (K_TEXT, None), 61: (K_TEXT, None),   # values
    62: (K_TEXT, None), 63: (K_TEXT, None), 64: (K_TEXT, None), 66: (K_TEXT, None),
    77: (K_FILL, None),     # 573/580: the colour swatch (an Integer the code puts in the slot)
    80: (K_CTEXT, None),    # element-69 lists: the name of the entry shown
})
S_HINT = 29

ELEMENTS.update({
    # 69: list of wrestlers (480 slot list, 503 delete pick; provisional, issue 8 owns it for
    # 456/461).  Cells the transitions move: 70 header, 75/76 arrows, 77 box, 86/87.
    69: dict(w=240, h=252, children=6),                                   # 70, 75, 76, 77, 86, 87
    70: dict(w=240, h=24, slot=S_HEADER, children=4),                     # 71 title, 72-74
    71: dict(w=232, h=FONT_H, ha=1, va=1, slot=S_TITLE),
    72: dict(), 73: dict(), 74: dict(),
    75: dict(x=14, y=64, w=100, h=100, va=1, slot=S_LARROW, wpct=True, hpct=True),
    76: dict(x=-14, y=64, w=100, h=100, va=1, ha=2, slot=S_RARROW, wpct=True, hpct=True),
    77: dict(y=176, w=180, h=28, ha=1, slot=S_BOX, children=3),           # 78 name, 79 marks, 80
    78: dict(w=172, h=FONT_H, ha=1, va=1, slot=80),
    79: dict(y=34, w=100, h=5, ha=1, slot=S_MARKS, wpct=True),
    80: dict(y=46, w=232, h=FONT_H, ha=1, slot=S_HINT, children=5),       # 81-85 empty
    81: dict(), 82: dict(), 83: dict(), 84: dict(), 85: dict(), 86: dict(), 87: dict(),
    # 145: name entry (517, 568).  Cells: 146 header, 156 the keyboard box.
    145: dict(w=240, h=252, children=4),                                  # 146, 151, 152, 156
    146: dict(w=240, h=24, slot=S_HEADER, children=4),                    # 147 title, 148-150
    147: dict(w=232, h=FONT_H, ha=1, va=1, slot=S_HINT),
    148: dict(), 149: dict(), 150: dict(),
    151: dict(y=30, w=232, h=FONT_H, ha=1, slot=S_TITLE),                # line 261
    152: dict(y=52, w=180, h=28, ha=1, slot=S_BOX, children=3),           # 153 text, 154, 155
    153: dict(x=10, y=6, w=160, h=16, slot=56),
    154: dict(), 155: dict(),
    156: dict(y=88, w=200, h=150, ha=1, slot=S_BOX, children=4),          # 157 grid, 158-160
    157: dict(y=10, w=112, h=105, ha=1, slot=55),    # 8 columns of 14 px: 39 letters + erase key
    158: dict(), 159: dict(), 160: dict(),
    # 161: stats (542).  Nine list rows in two groups: rows 0-6 (slots 32-38, values 58-64), row 7
    # (slot 39 = "", with POINTS LEFT and the pool) and row 8 (slot 57).  The highlight spans the
    # group, so row k is lit when actionArg is k.
    161: dict(w=240, h=252, children=2),                                  # 162, 164
    162: dict(w=240, h=24, slot=S_HEADER, children=1),
    163: dict(w=232, h=FONT_H, ha=1, va=1, slot=45),
    164: dict(y=30, w=220, h=211, ha=1, slot=S_BOX, children=2),          # 165, 176
    165: dict(y=8, w=200, h=105, ha=1, children=5),                       # rows 0-4
    176: dict(y=113, w=200, h=90, ha=1, children=4),                      # rows 5-8
    184: dict(y=69, w=100, h=16, ha=1, slot=57, wpct=True),              # row 8: DONE
})
for _k in range(7):
    _row = 166 + 2 * _k if _k < 5 else 177 + 2 * (_k - 5)
    ELEMENTS[_row] = dict(x=6, y=21 * (_k if _k < 5 else _k - 5), w=188, h=16, slot=32 + _k, children=1)
    ELEMENTS[_row + 1] = dict(w=100, h=16, ha=2, slot=58 + _k, wpct=True)
ELEMENTS.update({
    181: dict(x=6, y=42, w=188, h=16, slot=39, children=2),               # row 7
    182: dict(w=120, h=16, slot=46),
    183: dict(w=100, h=16, ha=2, slot=66, wpct=True),
    # 371: look (573, 580).  The banner and the wrestler are drawn above the box by the code.
    # Cells: 372 header, 377/378 arrows, 379 box, 397/398.  Rows 388 (type) and 392 (colour) are
    # the elements the code hides when a part has no type or no colour.
    371: dict(w=240, h=252, children=6),                                  # 372, 377-379, 397, 398
    372: dict(w=240, h=24, slot=S_HEADER, children=4),                    # 373 title, 374-376
    373: dict(w=232, h=FONT_H, ha=1, va=1, slot=S_TITLE),
    374: dict(), 375: dict(), 376: dict(),
    377: dict(x=14, y=40, w=100, h=100, va=1, slot=S_LARROW, wpct=True, hpct=True),
    378: dict(x=-14, y=40, w=100, h=100, va=1, ha=2, slot=S_RARROW, wpct=True, hpct=True),
    379: dict(y=152, w=180, h=28, ha=1, slot=S_BOX, children=3),          # 380 part, 381, 382
    380: dict(w=172, h=FONT_H, ha=1, va=1, slot=S_ITEM),
    381: dict(y=34, w=100, h=5, ha=1, slot=S_MARKS, wpct=True),
    382: dict(y=44, w=200, h=40, ha=1, children=3),                       # 383, 388, 392
    383: dict(children=4), 384: dict(), 385: dict(), 386: dict(), 387: dict(),
    388: dict(x=6, w=188, h=16, slot=32, children=3),                     # 389 type number
    389: dict(w=100, h=16, ha=2, slot=58, wpct=True),
    390: dict(), 391: dict(),
    392: dict(x=6, y=21, w=188, h=16, slot=33, children=4),               # 393 colour swatch
    393: dict(y=2, w=40, h=12, ha=2, slot=77),
    394: dict(), 395: dict(), 396: dict(), 397: dict(), 398: dict(),
})
# --- end of issue 11 layouts -------------------------------------------------------------------


# --- issue 10: in-game options (element 294), help pages (333), key code (200), stats (436) ---
# Kind 2 is a list row: drawElement counts the kind-2 rows it draws in a frame (itemCounter) and
# highlights the one whose number is the selected item (actionArg), across the parent's box. Kinds
# 0 and 2 are measured from the font, so with wpct (100 %) an element centres or right-aligns them.
K_SCROLL = 3                          # wrapped text, scrolled by textScroll, with a scroll bar
S_ROWS = [32 + k for k in range(8)]   # item labels: enterLayout (294, 436) and refreshCheatLabels (597)
S_NAME = 45                           # 616: the wrestler's name (fillStatLabels)
S_PAGE = 52                           # 295/300: templates 48/49 (changeState), wrapped and scrolled
S_VALUES = [58 + k for k in range(9)] # 273: 58 sound; 597: 58 CPU, 62 level, 63 side; 616: 58-62,
                                      # 64, 65 stats and 66 their sum (fillStatLabels skips 63)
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
# step cheatOptionCount = 8 options; 597 moves with actions 1/2 instead): eight options, the values of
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


# --- issue 12: the career pages (rewards 389, stats 366, career end 361) ---------------------
# Slots the code fills on these screens (see story.md): 32-39 the rows of the rewards list (item
# texts, drawn as list rows so that the selected item is highlighted), 45 the rewards title, 46
# and 66 the points label and count, 57 the last row (line 114 while points are left, else 96),
# 58-67 the values and labels, 53 a wrapped text, 54 the rank title of page 361.
K_WRAP = 4                            # kind 4: wrapped text, centred (left-aligned on screen 361)
SLOTS.update({s: (K_LIST, None) for s in range(32, 40)})
SLOTS.update({s: (K_TEXT, None) for s in range(58, 68)})
SLOTS.update({45: (K_CTEXT, None), 46: (K_TEXT, None), 57: (K_LIST, None), 53: (K_WRAP, None),
              54: (K_TEXT, None)})
E_REWARDS = 255                       # fixed: adjustOption / enterLayout spend 389's points here
E_STATS = 410                         # ids 410-422: page 366 (free ids, no code names them)
E_CAREER_END = 423                    # ids 423-433: page 361 (free ids, no code names them)
ROW = 16                              # pitch of the rows on these pages


def add_tree(root, node):
    """Puts a nested element (dict with an optional 'kids' list) and its children into ELEMENTS
    in depth-first order from id root, as drawElement walks them; returns the next free id."""
    kids = node.pop("kids", [])
    assert root not in ELEMENTS, root
    ELEMENTS[root] = dict(node, children=len(kids))
    nxt = root + 1
    for kid in kids:
        nxt = add_tree(nxt, kid)
    return nxt


def header_bar():
    return dict(w=240, h=24, slot=S_HEADER, kids=[dict(w=232, h=FONT_H, ha=1, va=1, slot=S_TITLE)])


def stat_row(y, label_slot, value_slot):
    # a label on the left of the row with its value right-aligned in the same row
    return dict(x=4, y=y, w=200, h=FONT_H, slot=label_slot,
                kids=[dict(w=64, h=FONT_H, ha=2, slot=value_slot)])


assert add_tree(E_REWARDS, dict(w=240, h=252, kids=[
    dict(w=240, h=24, slot=S_HEADER, kids=[dict(w=232, h=FONT_H, ha=1, va=1, slot=45)]),
    dict(y=30, w=224, h=214, ha=1, slot=S_BOX, kids=[
        dict(y=10, w=208, h=7 * ROW, ha=1, kids=[stat_row(ROW * i, 32 + i, 58 + i) for i in range(7)]),
        dict(y=10 + 7 * ROW, w=208, h=3 * ROW + 24, ha=1, kids=[
            dict(x=4, y=0, w=200, h=FONT_H, slot=39),              # item 7 (always disabled)
            dict(x=4, y=ROW, w=200, h=FONT_H, slot=57),            # item 8: AUTO ASSIGN / DONE
            stat_row(2 * ROW + 16, 46, 66)]),                     # points left
    ])])) <= 282                      # 282 and 283 are named by drawElement

assert add_tree(E_STATS, dict(w=240, h=252, kids=[
    header_bar(),
    dict(y=40, w=224, h=170, ha=1, slot=S_BOX, kids=[
        dict(y=12, w=208, h=4 * ROW, ha=1, kids=[stat_row(0, 63, 58), stat_row(ROW, 64, 59),
                                                   stat_row(2 * ROW, 65, 60),
                                                   dict(x=4, y=3 * ROW, w=200, h=FONT_H, slot=67)]),
        dict(y=12 + 4 * ROW, w=200, h=80, ha=1, slot=53)])])) <= E_CAREER_END

assert add_tree(E_CAREER_END, dict(w=240, h=252, kids=[
    header_bar(),
    dict(y=40, w=224, h=170, ha=1, slot=S_BOX, kids=[
        dict(y=12, w=208, h=3 * ROW, ha=1, kids=[dict(x=4, y=0, w=200, h=FONT_H, slot=60),
                                                   stat_row(ROW + 4, 62, 54),
                                                   stat_row(2 * ROW + 4, 61, 59)]),
        dict(y=12 + 4 * ROW, w=200, h=80, ha=1, slot=53)])])) <= 436   # 436 is named by enterLayout

def script():
    b = Bits(ELEM_BASE + ELEM_COUNT * 64)
    b.put(0, 7, SLOT_COUNT)
    for s, (kind, index) in SLOTS.items():
        p = 16 + s * 64
        b.put(p, 5, kind)
        b.put(p + 5, 30, 0 if index is None else index + 1)     # getIndex = stored - 1
    for e, f in ELEMENTS.items():
        p = ELEM_BASE + e * 64
        b.put_signed(p + 0, 6, f.get("x", 0))         # getOffsetX  : x offset
        b.put_signed(p + 6, 9, f.get("y", 0))         # getOffsetY  : y offset
        b.put(p + 15, 8, f.get("w", 0))               # getElementWidth  : width (or % of content)
        b.put(p + 23, 8, f.get("h", 0))               # getElementHeight  : height (or % of content)
        b.put(p + 31, 2, f.get("va", 0))              # getVerticalAlign  : 0 top, 1 centre, 2 bottom
        b.put(p + 33, 2, f.get("ha", 0))              # getHorizontalAlign  : 0 left, 1 centre, 2 right
        slot = f.get("slot")
        b.put(p + 35, 7, 0 if slot is None else slot + 1)   # getElementSlot = stored - 1
        b.put(p + 42, 5, 0)                           # getPressedKey = stored - 1: no pressed key
        b.put(p + 47, 5, 0)                           # getPressedSlot: pressed-variant slot (unused)
        b.put(p + 52, 3, f.get("children", 0))        # getChildCount: number of direct children
        b.put(p + 55, 1, 0)                           # isTiled: tile image vertically
        b.put(p + 56, 1, 1 if f.get("wpct") else 0)   # isWidthPercent: width is % of content width
        b.put(p + 57, 1, 1 if f.get("hpct") else 0)   # isHeightPercent : height is % of content height
    return b.data()


# --------------------------------------------------------------------------------------------
# Menu tree (dat7.bin): int count, then count ints = menuTable.
# --------------------------------------------------------------------------------------------
MENU_WORDS = 635          # codes reach 616 (changeState(10, 616)), whose 8 items end at word 634

A_NONE, A_NEXT, A_PREV, A_BACK, A_LINK, A_EXIT = 0, 1, 2, 3, 8, 9
NO_LINK = 0x3FF           # item link "none" (with the sign bit set)
FIRE = 0x1FF              # soft-key link 0x1ff (sign set) = "do what fire does"
NONE9 = 0x1FF             # 9-bit text line / element "none"

M_LANG, M_LOADING, M_SOUND, M_MAIN, M_EXITSCR, M_MATCH, M_MATCHLOAD = 0, 18, 32, 44, 237, 466, 592
M_DEMO_END, M_FIGHT, M_RESULT = 202, 430, 435
M_PLAY, M_PICK, M_OPPONENT, M_LEVEL, M_SETTINGS, M_WRESTLERS = 74, 456, 461, 445, 473, 587
A_LESS, A_MORE, A_DOWN, A_UP = 4, 5, 6, 7     # adjustOption: list entry back/on, setting down/up
M_PAUSE_FIGHT, M_PAUSE = 242, 253
# issue 9: options menu (free code; 102-120 holds words 113/115 that update() clears), help menu,
# the settings, reset and about screens (codes fixed by the code)
M_OPTIONS, M_HELP, M_RESET, M_ABOUT = 180, 88, 121, 227
M_SET_SOUND, M_SET_CONTROLS, M_SET_VIBRATION, M_SET_LANGUAGE = 155, 160, 165, 170
# issue 10: quit, in-game options, help, its pages, the key code screen and the stats
M_QUIT, M_GAME_OPTIONS, M_GAME_HELP, M_PAGE_KEYS, M_PAGE_RULES, M_CODE, M_CODE_STATS = 264, 273, 282, 295, 300, 597, 616
E_GAME_OPTIONS, E_GAME_PAGE, E_CODE, E_CODE_STATS = 294, 333, 200, 436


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
            # selectItem(0) still reads the page field of item 0's second word: keep it "none",
            # or beginAction(0) makes the screen busy (black, keys ignored) for menuTable[0] ms.
            h[code + 4] = item_b()

    # 0: title / language choice (mode 0).  Fire runs handleCommand: languageIndex = item; texts reload.
    menu(M_LANG, 0, [(True, L_LANG_NAMES[k], M_SOUND, A_LINK) for k in range(5)],
         L_LANG_TITLE, E_MENU)
    # 18: loading (mode 0).  update() runs phase 2 here and then calls changeState(1, 44).
    menu(M_LOADING, 0, [], NONE9, 511, soft1=A_NONE)
    # 32: sound question (mode 0).  handleCommand: sound on = (item != 0).
    menu(M_SOUND, 0, [(True, L_OFF, M_LOADING, A_LINK), (True, L_ON, M_LOADING, A_LINK)],
         L_SOUND_TITLE, E_MENU, soft2=A_BACK)
    # 44: main menu (mode 1), 11 items: word 47 + 2k is item k (setFlagBit(47..67) in update()).
    items = [None] * 11
    items[0] = (True, L_PLAY, M_PLAY, A_LINK)         # full version (cleared in demo mode): menu 74
    items[1] = (True, L_PLAY, M_PICK, A_LINK)         # demo version (cleared in full mode): exhibition
    items[2] = (True, L_BUY, M_DEMO_END, A_LINK)      # demo version: 202, whose item 1 opens Demo-URL
    items[4] = (True, L_OPTIONS, M_OPTIONS, A_LINK)   # issue 9: word 55
    items[5] = (True, L_HELP, M_HELP, A_LINK)         # issue 9: word 57
    items[6] = (True, L_ABOUT, M_ABOUT, A_LINK)       # issue 9: word 59
    items[8] = (False, L_MORE_GAMES, None, A_LINK)    # word 63: enabled when GameLinkEnabled
    items[10] = (True, L_EXIT, None, A_EXIT)          # item 10: exit screen 237
    menu(M_MAIN, 1, items, L_MAIN_TITLE, E_MENU)
    # 237: exit screen (mode 2): image 10 + copyright; assets.destroy() after 2 s.
    menu(M_EXITSCR, 2, [], NONE9, 511, soft1=A_NONE)
    # --- issue 8: the exhibition match ---
    # 74: PLAY (full version, mode 1).  Item 0 CAREER (word 77): handleCommand goes to (8, 587)
    # with playMode 0 itself, so the item has no link.  Item 1 EXHIBITION -> 456.  Item 2
    # MY WRESTLERS -> 587 (playMode stays -1: create / edit).  Soft key 2 links to 44, which
    # clears the history: 480's soft key 2 links back here.
    menu(M_PLAY, 1, [(True, L_CAREER, None, A_LINK), (True, L_MATCH_TITLE, M_PICK, A_LINK),
                     (True, L_MY_WRESTLERS, M_WRESTLERS, A_LINK)], L_PLAY, E_MENU, soft2=A_LINK)
    h[M_PLAY + 1] = softlinks(FIRE, M_MAIN)

    def list_keys(code, k, less, more):
        # the keys of item k: left/up and right/down run the given actions, fire follows the link
        w = h[code + 3 + 2 * k]
        h[code + 3 + 2 * k] = (w & ~0xFFFF0) | (less << 16) | (less << 12) | (more << 8) | (more << 4)

    # 456 / 461: your wrestler, then the opponent (mode 7, list element 69).  The list has
    # minSlots + gridSize (+ created wrestlers) entries, the second one without the first pick;
    # left/up and right/down step through it (adjustOption 4/5), fire takes the entry shown.
    menu(M_PICK, 7, [(True, NONE9, M_OPPONENT, A_LINK)], L_YOUR_WRESTLER, E_LIST, soft2=A_BACK)
    list_keys(M_PICK, 0, A_LESS, A_MORE)
    menu(M_OPPONENT, 7, [(True, NONE9, M_LEVEL, A_LINK)], L_OPPONENT, E_LIST, soft2=A_BACK)
    list_keys(M_OPPONENT, 0, A_LESS, A_MORE)
    # 445: difficulty (mode 7, element 69), one item a level; fire sets cpuLevel = cpuLevels[item].
    menu(M_LEVEL, 7, [(True, L_LEVELS[k], M_MATCH, A_LINK) for k in range(4)], L_DIFFICULTY, E_LIST,
         soft2=A_BACK)
    # 466: the match card (mode 7; paint draws element 399 under this menu).  Item 0 -> 473,
    # item 1 = word 471 START: handleCommand sets playMode = 1, -> 592.
    menu(M_MATCH, 7, [(True, L_SETTINGS, M_SETTINGS, A_LINK), (True, L_START, M_MATCHLOAD, A_LINK)],
         L_MATCH_TITLE, E_MENU, soft2=A_BACK)
    # 473: arena (9, arenaNameLines) and match type (5 matchTypeRecords records) over the card (element 343).
    # Left/right change the value (adjustOption 6/7); fire on item 0 moves to item 1, fire on
    # item 1 or soft key 1 takes both and goes back to 466; soft key 2 goes back without them.
    menu(M_SETTINGS, 7, [(True, L_ARENA, None, A_LINK), (True, L_MATCH_TYPE, None, A_LINK)],
         L_SETTINGS, E_SETTINGS, soft2=A_BACK)
    for k in range(2):
        w = h[M_SETTINGS + 3 + 2 * k]
        h[M_SETTINGS + 3 + 2 * k] = (w & ~0xF0F00) | (A_DOWN << 16) | (A_UP << 8)
    # --- end of issue 8 menus ---
    # 592: match loading (mode 9).  enterMode(9): resetMatch, setNextPhase(6) -> changeState(6, 430).
    menu(M_MATCHLOAD, 9, [], NONE9, 511, soft1=A_NONE)
    # 430: the match (mode 6).  stepLoading phase 6 ends with changeState(6, 430); update() runs
    # updateMatch() and paint() paintMatch() here.  Element 511 -> screenElement -1 (no menu layout
    # over the ring) and page "none" (getTransitionPage/beginAction: not busy).  handleMenuKey reads words
    # 430/433 for every key the fighters use; the issue-10 block below gives 430 its soft keys.
    menu(M_FIGHT, 6, [], NONE9, 511, soft1=A_NONE)
    # 435: match result (mode 6), full version only.  endMatch -> changeState(6, 435);
    # paintMatchResult draws the winner pose, the player's name and line 280/281 (319/324); after 4 s
    # updateMatchResult -> finishRound -> (playMode 1) changeState(1, 44).
    menu(M_RESULT, 6, [], NONE9, 511, soft1=A_NONE)
    # 202: end of a demo match (mode 1).  endMatch -> changeState(1, 202) when isDemoMode().
    # handleMenuKey: action 3 on word 207 (item 1) opens getDemoUrl(); goBack leaves 202 for
    # (1, 44) whatever the history.  Item 0 is enabled, since changeState selects item 0.  The demo
    # main menu's item 2 leads here too.
    menu(M_DEMO_END, 1, [(True, L_MAIN_TITLE, None, A_BACK), (True, L_BUY, None, A_BACK)],
         L_DEMO_TITLE, E_MENU, soft1=A_LINK, soft2=A_BACK)

    # --- issue 10: in-match pause, its options and help, the key code screen and the stats ---
    def actions(code, k, enabled, text=NONE9, link=None, left=A_NONE, up=A_NONE, right=A_NONE,
                down=A_NONE, fire=A_NONE):
        h[code + 3 + 2 * k] = item_a(enabled, link, left, up, right, down, fire)
        h[code + 4 + 2 * k] = item_b(text)

    # 430: either soft key opens the pause (242), as hiding the game does.  handleMenuKey follows a
    # soft-key link only when the selected item is enabled, so 430 has one enabled item whose keys
    # all do nothing (the fighters' keys reach handleMenuKey as well).
    menu(M_FIGHT, 6, [None], NONE9, 511, soft1=A_LINK, soft2=A_LINK)
    h[M_FIGHT + 1] = softlinks(M_PAUSE_FIGHT, M_PAUSE_FIGHT)
    actions(M_FIGHT, 0, True)
    # 242 / 253: pause (mode 3).  The soft keys of 430 and onPause (the canvas hidden, a new
    # screen size) call changeState(3, 242) from the match; onPause calls (3, 253) from the other
    # mode-6 screens.  CONTINUE goes back (goBack pops the paused screen; recordHistory
    # moves GameLoader.startTime on by the time spent in modes 3 and 10, so the match clock holds).
    for code in (M_PAUSE_FIGHT, M_PAUSE):
        menu(code, 3, [(True, L_CONTINUE, None, A_BACK), (True, L_OPTIONS, M_GAME_OPTIONS, A_LINK),
                       (True, L_HELP, M_GAME_HELP, A_LINK), (True, L_QUIT, M_QUIT, A_LINK)],
             L_PAUSED, E_MENU, soft1=A_LINK, soft2=A_BACK)
    # 264: quit.  handleCommand at 264 (fire on an item that links) clears the tutorial's state
    # when autoPlay runs and stepIndex < 3, so both ways out start it afresh: the main menu, or
    # the match loading 592, where enterMode(9) resets the match (playMode 1 or autoPlay).
    menu(M_QUIT, 3, [(True, L_MAIN_TITLE, M_MAIN, A_LINK), (True, L_RESTART, M_MATCHLOAD, A_LINK),
                     (True, L_CANCEL, None, A_BACK)], L_QUIT_TITLE, E_MENU, soft1=A_LINK,
         soft2=A_BACK)
    # 273: in-game options (element 294).  Items 276 sound, 278 vibration, 280 controls; update()
    # turns 278 and 280 off at 18, so only the sound is offered.  Left/right (adjustOption 6/7) and
    # fire (handleCommand) switch it.  Soft key 1 keeps the change; soft key 2 goes back with input
    # bit 0x40, and goBack restores what changeState saved on entry.
    menu(M_GAME_OPTIONS, 3, [None, None, None], L_OPTIONS, E_GAME_OPTIONS, soft1=A_BACK, soft2=A_BACK)
    actions(M_GAME_OPTIONS, 0, True, L_SOUND, left=6, right=7, fire=A_LINK)
    # 282: in-game help.  Its five items fit before 295; the pages 295 (controls, template 48) and
    # 300 (rules, template 49) are offered.
    menu(M_GAME_HELP, 3, [(True, L_CONTROLS, M_PAGE_KEYS, A_LINK), (True, L_RULES, M_PAGE_RULES, A_LINK),
                     None, None, None], L_HELP, E_MENU, soft1=A_LINK, soft2=A_BACK)
    # 295 / 300: the pages (element 333).  changeState puts the template in slot 52, and
    # enterLayout keeps it because item 0 has no text.  Up/down scroll (4/5), fire goes back.
    for code, title in ((M_PAGE_KEYS, L_CONTROLS), (M_PAGE_RULES, L_RULES)):
        menu(code, 3, [None], title, E_GAME_PAGE, soft1=A_NONE, soft2=A_BACK)
        actions(code, 0, True, up=4, down=5, fire=A_BACK)
    # 597: the key code screen (mode 10, element 200), typed * # 2 0 0 9 in a match (onKey).
    # refreshCheatLabels fills the labels and values; fire and left/right run handleCheatKey (handleCommand,
    # adjustOption).  Up/down are actions 2/1: as 4/5, adjustOption would pass them on to handleCheatKey
    # too, which opens 616 as soon as the cursor lands on option 6 or 7.  Back: the match.
    menu(M_CODE, 10, [None] * 8, L_CODE_TITLE, E_CODE, soft1=A_LINK, soft2=A_BACK)
    for k in range(8):
        actions(M_CODE, k, True, L_CODE_ITEMS[k], left=6, up=A_PREV, right=7, down=A_NEXT,
                fire=A_LINK)
    # 616: the stats of a side (mode 10, element 436), opened by options 6 and 7 of 597; the items
    # are the labels of the seven stats and their sum.  Back: 597.
    menu(M_CODE_STATS, 10, [(True, t, None, A_BACK) for t in L11_STAT_NAMES + [L_TOTAL]], L_STATS_TITLE,
         E_CODE_STATS, soft1=A_NONE, soft2=A_BACK)
    # --- end issue 10 ---

    # --- issue 9: options, help and about (main menu items 4, 5, 6) ---------------------------
    # 180: options (mode 1).  Each item opens a setting (element 46) or 121.
    menu(M_OPTIONS, 1, [(True, L_SOUND, M_SET_SOUND, A_LINK), (True, L_VIBRATION, M_SET_VIBRATION, A_LINK),
                        (True, L_LANG_TITLE, M_SET_LANGUAGE, A_LINK), (True, L_CONTROLS, M_SET_CONTROLS, A_LINK),
                        (True, L_RESET, M_RESET, A_LINK)],
         L_OPTIONS, E_MENU, soft2=A_BACK)
    # 155, 165, 170, 160: settings (mode 1, element 46).  changeState fills count, optionValue and slot
    # 32; left/right (actions 6/7) step optionValue; fire on the item (no link) runs handleCommand,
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

    # --- issue 11: created wrestlers (mode 8), reset saved data -----------------------------
    # Items are (text, link, keys); None is a disabled item.  Keys: LIST moves an element-69 list
    # (or 563's value) with actions 4/5, STAT adjusts with 6/7, GRID moves the keyboard cursor.
    A_ADJ_BACK, A_ADJ_FWD, A_SET_BACK, A_SET_FWD = 4, 5, 6, 7
    MENU_KEYS = dict(left=A_PREV, up=A_PREV, right=A_NEXT, down=A_NEXT)
    LIST = dict(left=A_ADJ_BACK, up=A_ADJ_BACK, right=A_ADJ_FWD, down=A_ADJ_FWD)
    STAT = dict(left=A_SET_BACK, up=A_PREV, right=A_SET_FWD, down=A_NEXT)
    GRID = dict(left=A_SET_BACK, up=A_ADJ_BACK, right=A_SET_FWD, down=A_ADJ_FWD)
    BACK = "back"

    def menu11(code, mode, items, title, element, soft1=A_LINK, soft2=A_BACK, s1=FIRE, s2=FIRE):
        h[code] = header(mode, len(items), soft1, soft2)
        h[code + 1] = softlinks(s1, s2)
        h[code + 2] = screen(title, element)
        for k, it in enumerate(items):
            a = code + 3 + 2 * k
            if it is None:
                h[a] = item_a(False, fire=A_NONE)
                h[a + 1] = item_b()
                continue
            text, link, keys = it
            if link == BACK:
                h[a] = item_a(True, fire=A_BACK, **keys)
            else:
                h[a] = item_a(True, link, **keys)
            h[a + 1] = item_b(text)
        if not items:
            h[code + 4] = item_b()

    M_SLOTS_LOAD, M_SLOTS, M_FULL, M_DELETE_ASK, M_DELETE_PICK = 587, 480, 485, 494, 503
    M_CANCEL, M_NAME, M_NO_LETTER, M_STYLE, M_STATS, M_STAT_LEVEL, M_NICKNAME = 508, 517, 522, 527, 542, 563, 568
    M_LOOK_A, M_LOOK_B = 573, 580
    # 587: phase 4 loads the wrestler sprites, then applyPhase goes to 480.
    menu11(M_SLOTS_LOAD, 8, [], NONE9, 511, soft1=A_NONE, soft2=A_NONE)
    # 480: the slot list (entry 0 = new).  handleCommand goes on by itself (517, 485), so the item
    # has no link.  Soft key 2 goes to 74 (a back would pop 587 and load again).
    menu11(M_SLOTS, 8, [(NONE9, None, LIST)], L_MY_WRESTLERS, 69, soft2=A_LINK, s2=M_PLAY)
    # 485: three slots are used.  503 picks the one to delete, 494 asks.
    menu11(M_FULL, 8, [(L11_BACK, BACK, MENU_KEYS), (L11_DELETE_ONE, M_DELETE_PICK, MENU_KEYS)],
           L11_FULL, E_MENU)
    menu11(M_DELETE_PICK, 8, [(NONE9, M_DELETE_ASK, LIST)], L11_DELETE_TITLE, 69)
    menu11(M_DELETE_ASK, 8, [(L11_NO, BACK, MENU_KEYS), (L11_YES, None, MENU_KEYS)],
           L11_DELETE_ASK, E_MENU)
    # 517 name, 527 style, 563 level, 542 stats, (568 nickname), 573 / 580 look.  Soft key 2 on
    # each asks 508 whether to cancel; on 573 / 580 both soft keys step through the parts.
    menu11(M_NAME, 8, [(NONE9, None, GRID)], NONE9, 145, soft1=A_NEXT, soft2=A_LINK, s2=M_CANCEL)
    menu11(M_NO_LETTER, 8, [(L11_OK, BACK, MENU_KEYS)], L11_NEEDS_LETTER, E_MENU)
    menu11(M_STYLE, 8, [(L11_STYLE_NAMES[k], M_STAT_LEVEL, MENU_KEYS) for k in range(6)], L11_STYLE, E_MENU,
           soft2=A_LINK, s2=M_CANCEL)
    menu11(M_STAT_LEVEL, 8, [(NONE9, M_STATS, LIST)], L11_LEVEL, E_MENU, soft2=A_LINK, s2=M_CANCEL)
    # 542: items 0-6 are the stats, item 7 the pool row, item 8 (word 561) DONE; DONE's link is the
    # nickname entry 568, whose OK goes on to 573.
    menu11(M_STATS, 8, [(L11_STAT_NAMES[k], None, STAT) for k in range(7)]
           + [None, (NONE9, M_NICKNAME, STAT)], L11_STATS, 161, soft2=A_LINK, s2=M_CANCEL)
    menu11(M_NICKNAME, 8, [(NONE9, None, GRID)], NONE9, 145, soft1=A_NEXT, soft2=A_LINK, s2=M_CANCEL)
    for code in (M_LOOK_A, M_LOOK_B):
        menu11(code, 8, [(L11_TYPE, None, STAT), (L11_COLOR, None, STAT)], L11_LOOK, 371, soft2=A_LINK)
    # 508: NO goes back; YES (word 513) restores the copy of an edited slot and shows the list.
    menu11(M_CANCEL, 8, [(L11_NO, BACK, MENU_KEYS), (L11_YES, M_SLOTS, MENU_KEYS)], L11_CANCEL_ASK,
           E_MENU)
    # --- end of issue 11 menus -----------------------------------------------------------------

    # --- issue 12: the career (mode 5; 6 for its dialogs and matches) and the tutorial ----------
    # Chain and handlers: story.md.  The career starts at menu 74's item 0 (word 77) and the
    # created-wrestler screens (587, 480 ...), which end on the brand choice 382 in a career.
    M_HUB, M_SWITCH, M_CAREER_MENU, M_END, M_CAREER_STATS, M_START, M_BRAND, M_REWARDS = \
        336, 343, 350, 361, 366, 371, 382, 389
    M_DIALOG, M_PREMATCH, M_SIDE0, M_SIDE1 = 410, 415, 420, 425
    # 382: brand.  Items 385 / 387 (words) call setSlotKind(slot, 0 / 1); paint draws icon 34 / 35
    # for the selected item.  The item texts are the brands' names (team 0 = 135, team 1 = 131).
    menu(M_BRAND, 5, [(True, L_BRAND[0], M_START, A_LINK), (True, L_BRAND[1], M_START, A_LINK)],
         L_BRAND_TITLE, E_MENU, soft2=A_BACK)
    # 371: starting point.  changeState selects item 1; handleCommand takes story entry `item`
    # (nodeType = kind, eventId = value, see story_tables) and starts it; the link goes to the hub.
    menu(M_START, 5, [None, (True, L_START_DEBUT, M_HUB, A_LINK),
                      (True, L_START_TITLE_SHOT, M_HUB, A_LINK)], L_START_TITLE, E_MENU, soft2=A_BACK)
    # 336: the season hub.  Item 0 (word 339) runs the next step (592 -> dialog 410 or match 415);
    # changeState disables it once the season is over (seasonOver).  Soft key 2 leaves for 74.
    menu(M_HUB, 5, [(True, L_CONTINUE, M_MATCHLOAD, A_LINK), (True, L_CAREER_MENU, M_CAREER_MENU,
                                                                A_LINK)], L_SEASON, E_MENU, soft2=A_LINK)
    h[M_HUB + 1] = softlinks(FIRE, M_PLAY)
    # 350: the career menu of the hub (stats, brand switch with the save, end of the career).
    menu(M_CAREER_MENU, 5, [(True, L_STATS, M_CAREER_STATS, A_LINK), (True, L_SWITCH_BRAND, M_SWITCH, A_LINK),
                            (True, L_END_CAREER, M_END, A_LINK)], L_CAREER_MENU, E_MENU, soft2=A_BACK)
    # 343: item 1 (word 348): resetPanel(2) switches the brand, saveRecord, back to 350.
    menu(M_SWITCH, 5, [(True, L_NO, None, A_BACK), (True, L_YES, None, A_LINK)], L_SWITCH_SAVE,
         E_MENU, soft2=A_BACK)
    # 366: stats page (wins, streak, bonus wins, titles); 361: end of the career (rank, score);
    # its item clears the career (resetCareerState) and goes to 74.
    menu(M_CAREER_STATS, 5, [(True, L11_BACK, None, A_BACK)], L_STATS, E_STATS, soft2=A_BACK)
    menu(M_END, 5, [(True, L11_OK, M_PLAY, A_LINK)], L_END_CAREER, E_CAREER_END, soft2=A_BACK)
    # 389: rewards.  Items 0-6: left / right spend the points on stat 26+item (adjustOption on
    # element 255), fire steps down; item 7 (word 406) is cleared by the code; item 8 (word 408)
    # hands out what is left (distributePoints), then runs the next step.
    menu(M_REWARDS, 5, [(True, L11_STAT_NAMES[k], None, A_LINK) for k in range(7)] + [None, None],
         L_REWARDS, E_REWARDS, soft1=A_LINK)
    for k in range(7):
        h[M_REWARDS + 3 + 2 * k] = item_a(True, left=6, right=7, up=A_PREV, down=A_NEXT, fire=A_LINK)
    h[M_REWARDS + 3 + 16] = item_a(True, fire=A_LINK)
    # 410: story dialog; 415: the match card, fire -> 420 (or 430 under rule 3); 420 / 425 pass on
    # to the match 430.  In mode 6 every key also goes through handleMenuKey with these words, so 410
    # has no items and no soft-key actions.
    menu(M_DIALOG, 6, [], NONE9, 511, soft1=A_NONE)
    menu(M_PREMATCH, 6, [(True, L_FIGHT, None, A_LINK)], L_NEXT_MATCH, E_MENU, soft1=A_LINK)
    menu(M_SIDE0, 6, [], NONE9, 511, soft1=A_NONE)
    menu(M_SIDE1, 6, [], NONE9, 511, soft1=A_NONE)

    return struct.pack(">i", len(h)) + b"".join(struct.pack(">I", w & 0xFFFFFFFF) for w in h)


# --------------------------------------------------------------------------------------------
# --- issue 12: story tables (dat8.bin), the career's season (format and content: story.md) ---
# loadLayout reads 5-bit counts at bits 0 (events = panels), 5 (dialogs = layouts) and 10 (match
# groups), the entries from bit 15 (32 bits each) and 16-bit bit addresses of the records from
# bits 4687 (events), 9375 (dialogs) and 11039 (groups).  Records start after the group table.
# --------------------------------------------------------------------------------------------
DIALOG, MATCH, DIALOG_THEN_HUB = 0, 1, 2   # step types (getNodeType): nextStep goes on to 592
                                           # after 0, to the hub after 1 unless a 2 follows, and
                                           # to the hub after 2 unless a 2 follows
NO_FLAG, CHOICE, WON = 0, 1, 2             # stored conditions: story flag + 1 (flag 0 is set by a
                                           # dialog choice, flag 1 by the last match: won)
PLAYER = 0                                 # actor 0 = the career's wrestler; actors 5, 6, 7 are
                                           # the roster's wrestlers 0, 6 and 8 (3-bit fields)
SP_PLAYER, SP_CAPTAIN, SP_GM, SP_TRAINER, SP_MANAGER = 0, 1, 2, 3, 4   # speakers (speakerNames)
RULE_NO_CARD, RULE_NO_RESULT = 3, 4        # group effects: rules[3] skips 415, rules[4] skips 435

# Template ids (dat23-27, make_match.py STORY): dialog lines and choice options, 6 bits.
TPL = dict(welcome=10, debut_taunt=11, offer=12, opt_train=13, opt_alone=14, question=15,
           trained=16, trained_taunt=17, alone_taunt=18, alone_reply=19, contender=20,
           contender_taunt=21, title_match=22, title_taunt=23, champion=24)

STORY_ENTRIES = [(0, 0), (0, 0), (0, 20)]   # (kind, value): screen 371 item k takes entry k:
                                             # item 1 the debut (event 0), item 2 the title match
STORY_GROUPS = [                            # (kind: match type 0 -> matchTypeRecords 0, 1 -> 4, 3 -> a
    (0, [PLAYER, 6], []),                   #  bonus match; actors; effects)  0: the debut
    (0, [PLAYER, 7], [RULE_NO_CARD]),       # 1: with the trainer: straight to the ring
    (1, [PLAYER, 7], [RULE_NO_RESULT]),     # 2: alone: no result screen
    (3, [PLAYER, 6], []),                   # 3: the number one contender's match (bonus win)
    (3, [PLAYER, 5], []),                   # 4: the title match (bonus win)
]
STORY_DIALOGS = [                           # actors (the wrestlers shown), lines: ("say", template,
    ([PLAYER, 6], [("say", "welcome", SP_GM), ("say", "debut_taunt", 6)]),   # speaker) or
    ([PLAYER], [("say", "offer", SP_TRAINER),                               # ("choose", [(template,
                ("say", "question", SP_TRAINER),                           #   flag bits)]):
                ("choose", [("opt_train", [0]), ("opt_alone", [1])])]),    # bit 0 sets flag 0,
    ([PLAYER, 7], [("say", "trained", SP_TRAINER), ("say", "trained_taunt", 7)]),  # bit 1 clears it
    ([PLAYER, 7], [("say", "alone_taunt", 7), ("say", "alone_reply", SP_PLAYER)]),
    ([PLAYER, 6], [("say", "contender", SP_GM), ("say", "contender_taunt", 6)]),
    ([PLAYER, 5], [("say", "title_match", SP_MANAGER), ("say", "title_taunt", 5)]),
    ([PLAYER], [("say", "champion", SP_GM)]),
]
FINAL_EVENT = 20                            # finishRound: a win in an event above 19 ends the season
STORY_EVENTS = {                            # id: steps [(condition, expected, dialog / group,
    0: ([(NO_FLAG, 0, 0, DIALOG), (NO_FLAG, 0, 0, MATCH)], []),          # type)], branches
    1: ([(NO_FLAG, 0, 1, DIALOG)], [(CHOICE, 1, 2), (NO_FLAG, 0, 3)]),   # [(condition, expected,
    2: ([(NO_FLAG, 0, 2, DIALOG), (NO_FLAG, 0, 1, MATCH)], [(NO_FLAG, 0, 4)]),   # next event)]
    3: ([(NO_FLAG, 0, 3, DIALOG), (NO_FLAG, 0, 2, MATCH)], [(NO_FLAG, 0, 4)]),   # (none: id + 1)
    4: ([(NO_FLAG, 0, 4, DIALOG), (NO_FLAG, 0, 3, MATCH)], [(WON, 1, FINAL_EVENT), (NO_FLAG, 0, 4)]),
    FINAL_EVENT: ([(NO_FLAG, 0, 5, DIALOG), (NO_FLAG, 0, 4, MATCH), (WON, 1, 6, DIALOG_THEN_HUB),
                   # read past the count: enterStep skips a failed condition without looking at
                   # the step count, so after a lost title match nextStep reads this step (a
                   # match: back to the hub) before advanceEvent starts the event again
                   (NO_FLAG, 0, 4, MATCH)], [(NO_FLAG, 0, FINAL_EVENT)]),
}
STEP_BITS, BRANCH_BITS = 10, 8              # [cond 2][expected 1][node 5][type 2], [cond 2][exp 1][next+1 5]


class Stream:
    """MSB-first bit list for one record; offsets inside it are relative to its start."""
    def __init__(self):
        self.bits = []

    def put(self, width, value):
        assert 0 <= value < (1 << width), (width, value)
        self.bits += [(value >> (width - 1 - i)) & 1 for i in range(width)]


def event_record(steps, branches):
    counted = min(len(steps), 3)
    r = Stream()
    items_at = 84
    branches_at = items_at + STEP_BITS * len(steps)
    r.put(2, counted)                 # +0  step count (readEventField 0, 2)
    r.put(2, len(branches))           # +2  branch count
    r.put(16, BRANCH_BITS)            # +4  branch stride (also read, with width 0, as the action count)
    r.put(16, STEP_BITS)              # +20 step stride
    r.put(16, branches_at)            # +36 branch table
    r.put(16, 0)                      # +52 action table (never read: the action count is 0)
    r.put(16, items_at)               # +68 step table
    for cond, expected, node, kind in steps:
        r.put(2, cond); r.put(1, expected); r.put(5, node); r.put(2, kind)
    for cond, expected, nxt in branches:
        r.put(2, cond); r.put(1, expected); r.put(5, nxt + 1)
    return r.bits


def dialog_record(actors, lines):
    n = len(lines)
    says = [ln for ln in lines if ln[0] == "say"]
    chooses = [ln for ln in lines if ln[0] == "choose"]
    cell_bits = 6 + 1 + 1                                   # template, flag count, one flag bit
    row_bits = 18 + cell_bits * 3
    head = 105
    types_at = head
    says_at = types_at + 3 * n
    rows_at = says_at + 9 * len(says)
    actors_at = rows_at + row_bits * len(chooses)
    r = Stream()
    r.put(2, 0)                       # +0  (saved1848, not used)
    r.put(2, len(actors))             # +2  actors: lanes drawn on 410 and sceneActors
    r.put(3, 0)
    r.put(2, n)                       # +7  line count
    r.put(16, row_bits)               # +9  choice row stride
    r.put(16, 9)                      # +25 said-line record stride
    r.put(16, actors_at)              # +41 actor table
    r.put(16, rows_at)                # +57 choice rows
    r.put(16, says_at)                # +73 said-line records
    r.put(16, types_at)               # +89 line types (1 bit a line), then ids (2 bits a line)
    for ln in lines:
        r.put(1, 0 if ln[0] == "say" else 1)
    si = ci = 0
    for ln in lines:
        if ln[0] == "say":
            r.put(2, si); si += 1
        else:
            r.put(2, ci); ci += 1
    for _, tpl, speaker in says:
        r.put(6, TPL[tpl]); r.put(3, speaker)
    for _, options in chooses:
        r.put(2, len(options)); r.put(16, cell_bits)
        for k in range(3):
            tpl, flags = options[k] if k < len(options) else (None, [])
            r.put(6, TPL[tpl] if tpl else 0); r.put(1, len(flags)); r.put(1, flags[0] if flags else 0)
    for a in actors:
        r.put(3, a)
    return r.bits


def group_record(kind, actors, effects):
    r = Stream()
    r.put(1, 0)
    r.put(2, kind)                    # +1  match type: 0 -> matchType 0, 1 -> 4
    r.put(2, len(actors))             # +3  actor count
    r.put(3, len(effects))            # +5  effect count
    r.put(16, 40)                     # +8  actor table (3 bits each)
    r.put(16, 40 + 3 * len(actors))   # +24 effect table (4 bits each)
    for a in actors:
        r.put(3, a)
    for e in effects:
        r.put(4, e)
    return r.bits


def story_tables():
    records_at = 11039 + 31 * 16              # after the largest group offset table
    records = []                              # (table, index, bits)
    for k, (kind, actors, effects) in enumerate(STORY_GROUPS):
        records.append((11039, k, group_record(kind, actors, effects)))
    for k, (actors, lines) in enumerate(STORY_DIALOGS):
        records.append((9375, k, dialog_record(actors, lines)))
    for eid, (steps, branches) in sorted(STORY_EVENTS.items()):
        records.append((4687, eid, event_record(steps, branches)))
    pos = records_at
    offsets = {}
    for table, index, bits in records:
        offsets[(table, index)] = (pos, bits)
        pos += len(bits)
    assert pos < 1 << 16, pos                 # the offsets are 16-bit bit addresses
    b = Bits(pos + 32)
    b.put(0, 5, FINAL_EVENT + 1)              # events 0..20: the ids from 5 to 19 are not used and
    b.put(5, 5, len(STORY_DIALOGS))           # point at the final event's record
    b.put(10, 5, len(STORY_GROUPS))
    for k, (kind, value) in enumerate(STORY_ENTRIES):
        b.put(15 + 32 * k, 4, kind)
        b.put(15 + 32 * k + 4, 5, value)
    for (table, index), (at, bits) in offsets.items():
        b.put(table + 16 * index, 16, at)
        for i, bit in enumerate(bits):
            b.put(at + i, 1, bit)
    for eid in range(FINAL_EVENT):
        if eid not in STORY_EVENTS:
            b.put(4687 + 16 * eid, 16, offsets[(4687, FINAL_EVENT)][0])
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
