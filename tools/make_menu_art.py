#!/usr/bin/python3
"""Makes the placeholder resources in src/main/resources:

  menuUtils.spr  icons, flags and digits (GameCanvas.iconSheet)   map.png, map.spr  world map
  menubg.png     menu background                                   menu/win/lose.mid music
  fnt.pak        bitmap font for GameCanvas.drawString, covering ASCII, Latin-1 and texts0-4.txt

Needs Debian's python3-pil, fonts-dejavu-core and fonts-wqy-zenhei (apt-get install);
run with the Debian Python that has PIL: /usr/bin/python3 tools/make_menu_art.py
"""
import itertools
import math
import os
import struct
import zlib

from PIL import Image, ImageDraw, ImageFont

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
LATIN_FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf'
CJK_FONT = '/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc'


def out(name):
    return os.path.join(RES, name)


# ---------------------------------------------------------------- PNG and .spr writing

def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def indexed_chunks(img):
    """RGBA image -> IHDR, PLTE, tRNS and IDAT chunks of an 8-bit indexed PNG; index 0 is transparent."""
    img = img.convert('RGBA')
    w, h = img.size
    pixels = list(img.getdata())
    colours = sorted({p[:3] for p in pixels if p[3] >= 128})
    if len(colours) > 255:  # too many: reduce the opaque colours to 255
        q = img.convert('RGB').quantize(255, method=Image.Quantize.MEDIANCUT, dither=Image.Dither.NONE)
        pal = q.getpalette()
        colours = [tuple(pal[3 * i:3 * i + 3]) for i in range(255)]
        lookup = [i + 1 for i in q.getdata()]
    else:
        index = {c: i + 1 for i, c in enumerate(colours)}
        lookup = [index.get(p[:3], 0) for p in pixels]
    rows = b''.join(b'\0' + bytes(0 if pixels[y * w + x][3] < 128 else lookup[y * w + x] for x in range(w))
                    for y in range(h))
    ihdr = chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
    plte = chunk(b'PLTE', bytes([0, 0, 0]) + b''.join(bytes(c) for c in colours))
    trns = chunk(b'tRNS', b'\0')
    return ihdr, plte, trns, zlib.compress(rows, 9)


def write_png(name, img):
    ihdr, plte, trns, idat = indexed_chunks(img)
    with open(out(name), 'wb') as f:
        opaque = img.convert('RGBA').getextrema()[3][0] == 255
        f.write(b'\x89PNG\r\n\x1a\n' + ihdr + plte + (b'' if opaque else trns) + chunk(b'IDAT', idat) + chunk(b'IEND', b''))


def skyline(sizes, order, limit):
    """Bottom-left skyline placement of (w, h) boxes in the given order, 1 px apart; None if too tall."""
    tops, rects = [0] * limit, [None] * len(sizes)
    for i in order:
        w, h = sizes[i]
        x = min(range(limit - w + 1), key=lambda x: (max(tops[x:x + w]), x))
        y = max(tops[x:x + w])
        if y + h > limit:
            return None
        rects[i] = (x, y, w, h)
        tops[x:x + w + 1] = [y + h + 1] * len(tops[x:x + w + 1])
    return rects


def pack(frames, limit=255):
    """Packs the frame images on one sheet of at most limit x limit; returns the sheet and frame rects."""
    sizes = [im.size for im in frames]
    tallest_first = sorted(range(len(frames)), key=lambda i: (-sizes[i][1], -sizes[i][0]))
    rects = skyline(sizes, tallest_first, limit)
    if rects is None and len(frames) <= 7:  # few big frames (the map regions): try every order
        rects = next(r for r in map(lambda o: skyline(sizes, o, limit), itertools.permutations(range(len(frames))))
                     if r)
    sheet = Image.new('RGBA', (max(r[0] + r[2] for r in rects), max(r[1] + r[3] for r in rects)), (0, 0, 0, 0))
    for im, r in zip(frames, rects):
        sheet.paste(im, r[:2])
    return sheet, rects


def write_spr(name, frames):
    """The layout GameCanvas.loadSprite reads: u16 width, u16 height (ignored), u16 count, count x u32
    frame (x<<24 | y<<16 | w<<8 | h), one PLTE/tRNS pair, IHDR, u32 IDAT length, IDAT chunk, IEND."""
    sheet, rects = pack(frames)
    ihdr, plte, trns, idat = indexed_chunks(sheet)
    data = struct.pack('>HHH', sheet.size[0], sheet.size[1], len(frames))
    data += b''.join(struct.pack('>BBBB', *r) for r in rects)
    data += plte + trns + ihdr + chunk(b'IDAT', idat) + chunk(b'IEND', b'')
    with open(out(name), 'wb') as f:
        f.write(data)
    return sheet, rects


