#!/usr/bin/env python3
"""The compile set of the app ("Bringing the code in", ../shared/GUIDE.md).

  python3 tools/errors.py             compiles every file of src/main/java (with stubs/ and R),
                                      Kotlin then Java, and prints the errors per part and per file
                                      (all of them in target/errors/report.txt)
  python3 tools/errors.py -update     then leaves out, round by round, the files that fail, and
                                      writes what stays out into pom.xml's left-out list
  python3 tools/errors.py --link-tree (build step) links the files of the compile set into
                                      target/kotlin-src, which the Kotlin compiler reads
Options: --from-pom (with -update) starts from the compile set that pom.xml gives; --part NAME prints the errors of that part's files; --out DIR works in DIR (default
target/errors), so that several runs can go at once; R is made anew there from src/main/res.

Run after `mvn -q generate-sources` (it reads target/classpath.txt and the unpacked AARs).
"""
import glob, os, re, shutil, subprocess, sys
from collections import Counter, defaultdict

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src/main/java")
T = os.path.join(ROOT, "target")
POM = os.path.join(ROOT, "pom.xml")
START, END = "<!-- left-out:start -->", "<!-- left-out:end -->"
KSTART, KEND = "<!-- kept-out:start -->", "<!-- kept-out:end -->"
TSTART, TEND = "<!-- test-left-out:start -->", "<!-- test-left-out:end -->"
TEST = os.path.join(ROOT, "src/test/java")

