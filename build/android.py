#!/usr/bin/env python3
"""The Android part of the Maven build (run by exec-maven-plugin in generate-sources).

Maven neither unpacks AARs nor links resources, so this step:
  1. puts each library AAR's classes (classes.jar and libs/*.jar) into target/classes, and the
     test-only AARs' classes into target/test-aar-classes;
  2. stages each AAR's res/ for Debian's aapt v1 (Android 10), rewriting what that aapt can't read;
  3. merges the libraries' components and permissions into the app's manifest;
  4. links src/main/res with all library res into target/resources.ap_, writing R for
     com.belretix.mobile, and one R per library package from the library's R.txt.

Usage: android.py <basedir> <framework-res.apk>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1])
FRAMEWORK = sys.argv[2]
TARGET = os.path.join(BASE, 'target')
APP_PACKAGE = 'com.belretix.mobile'
# Hand-written in src/main/java; its ids and dimens are pinned by res/values/public.xml.
HAND_WRITTEN_R = {'androidx.recyclerview'}
# API 31+ system colours and attributes that the API 29 framework lacks.
SKIPPED_RES_DIRS = re.compile(r'^(color|values)-v(31|34)$')
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'


def aar_name(path):
    return os.path.splitext(os.path.basename(path))[0]


def extract_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with z.open(entry) as jar, zipfile.ZipFile(jar) as classes:
                    for name in classes.namelist():
                        if name.endswith('module-info.class') or name.startswith('META-INF/versions/'):
                            continue
                        if name.startswith('META-INF/services/') and not name.endswith('/'):
                            # several libraries name providers of one service: the lists add up
                            merge_service_list(classes.read(name).decode('utf-8'), os.path.join(dest, name))
                        elif not name.endswith('/'):
                            classes.extract(name, dest)


def merge_service_list(providers, path):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    have = open(path, encoding='utf-8').read().split('\n') if os.path.exists(path) else []
    lines = have + [line for line in providers.split('\n') if line.strip() and line not in have]
    with open(path, 'w', encoding='utf-8') as f:
        f.write('\n'.join(line for line in lines if line.strip()) + '\n')


def expand_macros(text, macros):
    for _ in range(5):
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    return text


def fix_values(text, macros):
    """Rewrites the values XML forms that aapt v1 doesn't know."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
    text = expand_macros(text, macros)
    # android: attributes referenced inside a styleable take no format
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
    # a fraction is no dimen for aapt v1
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    # android:lStar (API 31) is not in the framework: a local attribute stands in
    text = text.replace('name="android:lStar"', 'name="lStar"').replace('android:lStar=', 'lStar=')
    return text


def stage_res(aar, dest, macros):
    """Copies the AAR's res to dest/res with fixups. Gives the package, R.txt and the ids it makes."""
    ids = set()
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        manifest = z.read('AndroidManifest.xml').decode('utf-8') if 'AndroidManifest.xml' in names else ''
        package = re.search(r'package="([^"]+)"', manifest)
        rtxt = z.read('R.txt').decode('utf-8') if 'R.txt' in names else ''
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        for n in res:
            if SKIPPED_RES_DIRS.match(n.split('/')[1]):
                continue
            data = z.read(n)
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if n.endswith('.xml'):
                text = data.decode('utf-8')
                if n.split('/')[1].startswith('values'):
                    text = fix_values(text, macros)
                else:
                    text = expand_macros(text, macros)
                    ids.update(re.findall(r'@\+id/([\w.]+)', text))
                    text = text.replace('android:lStar=', 'lStar=')
                data = text.encode('utf-8')
            with open(out, 'wb') as f:
                f.write(data)
    return (package.group(1) if package else None), rtxt, manifest, ids


def collect_macros(aars):
    macros = {}
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n.startswith('res/values') and n.endswith('.xml'):
                    for name, value in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', z.read(n).decode('utf-8'), re.S):
                        macros[name] = value.strip()
    return macros


def merge_manifest(app_manifest, library_manifests, out):
    """Adds the libraries' uses-permission lines and application components to the app's manifest."""
    with open(app_manifest, encoding='utf-8') as f:
        text = f.read()
    permissions, components = [], []
    for manifest in library_manifests:
        manifest = manifest.replace('${applicationId}', APP_PACKAGE)
        permissions += re.findall(r'<uses-permission\b[^>]*?/>', manifest, re.S)
        application = re.search(r'<application[^>]*?>(.*?)</application>', manifest, re.S)
        if application:
            components += [m.group(0) for m in re.finditer(
                r'<(activity|service|provider|receiver)\b(?:[^>]*?/>|.*?</\1>)', application.group(1), re.S)]
    have = set(re.findall(r'android:name="([^"]+)"', text))
    permissions = [p for p in dict.fromkeys(permissions) if re.search(r'android:name="([^"]+)"', p).group(1) not in have]
    added = {}
    for c in components:
        c = re.sub(r'\s+tools:\w+="[^"]*"', '', c)
        name = re.search(r'android:name="([^"]+)"', c).group(1)
        if name in added and '</provider>' in c:
            # one androidx.startup provider takes every library's initializers
            inner = re.search(r'>(.*)</provider>', c, re.S).group(1)
            added[name] = added[name].replace('</provider>', inner + '</provider>')
        elif name not in have and name not in added:
            added[name] = c
    added = list(added.values())
    text = text.replace('<application', '\n    '.join(permissions) + '\n\n    <application', 1)
    text = text.replace('</application>', '\n        '.join(added) + '\n    </application>', 1)
    with open(out, 'w', encoding='utf-8') as f:
        f.write(text)


