#!/usr/bin/env python3
"""Gradle-like flat resolution of Android (AAR + JAR) dependencies for a plain Maven build.

Maven cannot resolve AAR graphs transitively (AAR POMs omit <type>aar</type>), so this script
walks the POMs itself, applies "highest version wins" (like Gradle), aligns version families
(androidx.lifecycle, navigation, work, room, kotlin-stdlib, ...) like Gradle module metadata
constraints do, and prints a flat <dependency> list with the right <type> and an *:* exclusion.

usage: resolve-android-deps.py [--pin G:A:V ...] [--skip G:A ...] ROOT_G:A:V ...  > deps.xml
POMs are fetched with `mvn dependency:resolve` (batched, one JVM per BFS round).
"""
import json, os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

M2 = os.path.expanduser('~/.m2/repository')
NS = {'m': 'http://maven.apache.org/POM/4.0.0'}
ALIGN = ('androidx.lifecycle', 'androidx.navigation', 'androidx.work', 'androidx.room',
         'androidx.databinding', 'androidx.arch.core', 'androidx.fragment', 'androidx.activity',
         'androidx.paging', 'androidx.camera')
KOTLIN_ALIGN = {'kotlin-stdlib', 'kotlin-stdlib-jdk7', 'kotlin-stdlib-jdk8', 'kotlin-stdlib-common',
                'kotlin-reflect'}


def vkey(v):
    base, _, qual = v.partition('-')
    nums = [int(p) if p.isdigit() else 0 for p in base.split('.')] + [0] * 4
    if not qual:
        q = (9, 0)
    else:
        m = re.match(r'([a-zA-Z]+)(\d*)', qual)
        q = ({'alpha': 1, 'beta': 2, 'rc': 3}.get(m.group(1).lower(), 0) if m else 0,
             int(m.group(2)) if m and m.group(2) else 0)
    return (nums[:4], q)


def pom_path(g, a, v):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"


def module_path(g, a, v):
    return pom_path(g, a, v)[:-4] + '.module'


def gradle_published(g, a, v):
    p = pom_path(g, a, v)
    return os.path.exists(p) and 'published-with-gradle-metadata' in open(p, encoding='utf-8').read()


def redirect(g, a, v):
    """Kotlin-multiplatform root (e.g. koin-core): its jar holds only metadata; Gradle follows the .module file's
    'available-at' of the JVM/Android variant (koin-core-jvm, ...-android). Returns that G:A:V or None."""
    p = module_path(g, a, v)
    if not os.path.exists(p):
        return None
    best = None
    for var in json.load(open(p, encoding='utf-8')).get('variants', []):
        at = var.get('attributes', {})
        plat = at.get('org.jetbrains.kotlin.platform.type')
        if at.get('org.gradle.usage') in ('java-runtime', 'java-api') and plat in ('androidJvm', 'jvm') \
                and 'available-at' in var:
            score = 2 if plat == 'androidJvm' else 1
            if best is None or score > best[0]:
                best = (score, var['available-at'])
    return (best[1]['group'], best[1]['module'], best[1]['version']) if best else None