PARTS = {
    'core': ['app/http', 'app/input', 'app/locale', 'app/markdown', 'app/res', 'app/resources', 'app/storage', 'app/storage2', 'app/util', 'app/version', 'cloud', 'com/daltetec/com/xichuangzhu', 'com/daltetec/com/xichuangzhu/dao', 'com/daltetec/com/xichuangzhu/dispatch', 'com/daltetec/com/xichuangzhu/model', 'com/daltetec/com/xichuangzhu/observer', 'com/daltetec/com/xichuangzhu/presenter', 'com/daltetec/com/xichuangzhu/utils', 'com/valdafen/commonlib/glide', 'com/valdafen/commonlib/okhttp', 'com/valdafen/commonlib/oss', 'com/valdafen/commonlib/utils', 'com/valdafen/commonlib/widgets', 'com/youzan/mobile/growinganalytics', 'com/youzan/mobile/growinganalytics/entity', 'de/greenrobot/event', 'regexutil', 'text/delimiter', 'view/listener', 'widget/data', 'xyz/lorvavo/skinsprite/customview'],
    'bindings': ['app/binding', 'app/ui/binding', 'binding'],
    'home': ['com/daltetec/com/xichuangzhu/adapter', 'com/daltetec/com/xichuangzhu/channel', 'com/daltetec/com/xichuangzhu/fragment', 'com/daltetec/com/xichuangzhu/placeholder', 'com/daltetec/com/xichuangzhu/post', 'com/daltetec/com/xichuangzhu/post/pager', 'com/daltetec/com/xichuangzhu/post/view', 'com/daltetec/com/xichuangzhu/topic', 'com/daltetec/com/xichuangzhu/viewholder', 'src/com/daltetec/com/xichuangzhu/fragment'],
    'poetry': ['com/daltetec/com/xichuangzhu/poetry', 'com/daltetec/com/xichuangzhu/poetry/adapter', 'com/daltetec/com/xichuangzhu/poetry/body', 'com/daltetec/com/xichuangzhu/poetry/dao', 'com/daltetec/com/xichuangzhu/poetry/menu', 'com/daltetec/com/xichuangzhu/poetry/model', 'com/daltetec/com/xichuangzhu/poetry/pinyin'],
    'dictionary': ['com/daltetec/com/xichuangzhu/judian', 'com/daltetec/com/xichuangzhu/textviewselected', 'com/drarovex/auth', 'com/drarovex/judiansdksample/adapter', 'com/drarovex/judiansdksample/bean', 'com/drarovex/sdk/bean', 'com/drarovex/sdk/network', 'com/drarovex/sdk/search', 'com/drarovex/sdk/search/dialog', 'com/drarovex/sdk/utils'],
    'widgets': ['calligraphy', 'com/daltetec/com/xichuangzhu/afiledialog', 'com/daltetec/com/xichuangzhu/controls', 'com/daltetec/com/xichuangzhu/display', 'com/daltetec/com/xichuangzhu/image', 'com/daltetec/com/xichuangzhu/pagerindicater', 'com/daltetec/com/xichuangzhu/photoview', 'com/daltetec/com/xichuangzhu/qrcode', 'com/daltetec/com/xichuangzhu/widget', 'com/zhihu/matisse'],
    'search': ['com/daltetec/com/xichuangzhu/question', 'com/daltetec/com/xichuangzhu/search', 'com/daltetec/com/xichuangzhu/sheet'],
    'audio': ['androidx/media2/session', 'com/daltetec/com/xichuangzhu/audios', 'com/daltetec/com/xichuangzhu/bdsdk/orc', 'com/daltetec/com/xichuangzhu/bdsdk/speech', 'com/daltetec/com/xichuangzhu/media', 'com/daltetec/com/xichuangzhu/mlaya', 'com/daltetec/com/xichuangzhu/mlaya/xcz', 'com/daltetec/com/xichuangzhu/playback', 'com/daltetec/com/xichuangzhu/xf', 'com/ximalaya/ting/android/opensdk/datatrasfer'],
    'creation': ['com/daltetec/com/xichuangzhu/agent', 'com/daltetec/com/xichuangzhu/ai', 'com/daltetec/com/xichuangzhu/aigc', 'com/daltetec/com/xichuangzhu/brush', 'com/daltetec/com/xichuangzhu/brush/brushutil', 'com/daltetec/com/xichuangzhu/excerpt', 'com/daltetec/com/xichuangzhu/excerpt/menu', 'com/daltetec/com/xichuangzhu/handpractice', 'com/daltetec/com/xichuangzhu/picturer', 'com/daltetec/com/xichuangzhu/pictures'],
    'account': ['cn/leancloud/chatkit/activity', 'com/daltetec/com/xichuangzhu/ads', 'com/daltetec/com/xichuangzhu/lcim', 'com/daltetec/com/xichuangzhu/login', 'com/daltetec/com/xichuangzhu/login/imagecode', 'com/daltetec/com/xichuangzhu/market', 'com/daltetec/com/xichuangzhu/me', 'com/daltetec/com/xichuangzhu/membership', 'com/daltetec/com/xichuangzhu/miui', 'com/daltetec/com/xichuangzhu/pay', 'com/daltetec/com/xichuangzhu/push', 'com/daltetec/com/xichuangzhu/vip', 'com/daltetec/com/xichuangzhu/vip/models', 'com/daltetec/com/xichuangzhu/vip/pay', 'com/daltetec/com/xichuangzhu/vip/pay/subscribe', 'com/daltetec/com/xichuangzhu/vip/quotes', 'com/daltetec/com/xichuangzhu/vip/record', 'com/daltetec/com/xichuangzhu/vip/shareviews', 'com/daltetec/com/xichuangzhu/vip/widget', 'com/daltetec/com/xichuangzhu/wxapi', 'src/com/daltetec/com/xichuangzhu/vip'],
    'calendar': ['com/daltetec/com/xichuangzhu/plan', 'com/daltetec/com/xichuangzhu/plan/fragment', 'com/daltetec/com/xichuangzhu/poetrycalendar', 'com/daltetec/com/xichuangzhu/poetryweather', 'com/daltetec/com/xichuangzhu/screen', 'com/daltetec/com/xichuangzhu/springfestival'],
    'books': ['app/reader/binding', 'app/reader/prefs', 'com/daltetec/com/xichuangzhu/books', 'com/daltetec/com/xichuangzhu/reader', 'com/fenrerex/reader/notch/utils', 'com/fenrerex/reader/page', 'com/gallelio/readium'],
    'glance': ['com/daltetec/com/xichuangzhu/appwidget', 'com/daltetec/com/xichuangzhu/glance/calendar', 'com/daltetec/com/xichuangzhu/glance/catalog', 'com/daltetec/com/xichuangzhu/glance/config', 'com/daltetec/com/xichuangzhu/glance/core', 'com/daltetec/com/xichuangzhu/glance/player', 'com/daltetec/com/xichuangzhu/glance/quote', 'com/daltetec/com/xichuangzhu/glance/refresh', 'com/daltetec/com/xichuangzhu/glance/shortcut', 'com/daltetec/com/xichuangzhu/wear'],
}


def part_of(rel):
    d = os.path.dirname(rel)
    for p, dirs in PARTS.items():
        if d in dirs:
            return p
    return "other"


def sources():
    out = []
    for dp, _, fs in os.walk(SRC):
        for f in fs:
            if f.endswith((".java", ".kt")):
                out.append(os.path.relpath(os.path.join(dp, f), SRC))
    return sorted(out)