# ---------------------------------------------------------------- menuUtils.spr

INK = (24, 18, 14, 255)
WHITE = (250, 250, 240, 255)
GOLD, DARK_GOLD = (242, 196, 48, 255), (150, 100, 20, 255)

DIGITS = ['.###./#...#/#..##/#.#.#/##..#/#...#/.###.', '..#../.##../..#../..#../..#../..#../.###.',
          '.###./#...#/....#/...#./..#../.#.../#####', '####./....#/....#/.###./....#/....#/####.',
          '...#./..##./.#.#./#..#./#####/...#./...#.', '#####/#..../####./....#/....#/#...#/.###.',
          '.###./#..../#..../####./#...#/#...#/.###.', '#####/....#/...#./..#../.#.../.#.../.#...',
          '.###./#...#/#...#/.###./#...#/#...#/.###.', '.###./#...#/#...#/.####/....#/....#/.###.']
PERCENT = '##..#/##.#./...#./..#../.#.../.#.##/#..##'

SWORD = ['..........kk', '.........kwk', '........kwk.', '.......kwk..', '......kwk...', '.k...kwk....',
         '.kk.kwk.....', '..kkwk......', '..kkk.......', '.koook......', 'koo..kk.....', 'kk..........']
BOOT = ['..kkkkk.....', '..kgggk.....', '..kgggk.....', '..kgggk.....', '..kgggk.....', '..kggggkkk..',
        '..kgggggggk.', '.kggggggggk.', '.kkkkkkkkkk.']


def canvas(w, h):
    im = Image.new('RGBA', (w, h), (0, 0, 0, 0))
    return im, ImageDraw.Draw(im)


def from_rows(rows, colours):
    im, d = canvas(len(rows[0]), len(rows))
    for y, row in enumerate(rows):
        for x, c in enumerate(row):
            if c in colours:
                d.point((x, y), colours[c])
    return im


def outlined(bits, fill, w, h):
    """A 5x7 bitmap in fill colour with a dark 1 px outline, on a w x h frame."""
    im, d = canvas(w, h)
    on = {(x + 1, y + 1) for y, row in enumerate(bits.split('/')) for x, c in enumerate(row) if c == '#'}
    for x, y in on:
        for dx in (-1, 0, 1):
            for dy in (-1, 0, 1):
                d.point((x + dx, y + dy), INK)
    for p in on:
        d.point(p, fill)
    return im


def flag(colour, pattern):
    im, d = canvas(10, 12)
    d.line((1, 1, 1, 11), (110, 70, 30, 255))
    d.point((1, 0), GOLD)
    d.rectangle((2, 1, 9, 7), colour, INK)
    mark = (255, 255, 255, 255)
    if pattern == 1:
        d.line((3, 4, 8, 4), mark)
    elif pattern == 2:
        d.line((5, 2, 5, 6), mark)
    elif pattern == 3:
        d.line((3, 2, 8, 6), mark)
    elif pattern == 4:
        d.rectangle((5, 3, 6, 5), mark)
    elif pattern == 5:
        d.line((3, 4, 8, 4), mark)
        d.line((5, 2, 5, 6), mark)
    return im


def coin(size, rim=DARK_GOLD):
    im, d = canvas(size, size)
    d.ellipse((0, 0, size - 1, size - 1), GOLD, INK)
    d.ellipse((2, 2, size - 3, size - 3), None, rim)
    return im


def face(colour, happy):
    im, d = canvas(13, 13)
    d.ellipse((0, 0, 12, 12), colour, INK)
    d.rectangle((4, 4, 4, 5), INK)
    d.rectangle((8, 4, 8, 5), INK)
    if happy:
        d.line((3, 8, 4, 9), INK), d.line((5, 10, 7, 10), INK), d.line((8, 9, 9, 8), INK)
    else:
        d.line((3, 10, 4, 9), INK), d.line((5, 8, 7, 8), INK), d.line((8, 9, 9, 10), INK)
    return im


def star():
    im, d = canvas(13, 13)
    pts = [(6 + (6.4 if k % 2 == 0 else 2.6) * math.sin(k * math.pi / 5),
            6.6 - (6.4 if k % 2 == 0 else 2.6) * math.cos(k * math.pi / 5)) for k in range(10)]
    d.polygon(pts, GOLD, INK)
    return im


