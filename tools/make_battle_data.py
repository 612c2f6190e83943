#!/usr/bin/env python3
"""Writes the battle data and the placeholder battle art into src/main/resources:

  gdata                 unit types of the 6 factions (readUnitTypes format), tile types, move costs,
                        terrain attack/defense tables (layout: GameCanvas.loadGameData)
  battles_maps.dat/arc  45 level records (0-44) and the map records (45 + mapId)
  hex0-2.spr obj0-2.spr terrain tiles and cell objects, one colour theme per file
  overlay.spr           cursor, path arrows, facing markers, action icons, hit burst
  u00-u02.spr u03.spr   unit sheets; one PLTE/tRNS pair per side colour

A .spr is: u16 w, u16 h, u16 count, count x u32 (x<<24|y<<16|w<<8|h), PLTE+tRNS pairs, then the
IHDR, IDAT and IEND chunks of an 8-bit indexed PNG (GameCanvas.loadSprite rebuilds the PNG).
Standard library only. Run: python3 tools/make_battle_data.py
"""
import math
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


# ----------------------------------------------------------------------------- drawing
class Img:
    """A frame of palette indices; 0 is transparent. Shapes are tested at pixel centres."""

    def __init__(self, w, h):
        self.w, self.h, self.px = w, h, bytearray(w * h)

    def fill(self, inside, c):
        for y in range(self.h):
            for x in range(self.w):
                if inside(x + .5, y + .5):
                    self.px[y * self.w + x] = c
        return self

    def poly(self, pts, c):
        def inside(x, y):
            hit, j = False, len(pts) - 1
            for i in range(len(pts)):
                (xi, yi), (xj, yj) = pts[i], pts[j]
                if (yi > y) != (yj > y) and x < (xj - xi) * (y - yi) / (yj - yi) + xi:
                    hit = not hit
                j = i
            return hit
        return self.fill(inside, c)

    def ellipse(self, cx, cy, rx, ry, c):
        return self.fill(lambda x, y: ((x - cx) / rx) ** 2 + ((y - cy) / ry) ** 2 <= 1, c)

    def rect(self, x0, y0, x1, y1, c):
        """Whole pixels x0..x1, y0..y1, both ends included."""
        x0, x1 = max(0, x0), min(self.w, x1 + 1)
        for y in range(max(0, y0), min(self.h, y1 + 1)):
            self.px[y * self.w + x0:y * self.w + x1] = bytes([c]) * (x1 - x0)
        return self

    def line(self, x0, y0, x1, y1, c, width=1.5):
        dx, dy = x1 - x0, y1 - y0
        n = float(dx * dx + dy * dy) or 1.0

        def inside(x, y):
            t = max(0.0, min(1.0, ((x - x0) * dx + (y - y0) * dy) / n))
            return (x - x0 - t * dx) ** 2 + (y - y0 - t * dy) ** 2 <= width * width / 4
        return self.fill(inside, c)

    def text(self, s, x, y, c, k=1):
        for ch in s:
            rows = bytes.fromhex(FONT[ch])
            for r, bits in enumerate(rows):
                for col in range(5):
                    if bits >> (4 - col) & 1:
                        self.rect(x + col * k, y + r * k, x + col * k + k - 1, y + r * k + k - 1, c)
            x += 6 * k
        return self

    def outline(self, c):
        """Paints c on every transparent pixel that touches a painted one."""
        old = bytes(self.px)
        for y in range(self.h):
            for x in range(self.w):
                if old[y * self.w + x] == 0 and any(
                        0 <= x + dx < self.w and 0 <= y + dy < self.h and old[(y + dy) * self.w + x + dx]
                        for dx, dy in ((1, 0), (-1, 0), (0, 1), (0, -1))):
                    self.px[y * self.w + x] = c
        return self


# 5x7 capitals, one hex byte per row (only the unit letters)
FONT = dict(A='0e11111f111111', H='1111111f111111', I='0e04040404040e', M='111b1515111111', T='1f040404040404',
            U='1111111111110e', V='11111111110a04', W='1111111515150a', X='11110a040a1111', Y='11110a04040404')


def hex_edges(ox, oy):
    """Distances of a point to the W, E, upper and lower edges of the pointy-top hex 36 wide and
    40 tall whose bounding box starts at (ox, oy); all positive inside."""
    def edges(x, y):
        x, y = x - ox, y - oy
        d = abs(x - 18) * 8 / 18
        return x, 36 - x, .914 * (y - d), .914 * (40 - d - y)
    return edges


def hex_band(ox, oy, lo, hi):
    """Points whose distance to the hex border lies in [lo, hi); lo < 0 grows the hex."""
    edges = hex_edges(ox, oy)
    return lambda x, y: lo <= min(edges(x, y)) < hi


# ----------------------------------------------------------------------------- PNG and .spr
def chunk(tag, data):
    return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)


def write_spr(name, frames, palettes):
    """Packs the frames in rows onto one sheet (at most 255 x 255) and writes the .spr."""
    x = y = row_h = sheet_w = 0
    places = []
    for f in frames:
        if x + f.w > 255:
            x, y, row_h = 0, y + row_h, 0
        places.append((x, y))
        x, row_h, sheet_w = x + f.w, max(row_h, f.h), max(sheet_w, x + f.w)
    sheet_h = y + row_h
    assert sheet_w <= 255 and sheet_h <= 255, name
    pixels = bytearray(sheet_w * sheet_h)
    for f, (fx, fy) in zip(frames, places):
        for r in range(f.h):
            pixels[(fy + r) * sheet_w + fx:(fy + r) * sheet_w + fx + f.w] = f.px[r * f.w:(r + 1) * f.w]
    raw = b''.join(b'\0' + pixels[r * sheet_w:(r + 1) * sheet_w] for r in range(sheet_h))
    out = struct.pack('>HHH', sheet_w, sheet_h, len(frames))
    out += b''.join(struct.pack('>I', fx << 24 | fy << 16 | f.w << 8 | f.h) for f, (fx, fy) in zip(frames, places))
    for pal in palettes:
        out += chunk(b'PLTE', b''.join(bytes(rgb) for rgb in pal))
        out += chunk(b'tRNS', bytes([0] + [255] * (len(pal) - 1)))
    out += chunk(b'IHDR', struct.pack('>IIBBBBB', sheet_w, sheet_h, 8, 3, 0, 0, 0))
    out += chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b'')
    with open(os.path.join(OUT, name), 'wb') as fh:
        fh.write(out)


