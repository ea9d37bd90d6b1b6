#!/usr/bin/env python3
"""Writes res, the resource table that GameLoader.loadResources reads.

Layout: one byte N (the slot count), N bytes with the length of each name, the names one after the
other (classpath paths, ASCII), then N type bytes: 0 image, 1 MIDI player, 9 raw bytes (the data
files, which the game opens by name through getResourceName). Slot numbers are the ones the code
fetches; slots that no code reads get the name "-" and type 9. Run: python3 make_res.py
"""
import os

IMAGES = [9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 34, 35, 36, 44, 45] + list(range(47, 61))
SOUNDS = range(37, 43)
DATA = [0, 1, 2, 3, 4, 6, 7, 8] + list(range(23, 28)) + list(range(29, 34)) + [61, 62, 63, 64, 66, 67, 68]


def slot(n):
    if n in IMAGES:
        return "/img%d.png" % n, 0
    if n in SOUNDS:
        return "/snd%d.mid" % n, 1
    if n in DATA:
        return "/dat%d.bin" % n, 9
    return "-", 9


def main():
    slots = [slot(n) for n in range(69)]
    out = bytes([len(slots)]) + bytes(len(name) for name, _ in slots)
    out += "".join(name for name, _ in slots).encode("ascii") + bytes(kind for _, kind in slots)
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "res"), "wb") as fh:
        fh.write(out)


if __name__ == "__main__":
    main()