def shield():
    im, d = canvas(11, 13)
    d.polygon([(0, 0), (10, 0), (10, 6), (5, 12), (0, 6)], (90, 130, 220, 255), INK)
    d.line((5, 1, 5, 10), WHITE)
    d.line((1, 4, 9, 4), WHITE)
    return im


def heart():
    im, d = canvas(13, 12)
    d.polygon([(0, 3), (3, 0), (6, 3), (9, 0), (12, 3), (12, 5), (6, 11), (0, 5)], (220, 50, 50, 255), INK)
    d.point((3, 2), (255, 160, 160, 255))
    return im


def target():
    im, d = canvas(13, 13)
    d.ellipse((0, 0, 12, 12), (230, 230, 230, 255), INK)
    d.ellipse((3, 3, 9, 9), (220, 50, 50, 255), INK)
    d.line((6, 0, 6, 12), INK)
    d.line((0, 6, 12, 6), INK)
    return im


def wheel():
    im, d = canvas(12, 12)
    d.ellipse((0, 0, 11, 11), (70, 70, 70, 255), INK)
    d.ellipse((2, 2, 9, 9), (200, 200, 200, 255), INK)
    d.line((2, 2, 9, 9), INK), d.line((2, 9, 9, 2), INK)
    d.rectangle((5, 5, 6, 6), GOLD)
    return im


def tracks():
    im, d = canvas(15, 9)
    d.rounded_rectangle((0, 0, 14, 8), 4, (90, 90, 90, 255), INK)
    for x in (3, 7, 11):
        d.ellipse((x - 2, 2, x + 2, 6), (200, 200, 200, 255), INK)
    return im


def coin_stack():
    im, d = canvas(20, 20)
    for y in (15, 12, 9, 6, 3):  # coins seen from the side, stacked bottom up
        d.ellipse((0, y, 12, y + 4), GOLD, INK)
    d.line((3, 5, 9, 5), DARK_GOLD)
    d.ellipse((9, 9, 19, 19), GOLD, INK)
    d.ellipse((11, 11, 17, 17), None, DARK_GOLD)
    return im


def soft_key(colour, draw_sign):
    im, d = canvas(19, 15)
    d.rounded_rectangle((0, 0, 18, 14), 4, colour, WHITE)
    draw_sign(d)
    return im


def highlight():
    im, d = canvas(14, 14)
    for x0, y0, sx, sy in ((0, 0, 1, 1), (13, 0, -1, 1), (0, 13, 1, -1), (13, 13, -1, -1)):
        d.line((x0, y0, x0 + 4 * sx, y0), (255, 240, 80, 255))
        d.line((x0, y0, x0, y0 + 4 * sy), (255, 240, 80, 255))
    return im


def marker():
    im, d = canvas(14, 7)
    d.polygon([(0, 0), (13, 0), (7, 6), (6, 6)], (255, 240, 80, 255), INK)
    return im


FLAG_COLOURS = {0: (220, 50, 40), 1: (40, 100, 230), 2: (40, 170, 70), 3: (245, 200, 40), 4: (150, 70, 210),
                10: (30, 200, 200), 44: (210, 210, 210)}
FLAG_PATTERNS = {0: 0, 1: 1, 2: 2, 3: 3, 4: 4, 10: 5, 44: 0}


def menu_utils_frames():
    frames = [canvas(2, 2)[0] for _ in range(45)]  # ids nothing draws stay 2x2 and blank
    for i, rgb in FLAG_COLOURS.items():
        frames[i] = flag(rgb + (255,), FLAG_PATTERNS[i])
    frames[5] = highlight()
    frames[6] = coin(13)
    frames[7] = face((80, 200, 80, 255), True)
    frames[8] = face((220, 70, 60, 255), False)
    frames[9] = star()
    for n in range(10):
        frames[12 + n] = outlined(DIGITS[n], WHITE, 7, 9)
    frames[22] = outlined(PERCENT, WHITE, 7, 9)
    frames[23] = shield()
    frames[24] = from_rows(SWORD, {'k': INK, 'w': (220, 225, 235, 255), 'o': DARK_GOLD})
    frames[25] = from_rows(BOOT, {'k': INK, 'g': (150, 100, 50, 255)})
    frames[26] = heart()
    frames[27] = target()
    frames[28] = coin(11)
    frames[36] = coin_stack()
    frames[37] = soft_key((30, 120, 40, 255), lambda d: d.line([(5, 7), (8, 10), (13, 4)], WHITE, 2))
    frames[38] = soft_key((150, 35, 30, 255), lambda d: (d.line((5, 4, 13, 10), WHITE, 2),
                                                        d.line((5, 10, 13, 4), WHITE, 2)))
    frames[39] = marker()
    frames[42] = tracks()
    frames[43] = wheel()
    return frames


