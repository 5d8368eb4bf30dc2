#!/usr/bin/env python3
"""Packages src/main/res with the unpacked AARs' res/ through Debian's aapt 1 into target/resources.ap_, the
resources apk that Robolectric reads, and puts the AARs' classes on the class path.

Run by Maven (generate-sources); target/aars.txt lists the AAR files, which are unpacked into target/aar/<artifact>/.
- public.xml pins each resource that src/main/res defines to the id that the first commit's R.java gives it;
  aapt's own R for the app package is dropped, the library R classes (--extra-packages) are kept.
- aapt 1 can't read some AAR res as AGP writes it: <id> tags, a format on android: attrs, @id before its @+id,
  -v30+ folders and android:lStar (API 31) are rewritten; ColorStateListItem_android_lStar is put back into the
  generated R classes, as androidx.core reads it.
- aapt 1 wants attr to be the first type (0x01), R.java has it at 0x04: attrs are pinned at 0x7f01 and the two
  type ids are swapped afterwards in resources.arsc, in the compiled XML files and in the generated R classes.
- classes.jar (and libs/*.jar) of each AAR go into target/classes, but for the classes that stubs/ replaces.
"""
import os, re, shutil, struct, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.environ.get('TARGET', os.path.join(ROOT, 'target'))
AAR = os.path.join(TARGET, 'aar')
RES = os.path.join(ROOT, 'src/main/res')
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
R_JAVA = os.path.join(ROOT, 'src/main/java/cz/belralix/turistickeznamky/R.java')
GEN = os.path.join(TARGET, 'generated-sources/aapt')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
LSTAR = 0x01010647
ATTR_TYPE, R_ATTR_TYPE = 0x01, 0x04
APP_PACKAGE = 'cz.belralix.turistickeznamky'


def aar_dirs():
    dirs = []
    for aar in sorted(open(os.path.join(TARGET, 'aars.txt')).read().strip().split(os.pathsep)):
        d = os.path.join(AAR, os.path.basename(aar)[:-4])
        if not os.path.isdir(d):
            with zipfile.ZipFile(aar) as z:
                z.extractall(d)
        dirs.append(d)
    return dirs


def api_level(folder):
    m = re.search(r'-v(\d+)$', folder)
    return int(m.group(1)) if m else 0


def rewrite_res(src, dst):
    """Copies one AAR's res/ to dst in a form that aapt 1 reads."""
    ids_used, ids_declared = set(), set()
    for folder in sorted(os.listdir(src)):
        if api_level(folder) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dst, folder, name)
            if not name.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr\s+(format="[^"]*"\s+)?name="(android:[^"]+)"(\s+format="[^"]*")?\s*/>',
                          r'<attr name="\2"/>', text)
            text = re.sub(r'<attr name="android:lStar"/>\s*', '', text)
            text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
            ids_declared.update(a or b for a, b in
                                re.findall(r'<item\s+(?:type="id"\s+name="([\w.]+)"|name="([\w.]+)"\s+type="id")', text))
            ids_used.update(re.findall(r'@id/([\w.]+)', text))
            open(out, 'w', encoding='utf-8').write(text)
    missing = sorted(ids_used - ids_declared)
    if missing:
        os.makedirs(os.path.join(dst, 'values'), exist_ok=True)
        with open(os.path.join(dst, 'values', 'zz_declared_ids.xml'), 'w') as f:
            f.write('<resources>\n' + ''.join('  <item type="id" name="%s"/>\n' % i for i in missing) + '</resources>\n')


def r_java_ids():
    ids, current = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            current = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m and current != 'styleable':
            ids[(current, m.group(1))] = int(m.group(2), 0)
    return ids


VALUE_TAGS = {'string': 'string', 'plurals': 'plurals', 'string-array': 'array', 'integer-array': 'array',
              'array': 'array', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool', 'integer': 'integer',
              'style': 'style', 'attr': 'attr', 'fraction': 'fraction'}


def defined_resources():
    """(type, name) of every resource that src/main/res defines."""
    found = set()
    for folder in os.listdir(RES):
        kind = folder.split('-')[0]
        for name in os.listdir(os.path.join(RES, folder)):
            path = os.path.join(RES, folder, name)
            text = open(path, encoding='utf-8', errors='replace').read() if name.endswith('.xml') else ''
            if kind == 'values':
                for tag, n in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                    if tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[tag], n))
                for t, n in re.findall(r'<item\s[^>]*?type="(\w+)"[^>]*?name="([^"]+)"', text):
                    found.add((t, n))
                for n, t in re.findall(r'<item\s[^>]*?name="([^"]+)"[^>]*?type="(\w+)"', text):
                    found.add((t, n))
            else:
                found.add((kind, name.split('.')[0]))
            found.update(('id', n) for n in re.findall(r'@\+id/([\w.]+)', text))
    return {(t, n) for t, n in found if not n.startswith('android:')}