def palette(names, colours):
    return [colours[n] for n in names]


# ----------------------------------------------------------------------------- terrain and objects
TERRAIN = ['clear', 'ink', 'grass', 'grass_d', 'floor', 'floor_d', 'earth', 'earth_d', 'water', 'water_l',
           'water_d', 'rock', 'rock_d', 'snow', 'wood', 'wood_d', 'leaf', 'leaf_d', 'trunk', 'road', 'road_d',
           'stone', 'stone_d', 'roof', 'cloth', 'cloth_d', 'reed', 'reed_top']
T = {n: i for i, n in enumerate(TERRAIN)}
SUMMER = dict(clear=(0, 0, 0), ink=(32, 32, 32), grass=(104, 176, 72), grass_d=(78, 140, 52), floor=(58, 122, 52),
              floor_d=(42, 96, 38), earth=(178, 142, 90), earth_d=(138, 104, 62), water=(56, 104, 200),
              water_l=(130, 176, 238), water_d=(36, 72, 150), rock=(132, 128, 122), rock_d=(88, 84, 80),
              snow=(246, 246, 250), wood=(150, 100, 50), wood_d=(96, 62, 30), leaf=(34, 112, 40),
              leaf_d=(18, 70, 24), trunk=(96, 60, 30), road=(216, 192, 132), road_d=(160, 134, 84),
              stone=(192, 188, 178), stone_d=(118, 114, 106), roof=(184, 52, 40), cloth=(238, 228, 204),
              cloth_d=(172, 152, 120), reed=(70, 132, 60), reed_top=(140, 100, 50))
THEMES = [SUMMER,  # theme 0: summer
          dict(SUMMER, grass=(190, 176, 92), grass_d=(152, 138, 64), floor=(150, 128, 62), floor_d=(116, 98, 44),
               earth=(198, 150, 92), earth_d=(158, 112, 64), water=(48, 122, 172), water_l=(118, 178, 216),
               leaf=(204, 112, 32), leaf_d=(150, 70, 20), reed=(150, 140, 70)),  # theme 1: autumn
          dict(SUMMER, grass=(226, 232, 240), grass_d=(184, 196, 212), floor=(196, 208, 214), floor_d=(150, 168, 180),
               earth=(170, 160, 150), earth_d=(128, 118, 110), water=(70, 100, 162), water_l=(170, 198, 236),
               leaf=(38, 92, 62), leaf_d=(22, 60, 42), road=(178, 166, 150), road_d=(128, 116, 102),
               reed=(118, 130, 100))]  # theme 2: winter


def hex_tiles():
    """terrainSheet frames 0-5, chosen by tileFrames[cellFrames]: grass, earth, forest floor, water,
    rock, bridge. 42 x 42, drawn 3 px left of and 1 px above the cell, so the hex covers the cell."""
    edges = hex_edges(3, 1)

    def tile(base, edge, dots=(), dot=0):
        im = Img(42, 42).fill(hex_band(3, 1, -.6, 99), T[base])
        # a darker rim on the W, NW and NE edges only, so neighbouring tiles make a one-pixel grid
        im.fill(lambda x, y: min(edges(x, y)) >= -.6 and min(edges(x, y)[0], edges(x, y)[2]) < .6, T[edge])
        for (x, y, w) in dots:
            im.rect(x, y, x + w, y, T[dot])
        return im
    tufts = [(12, 12, 1), (26, 16, 1), (16, 26, 1), (29, 29, 1), (9, 21, 1)]
    waves = [(10, 13, 5), (24, 18, 6), (13, 25, 6), (26, 31, 4)]
    water = tile('water', 'water_d', waves, 'water_l')
    bridge = tile('water', 'water_d', waves, 'water_l').rect(9, 12, 33, 30, T['wood_d']).rect(10, 13, 32, 29, T['wood'])
    for x in range(14, 32, 5):
        bridge.rect(x, 13, x, 29, T['wood_d'])
    return [tile('grass', 'grass_d', tufts, 'grass_d'), tile('earth', 'earth_d', tufts, 'earth_d'),
            tile('floor', 'floor_d', tufts, 'floor_d'), water, tile('rock', 'rock_d', tufts, 'rock_d'), bridge]


def road(w, h, x0, y0, x1, y1):
    return Img(w, h).line(x0, y0, x1, y1, T['road_d'], 7).line(x0, y0, x1, y1, T['road'], 5)


def wall(w, h, x0, y0, x1, y1, tower_x):
    im = Img(w, h).line(x0, y0 - 5, x1, y1 - 5, T['stone_d'], 10).line(x0, y0 - 5, x1, y1 - 5, T['stone'], 7)
    return im.rect(tower_x, 8, tower_x + 9, 30, T['stone_d']).rect(tower_x + 1, 9, tower_x + 8, 29, T['stone']) \
        .rect(tower_x + 3, 22, tower_x + 6, 29, T['ink']).rect(tower_x, 5, tower_x + 2, 8, T['stone_d']) \
        .rect(tower_x + 7, 5, tower_x + 9, 8, T['stone_d'])