def left_out(start=START, end=END):
    pom = open(POM, encoding="utf-8").read()
    block = pom[pom.index(start):pom.index(end)]
    return set(re.findall(r"<exclude>(.*?)</exclude>", block))


def kept_out():
    """Files that stay out by decision (a second copy of a class, a class nothing calls: README)."""
    return left_out(KSTART, KEND)


def write_left_out(files, start=START, end=END, tag="exclude"):
    pom = open(POM, encoding="utf-8").read()
    a, b = pom.index(start) + len(start), pom.index(end)
    indent = "\n            "
    body = "".join(indent + "<%s>%s</%s>" % (tag, f, tag) for f in sorted(files)) + indent
    open(POM, "w", encoding="utf-8").write(pom[:a] + body + pom[b:])


def link_tree(included):
    dst = os.path.join(T, "kotlin-src")
    shutil.rmtree(dst, ignore_errors=True)
    for rel in included:
        p = os.path.join(dst, rel)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        os.symlink(os.path.join(SRC, rel), p)


def arg(name, default=None):
    return sys.argv[sys.argv.index(name) + 1] if name in sys.argv else default


OUT = os.path.abspath(arg("--out", os.path.join(T, "errors")))


def make_r():
    """aapt v1 over src/main/res and the libraries' filtered res/ (as tools/android-res.sh does)."""
    r = os.path.join(OUT, "r")
    shutil.rmtree(r, ignore_errors=True)
    os.makedirs(r)
    res = ["-S", os.path.join(ROOT, "src/main/res")]
    for d in sorted(glob.glob(os.path.join(T, "aar-res/*"))):
        if os.path.isdir(d) and not d.endswith("_compat"):
            res += ["-S", d]
    res += ["-S", os.path.join(T, "aar-res/_compat")]
    p = subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                        "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml")] + res +
                       ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", r,
                        "--output-text-symbols", OUT], capture_output=True, text=True)
    if p.returncode != 0:
        sys.exit("aapt failed:\n" + p.stderr[-5000:])
    lib = []
    for d in sorted(glob.glob(os.path.join(T, "aar/main/*"))):
        m = re.search(r'package="([^"]*)"', open(os.path.join(d, "AndroidManifest.xml")).read())
        if m and os.path.getsize(os.path.join(d, "R.txt")) if os.path.exists(os.path.join(d, "R.txt")) else False:
            lib += [m.group(1), os.path.join(d, "R.txt")]
    subprocess.run(["java", os.path.join(ROOT, "tools/LibR.java"), os.path.join(OUT, "R.txt"), r] + lib,
                   capture_output=True, check=True)
    return r


def extra_sources(r):
    out = []
    for base in (os.path.join(ROOT, "stubs/libs"), r):
        for dp, _, fs in os.walk(base):
            out += [os.path.join(dp, f) for f in fs if f.endswith((".java", ".kt"))]
    return out


def libs():
    cp = open(os.path.join(T, "classpath.txt")).read().strip().split(os.pathsep)
    cp = [j for j in cp if j.endswith(".jar") and ("/robolectric/" not in j or "/android-all" in j)
          and "junit" not in j]
    for d in sorted(glob.glob(os.path.join(T, "aar/main/*"))):
        cp += glob.glob(os.path.join(d, "classes.jar")) + glob.glob(os.path.join(d, "libs/*.jar"))
    return cp


def m2(pattern):
    hits = sorted(glob.glob(os.path.expanduser("~/.m2/repository/" + pattern)))
    if not hits:
        sys.exit("not in ~/.m2: %s (run mvn -q compile once)" % pattern)
    return hits[-1]


def kotlin_compiler():
    v = re.search(r"<kotlin.version>(.*?)</kotlin.version>", open(POM).read()).group(1)
    jars = [m2("org/jetbrains/kotlin/kotlin-compiler-embeddable/%s/*.jar" % v),
            m2("org/jetbrains/kotlin/kotlin-stdlib/%s/kotlin-stdlib-%s.jar" % (v, v)),
            m2("org/jetbrains/kotlin/kotlin-script-runtime/%s/*.jar" % v),
            m2("org/jetbrains/kotlin/kotlin-reflect/*/kotlin-reflect-*.jar"),
            m2("org/jetbrains/kotlin/kotlin-daemon-embeddable/%s/*.jar" % v),
            m2("org/jetbrains/intellij/deps/trove4j/*/*.jar"),
            m2("org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/*/kotlinx-coroutines-core-jvm-*[0-9].jar"),
            m2("org/jetbrains/annotations/13.0/*.jar")]
    plugin = m2("org/jetbrains/kotlin/kotlin-compose-compiler-plugin-embeddable/%s/*.jar" % v)
    return jars, plugin