# ---------------------------------------------------------------- menubg.png

def hex_centres(size, w, h):
    dx, dy = size * math.sqrt(3), size * 1.5
    for row in range(-1, int(h / dy) + 2):
        for col in range(-1, int(w / dx) + 2):
            yield col * dx + (dx / 2 if row % 2 else 0), row * dy


def hexagon(cx, cy, size):
    return [(cx + size * math.sin(k * math.pi / 3), cy - size * math.cos(k * math.pi / 3)) for k in range(6)]


def menu_background():
    w, h = 240, 320
    img = Image.new('RGBA', (w, h))
    d = ImageDraw.Draw(img)
    for y in range(h):
        t = y / (h - 1)
        d.line((0, y, w, y), (int(18 - 10 * t), int(26 - 14 * t), int(48 - 26 * t), 255))
    for cx, cy in hex_centres(16, w, h):
        glow = max(0.0, 1 - math.hypot(cx - w / 2, cy - h * 0.4) / 170)
        d.polygon(hexagon(cx, cy, 16), None, (30 + int(30 * glow), 42 + int(40 * glow), 70 + int(60 * glow), 255))
    return img


# ---------------------------------------------------------------- map.png and map.spr

# From GameCanvas: region i is drawn at slot i with map.spr frame SLOT_FRAME[i]; its five flags sit at
# BOX[5i..5i+4] and its price/morale label at LABEL[i] (icon on top, digits 16 px lower).
SLOT = [(53, 117), (104, 154), (41, 49), (103, 75), (1, 150), (150, 154)]
SLOT_FRAME = [4, 2, 3, 0, 5, 1]
BOX = list(zip([78, 92, 62, 64, 95, 122, 112, 133, 134, 146, 79, 58, 75, 77, 47, 149, 123, 128, 172, 181, 27,
                52, 17, 3, 23, 203, 218, 177, 160, 204],
               [140, 118, 126, 159, 156, 180, 161, 166, 195, 214, 90, 95, 69, 50, 70, 142, 132, 106, 110, 135,
                176, 175, 192, 169, 152, 197, 219, 206, 170, 162]))
LABEL = [(72, 156), (116, 196), (92, 90), (162, 142), (21, 192), (197, 213)]
REGION_COLOURS = [(70, 130, 60), (190, 170, 100), (100, 140, 120), (150, 110, 70), (120, 160, 70), (170, 140, 110)]


def region_map(w=240, h=320):
    """Returns owner[y][x]: the region (0-5) each land pixel belongs to, or -1 for sea."""
    seeds = []
    for i in range(6):
        seeds += [(i, bx + 5, by + 6) for bx, by in BOX[5 * i:5 * i + 5]]
        seeds += [(i, LABEL[i][0] + 14, LABEL[i][1] + 6), (i, LABEL[i][0] + 14, LABEL[i][1] + 20)]
    owner = [[-1] * w for _ in range(h)]
    for y in range(h):
        for x in range(w):
            # metaball field for a blobby coast, with a slow wobble so the shore is not too round
            field = sum(math.exp(-((x - sx) ** 2 + (y - sy) ** 2) / 260.0) for _, sx, sy in seeds)
            if field < 0.32 + 0.08 * math.sin(x * 0.21) * math.cos(y * 0.17):
                continue
            best = None
            for i, sx, sy in seeds:  # nearest seed whose region frame can reach this pixel
                if x >= SLOT[i][0] and y >= SLOT[i][1]:
                    dist = (x - sx) ** 2 + (y - sy) ** 2
                    if best is None or dist < best[0]:
                        best = (dist, i)
            if best:
                owner[y][x] = best[1]
    sea, todo = set(), [(x, y) for x in range(w) for y in (0, h - 1)] + [(x, y) for y in range(h) for x in (0, w - 1)]
    while todo:  # lakes (sea not reached from the edge) become land of the region to their left
        x, y = todo.pop()
        if 0 <= x < w and 0 <= y < h and owner[y][x] < 0 and (x, y) not in sea:
            sea.add((x, y))
            todo += [(x + 1, y), (x - 1, y), (x, y + 1), (x, y - 1)]
    for y in range(h):
        for x in range(1, w):
            if owner[y][x] < 0 and (x, y) not in sea:
                owner[y][x] = owner[y][x - 1]
    return owner


