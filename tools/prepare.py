#!/usr/bin/env python3
"""Build step before the compilers (run by Maven in generate-sources).

1. Copies src/main/java into target/generated-sources/src, less the files named in tools/excluded.txt
   (the files that do not compile yet; both compilers read the copy).
2. Unpacks the AARs that maven-dependency-plugin copied to target/aars: their jars into target/classes,
   their res into target/aar/<name>/res, rewritten where Debian's aapt (v1) can't read them.
3. Runs aapt: R classes for the app and every library package, and target/resources.apk.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
GEN = os.path.join(TARGET, 'generated-sources')
CLASSES = os.path.join(TARGET, 'classes')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.evrivel.realityscan'


def sync_sources():
    src = os.path.join(BASE, 'src/main/java')
    out = os.path.join(GEN, 'src')
    with open(os.path.join(BASE, 'tools/excluded.txt')) as f:
        excluded = {l.strip() for l in f if l.strip() and not l.startswith('#')}
    wanted = set()
    for root, _, files in os.walk(src):
        for name in files:
            rel = os.path.relpath(os.path.join(root, name), src)
            if rel in excluded:
                continue
            wanted.add(rel)
            dst = os.path.join(out, rel)
            if not os.path.exists(dst) or os.path.getmtime(dst) != os.path.getmtime(os.path.join(src, rel)):
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copy2(os.path.join(src, rel), dst)
    for root, _, files in os.walk(out):
        for name in files:
            if os.path.relpath(os.path.join(root, name), out) not in wanted:
                os.remove(os.path.join(root, name))


def fix_values(text, macros):
    text = re.sub(r'<macro name="[^"]*">[^<]*</macro>\s*', '', text)
    text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'<id name="([^"]*)">[^<]*</id>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'<attr (?:format="[^"]*" )?name="(android:[^"]*)"(?: format="[^"]*")?\s*/>', r'<attr name="\1"/>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = re.sub(r'<dimen name="([^"]*)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)


def fix_other(text, macros):
    text = re.sub(r'(["\s>])@id/', r'\1@+id/', text)
    text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
    return re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)


def unpack_aars():
    """Returns [(res folder, package)] for every AAR."""
    stamp = os.path.join(TARGET, 'aar', '.done')
    with open(os.path.join(TARGET, 'classpath.txt')) as f:
        current = {os.path.basename(p) for p in f.read().split(os.pathsep)}
    aars = sorted(a for a in glob.glob(os.path.join(TARGET, 'aars', '*', '*.aar')) if os.path.basename(a) in current)
    libs = []
    names = '\n'.join(os.path.basename(a) for a in aars)
    fresh = not os.path.exists(stamp) or open(stamp).read() != names
    if fresh:
        shutil.rmtree(os.path.join(TARGET, 'aar'), ignore_errors=True)
        shutil.rmtree(CLASSES, ignore_errors=True)
        os.makedirs(CLASSES)
    for aar in aars:
        name = os.path.basename(os.path.dirname(aar))
        out = os.path.join(TARGET, 'aar', name)
        if fresh:
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(CLASSES, [n for n in z.namelist()
                                               if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
        with open(os.path.join(out, 'AndroidManifest.xml')) as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        libs.append((out, package))
    if fresh:
        macros = {}
        for out, _ in libs:
            for values in glob.glob(os.path.join(out, 'res', 'values*', '*.xml')):
                with open(values) as f:
                    macros.update(re.findall(r'<macro name="([^"]*)">([^<]*)</macro>', f.read()))
        for out, _ in libs:
            res, fixed = os.path.join(out, 'res'), os.path.join(out, 'res-fixed')
            for folder in glob.glob(os.path.join(res, '*')):
                v = re.search(r'-v(\d+)', os.path.basename(folder))
                if v and int(v.group(1)) >= 30:
                    continue
                dst = os.path.join(fixed, os.path.basename(folder))
                os.makedirs(dst, exist_ok=True)
                for file in os.listdir(folder):
                    path = os.path.join(folder, file)
                    if not file.endswith('.xml'):
                        shutil.copy(path, dst)
                        continue
                    with open(path, encoding='utf-8') as f:
                        text = f.read()
                    if os.path.basename(folder).startswith('values'):
                        text = fix_values(text, macros)
                    else:
                        text = fix_other(text, macros)
                    with open(os.path.join(dst, file), 'w', encoding='utf-8') as f:
                        f.write(text)
        with open(stamp, 'w') as f:
            f.write(names)
    return [(os.path.join(out, 'res-fixed'), p) for out, p in libs]


def run_aapt(libs):
    r = os.path.join(GEN, 'r')
    shutil.rmtree(r, ignore_errors=True)
    os.makedirs(r)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(BASE, 'src/main/AndroidManifest.xml'),
           '-I', FRAMEWORK, '-J', r, '-F', os.path.join(TARGET, 'resources.apk'),
           '-S', os.path.join(BASE, 'src/main/res')]
    for res, _ in libs:
        if os.path.isdir(res):
            cmd += ['-S', res]
    assets = os.path.join(BASE, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)
    write_library_r(r, libs)


def write_library_r(r, libs):
    """An R class for each library package, holding the symbols of its R.txt with the app's values."""
    values, kind = {}, None
    with open(os.path.join(r, *PACKAGE.split('.'), 'R.java')) as f:
        text = re.sub(r'/\*.*?\*/', '', f.read(), flags=re.S)
    for m in re.finditer(r'class (\w+) \{|int(\[\])? (\w+)\s*=\s*(\{[^}]*\}|[^;]+);', text):
        if m.group(1):
            kind = m.group(1)
        else:
            values[(kind, m.group(3))] = ' '.join(m.group(4).split())
    for res, package in libs:
        txt = os.path.join(os.path.dirname(res), 'R.txt')
        if package == PACKAGE or not os.path.exists(txt):
            continue
        classes = {}
        with open(txt) as f:
            for line in f:
                parts = line.split()
                if len(parts) >= 3 and (parts[1], parts[2]) in values:
                    classes.setdefault(parts[1], []).append('        public static final %s %s = %s;' % (
                        parts[0], parts[2], values[(parts[1], parts[2])]))
        out = os.path.join(r, *package.split('.'))
        os.makedirs(out, exist_ok=True)
        with open(os.path.join(out, 'R.java'), 'w') as f:
            f.write('package %s;\n\npublic final class R {\n' % package)
            for kind, lines in classes.items():
                f.write('    public static final class %s {\n%s\n    }\n' % (kind, '\n'.join(lines)))
            f.write('}\n')


def write_test_config():
    out = os.path.join(CLASSES, 'com', 'android', 'tools')
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (
            os.path.join(BASE, 'src/main/AndroidManifest.xml'), os.path.join(TARGET, 'resources.apk'), PACKAGE))


if __name__ == '__main__':
    os.makedirs(CLASSES, exist_ok=True)
    sync_sources()
    run_aapt(unpack_aars())
    write_test_config()
