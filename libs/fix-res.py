"""Rewrites library res that Debian's old aapt can't read: <id> tags, <macro>s (their uses take the
macro's value), folders for API 30+ and navigation graphs, framework attributes given a format or newer
than the framework that aapt links against (left out of XML files, renamed in styleables), forward @id
references, fraction dimens. Usage: fix-res.py <folder holding each AAR's res folder>."""
import os, re, shutil, subprocess, sys

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
known = set(re.findall(r'android:attr/(\w+)', dump))
ANY = 'reference|string|color|dimension|boolean|integer|float|fraction'


def styleable_attr(match):
    """A framework attribute newer than aapt's framework becomes a local one named android_X, so that
    the library's R still holds the field Styleable_android_X that its code reads."""
    return match.group(0) if match.group(1) in known else f'<attr name="android_{match.group(1)}" format="{ANY}"/>'


for aar in os.listdir(sys.argv[1]):
    res = os.path.join(sys.argv[1], aar)
    for folder in os.listdir(res):
        if re.search(r'-v(3\d|[4-9]\d)\b', folder) or folder.startswith('navigation'):
            shutil.rmtree(os.path.join(res, folder))
    xml_files = [os.path.join(folder, name) for folder, _, files in os.walk(res) for name in files if name.endswith('.xml')]
    macros = {}
    for path in xml_files:
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding='utf-8').read()))
    for path in xml_files:
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        if not os.path.basename(os.path.dirname(path)).startswith('values'):
            new = new.replace('"@id/', '"@+id/')
            new = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else '', new)
        else:
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', new)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
            new = re.sub(r'<attr name="android:(\w+)"\s*/>', styleable_attr, new)
            new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)