ERR = [re.compile(r"^e: (?:file://)?([^:]+\.(?:kt|java)):(\d+):\d+ (.*)$"),
       re.compile(r"^([^: ]+\.(?:kt|java)):(\d+):(?:\d+:)? ?error: (.*)$")]


def parse(text):
    errs = defaultdict(list)
    for line in text.splitlines():
        for rx in ERR:
            m = rx.match(line)
            if m:
                errs[os.path.realpath(os.path.join(ROOT, m.group(1)))].append("%s: %s" % (m.group(2), m.group(3)))
                break
    return errs


def compile_set(included, report=None):
    """Kotlin, then Java, over the included files; returns {realpath: [errors]} and the logs."""
    out = OUT
    for d in ("kt", "classes"):
        shutil.rmtree(os.path.join(out, d), ignore_errors=True)
    os.makedirs(out, exist_ok=True)
    lib = libs()
    kts = [os.path.join(SRC, f) for f in included if f.endswith(".kt")]
    javas = [os.path.join(SRC, f) for f in included if f.endswith(".java")]
    extra = extra_sources(make_r())
    errs, logs = defaultdict(list), ""
    kt_out = os.path.join(out, "kt")
    if kts + [e for e in extra if e.endswith(".kt")]:
        jars, plugin = kotlin_compiler()
        args = os.path.join(out, "kotlinc.args")
        with open(args, "w") as f:
            f.write("-d\n%s\n-classpath\n%s\n-jvm-target\n17\n-no-stdlib\n-no-reflect\n-nowarn\n-Xplugin=%s\n"
                    "-Xnullability-annotations=@android.annotation:warn\n"
                    % (kt_out, os.pathsep.join(lib), plugin))
            f.write("\n".join(kts + javas + extra) + "\n")
        r = subprocess.run(["java", "-Xmx8g", "-cp", os.pathsep.join(jars),
                            "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "@" + args],
                           capture_output=True, text=True, cwd=ROOT)
        logs += r.stdout + r.stderr
        for k, v in parse(r.stdout + r.stderr).items():
            errs[k] += v
        if r.returncode != 0 and not errs:
            errs["<kotlinc>"].append((r.stdout + r.stderr)[-3000:])
    jv = javas + [e for e in extra if e.endswith(".java")]
    if jv:
        args = os.path.join(out, "javac.args")
        with open(args, "w") as f:
            f.write("\n".join(jv) + "\n")
        r = subprocess.run(["javac", "-J-Xmx8g", "-d", os.path.join(out, "classes"), "-encoding", "UTF-8",
                            "-cp", os.pathsep.join(lib + [kt_out]), "-sourcepath", os.path.join(ROOT, "none"),
                            "-proc:none", "-nowarn", "-Xmaxerrs", "1000000", "-XDshould-stop.ifError=FLOW",
                            "-implicit:none", "@" + args], capture_output=True, text=True, cwd=ROOT)
        logs += r.stdout + r.stderr
        for k, v in parse(r.stdout + r.stderr).items():
            errs[k] += v
        if r.returncode != 0 and not parse(r.stdout + r.stderr):
            errs["<javac>"].append((r.stdout + r.stderr)[-3000:])
    return errs, logs


def rel(p):
    p = os.path.realpath(p)
    return os.path.relpath(p, SRC) if p.startswith(os.path.realpath(SRC) + os.sep) else None


def report(errs, all_files):
    per_part, per_file = Counter(), Counter()
    files_part = Counter(part_of(f) for f in all_files)
    bad_part = Counter()
    lines = []
    for p, es in sorted(errs.items()):
        r = rel(p)
        name = r or os.path.relpath(p, ROOT) if p.startswith("/") else p
        part = part_of(r) if r else "(stubs, R, tools)"
        per_part[part] += len(es)
        per_file[name] = len(es)
        if r:
            bad_part[part] += 1
        lines += ["%s: %s" % (name, e) for e in es]
    open(os.path.join(OUT, "report.txt"), "w").write("\n".join(lines) + "\n")
    print("%-20s %8s %8s %8s" % ("part", "errors", "files", "failing"))
    for p in sorted(set(files_part) | set(per_part)):
        print("%-20s %8d %8d %8d" % (p, per_part[p], files_part[p], bad_part[p]))
    print("%-20s %8d %8d %8d" % ("total", sum(per_part.values()), len(all_files), sum(bad_part.values())))
    print("(every error: %s)" % os.path.join(OUT, "report.txt"))
    want = arg("--part")
    if want:
        shown = [l for l in lines if part_of(l.split(":")[0]) == want]
        print("\n".join(shown[:int(arg("--max", "400"))]))
        print("(%d errors in part %s)" % (len(shown), want))


def importers(included, out):
    """Files of the set that import a class of a file out of it (they would fail the next round)."""
    gone = set()
    for f in out:
        pkg = re.search(r"^\s*package\s+([\w.]+)", open(os.path.join(SRC, f), encoding="utf-8", errors="replace").read(), re.M)
        if pkg:
            gone.add(pkg.group(1) + "." + os.path.splitext(os.path.basename(f))[0])
    result = set()
    while True:
        new = set()
        for f in included - result:
            text = open(os.path.join(SRC, f), encoding="utf-8", errors="replace").read()
            for imp in re.findall(r"^\s*import\s+(?:static\s+)?([\w.]+)", text, re.M):
                if imp in gone or imp.rsplit(".", 1)[0] in gone:
                    new.add(f)
                    break
        if not new:
            return result
        result |= new
        for f in new:
            pkg = re.search(r"^\s*package\s+([\w.]+)", open(os.path.join(SRC, f), encoding="utf-8", errors="replace").read(), re.M)
            if pkg:
                gone.add(pkg.group(1) + "." + os.path.splitext(os.path.basename(f))[0])


def lock():
    """At most two runs compile at once (memory): take one of two lock files."""
    import fcntl, time
    while True:
        for i in range(2):
            f = open("/tmp/xcz-errors.lock.%d" % i, "w")
            try:
                fcntl.flock(f, fcntl.LOCK_EX | fcntl.LOCK_NB)
                return f
            except OSError:
                f.close()
        time.sleep(3)


def main():
    kept = kept_out()
    files = [f for f in sources() if f not in kept]
    if "--link-tree" in sys.argv:
        out = left_out()
        link_tree([f for f in files if f not in out])  # files: kept-out ones already taken away
        return
    held = lock()
    if "-update" not in sys.argv:
        errs, _ = compile_set(files)
        report(errs, files)
        return
    included = set(files) - (left_out() if "--from-pom" in sys.argv else set())
    rounds = 0
    while True:
        rounds += 1
        errs, logs = compile_set(sorted(included))
        failing = {rel(p) for p in errs if rel(p)}
        outside = [p for p in errs if not rel(p)]
        print("round %d: %d files, %d failing" % (rounds, len(included), len(failing)), flush=True)
        if outside:
            print("errors outside src/main/java (stubs, R): fix these first")
            for p in outside:
                print(p, errs[p][:5])
            sys.exit(1)
        if not failing:
            break
        included -= failing
        included -= importers(included, set(files) - included)
    write_left_out(set(files) - included)
    print("compile set: %d of %d files; pom.xml left-out list rewritten" % (len(included), len(files)))
    # the tests that compile against that set (a test of a file still left out waits with it)
    tests = sorted(os.path.relpath(os.path.join(dp, f), TEST) for dp, _, fs in os.walk(TEST)
                   for f in fs if f.endswith(".java"))
    cp = [j for j in open(os.path.join(T, "classpath.txt")).read().strip().split(os.pathsep)] + libs()
    cp += [os.path.join(OUT, "kt"), os.path.join(OUT, "classes")]
    kept = set(tests)
    while kept:
        r = subprocess.run(["javac", "-d", os.path.join(OUT, "test-classes"), "-encoding", "UTF-8",
                            "-cp", os.pathsep.join(cp), "-sourcepath", os.path.join(ROOT, "none"), "-proc:none",
                            "-nowarn", "-Xmaxerrs", "100000", "-implicit:none"]
                           + [os.path.join(TEST, t) for t in sorted(kept)], capture_output=True, text=True, cwd=ROOT)
        bad = {os.path.relpath(p, os.path.realpath(TEST)) for p in parse(r.stdout + r.stderr)}
        if not bad:
            break
        kept -= bad
    write_left_out(set(tests) - kept, TSTART, TEND, "testExclude")
    print("tests: %d of %d compile; pom.xml test-left-out list rewritten" % (len(kept), len(tests)))


if __name__ == "__main__":
    main()
