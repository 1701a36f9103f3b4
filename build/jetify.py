#!/usr/bin/env python3
"""Points an AAR's classes at androidx (a tool of the build, as Android's jetifier does).

  python3 build/jetify.py CLASSES_JAR

Two AARs the app uses (MaterialEditText 2.1.4 and android-crop 1.0.1) were built on the old
support library, which the app's androidx replaces. This rewrites the support classes they name
(in each class file's constant pool) to the androidx classes of the same name and purpose, in
place. Exits 0 when it changed the jar, 1 when there was nothing to change."""
import struct, sys, zipfile, io, os

RENAMES = [
    ("android/support/v7/widget/AppCompatEditText", "androidx/appcompat/widget/AppCompatEditText"),
    ("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
    ("android/support/annotation/", "androidx/annotation/"),
]

def rewrite(data):
    out = bytearray(data[:10])
    count = struct.unpack(">H", data[8:10])[0]
    i, n, changed = 10, 1, False
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length]
            new = text
            for old, repl in RENAMES:
                new = new.replace(old.encode(), repl.encode())
            changed |= new != text
            out += bytes([1]) + struct.pack(">H", len(new)) + new
            i += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out += data[i:i + size]
            i += size
            if tag in (5, 6):
                n += 1
        n += 1
    out += data[i:]
    return bytes(out), changed

jar = sys.argv[1]
entries, changed = [], False
with zipfile.ZipFile(jar) as z:
    for info in z.infolist():
        data = z.read(info)
        if info.filename.endswith(".class"):
            data, c = rewrite(data)
            changed |= c
        entries.append((info, data))
if changed:
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for info, data in entries:
            z.writestr(info, data)
    with open(jar, "wb") as f:
        f.write(buf.getvalue())
sys.exit(0 if changed else 1)
