"""Writes the placeholder fonts of src/main/assets/fonts (the app's bundled fonts are not in the
first commit): each a TrueType font of one glyph, a solid square for .notdef, plus a space; every
other character falls back to the system font. Run: python3 tools/placeholder-fonts.py"""
from fontTools.fontBuilder import FontBuilder
from fontTools.pens.ttGlyphPen import TTGlyphPen

NAMES = ["wyue.otf", "syst.otf", "Kai.ttf"]


def build(path, family):
    fb = FontBuilder(1000, isTTF=True)
    fb.setupGlyphOrder([".notdef", "space"])
    fb.setupCharacterMap({0x20: "space"})
    pen = TTGlyphPen(None)
    pen.moveTo((100, 0)); pen.lineTo((100, 800)); pen.lineTo((900, 800)); pen.lineTo((900, 0)); pen.closePath()
    fb.setupGlyf({".notdef": pen.glyph(), "space": TTGlyphPen(None).glyph()})
    fb.setupHorizontalMetrics({".notdef": (1000, 100), "space": (500, 0)})
    fb.setupHorizontalHeader(ascent=880, descent=-120)
    fb.setupNameTable({"familyName": family, "styleName": "Regular"})
    fb.setupOS2(sTypoAscender=880, sTypoDescender=-120, usWinAscent=880, usWinDescent=120)
    fb.setupPost()
    fb.save(path)


if __name__ == "__main__":
    for name in NAMES:
        build("src/main/assets/fonts/" + name, "Placeholder " + name.split(".")[0])
