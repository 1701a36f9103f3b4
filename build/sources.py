#!/usr/bin/env python3
"""Gathers the sources the build compiles into <build dir>/java, as links: every .java
file under src/main/java and stubs/java, except those that a line of build/excluded/*.txt
names (a path under src/main/java, or a folder ending in /; '#' starts a comment)."""
import glob, os, shutil, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out = os.path.join(sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, "target"), "java")
excluded = set()
for name in glob.glob(os.path.join(root, "build/excluded/*.txt")):
    for line in open(name):
        line = line.split("#")[0].strip()
        if line:
            excluded.add(line)
dirs = tuple(e for e in excluded if e.endswith("/"))
shutil.rmtree(out, ignore_errors=True)
count = 0
for src in ("src/main/java", "stubs/java"):
    base = os.path.join(root, src)
    for d, _, files in os.walk(base):
        for f in files:
            if not f.endswith(".java"):
                continue
            rel = os.path.relpath(os.path.join(d, f), base)
            if src == "src/main/java" and (rel in excluded or rel.startswith(dirs)):
                continue
            os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(base, rel), os.path.join(out, rel))
            count += 1
print(f"sources.py: {count} files to compile, {len(excluded)} exclusions")