def objects():
    """objectSheet frames 0-15. Cell objects pick them through objectFrames and place them at
    objectOffsetX/Y from the cell's top-left corner (shadowOffsetX/Y for 14 and 15)."""
    trees = Img(40, 34)
    for cx, cy, r in ((11, 12, 8), (29, 12, 8), (20, 22, 9)):
        trees.rect(cx - 1, cy + r - 3, cx + 1, cy + r + 3, T['trunk']).ellipse(cx, cy, r, r, T['leaf_d']) \
            .ellipse(cx - 1, cy - 1, r - 2, r - 2, T['leaf'])
    mountain = Img(30, 46).poly([(15, 2), (29, 45), (1, 45)], T['rock_d']) \
        .poly([(15, 2), (20, 45), (1, 45)], T['rock']) \
        .poly([(15, 2), (20, 14), (15, 12), (10, 14)], T['snow'])
    hills = Img(36, 36).ellipse(11, 28, 10, 9, T['earth_d']).ellipse(11, 29, 8, 8, T['earth']) \
        .ellipse(25, 22, 11, 10, T['earth_d']).ellipse(25, 23, 9, 9, T['earth'])
    castle = Img(42, 50).rect(9, 18, 33, 44, T['stone_d']).rect(10, 19, 32, 43, T['stone'])
    for tx in (4, 28):
        castle.rect(tx, 8, tx + 10, 44, T['stone_d']).rect(tx + 1, 9, tx + 9, 43, T['stone']) \
            .poly([(tx - 1, 9), (tx + 5, 0), (tx + 11, 9)], T['roof'])
    for cx in range(11, 31, 5):
        castle.rect(cx, 15, cx + 2, 18, T['stone_d'])
    castle.ellipse(21, 36, 5, 5, T['ink']).rect(16, 36, 26, 44, T['ink'])
    reeds = Img(34, 26)
    for i, x in enumerate(range(3, 32, 4)):
        top = 4 + (i * 5) % 9
        reeds.line(x, top, x + (i % 3) - 1, 25, T['reed'], 1.6).rect(x - 1, top - 2, x, top + 2, T['reed_top'])
    hq = Img(36, 44).line(18, 0, 18, 10, T['wood_d'], 2).poly([(18, 6), (34, 34), (2, 34)], T['cloth_d']) \
        .poly([(18, 8), (31, 33), (5, 33)], T['cloth']) \
        .rect(4, 33, 32, 41, T['cloth_d']).rect(5, 33, 31, 40, T['cloth']) \
        .poly([(18, 22), (23, 41), (13, 41)], T['ink'])
    for x in (11, 25):
        hq.line(18, 8, x, 40, T['roof'], 1.5)
    depot = Img(14, 34).rect(1, 8, 12, 31, T['stone_d']).rect(2, 9, 11, 30, T['stone']) \
        .rect(5, 22, 8, 30, T['wood_d']) \
        .poly([(0, 9), (6.5, 1), (13, 9)], T['roof'])
    return [trees,                                  # 0 forest (kinds 1 and 3)
            mountain,                               # 1 mountain peak (kind 0)
            hills,                                  # 2 hills (kind 5)
            wall(42, 34, 3, 26, 39, 26, 0),         # 3 depot linked east (kind 7)
            road(44, 10, 4, 5, 40, 5),              # 4 road east (kind 4)
            depot,                                  # 5 depot on its own (kind 13)
            road(26, 42, 3, 5, 21, 37),             # 6 road south-east (kind 11)
            wall(26, 64, 3, 26, 21, 58, 0),         # 7 depot linked south-east (kind 9)
            wall(26, 64, 21, 26, 3, 58, 16),        # 8 depot linked south-west (kind 10)
            Img(10, 10).ellipse(5, 5, 5, 5, T['road_d']).ellipse(5, 5, 4, 4, T['road']),  # 9 road end (kind 14)
            castle,                                 # 10 castle (kind 2)
            reeds,                                  # 11 swamp reeds (kind 8)
            hq,                                     # 12 headquarters tent (kind 6)
            road(26, 42, 21, 5, 3, 37),             # 13 road south-west (kind 12)
            road(18, 28, 14, 1, 4, 27),             # 14 bridge ramp, diagonal (cell code 5)
            road(24, 20, 1, 10, 23, 10)]            # 15 bridge ramp, level (cell code 5)


# ----------------------------------------------------------------------------- overlay
OVERLAY = [(0, 0, 0), (24, 24, 24), (255, 255, 255), (255, 230, 40), (255, 150, 20), (225, 30, 30),
           (60, 200, 60), (60, 220, 255)]
INK, WHITE, YELLOW, ORANGE, RED, GREEN, CYAN = range(1, 8)


def arrow(dx, dy, c):
    """26 x 26 arrow from the frame centre towards (dx, dy)."""
    n = (dx * dx + dy * dy) ** .5
    ux, uy = dx / n, dy / n
    tip, base = (13 + 11 * ux, 13 + 11 * uy), (13 + 4 * ux, 13 + 4 * uy)
    im = Img(26, 26).line(13 - 8 * ux, 13 - 8 * uy, base[0], base[1], c, 4)
    im.poly([tip, (base[0] - 6 * uy, base[1] + 6 * ux), (base[0] + 6 * uy, base[1] - 6 * ux)], c)
    return im.outline(INK)


def burst(w, h, c, inner):
    """Eight-pointed star filling a w x h frame."""
    pts = [(w / 2 + (.5 if i % 2 else .22) * w * math.cos(i * math.pi / 8),
            h / 2 + (.5 if i % 2 else .22) * h * math.sin(i * math.pi / 8)) for i in range(16)]
    return Img(w, h).poly(pts, c).ellipse(w / 2, h / 2, w / 5, h / 5, inner)


