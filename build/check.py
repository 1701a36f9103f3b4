#!/usr/bin/env python3
"""Finds which files compile, for the list in build/excluded/ (a tool for developers).

  python3 build/check.py [--write] [--dir DIR] [PREFIX ...]

Compiles every file that the list leaves in, with stubs/java, plus the excluded files
under each PREFIX (paths under src/main/java, e.g. com/talrato/moment/base/), with javac
alone, again and again without the files that fail, until the rest compiles. It then
reports the files brought in, the files of the PREFIXes that still fail (with their first
errors), and any other file that no longer compiles (mend those: they were in before).
--write rewrites build/excluded/ for the PREFIXes (only when no other file broke).
DIR (default target-check) holds this run's outputs; it needs a Maven build's AARs
(mvn -q generate-sources -DbuildDir=DIR is run when DIR/aar is missing)."""
import glob, os, re, shutil, subprocess, sys, collections

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
args = sys.argv[1:]
write = "--write" in args
args = [a for a in args if a != "--write"]
out = "target-check"
if "--dir" in args:
    i = args.index("--dir"); out = args[i + 1]; del args[i:i + 2]
prefixes = tuple(args)

PARTS = [  # first match wins: the file of build/excluded/ that lists a path
    ("ui3", ("com/talrato/moment/ui/" + p + "/" for p in "avatar main studio sticker store market bank biz engineering".split())),
    ("ui2", ("com/talrato/moment/ui/" + p + "/" for p in "post publish capture gallery profile chat inbox messsage notification".split())),
    ("ui1", ("com/talrato/moment/ui/", "com/talrato/moment/TalratoActivity")),
    ("util", ("com/talrato/moment/" + p + "/" for p in "util widget model".split())),
    ("sdk", tuple("com/talrato/moment/" + p + "/" for p in "sdk rest service map framework unity auth resource".split())
            + ("com/talrato/moment/ApplicationLoader", "com/talrato/moment/NotificationRouter", "com/talrato/moment/Talrato.java")),
    ("base", ("",)),
]
PARTS = [(n, tuple(p)) for n, p in PARTS]

def part_of(path):
    return next(n for n, ps in PARTS if path.startswith(ps))

def read_lists():
    lists = {}
    for f in glob.glob("build/excluded/*.txt"):
        lists[os.path.basename(f)[:-4]] = [l.rstrip("\n") for l in open(f)]
    return lists

def entries(lines):
    return {l.split("#")[0].strip() for l in lines} - {""}

lists = read_lists()
excluded = set().union(*[entries(v) for v in lists.values()]) if lists else set()
files = set()
for d, _, fs in os.walk("src/main/java"):
    for f in fs:
        if f.endswith(".java"):
            files.add(os.path.relpath(os.path.join(d, f), "src/main/java"))
def is_excluded(p):
    return p in excluded or any(p.startswith(e) for e in excluded if e.endswith("/"))
before_in = {p for p in files if not is_excluded(p)}
candidates = before_in | {p for p in files if prefixes and p.startswith(prefixes)}
stubs = [os.path.join(d, f) for d, _, fs in os.walk("stubs/java") for f in fs if f.endswith(".java")]

if not os.path.isdir(os.path.join(out, "aar")):
    subprocess.run(["mvn", "-q", "-B", "generate-sources", "-DbuildDir=" + os.path.abspath(out)], check=True)
else:
    subprocess.run(["bash", "build/android-res.sh", out], check=True)
if not os.path.exists(os.path.join(out, "cp.txt")):
    subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=" + os.path.abspath(out) + "/cp.txt"], check=True)
cp = open(os.path.join(out, "cp.txt")).read().strip().split(":")
cp += glob.glob(os.path.join(out, "aar-x/*/classes.jar")) + glob.glob(os.path.join(out, "aar-x/*/libs/*.jar"))
rfiles = [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(out, "generated-sources/r")) for f in fs]

err_re = re.compile(r"^(.*?\.java):(\d+): error: (.*)$")
first_errors = {}
while True:
    classes = os.path.join(out, "check-classes")
    shutil.rmtree(classes, ignore_errors=True); os.makedirs(classes)
    with open(os.path.join(out, "check-files.txt"), "w") as fh:
        for p in sorted(candidates):
            fh.write('"src/main/java/%s"\n' % p)
        for p in stubs + rfiles:
            fh.write('"%s"\n' % p)
    r = subprocess.run(["javac", "-d", classes, "-cp", ":".join(cp), "-proc:none", "-nowarn", "-encoding", "UTF-8",
                        "--release", "17", "-Xmaxerrs", "1000000", "-XDshould-stop.ifError=FLOW",
                        "@" + os.path.join(out, "check-files.txt")], capture_output=True, text=True)
    failing = collections.OrderedDict()
    others = []
    for line in r.stderr.splitlines():
        m = err_re.match(line)
        if not m:
            continue
        path = m.group(1)
        if path.startswith("src/main/java/"):
            failing.setdefault(path[len("src/main/java/"):], []).append(f"{m.group(2)}: {m.group(3)}")
        else:
            others.append(line)
    if others:
        print("errors outside src/main/java (stubs or R): mend these first", *others[:40], sep="\n")
        sys.exit(2)
    if not failing:
        if r.returncode != 0:
            print(r.stderr[-3000:]); sys.exit(2)
        break
    for p, errs in failing.items():
        first_errors.setdefault(p, errs[:3])
    candidates -= set(failing)
    print(f"check.py: {len(failing)} failing, {len(candidates)} left", flush=True)

now_in = candidates
brought = sorted(now_in - before_in)
broken = sorted(before_in - now_in)
still_out = sorted(p for p in files - now_in if prefixes and p.startswith(prefixes) and p not in broken)
print(f"\n{len(now_in)} of {len(files)} files compile.")
print(f"brought in ({len(brought)}):", *brought, sep="\n  ")
if prefixes:
    print(f"still failing under {', '.join(prefixes)} ({len(still_out)}):")
    for p in still_out:
        print("  " + p + ("   " + " | ".join(first_errors.get(p, [])) if p in first_errors else ""))
if broken:
    print(f"NO LONGER COMPILING ({len(broken)}), mend these:")
    for p in broken:
        print("  " + p + "   " + " | ".join(first_errors.get(p, [])))
if write:
    if broken and not all(p.startswith(prefixes) for p in broken):
        print("not written: files outside the prefixes broke"); sys.exit(1)
    import fcntl
    os.makedirs("build/excluded", exist_ok=True)
    with open("build/excluded/.lock", "w") as lock:
        fcntl.flock(lock, fcntl.LOCK_EX)
        fresh = read_lists()  # other helpers may have written since this run began
        new = collections.defaultdict(list)
        kept = set()
        for name, lines in fresh.items():
            for l in lines:
                e = l.split("#")[0].strip()
                if not e:
                    continue
                if not e.startswith(prefixes) or (e in files - now_in):
                    new[name].append(l.strip()); kept.add(e)
        for p in files - now_in:
            if p.startswith(prefixes) and p not in kept:
                new[part_of(p)].append(p)
        for name in set(new) | set(fresh):
            with open(f"build/excluded/{name}.txt", "w") as fh:
                fh.write("".join(l + "\n" for l in sorted(new[name])))
    print("build/excluded/ written")