def shade(rgb, k):
    return tuple(max(0, min(255, int(c * k))) for c in rgb) + (255,)


def world_map():
    w, h = 240, 320
    owner = region_map(w, h)
    land = lambda x, y: 0 <= x < w and 0 <= y < h and owner[y][x] >= 0
    img = Image.new('RGBA', (w, h))
    d = ImageDraw.Draw(img)
    for y in range(h):  # sea with sparse wave marks
        for x in range(w):
            sea = (14, 40 + y // 12, 80 + y // 8, 255)
            if (x + 3 * (y // 9)) % 23 < 3 and y % 9 == 0:
                sea = (40, 80, 130, 255)
            d.point((x, y), sea)
    for y in range(h):  # coast glow, then the base land seen under the region being fought for
        for x in range(w):
            if owner[y][x] < 0 and any(land(x + a, y + b) for a in (-2, 0, 2) for b in (-2, 0, 2)):
                d.point((x, y), (50, 100, 140, 255))
            elif owner[y][x] >= 0:
                border = any(land(x + a, y + b) and owner[y + b][x + a] != owner[y][x] or not land(x + a, y + b)
                             for a, b in ((1, 0), (-1, 0), (0, 1), (0, -1)))
                d.point((x, y), INK if border else (200, 90, 60, 255) if (x + y) % 4 else (150, 50, 40, 255))
    # plates behind the HUD digits: month/year at y 38 (x 164-215), gold icon and number at the bottom left
    d.rounded_rectangle((158, 33, 221, 51), 4, (10, 14, 28, 255), (150, 130, 80, 255))
    d.rectangle((181, 45, 182, 46), (200, 200, 200, 255))
    d.rounded_rectangle((3, 249, 100, 277), 5, (10, 14, 28, 255), (150, 130, 80, 255))
    # compass rose in open sea at the top left
    d.polygon([(24, 12), (27, 24), (24, 36), (21, 24)], (220, 210, 170, 255), INK)
    d.polygon([(12, 24), (24, 21), (36, 24), (24, 27)], (220, 210, 170, 255), INK)
    d.polygon([(24, 12), (27, 24), (21, 24)], (200, 60, 50, 255), INK)

    frames = [None] * 6
    for i in range(6):
        sx, sy = SLOT[i]
        pts = [(x, y) for y in range(h) for x in range(w) if owner[y][x] == i]
        fw, fh = max(p[0] for p in pts) - sx + 1, max(p[1] for p in pts) - sy + 1
        im, fd = canvas(fw, fh)
        for x, y in pts:
            edge = any(not land(x + a, y + b) or owner[y + b][x + a] != i for a, b in ((1, 0), (-1, 0), (0, 1), (0, -1)))
            k = 0.55 if edge else 1.0 + (0.12 if (x * 7 + y * 13) % 17 == 0 else 0) - (0.1 if (x * 5 + y * 3) % 29 == 0 else 0)
            fd.point((x - sx, y - sy), shade(REGION_COLOURS[i], k))
        frames[SLOT_FRAME[i]] = im
    return img, frames


# ---------------------------------------------------------------- MIDI

def midi(name, bpm, program, notes, division=96):
    """Format 0 Standard MIDI File; notes are (start, length, pitch, velocity) in ticks, on channel 0."""
    events = [(0, bytes([0xFF, 0x51, 3]) + (60000000 // bpm).to_bytes(3, 'big')), (0, bytes([0xC0, program]))]
    for start, length, pitch, vel in notes:
        events += [(start, bytes([0x90, pitch, vel])), (start + length, bytes([0x80, pitch, 0]))]
    events.sort(key=lambda e: (e[0], e[1][0] != 0x80))  # note-offs before note-ons at the same tick
    track, now = b'', 0
    for t, data in events + [(max(e[0] for e in events), bytes([0xFF, 0x2F, 0]))]:
        delta, var = t - now, [(t - now) & 0x7F]
        while delta > 0x7F:
            delta >>= 7
            var.insert(0, 0x80 | (delta & 0x7F))
        track, now = track + bytes(var) + data, t
    with open(out(name), 'wb') as f:
        f.write(b'MThd' + struct.pack('>IHHH', 6, 0, 1, division) + b'MTrk' + struct.pack('>I', len(track)) + track)


def music():
    q = 96
    calm = []  # Am - F - C - G, arpeggios over a held bass, four bars
    for bar, (bass, chord) in enumerate([(45, (57, 60, 64)), (41, (53, 57, 60)), (48, (55, 60, 64)), (43, (55, 59, 62))]):
        calm.append((bar * 4 * q, 4 * q - 8, bass, 60))
        for k, p in enumerate(chord + (chord[1],)):
            calm.append((bar * 4 * q + k * q, q - 6, p + 12, 52))
    midi('menu.mid', 84, 48, calm)
    rise = [60, 64, 67, 72, 76, 79]
    midi('win.mid', 120, 56, [(k * q // 2, q // 2 - 4, p, 100) for k, p in enumerate(rise)] +
         [(3 * q, 2 * q, p, 100) for p in (72, 76, 79, 84)])
    fall = [69, 67, 65, 64, 62, 60]
    midi('lose.mid', 70, 19, [(k * q // 2, q // 2 - 4, p, 80) for k, p in enumerate(fall)] +
         [(3 * q, 3 * q, p, 80) for p in (45, 57, 60, 64)])


# ---------------------------------------------------------------- fnt.pak

CELL = 11  # drawString clips each glyph to 11 x 11


def is_wide(ch):
    return ord(ch) >= 0x2E80


def glyph_bitmap(ch):
    """Rasterises one character to 1 bit: a set of (x, y) inside the 11 x 11 cell, and its advance."""
    if ch == '\ufffd':  # fallback glyph: an open box
        return {(x, y) for x in range(6) for y in range(1, 10) if x in (0, 5) or y in (1, 9)}, 6
    im = Image.new('L', (CELL + 8, CELL), 0)
    d = ImageDraw.Draw(im)
    if is_wide(ch):  # anti-aliased then thresholded keeps the thin strokes of small hanzi
        d.text((0, 9), ch, font=ImageFont.truetype(CJK_FONT, 11), fill=255, anchor='ls')
        level = 90
    else:  # DejaVu's hinting gives clean 1-bit Latin at 10 px: accents rows 0-1, caps 2-8, descenders 9-10
        d.fontmode = '1'
        d.text((4, 9), ch, font=ImageFont.truetype(LATIN_FONT, 10), fill=255, anchor='ls')
        level = 128
    on = {(x, y) for y in range(CELL) for x in range(CELL + 8) if im.getpixel((x, y)) >= level}
    if is_wide(ch):
        return {(x, y) for x, y in on if x < CELL}, CELL
    if not on:
        return set(), 3  # space and other blanks
    left = min(x for x, _ in on)
    on = {(x - left, y) for x, y in on if x - left < CELL}
    return on, max(x for x, _ in on) + 1


def font_chars():
    chars = [chr(c) for c in range(0x20, 0x7F)] + [chr(c) for c in range(0xA0, 0x100)] + list('选择语言暂停')
    for i in range(5):
        path = out('texts%d.txt' % i)
        if os.path.exists(path):
            chars += open(path, encoding='utf-8').read()
    unique = []
    for ch in chars:
        if ch not in unique and ch >= ' ' and ch != '\ufffd':
            unique.append(ch)
    return unique[:99] + ['\ufffd'] + unique[99:]  # glyph 99 is drawChar's fallback for a missing character


def write_font():
    chars = font_chars()
    body = b''
    for ch in chars:
        on, advance = glyph_bitmap(ch)
        runs = []  # horizontal runs: (x << 4 | y, (length - 1) << 1)
        for y in range(CELL):
            x = 0
            while x < CELL:
                if (x, y) in on:
                    n = 1
                    while (x + n, y) in on and x + n < CELL:
                        n += 1
                    runs.append(bytes([x << 4 | y, (n - 1) << 1]))
                    x += n
                else:
                    x += 1
        body += bytes([min(advance, 16) - 1, len(runs)]) + b''.join(runs)
    data_length = len(body) - len(chars)  # each glyph stores its run count plus 2 bytes a run
    with open(out('fnt.pak'), 'wb') as f:
        f.write(struct.pack('>ih', data_length, len(chars)) + body + ''.join(chars).encode('utf-16-be'))
    return len(chars)


if __name__ == '__main__':
    sheet, rects = write_spr('menuUtils.spr', menu_utils_frames())
    write_png('menubg.png', menu_background())
    background, regions = world_map()
    write_png('map.png', background)
    write_spr('map.spr', regions)
    music()
    print('menuUtils.spr %dx%d, %d glyphs in fnt.pak' % (sheet.size + (write_font(),)))
