#!/usr/bin/env python3
"""Compiles the app again and again, adding each source file that fails to build/excluded.txt, until the rest
compiles. A tool for developers: run it after a change that brings many files in (python3 build/exclude-failing.py
[maven args...]); it only adds lines, and the list only shrinks by hand as files are mended."""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
listed = os.path.join(root, "build", "excluded.txt")
error = re.compile(r"^\[ERROR\] (?:file://)?(/\S+?/included-sources/)(\S+?\.(?:kt|java))(?::|\s)")

while True:
    run = subprocess.run(["mvn", "-B", "-o", "compile", *sys.argv[1:]], cwd=root, capture_output=True, text=True)
    failing = sorted({m.group(2) for line in run.stdout.splitlines() if (m := error.match(line))})
    failing = [f for f in failing if os.path.exists(os.path.join(root, "src/main/java", f))]
    if run.returncode == 0:
        print("compiles")
        break
    if not failing:
        print(run.stdout[-4000:])
        sys.exit("the build fails outside the sources")
    with open(listed, "a") as out:
        out.writelines(f + "\n" for f in failing)
    print(f"excluded {len(failing)} more", flush=True)
