#!/usr/bin/env python3
"""Rewrite a res/ folder in place so that Debian's aapt v1 links it against framework-res.apk (API 29).

usage: normalize-res.py RES_DIR FW_NAMES MAX_API
  FW_NAMES: the framework's public resources, "type/name" one a line; MAX_API: its API level.
  <id name="x"/>                         -> <item type="id" name="x"/>
  <dimen name="x">30%</dimen>            -> <item type="dimen" format="fraction" name="x">30%</item>
  <macro name="m">V</macro>, @macro/m    -> V
  in a declare-styleable: format= on an android: attr dropped; a repeated <attr/> dropped; <attr name="android:X"/>
    with X not in the framework -> a local stand-in <attr name="android_X"/>, which keeps the R.styleable.*_android_X
    field that library code reads (core's ColorStateListInflaterCompat: ColorStateListItem_android_lStar)
  <aapt:attr name="A">inline</aapt:attr> -> own file <type>/<file>__inlineN.xml, A="@<type>/<file>__inlineN"
  ="@id/x" outside values/               -> ="@+id/x"  (aapt v1 rejects forward id references)
  res/navigation*/, @navigation/x        -> res/xml*/, @xml/x  (aapt v1 has no navigation type: code says R.xml.x)
  res/*-vNN/ with NN > MAX_API           -> dropped
  an android:X="v" attribute or <item name="android:X">v</item> where X, or an @android:T/N or ?android:attr/N in v,
    is not in the framework              -> dropped
"""
import os, re, shutil, sys

RES, FW, MAX_API = sys.argv[1], set(open(sys.argv[2]).read().split()), int(sys.argv[3])
REF = re.compile(r'[@?]android:(?:(\w+)/)?([\w.]+)')  # @android:color/x, ?android:attr/x, ?android:x
macros = {}


def lacks(name, value):  # does attribute/item `name` or its value need a framework resource API 29 lacks?
    return (name.startswith('android:') and 'attr/' + name[8:] not in FW
            or any(f'{kind or "attr"}/{n}' not in FW for kind, n in REF.findall(value)))


def fix_values(text):
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[\d.]+%p?)\s*</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
    for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', text, re.S):
        macros[m.group(1)] = m.group(2).strip()
    text = re.sub(r'\s*<macro\s+name="[^"]+"\s*>.*?</macro>', '', text, flags=re.S)

    def styleable(m):
        seen = set()

        def attr(a):
            tag, name = a.group(0), re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name.startswith('android:'):
                tag = re.sub(r'\s+format="[^"]*"', '', tag)
                if 'attr/' + name[8:] not in FW and tag.endswith('/>'):
                    tag = (f'<attr name="android_{name[8:]}" '
                           'format="reference|string|color|dimension|boolean|integer|float"/>')
            if name in seen and tag.endswith('/>'):
                return ''
            seen.add(name)
            return tag
        return re.sub(r'<attr\b[^>]*?/>|<attr\b[^>]*?>', attr, m.group(0))
    text = re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, text, flags=re.S)
    return re.sub(r'\s*<item\b([^>]*)>([^<]*)</item>', lambda m: '' if lacks(
        (re.findall(r'\bname="([^"]*)"', m.group(1)) or [''])[0], m.group(2)) else m.group(0), text)


def extract_inline(text, path):  # aapt2's inline <aapt:attr name="A"> child -> a file of its own, innermost first
    folder, base = os.path.basename(os.path.dirname(path)), os.path.splitext(os.path.basename(path))[0]
    pat = re.compile(r'<aapt:attr\s+name="([^"]+)"\s*>((?:(?!<aapt:attr).)*?)</aapt:attr>', re.S)
    n = 0
    while m := pat.search(text):
        name, inner = f'{base}__inline{n}', m.group(2).strip()  # aapt2's $base__N is not a valid name for aapt v1
        n += 1
        if 'xmlns:android' not in inner.split('>', 1)[0]:
            inner = re.sub(r'^(<[\w:.-]+)', r'\1 xmlns:android="http://schemas.android.com/apk/res/android"', inner)
        with open(os.path.join(RES, folder, name + '.xml'), 'w', encoding='utf-8') as f:
            f.write('<?xml version="1.0" encoding="utf-8"?>\n' + inner + '\n')
        before, after = text[:m.start()], text[m.end():]  # the attribute goes on the parent's start tag
        start = before.rfind('<')
        while before[start + 1] in '/!?':
            start = before.rfind('<', 0, start)
        end = before.find('>', start)
        text = before[:end] + f' {m.group(1)}="@{folder.split("-")[0]}/{name}"' + before[end:] + after
    return re.sub(r'\s+xmlns:aapt="[^"]+"', '', text)


def strip_attrs(text):
    return re.sub(r'\s+([\w:]+)="([^"]*)"', lambda m: '' if lacks(m.group(1), m.group(2)) else m.group(0), text)


def edit(path, fix):
    with open(path, encoding='utf-8') as f:
        old = f.read()
    new = fix(old.replace('@navigation/', '@xml/'))
    if new != old:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)


for folder in os.listdir(RES):
    if folder.split('-')[0] == 'navigation':
        os.makedirs(os.path.join(RES, 'xml' + folder[10:]), exist_ok=True)
        for fn in os.listdir(os.path.join(RES, folder)):
            os.rename(os.path.join(RES, folder, fn), os.path.join(RES, 'xml' + folder[10:], fn))
        os.rmdir(os.path.join(RES, folder))
for folder in os.listdir(RES):
    api = re.search(r'-v(\d+)$', folder)
    if api and int(api.group(1)) > MAX_API:
        shutil.rmtree(os.path.join(RES, folder))
        continue
    for fn in os.listdir(os.path.join(RES, folder)):
        p = os.path.join(RES, folder, fn)
        if not fn.endswith('.xml'):
            continue
        if folder.startswith('values'):
            edit(p, fix_values)
        else:
            edit(p, lambda t: strip_attrs(extract_inline(t, p).replace('="@id/', '="@+id/')))
if macros:
    def resolve(v, depth=0):
        m = re.fullmatch(r'@macro/(\S+)', v)
        return resolve(macros[m.group(1)], depth + 1) if m and depth < 10 and m.group(1) in macros else v
    for root, _, files in os.walk(RES):
        for fn in files:
            if fn.endswith('.xml'):
                edit(os.path.join(root, fn), lambda t: re.sub(r'@macro/([\w.]+)', lambda m: resolve(m.group(0)), t))