def overlay():
    """overlaySheet frames: 0/8/9 hit burst (large to small), 1/2 bright arrows NE/E (chosen facing,
    last path step), 3 hex outline (cursor and attack range), 4/5 facing marks on the NE/E edge,
    6/7 arrows NE/E (path, facings), 10 move, 11 melee, 12 ranged icon, 13 red cross."""
    outline = Img(36, 40).fill(hex_band(0, 0, 0, 4), INK).fill(hex_band(0, 0, 1, 3), YELLOW)
    ne, e = (18, -32), (1, 0)
    move = Img(16, 16).poly([(2, 6), (9, 6), (9, 2), (15, 8), (9, 14), (9, 10), (2, 10)], GREEN).outline(INK)
    sword = Img(16, 16).line(3, 13, 13, 3, WHITE, 2.5).line(2, 9, 7, 14, ORANGE, 2.5).outline(INK)
    target = Img(16, 16).ellipse(8, 8, 7, 7, RED).ellipse(8, 8, 5, 5, WHITE).ellipse(8, 8, 2.5, 2.5, RED)
    cross = Img(16, 16).line(3, 3, 13, 13, RED, 3.5).line(13, 3, 3, 13, RED, 3.5).outline(INK)
    return [burst(36, 40, ORANGE, YELLOW), arrow(*ne, c=YELLOW), arrow(*e, c=YELLOW), outline,
            Img(13, 13).line(1, 4, 12, 9, CYAN, 3).outline(INK), Img(7, 12).rect(1, 1, 3, 10, CYAN).outline(INK),
            arrow(*ne, c=WHITE), arrow(*e, c=WHITE), burst(22, 28, ORANGE, YELLOW), burst(10, 14, YELLOW, WHITE),
            move, sword, target, cross]


# ----------------------------------------------------------------------------- units
UNIT = ['clear', 'white', 'ink', 'main', 'dark', 'light', 'wood', 'metal', 'gold']
U = {n: i for i, n in enumerate(UNIT)}
SIDES = {  # main, dark, light colour of each faction's units; 'alt' is the enemy of the same faction
    0: ((40, 90, 230), (20, 50, 150), (130, 165, 255)), 1: ((220, 40, 40), (140, 20, 20), (255, 135, 125)),
    2: ((235, 195, 30), (160, 125, 10), (255, 236, 140)), 3: ((150, 60, 200), (90, 30, 130), (206, 150, 240)),
    4: ((255, 145, 0), (170, 90, 0), (255, 200, 120)), 5: ((20, 175, 170), (10, 110, 105), (120, 230, 225)),
    'alt': ((64, 64, 64), (24, 24, 24), (150, 150, 150))}


def side_palette(side):
    main, dark, light = SIDES[side]
    return [(0, 0, 0), (255, 255, 255), (20, 20, 20), main, dark, light,
            (150, 100, 50), (170, 175, 185), (250, 210, 40)]


# categories (LevelData.categories): 0 cavalry, 1 ranged, 2 siege, 3 spear, 4 light foot, 5 heavy foot, 6 leader
def unit_frame(cat, letter, strike):
    """28 x 30 figure for types 3-13, facing right; the strike frame adds a weapon flash."""
    im = Img(28, 30)
    if cat == 0:
        im.ellipse(14, 15, 12, 11, U['main']).poly([(20, 3), (26, 9), (22, 10)], U['main'])
    elif cat == 1:
        im.poly([(14, 2), (26, 15), (14, 28), (2, 15)], U['main'])
    elif cat == 2:
        im.rect(2, 5, 25, 21, U['wood']).rect(4, 7, 23, 19, U['main'])
        im.ellipse(7, 24, 4, 4, U['ink']).ellipse(21, 24, 4, 4, U['ink'])
    elif cat == 6:
        im.ellipse(14, 17, 12, 11, U['main'])
        im.poly([(4, 10), (4, 1), (9, 6), (14, 0), (19, 6), (24, 1), (24, 10)], U['gold'])
    else:
        im.poly([(3, 3), (24, 3), (24, 16), (13.5, 27), (3, 16)], U['dark' if cat == 5 else 'main'])
        if cat == 5:
            im.poly([(6, 6), (21, 6), (21, 15), (13.5, 23), (6, 15)], U['main'])
        if cat == 3:
            im.line(26, 1, 26, 28, U['wood'], 2).poly([(24.5, 4), (26, -1), (27.5, 4)], U['metal'])
    if letter:
        im.text(letter, 9, 9, U['white'])
    if strike and cat == 1:
        im.line(17, 15, 27, 15, U['white'], 2)  # a shot
    elif strike:
        im.line(19, 14, 27, 8, U['white'], 2.5)  # a blade
    return im.outline(U['ink'])


# Unit types: (category, attack, defense, moves, range, move class). Range 10 is melee, 20/30 shoot 2/3 cells.
# Types 4, 6, 8 and 10 differ by faction (their names in unitNameIds differ); 12 is the general.
SPECIAL = {  # per faction, types 4, 6, 8, 10
    0: [(5, 40, 50, 30, 10, 3), (0, 50, 40, 50, 10, 4), (1, 30, 10, 30, 30, 1), (2, 60, 10, 20, 30, 2)],
    1: [(3, 40, 30, 30, 10, 5), (0, 50, 30, 50, 10, 4), (1, 30, 30, 20, 20, 0), (2, 70, 10, 20, 30, 2)],
    2: [(5, 40, 40, 30, 10, 3), (0, 40, 50, 40, 10, 4), (1, 40, 10, 30, 20, 1), (0, 60, 40, 30, 10, 4)],
    3: [(5, 50, 30, 30, 10, 3), (0, 40, 20, 60, 10, 4), (1, 30, 20, 50, 20, 4), (0, 50, 40, 50, 10, 4)],
    4: [(4, 50, 20, 30, 10, 1), (0, 40, 20, 60, 10, 4), (1, 40, 20, 30, 20, 1), (5, 50, 40, 30, 10, 3)],
    5: [(4, 40, 20, 40, 10, 1), (0, 30, 20, 70, 10, 4), (1, 30, 20, 40, 20, 1), (5, 60, 30, 30, 10, 3)]}
COMMON = {0: (1, 30, 20, 30, 20, 0), 1: (0, 50, 40, 50, 10, 4), 2: (2, 50, 10, 20, 30, 2),  # two-part, on u03
          3: (4, 20, 20, 30, 10, 5), 5: (3, 30, 30, 30, 10, 5), 7: (1, 20, 10, 30, 30, 1), 9: (0, 30, 20, 60, 10, 4),
          11: (5, 40, 40, 30, 10, 3), 12: (6, 30, 50, 40, 10, 4), 13: (4, 0, 0, 0, 10, 5)}  # 13 unused, harmless