def write_public_xml(dst):
    ids = r_java_ids()
    lines = []
    for t, n in sorted(defined_resources()):
        key = (t, n.replace('.', '_'))
        if key in ids:
            value = ids[key]
            if t == 'attr':
                value = swapped(value)
            if t == 'id':
                lines.append('  <item type="id" name="%s"/>\n' % n)
            lines.append('  <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, value))
    os.makedirs(os.path.join(dst, 'values'), exist_ok=True)
    with open(os.path.join(dst, 'values', 'public.xml'), 'w') as f:
        f.write('<resources>\n' + ''.join(lines) + '</resources>\n')


def swapped(ref):
    """The resource id with the attr type and R.java's attr type exchanged."""
    if ref >> 24 != 0x7f:
        return ref
    t = (ref >> 16) & 0xff
    t = R_ATTR_TYPE if t == ATTR_TYPE else ATTR_TYPE if t == R_ATTR_TYPE else t
    return (ref & 0xff00ffff) | (t << 16)


REFERENCE_TYPES = (0x01, 0x02, 0x07, 0x08)   # Res_value: reference, attribute, dynamic reference/attribute


def swap_value(buf, at):
    """Res_value at offset at: size u16, res0 u8, dataType u8, data u32."""
    if buf[at + 3] in REFERENCE_TYPES:
        struct.pack_into('<I', buf, at + 4, swapped(struct.unpack_from('<I', buf, at + 4)[0]))


def swap_arsc(buf):
    table_header = struct.unpack_from('<HHI', buf, 0)[1]
    at = table_header
    while at < len(buf):
        ctype, hsize, size = struct.unpack_from('<HHI', buf, at)
        if ctype == 0x0200:
            swap_package(buf, at, hsize, size)
        at += size


def swap_package(buf, start, hsize, size):
    type_strings = struct.unpack_from('<I', buf, start + 8 + 4 + 256)[0]
    pool = start + type_strings
    pool_hsize = struct.unpack_from('<H', buf, pool + 2)[0]
    count = struct.unpack_from('<I', buf, pool + 8)[0]
    if count >= R_ATTR_TYPE:   # type names follow their ids
        a, b = pool + pool_hsize + 4 * (ATTR_TYPE - 1), pool + pool_hsize + 4 * (R_ATTR_TYPE - 1)
        buf[a:a + 4], buf[b:b + 4] = bytes(buf[b:b + 4]), bytes(buf[a:a + 4])
    at = start + hsize
    while at < start + size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, at)
        if ctype in (0x0201, 0x0202):
            t = buf[at + 8]
            buf[at + 8] = R_ATTR_TYPE if t == ATTR_TYPE else ATTR_TYPE if t == R_ATTR_TYPE else t
        if ctype == 0x0201:
            entry_count, entries_start = struct.unpack_from('<II', buf, at + 12)
            for i in range(entry_count):
                offset = struct.unpack_from('<I', buf, at + chsize + 4 * i)[0]
                if offset == 0xffffffff:
                    continue
                e = at + entries_start + offset
                esize, flags = struct.unpack_from('<HH', buf, e)
                if flags & 0x0001:   # a bag: parent, count, then name + Res_value pairs
                    parent, n = struct.unpack_from('<II', buf, e + 8)
                    struct.pack_into('<I', buf, e + 8, swapped(parent))
                    m = e + esize
                    for _ in range(n):
                        struct.pack_into('<I', buf, m, swapped(struct.unpack_from('<I', buf, m)[0]))
                        swap_value(buf, m + 4)
                        m += 12
                else:
                    swap_value(buf, e + esize)
        at += csize


def swap_xml(buf):
    at = struct.unpack_from('<H', buf, 2)[0]
    while at < len(buf):
        ctype, hsize, size = struct.unpack_from('<HHI', buf, at)
        if ctype == 0x0180:   # resource map of the attribute names
            for i in range(at + hsize, at + size, 4):
                struct.pack_into('<I', buf, i, swapped(struct.unpack_from('<I', buf, i)[0]))
        elif ctype == 0x0102:   # start element: attrExt after the node header, then the attributes
            ext = at + hsize
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(attr_count):
                swap_value(buf, ext + attr_start + i * attr_size + 12)
        at += size