def read_symbols(path):
    """Parses an R.txt: (kind, type, name) -> value."""
    symbols = {}
    with open(path, encoding='utf-8') as f:
        for line in f:
            parts = line.strip().split(' ', 3)
            if len(parts) == 4:
                symbols[(parts[0], parts[1], parts[2])] = parts[3]
    return symbols


def write_library_r(package, rtxt, linked, gen):
    by_type = {}
    for line in rtxt.splitlines():
        parts = line.strip().split(' ', 3)
        if len(parts) < 3:
            continue
        key = (parts[0], parts[1], parts[2].replace('android_lStar', 'lStar'))
        if key in linked:
            by_type.setdefault(parts[1], {})[parts[2]] = (parts[0], linked[key])
    out = ['package %s;' % package, '', 'public final class R {']
    for rtype in sorted(by_type):
        out.append('    public static final class %s {' % rtype)
        for name, (kind, value) in sorted(by_type[rtype].items()):
            if kind == 'int[]':
                out.append('        public static int[] %s = %s;' % (name, value))
            else:
                out.append('        public static int %s = %s;' % (name, value))
        out.append('    }')
    out.append('}')
    path = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write('\n'.join(out) + '\n')


def main():
    main_aars = sorted(glob.glob(os.path.join(TARGET, 'aars', 'main', '*.aar')))
    all_aars = sorted(glob.glob(os.path.join(TARGET, 'aars', 'all', '*.aar')))
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in all_aars if os.path.basename(a) not in main_names]

    classes = os.path.join(TARGET, 'classes')
    for aar in main_aars:
        extract_classes(aar, classes)
    for aar in test_aars:
        extract_classes(aar, os.path.join(TARGET, 'test-aar-classes'))

    staged = os.path.join(TARGET, 'aar-res')
    shutil.rmtree(staged, ignore_errors=True)
    macros = collect_macros(main_aars)
    libraries, res_dirs, library_ids = [], [], set()
    for aar in main_aars:
        dest = os.path.join(staged, aar_name(aar))
        package, rtxt, manifest, ids = stage_res(aar, dest, macros)
        library_ids |= ids
        if os.path.isdir(os.path.join(dest, 'res')):
            res_dirs.append(os.path.join(dest, 'res'))
        libraries.append((package, rtxt, manifest))

    # Library layouts name ids forward (@id before its @+id): declare them all first.
    ids_dir = os.path.join(staged, '_ids', 'res', 'values')
    os.makedirs(ids_dir)
    with open(os.path.join(ids_dir, 'ids.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join('    <item type="id" name="%s"/>\n' % i for i in sorted(library_ids)))
    with open(os.path.join(ids_dir, 'attrs.xml'), 'w') as f:
        f.write('<resources>\n    <attr name="lStar" format="float"/>\n</resources>\n')
    res_dirs.append(os.path.join(staged, '_ids', 'res'))

    manifest = os.path.join(TARGET, 'AndroidManifest.xml')
    merge_manifest(os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml'), [m for _, _, m in libraries], manifest)

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    assets = os.path.join(BASE, 'src', 'main', 'assets')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', os.path.join(TARGET, 'resources.ap_'),
               '--output-text-symbols', TARGET, '-S', os.path.join(BASE, 'src', 'main', 'res')]
    # the library stand-ins' own resources (stubs/)
    stub_res = os.path.join(BASE, 'stubs', 'res')
    if os.path.isdir(stub_res):
        command += ['-S', stub_res]
    for res in res_dirs:
        command += ['-S', res]
    if os.path.isdir(assets):
        command += ['-A', assets]
    result = subprocess.run(command, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')

    linked = read_symbols(os.path.join(TARGET, 'R.txt'))
    rtxts = {}
    for package, rtxt, _ in libraries:
        if package and package not in HAND_WRITTEN_R and package != APP_PACKAGE and rtxt:
            rtxts[package] = rtxts.get(package, '') + '\n' + rtxt
    for package, rtxt in rtxts.items():
        write_library_r(package, rtxt, linked, gen)


if __name__ == '__main__':
    main()
