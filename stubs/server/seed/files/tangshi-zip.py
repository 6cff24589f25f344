#!/usr/bin/env python3
"""Writes tangshi.zip beside this script: the seed book's (唐诗三百首) file, Book.zipFile.
The zip holds the book as one UTF-8 text file, in the form the reader reads: a chapter starts at a
"第N章title＊【dynasty】 author＃workId＠kind" line (as ReaderUtils.saveWork writes a chapter).
Its one chapter is the seed catalog's one entry, 静夜思. A fixed date, so the bytes repeat."""
import os
import zipfile

TEXT = ("第1章静夜思＊【唐】 李白＃work00000000000000000001＠shi\n"
        "床前明月光，疑是地上霜。\n"
        "举头望明月，低头思故乡。\n\n")

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "tangshi.zip")
with zipfile.ZipFile(out, "w") as zf:
    info = zipfile.ZipInfo("tangshi.txt", date_time=(2026, 1, 1, 0, 0, 0))
    info.compress_type = zipfile.ZIP_DEFLATED
    zf.writestr(info, TEXT.encode("utf-8"))