def fetch_poms(gavs, ext='pom'):
    path = pom_path if ext == 'pom' else module_path
    missing = [x for x in gavs if not os.path.exists(path(*x))]
    if not missing:
        return
    d = tempfile.mkdtemp(prefix='resolve-')
    deps = ''.join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>{ext}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v in missing)
    open(f'{d}/pom.xml', 'w').write(
        '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
        f'<groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
    subprocess.run(['mvn', '-q', '-B', '-f', f'{d}/pom.xml', 'dependency:resolve'],
                   stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    for x in missing:  # retry individually what the batch could not get (one bad artifact fails the batch)
        if not os.path.exists(path(*x)):
            subprocess.run(['mvn', '-q', '-B', 'dependency:get', f'-Dartifact={x[0]}:{x[1]}:{x[2]}:{ext}',
                            '-Dtransitive=false'], stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL, cwd=d)
            if not os.path.exists(path(*x)):
                print(f'<!-- WARNING: {ext} not served: {":".join(x)} -->', file=sys.stderr)


def read_pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        return 'jar', []
    r = ET.parse(p).getroot()
    pk = r.find('m:packaging', NS)
    packaging = pk.text.strip() if pk is not None else 'jar'
    props = {'project.version': v, 'pom.version': v, 'version': v}
    for e in r.findall('m:properties/*', NS):
        props[e.tag.split('}')[1]] = (e.text or '').strip()
    deps = []
    for d in r.findall('m:dependencies/m:dependency', NS):
        scope = (d.findtext('m:scope', 'compile', NS) or 'compile').strip()
        if scope in ('test', 'provided', 'system') or (d.findtext('m:optional', 'false', NS).strip() == 'true'):
            continue
        dv = d.findtext('m:version', None, NS)
        if dv is None:
            print(f'<!-- WARNING: {g}:{a}:{v} dep {d.findtext("m:artifactId", "", NS)} has no version -->',
                  file=sys.stderr)
            continue
        dv = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), dv.strip())
        dv = dv.strip('[]()').split(',')[0]
        deps.append((d.findtext('m:groupId', '', NS).strip(), d.findtext('m:artifactId', '', NS).strip(), dv))
    return packaging, deps


def family(g, a):
    if g in ALIGN:
        return g
    if g == 'org.jetbrains.kotlin' and a in KOTLIN_ALIGN:
        return 'kotlin-stdlib'
    return None


def main(argv):
    pins, skips, roots = {}, set(), []
    it = iter(argv)
    for x in it:
        if x == '--pin':
            g, a, v = next(it).split(':'); pins[(g, a)] = v
        elif x == '--skip':
            skips.add(tuple(next(it).split(':')))
        else:
            roots.append(tuple(x.split(':')))
    best = {}
    for g, a, v in roots:
        best[(g, a)] = max(best.get((g, a), v), v, key=vkey)
    best.update({k: v for k, v in pins.items() if k in best})
    done, redirected = set(), set()
    while True:
        # align families to their highest version
        fam = {}
        for (g, a), v in best.items():
            f = family(g, a)
            if f and ((g, a) not in pins):
                fam[f] = max(fam.get(f, v), v, key=vkey)
        for (g, a) in list(best):
            f = family(g, a)
            if f and (g, a) not in pins:
                best[(g, a)] = fam[f]
        todo = [(g, a, v) for (g, a), v in best.items() if (g, a, v) not in done]
        if not todo:
            break
        fetch_poms(todo)
        fetch_poms([x for x in todo if gradle_published(*x)], 'module')
        for g, a, v in todo:
            done.add((g, a, v))
            r = redirect(g, a, v)
            if r:
                redirected.add((g, a))
                best[r[:2]] = max(best.get(r[:2], r[2]), r[2], key=vkey)
                print(f'<!-- {g}:{a}:{v} -> {":".join(r)} (Gradle module metadata) -->', file=sys.stderr)
                continue
            for dg, da, dv in read_pom(g, a, v)[1]:
                if (dg, da) in skips:
                    continue
                if (dg, da) in pins:
                    dv = pins[(dg, da)]
                best[(dg, da)] = max(best.get((dg, da), dv), dv, key=vkey)
    rows = []
    for (g, a), v in sorted(best.items()):
        if (g, a) in redirected:
            continue
        packaging = read_pom(g, a, v)[0]
        if packaging == 'pom':  # e.g. kotlin-stdlib-common 2.x: metadata only, nothing to put on a class path
            print(f'<!-- skipped pom-only {g}:{a}:{v} -->', file=sys.stderr)
            continue
        t = 'aar' if packaging == 'aar' else 'jar'
        rows.append((g, a, v, t))
    for g, a, v, t in rows:
        typ = '<type>aar</type>' if t == 'aar' else ''
        print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}'
              f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
    print(f'<!-- {len(rows)} artifacts: {sum(1 for r in rows if r[3] == "aar")} aar, '
          f'{sum(1 for r in rows if r[3] == "jar")} jar -->', file=sys.stderr)
    for g, a, v, t in rows:
        print(f'  {g}:{a}:{v}:{t}', file=sys.stderr)


if __name__ == '__main__':
    main(sys.argv[1:])