# One letter per type; all read the same when a unit facing west is drawn mirrored
LETTER = {0: 'X', 1: 'H', 2: '', 3: 'M', 4: 'H', 5: 'I', 6: 'U', 7: 'A', 8: 'Y', 9: 'V', 10: 'T', 11: 'W', 12: '',
          13: 'M'}
COST = {0: 30, 1: 20, 2: 40, 3: 10, 4: 10, 5: 10, 6: 10}  # LevelData.cost by category (menu icon 29 + cost/10 - 1)


def unit_type(faction, t):
    return COMMON.get(t) or SPECIAL[faction][(t - 4) // 2]


def unit_sheets():
    """Returns {faction: {type: idle frame}}; strike frame = idle + 1 on the faction's sheet."""
    frame_of = {}
    for fa, fb, name in ((0, 1, 'u00.spr'), (4, 5, 'u01.spr'), (2, 3, 'u02.spr')):  # factionSheets
        frames, seen = [], {}
        for f in (fa, fb):
            frame_of[f] = {}
            for t in range(3, 14):
                letter, cat = LETTER[t], unit_type(f, t)[0]
                if (letter, cat) not in seen:
                    seen[(letter, cat)] = len(frames)
                    frames += [unit_frame(cat, letter, False), unit_frame(cat, letter, True)]
                frame_of[f][t] = seen[(letter, cat)]
        write_spr(name, frames, [side_palette(fa), side_palette(fb), side_palette('alt')])
    return frame_of


def two_part_sheet():
    """u03: types 0-2 in two parts, body (moves) and rider/crew/weapon (attacks).
    Frames: 0 crossbowman, 1 crossbow, 2 crossbow shooting, 3 horse, 4 rider, 5 rider charging,
    6 catapult base, 7 catapult arm, 8 arm thrown."""
    m, d, ink, wood, metal, white = U['main'], U['dark'], U['ink'], U['wood'], U['metal'], U['white']
    bowman = Img(22, 26).poly([(11, 1), (21, 13), (11, 25), (1, 13)], m).text(LETTER[0], 6, 9, white).outline(ink)
    bow = Img(14, 10).rect(0, 4, 12, 6, wood).line(9, 0, 9, 9, metal, 2).outline(ink)
    shot = Img(22, 10).rect(0, 4, 12, 6, wood).line(9, 0, 9, 9, metal, 2).line(12, 5, 21, 5, white, 1.5).outline(ink)
    horse = Img(32, 18).ellipse(14, 8, 12, 6, m).poly([(22, 5), (30, 1), (31, 6), (25, 11)], d) \
        .line(6, 11, 5, 17, ink, 2).line(22, 11, 23, 17, ink, 2) \
        .line(11, 12, 11, 17, ink, 2).line(17, 12, 18, 17, ink, 2) \
        .text(LETTER[1], 9, 2, white).outline(ink)
    rider = Img(14, 22).ellipse(6, 4, 3.5, 3.5, metal).rect(2, 8, 10, 18, d).line(12, 0, 12, 21, wood, 2).outline(ink)
    charge = Img(24, 16).ellipse(5, 4, 3.5, 3.5, metal).rect(1, 7, 9, 15, d).line(4, 10, 23, 8, wood, 2).outline(ink)
    base = Img(30, 14).rect(1, 2, 28, 8, wood).rect(4, 3, 25, 7, m) \
        .ellipse(7, 10, 3.5, 3.5, ink).ellipse(22, 10, 3.5, 3.5, ink).outline(ink)
    arm = Img(18, 22).line(3, 20, 13, 3, wood, 3).ellipse(14, 3, 3, 3, metal).outline(ink)
    thrown = Img(22, 22).line(3, 20, 19, 14, wood, 3).ellipse(19, 5, 3, 3, metal).outline(ink)
    write_spr('u03.spr', [bowman, bow, shot, horse, rider, charge, base, arm, thrown],
              [side_palette(s) for s in (0, 1, 4, 5, 2, 3, 'alt')])  # palette numbers = sharedSheetPalettes


# per two-part type: part-1 frame and its place in the cell, part-2 frame, strike frame, offset from part 1
TWO_PART_LAYOUT = {0: (0, 4, 7, 1, 2, 13, 9), 1: (3, 2, 18, 4, 5, 10, -14), 2: (6, 3, 22, 7, 8, 7, -17)}


# ----------------------------------------------------------------------------- gdata
def anim(frames):
    out = bytearray([0, 0, len(frames)])  # anchorX, anchorY (unused), frame count
    for fid, delay, dx, dy in frames:
        out += struct.pack('bbbb', fid, delay, dx, dy)
    return out


def faction_data(f, frame_of):
    out = bytearray([14])
    for t in range(14):
        cat, att, dfn, mov, rng, cls = unit_type(f, t)
        if t < 3:  # b0 is the part-2 frame; b1/b8 place part 2 from part 1 (readUnitTypes packs packedInfo)
            p1, x, y, p2, strike, ox, oy = TWO_PART_LAYOUT[t]
            head, moves = (p2, ox), [(p1, 2, x, y), (p1, 2, x, y - 2)]
            attacks, b8 = [(strike, 3, ox + 2, oy), (p2, 2, ox, oy)], oy
        else:  # b0 is the idle frame; b1/b8 place the 28 x 30 figure in the 36 x 40 cell
            idle = frame_of[f][t]
            head, moves = (idle, 4), [(idle, 2, 0, 0), (idle, 2, 0, -2)]
            attacks, b8 = [(idle + 1, 3, 3, 0), (idle, 2, 0, 0)], 5
        out += struct.pack('bbbbbbbbbbb', head[0], head[1], att, cls, dfn, 10, rng, mov, b8, COST[cat], cat)
        out += anim(moves) + anim(attacks)
    return out


# Tile codes (map bytes) -> cellTypes: cell code, cellFrames value (tileFrames -> hex frame), event kind, run flag
TILES = [(0, 0, -1, 0),    # 0  grass
         (1, 1, 1, 0),     # 1  forest (trees at -2,2)
         (2, 2, 5, 0),     # 2  hills
         (3, 10, -1, 0),   # 3  water (kept across the map border)
         (4, 0, 14, 0),    # 4  road: linked cell code 4
         (5, 5, 4, 0),     # 5  bridge: ramp towards the first road neighbour
         (6, 4, 0, 0),     # 6  mountain
         (7, 1, 8, 0),     # 7  swamp / ford
         (1, 1, 3, 0),     # 8  forest, trees at 0,0
         (9, 2, 13, 0),    # 9  depot: linked cell code 9, 5 hit points, becomes tile 0 when destroyed
         (10, 2, 2, 0),    # 10 castle
         (11, 2, 6, 0),    # 11 headquarters
         (0, 2, -1, 0)] + [(0, 0, -1, 0)] * 6 + [  # 12 dry field, 13-18 spare grass
         (8, 4, -1, 0)]    # 19 map border (the engine writes it): impassable
# Move costs by cell code 0-11 (grass forest hills water road bridge mountain swamp border depot castle HQ),
# for move classes 0 foot, 1 light foot, 2 engines, 3 heavy foot, 4 mounted, 5 infantry; -1 impassable.
# Moves and costs are in tenths of a hex step, like the +10 move bonuses of getMoveValue.
COSTS = [[10, 20, 20, -1, 10, 10, -1, 20, -1, -1, 10, 10],
         [10, 10, 20, -1, 10, 10, -1, 20, -1, -1, 10, 10],
         [10, 30, 30, -1, 10, 10, -1, -1, -1, -1, 10, 10],
         [10, 20, 30, -1, 10, 10, -1, 30, -1, -1, 10, 10],
         [10, 30, 20, -1, 10, 10, -1, 30, -1, -1, 10, 10],
         [10, 20, 20, -1, 10, 10, -1, 20, -1, -1, 10, 10]]
ATTACK = [0, 0, 10, 0, 0, 0, 0, -10, 0, 0, 10, 10]
DEFENSE = [0, 20, 20, 0, -10, -10, 0, -10, 0, 50, 30, 30]


def gdata(frame_of):
    codes = len(TILES)

    def pad(row, fill):  # tables are indexed by cell code; the codes past 11 are never used
        return struct.pack('%db' % codes, *(row + [fill] * (codes - len(row))))
    out = bytearray([6]) + b''.join(faction_data(f, frame_of) for f in range(6))
    out += bytes([codes]) + b''.join(struct.pack('bbbb', *t) for t in TILES)
    out += bytes([len(COSTS)]) + b''.join(pad(r, -1) for r in COSTS) + pad(ATTACK, 0) + pad(DEFENSE, 0)
    with open(os.path.join(OUT, 'gdata'), 'wb') as fh:
        fh.write(out)


# ----------------------------------------------------------------------------- maps and levels
# . grass  , field  f F forest  h hills  ~ water  = road  b bridge  ^ mountain  s swamp/ford
# d depot  c castle  P E headquarters of sides A and B. Row 0 is grid row 1 (odd): half a cell to the right.
CODE = {'.': 0, 'f': 1, 'h': 2, '~': 3, '=': 4, 'b': 5, '^': 6, 's': 7, 'F': 8, 'd': 9, 'c': 10, 'P': 11,
        'E': 11, ',': 12}
MAPS = [
    # 0 ford
    '''
     . . f . . ~ ~ . h .
    . f . . . ~ . . f .
     . . P . . s . . . .
    . . . . ~ ~ . . E .
     . h . . ~ . . . . .
    . . . ~ s . . h . .
     f . . ~ . . . . . .
    . c . ~ ~ . . c . .
     . . . s ~ . . . . f
    . . ~ ~ . . f . . .
    ''',
    # 1 hill
    '''
     . . f . . . . h . . . .
    . f . . . h h . . . f .
     . . P . . h h ^ h . . .
    . . . . h h ^ h h . E .
     . c . . . h ^ h h . . .
    . . f . . h h h . . c .
     . . . . . . h . . f . .
    . h . d . . . . h . . .
     . . . f . . . f . . . .
    . . h . . . f . . . . .
    ''',
    # 2 bridge
    '''
     . f . . . ~ ~ . . f
    . . . . ~ ~ . . h .
     . P = . . ~ . . . .
    . . . = . ~ ~ . E .
     . h . = = b = = . .
    . . . . ~ ~ . . . .
     f . . ~ ~ . . . . f
    . c . ~ . . d . c .
     . . . s ~ . . . . .
    . . ~ ~ . . f . . .
    ''',
    # 3 forest
    '''
     . . f f . F . . f .
    . f F f . . f f . .
     . P . f . f F . f .
    . . f . . f . . E .
     . F . . f F f . . .
    . . f . f . . f c .
     . c . . F . f . . .
    . . f f . . F . f .
     . f . . f . . f f .
    . . . f . . f . . F
    ''',
    # 4 pass
    '''
     . . h . ^ ^ ^ . h .
    . f . . ^ ^ . . f .
     . P . . . ^ ^ . . .
    . . . h . . ^ . E .
     . . . . ^ . . ^ . .
    . c . . ^ ^ . ^ . .
     . . . ^ ^ . ^ ^ c .
    . h . . ^ . . ^ h .
     . . f . ^ ^ ^ . . .
    . . . ^ ^ ^ . . f .
    ''',
    # 5 fields
    '''
     . . , , . . . . , , . .
    . , , . . f . . , , . .
     . P . . , , . c . . , .
    . . , , . . . . , . E .
     . d . . , , , . . . , .
    . . c . . . f . , d . .
     . , , . , , . . , , . .
    . . . f . . , , . . f .
     . , , . . . , , . . . .
    . . , , . . f . . . , ,
    ''',
    # 6 marsh
    '''
     . . s . s s . . f .
    . f . s s ~ s . . .
     . P . s ~ ~ s s . .
    . . s . ~ s . . E .
     . s . s s ~ s . . .
    . . s s ~ ~ . s s .
     . c . s . ~ s . c .
    . . s s s . s s . .
     . f . . s . s . f .
    . . . s . . s . . .
    ''',
    # 7 siege
    '''
     . . f . . . . . . . h .
    . f . . . . d d d d . .
     . P . . . d . . . d . .
    . . h . . d . E . c . .
     . . . . . d . . . d . .
    . c . . . . d d . d . .
     . . f . . . . . . . f .
    . . . . h . . . . . . .
     . f . . . . . f . . . .
    . . . f . . . . h . . .
    ''',
    # 8 valley
    '''
     ^ ^ ^ h h ^ ^ ^ ^ h
    ^ ^ h . . h ^ ^ h h
     h P . . f . . h . .
    . . . = = = = = E .
     . f . c . . f . h .
    h . . . h . c . . h
     ^ h h . . f . . h ^
    ^ ^ ^ h . h h ^ ^ ^
     ^ ^ ^ ^ h h ^ ^ ^ ^
    ^ ^ ^ ^ ^ ^ ^ ^ ^ ^
    ''',
    # 9 lake
    '''
     . . f . . . . . f .
    . f . . ~ ~ ~ . . .
     . P . ~ ~ ~ ~ ~ . .
    . . . ~ ~ ~ ~ . E .
     . h . ~ ~ ~ ~ ~ . .
    . . c . ~ ~ ~ . c .
     . f . . . ~ . . f .
    . . h . . . . . h .
     . . . . f . . . . .
    . f . . . h . . . f
    ''',
    # 10 moor
    '''
     . h . . s . . h . .
    . . h h . . s . h .
     . P . . h . h h . .
    . . s . . ^ . . E .
     . h h . s . h . . .
    . . c . . h s . c .
     . s . h . . . h . .
    . . h . s s . . h .
     . . . h . . . s . .
    . h . . s . . h . .
    ''',
    # 11 gorge
    '''
     ^ ^ ^ ^ . . ^ ^ ^ ^
    . ^ ^ . . ~ . . ^ ^
     . P . . ~ ~ . . . ^
    . . h . ~ b . . E .
     . ^ ^ . ~ ~ . h . .
    ^ ^ ^ . . ~ ^ ^ ^ ^
     ^ . . h ~ ~ . . c ^
    . c . . ~ s . . . .
     ^ ^ . . ~ . . . ^ ^
    ^ ^ ^ ^ ~ ^ ^ ^ ^ ^
    ''',
    # 12 coast
    '''
     ~ ~ . . f . . h . .
    ~ ~ ~ . . . . . f .
     ~ ~ . P . . f . . .
    ~ ~ . . . h . . E .
     ~ ~ ~ . d . . . h .
    ~ ~ . . f . c . . .
     ~ ~ ~ . . . f . f .
    ~ ~ . . h . . . . .
     ~ ~ ~ . . f . . c .
    ~ ~ . . f . . . h .
    ''',
    # 13 ruins
    '''
     . . f . . d . . . f
    . d d . . f . h . .
     . P . . d . . d . .
    . . f . d . f . E .
     . d . . . d d . . .
    . . c . f . . . c .
     . f . d d . . d . .
    . . h . . . f . . f
     . f . . d . . . . .
    . . f . . . h . . d
    ''',
    # 14 road
    '''
     . . f . . . . . f . . .
    . f . . c . . . . h . .
     . P = = = = = . . . . f
    . . h . . . . = = = E .
     . f . . d . . h . d . .
    . . c . . . f . . . c .
     . f . . . h . . . . f .
    . . h . f . . . h . . .
     . f . . . . f . . h . .
    . . . h . . . . . f . .
    ''',
    # 15 fortress
    '''
     . . f . . . h h h . . .
    . f . . . h d d d h . .
     . P . . h d . c . d h .
    . . h . h d . E . d h .
     . . . . h h d . d d h .
    . c . . . h h . h h . .
     . . f . . . . . . . . f
    . . . . h . . . f . . .
     . f . . . . . h . . . .
    . . h . . . . f . . . .
    ''',
]
# Level code -> (map, sides swapped, intro text d). The intro is texts[216 + d]: d must avoid 7-9, 13-18
# and stay below 42, where the table holds other texts. The battle name is texts[171 + code].
LEVELS = [
    (0, 0, 20),     # 0 Elmwick Ford: ford
    (1, 0, 24),     # 1 Dunmore Hill: hill
    (2, 0, 2),      # 2 Ashford Bridge: bridge
    (3, 0, 4),      # 3 Oakvale Forest: forest
    (4, 0, 19),     # 4 Redcliff Pass: pass
    (5, 0, 5),      # 5 Caldor Fields: fields
    (6, 0, 11),     # 6 Wendel Marsh: marsh
    (4, 1, 32),     # 7 Stonebury Pass: pass, sides swapped
    (1, 1, 39),     # 8 Greyhollow Ridge: hill, sides swapped
    (7, 0, 27),     # 9 Siege of Brennhold: siege
    (8, 0, 6),      # 10 Tyrn Vale: valley
    (0, 1, 26),     # 11 Seldra Banks: ford, sides swapped
    (10, 0, 40),    # 12 Kestrel Heights: moor
    (9, 0, 29),     # 13 Lake Ulm: lake
    (15, 0, 1),     # 14 Siege of Montreval: fortress
    (5, 1, 28),     # 15 Ostra Plains: fields, sides swapped
    (3, 1, 3),      # 16 Hald Woods: forest, sides swapped
    (4, 0, 19),     # 17 Azhar Pass: pass
    (8, 1, 32),     # 18 Tamir Valley: valley, sides swapped
    (7, 0, 27),     # 19 Siege of Karsun: siege
    (10, 1, 22),    # 20 Morrow Heath: moor, sides swapped
    (11, 0, 30),    # 21 Raska Cliffs: gorge
    (12, 0, 37),    # 22 Brannock Coast: coast
    (11, 1, 36),    # 23 Vellin Rock: gorge, sides swapped
    (15, 0, 35),    # 24 Siege of Jarnborg: fortress
    (2, 1, 20),     # 25 Two Rivers: bridge, sides swapped
    (4, 1, 33),     # 26 Orm Mountains: pass, sides swapped
    (13, 0, 31),    # 27 Aldmere Ruins: ruins
    (11, 0, 25),    # 28 Thessa Gorge: gorge
    (7, 1, 12),     # 29 Siege of Norhaven: siege, sides swapped
    (6, 1, 11),     # 30 Brede Lowlands: marsh, sides swapped
    (1, 0, 24),     # 31 Tower Hill: hill
    (10, 0, 23),    # 32 Halden Moors: moor
    (5, 0, 38),     # 33 Crown Plain: fields
    (8, 0, 26),     # 34 Serin Valley: valley
    (14, 0, 10),    # 35 King's Road: road
    (0, 0, 23),     # 36 Fenn's Old Mill: ford
    (15, 0, 41),    # 37 Eagle Gate: fortress
    (3, 0, 4),      # 38 Dark Wood: forest
    (11, 1, 34),    # 39 Dragon's Tooth: gorge, sides swapped
    (14, 1, 21),    # 40 Marlow Revolt: road, sides swapped
    (5, 0, 21),     # 41 Peasant Uprising: fields
    (13, 1, 10),    # 42 Barons' Rebellion: ruins, sides swapped
    (9, 1, 41),     # 43 Usurper's Refuge: lake, sides swapped
    (15, 0, 12),    # 44 The Last Rebellion: fortress
]
ROSTER = [3, 5, 7, 9, 11, 0, 1, 4, 6, 8, 2, 10]  # unit types in the order the levels bring them in


def neighbours(c, r):
    """Map cells around (c, r); grid row r + 1, odd grid rows shifted right (Cache tables)."""
    dx = (1, 1, 1, 0, -1, 0) if r % 2 == 0 else (0, 1, 0, -1, -1, -1)
    return [(c + dx[i], r + dy) for i, dy in enumerate((-1, 0, 1, 1, 0, -1))]


def reach(grid, start, cls):
    """Cells reachable from start for a move class, in BFS order with their step counts."""
    order, seen, i = [start], {start: 0}, 0
    while i < len(order):
        for n in neighbours(*order[i]):
            if n in grid and n not in seen and COSTS[cls][TILES[CODE[grid[n]]][0]] >= 0:
                seen[n] = seen[order[i]] + 1
                order.append(n)
        i += 1
    return order, seen


def place(grid, hq, foe, types, taken):
    """Puts the units on the free cells nearest their HQ that every move class may enter (the
    faction, and so the class of types 4-10, is only known in the game), facing the foe."""
    order, steps = reach(grid, hq, 2)
    order.sort(key=lambda p: (steps[p], abs(p[0] - foe[0]) + abs(p[1] - foe[1])))
    free = [p for p in order if p not in taken and grid[p] not in 'PEc'
            and all(row[TILES[CODE[grid[p]]][0]] >= 0 for row in COSTS)]
    units = [(p[0], p[1], t, 1 if foe[0] > hq[0] else 4) for p, t in zip(free, types)]
    taken.update(free[:len(types)])
    assert len(units) == len(types)
    return units


def levels_and_maps():
    records, grids = [], []
    maps = [[row.split() for row in text.splitlines() if row.strip()] for text in MAPS]
    for rows in maps:
        grid = {(c, r): ch for r, row in enumerate(rows) for c, ch in enumerate(row)}
        # the board view of a 240 x 320 screen reads 13 rows and 9 columns of the bordered map
        assert len(rows) >= 10 and len(rows[0]) >= 8 and all(len(row) == len(rows[0]) for row in rows)
        grids.append(grid)
    for k, (m, swap, d) in enumerate(LEVELS):
        assert d < 42 and d not in (7, 8, 9, 13, 14, 15, 16, 17, 18), k
        grid = grids[m]
        a, b = [next(p for p, ch in grid.items() if ch == s) for s in ('EP' if swap else 'PE')]
        for cls in range(6):
            if cls != 2:
                assert b in reach(grid, a, cls)[1], (k, cls)
        avail = ROSTER[:min(12, 5 + k // 4)]
        sides = []
        for side, n in ((0, 4 + k // 15), (1, 3 + k // 9)):
            types = [12] + [avail[(k * 5 + side * 2 + i) % len(avail)] for i in range(n)]
            if side == 0 and any(ch == 'd' for ch in grid.values()):
                types[1] = 11  # heavy foot (move class 3) can break depots
            sides.append(types)
        taken = set()
        ua, ub = place(grid, a, b, sides[0], taken), place(grid, b, a, sides[1], taken)
        rec = bytes([a[0], a[1], b[0], b[1], 0, d, m, len(ua), len(ub)])
        records.append(rec + b''.join(struct.pack('bbbb', *u) for u in ua + ub))
    for rows in maps:
        records.append(bytes([len(rows[0]), len(rows)]) + bytes(CODE[ch] for row in rows for ch in row))
    offsets, pos = [], 0
    for r in records:
        offsets.append(pos)
        pos += len(r)
    with open(os.path.join(OUT, 'battles_maps.arc'), 'wb') as fh:
        fh.write(b''.join(records))
    with open(os.path.join(OUT, 'battles_maps.dat'), 'wb') as fh:
        fh.write(struct.pack('>h', len(records)) + b''.join(struct.pack('>i', o) for o in offsets + [pos]))


def main():
    os.makedirs(OUT, exist_ok=True)
    tiles, objs = hex_tiles(), objects()
    for theme, colours in enumerate(THEMES):
        pal = palette(TERRAIN, colours)
        write_spr('hex%d.spr' % theme, tiles, [pal])
        write_spr('obj%d.spr' % theme, objs, [pal])
    write_spr('overlay.spr', overlay(), [OVERLAY])
    two_part_sheet()
    gdata(unit_sheets())
    levels_and_maps()


if __name__ == '__main__':
    main()
