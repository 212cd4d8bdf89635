#!/usr/bin/env python3
"""The Android part of the build, run by Maven in generate-sources.

Unpacks each AAR that copy-dependencies put in target/aars: its classes go into target/classes
(on every class path), its resources are fixed up for Debian's aapt (v1). aapt then links the
app's resources against the Android 10 framework, writes com.belvenex.vpnfree.R and
resources.ap_, and each library gets an R class holding its own symbols with the app's ids.
Last, Robolectric's test config points at the manifest and the resource apk.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1])
PACKAGE = 'com.belvenex.vpnfree'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID = os.path.join(TARGET, 'android')
CLASSES = os.path.join(TARGET, 'classes')
R_SOURCES = os.path.join(TARGET, 'generated-sources', 'r')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')


def unpack(aar):
    """Unzips one AAR; returns (its package, its R.txt path or None, its res dir or None)."""
    out = os.path.join(ANDROID, 'aar', os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if not name.endswith('module-info.class') and not name.startswith('META-INF/'):
                        z.extract(name, CLASSES)
    with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    r_txt = os.path.join(out, 'R.txt')
    res = os.path.join(out, 'res')
    return package, r_txt if os.path.exists(r_txt) else None, res if os.path.isdir(res) else None


def fix_values(res):
    """The rewrites aapt v1 needs in a library's values files."""
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        fixed = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', fixed)
        fixed = re.sub(r'<attr format="[^"]*"\s+(name="android:)', r'<attr \1', fixed)
        if fixed != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(fixed)


def declare_ids(res_dirs):
    """Declares each id that is referenced as @id/x, since aapt rejects a forward reference."""
    ids = set()
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, '*', '*.xml')):
            with open(path, encoding='utf-8', errors='replace') as f:
                ids.update(re.findall(r'"@id/([A-Za-z0-9_.]+)"', f.read()))
    values = os.path.join(ANDROID, 'ids', 'values')
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<resources>\n')
        f.writelines('  <item type="id" name="%s"/>\n' % i for i in sorted(ids))
        f.write('</resources>\n')
    return os.path.dirname(values)


def write_library_r(package, r_txts, app_symbols):
    """One R class for a library's package: its own symbols, with the values aapt gave them."""
    classes = {}
    for r_txt in r_txts:
        with open(r_txt, encoding='utf-8') as f:
            for line in f:
                parts = line.split(' ', 3)
                if len(parts) == 4 and (parts[1], parts[2]) in app_symbols:
                    fields = classes.setdefault(parts[1], {})
                    fields[parts[2]] = app_symbols[(parts[1], parts[2])]
    out = os.path.join(R_SOURCES, *package.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w', encoding='utf-8') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for kind, fields in sorted(classes.items()):
            f.write('  public static final class %s {\n' % kind)
            for java_type, name, value in fields.values():
                f.write('    public static %s %s = %s;\n' % (java_type, name, value))
            f.write('  }\n')
        f.write('}\n')


def main():
    shutil.rmtree(os.path.join(ANDROID, 'aar'), ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(R_SOURCES, exist_ok=True)
    libraries = {}
    res_dirs = [os.path.join(ROOT, 'src', 'main', 'res')]
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar'))):
        package, r_txt, res = unpack(aar)
        if res:
            fix_values(res)
            res_dirs.append(res)
        if r_txt and package != PACKAGE:
            libraries.setdefault(package, []).append(r_txt)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', MANIFEST]
    for res in res_dirs + [declare_ids(res_dirs)]:
        command += ['-S', res]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    command += ['-I', FRAMEWORK,
                '--custom-package', PACKAGE, '-J', R_SOURCES, '--output-text-symbols', ANDROID,
                '-F', os.path.join(ANDROID, 'resources.ap_')]
    subprocess.run(command, check=True)

    app_symbols = {}
    with open(os.path.join(ANDROID, 'R.txt'), encoding='utf-8') as f:
        for line in f:
            java_type, kind, name, value = line.rstrip('\n').split(' ', 3)
            app_symbols[(kind, name)] = (java_type, name, value)
    for package, r_txts in libraries.items():
        write_library_r(package, r_txts, app_symbols)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_resource_apk=%s\n' % os.path.join(ANDROID, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % PACKAGE)


if __name__ == '__main__':
    main()
