#!/usr/bin/env python3
"""Builds the bundled database src/main/res/raw/xcz2026.db (utils/DbHelper, raw 0x7f120003) from
src/main/db/xcz2026.sql. Run after changing the SQL: python3 tools/build-db.py"""
import os, sqlite3, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SQL = os.path.join(ROOT, "src/main/db/xcz2026.sql")
OUT = os.path.join(ROOT, "src/main/res/raw/xcz2026.db")

def main():
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    tmp = OUT + ".tmp"
    if os.path.exists(tmp):
        os.remove(tmp)
    con = sqlite3.connect(tmp)
    con.executescript(open(SQL, encoding="utf-8").read())
    con.execute("PRAGMA user_version = 1")
    con.commit()
    con.execute("VACUUM")
    con.close()
    os.replace(tmp, OUT)
    print("wrote", os.path.relpath(OUT, ROOT))

if __name__ == "__main__":
    sys.exit(main())