def swap_attr_type(apk):
    """Moves the attrs from type 0x01, where aapt 1 puts them, to R.java's type, in the apk and the R classes."""
    out = apk + '.tmp'
    with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(out, 'w') as zout:
        for info in zin.infolist():
            data = bytearray(zin.read(info))
            if info.filename == 'resources.arsc':
                swap_arsc(data)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                swap_xml(data)
            zout.writestr(info, bytes(data))
    os.replace(out, apk)
    for d, _, files in os.walk(GEN):
        for f in files:
            path = os.path.join(d, f)
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'0x7f0([14])([0-9a-fA-F]{4})', lambda m: '0x7f0%d%s' % (5 - int(m.group(1)), m.group(2)), text)
            open(path, 'w', encoding='utf-8').write(text)


def put_back_lstar(path):
    """Adds android:lStar to ColorStateListItem in a generated R.java, with the indexes after it shifted."""
    text = open(path, encoding='utf-8').read()
    m = re.search(r'(public static (?:final )?int\[\] ColorStateListItem = \{)([^}]*)\}', text)
    if not m or ('ColorStateListItem_android_lStar' in text):
        return
    values = [int(v, 0) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    at = sorted(values + [LSTAR]).index(LSTAR)
    values.insert(at, LSTAR)
    text = text[:m.start()] + m.group(1) + ', '.join('0x%08x' % v for v in values) + '\n        }' + text[m.end():]

    def shift(mm):
        index = int(mm.group(2))
        return '%s%d;' % (mm.group(1), index + 1 if index >= at else index)
    text = re.sub(r'(public static (?:final )?int ColorStateListItem_\w+ *= *)(\d+);', shift, text)
    text = text.replace('public static int ColorStateListItem_alpha',
                        'public static int ColorStateListItem_android_lStar=%d;\n        public static int ColorStateListItem_alpha' % at, 1)
    open(path, 'w', encoding='utf-8').write(text)


def stub_classes():
    stubs = os.path.join(ROOT, 'stubs')
    names = set()
    for d, _, files in os.walk(stubs):
        for f in files:
            if f.endswith('.java'):
                names.add(os.path.relpath(os.path.join(d, f[:-5]), stubs))
    return names


def unpack_classes(dirs):
    out = os.path.join(TARGET, 'classes')
    replaced = stub_classes()
    for d in dirs:
        jars = [os.path.join(d, 'classes.jar')]
        libs = os.path.join(d, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for jar in filter(os.path.exists, jars):
            with zipfile.ZipFile(jar) as z:
                for e in z.namelist():
                    if not e.endswith('.class'):
                        continue
                    if e[:-6].split('$')[0] in replaced:
                        continue
                    z.extract(e, out)


def main():
    dirs = aar_dirs()
    shutil.rmtree(os.path.join(TARGET, 'aar-res'), ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    public = os.path.join(TARGET, 'aar-res', '_public')
    write_public_xml(public)
    res_args, packages = ['-S', RES, '-S', public], []
    for d in dirs:
        res = os.path.join(d, 'res')
        if os.path.isdir(res) and os.listdir(res):
            dst = os.path.join(TARGET, 'aar-res', os.path.basename(d))
            rewrite_res(res, dst)
            res_args += ['-S', dst]
        manifest = os.path.join(d, 'AndroidManifest.xml')
        if os.path.exists(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
            if m and m.group(1) not in packages:
                packages.append(m.group(1))
    apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-I', FRAMEWORK,
           '-M', MANIFEST, *res_args, '-J', GEN, '-F', apk, '--extra-packages', ':'.join(packages)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')
    os.remove(os.path.join(GEN, *APP_PACKAGE.split('.'), 'R.java'))
    swap_attr_type(apk)
    for d, _, files in os.walk(GEN):
        for f in files:
            put_back_lstar(os.path.join(d, f))
    unpack_classes(dirs)

    props = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(props), exist_ok=True)
    with open(props, 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=%s\n' % (MANIFEST, apk, os.path.join(ROOT, 'src/main/assets'), APP_PACKAGE))
    jars = open(os.path.join(TARGET, 'jars-classpath.txt')).read().strip()
    with open(os.path.join(TARGET, 'classpath.txt'), 'w') as f:
        f.write(os.path.join(TARGET, 'classes') + os.pathsep + jars + '\n')


if __name__ == '__main__':
    main()
